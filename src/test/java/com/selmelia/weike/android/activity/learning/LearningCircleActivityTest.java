/*
 * End-to-end tests of the learning circle: a share is written or recorded on a screen, then handed
 * to a background service that uploads its files and posts it to the stub server. The share then
 * shows in the circle feed, where it is commented on or played. Each posting test first fetches
 * the upload configuration and waits for the app's "upYun" notice store to record success.
 * Robolectric does not run started services by itself, so each test takes the started intent and
 * runs the service. The static helpers lay the window out at 720×1280 and search its visible text.
 */
package com.selmelia.weike.android.activity.learning;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.helper.YunCloudHelper;
import com.selmelia.weike.android.service.LearningShareService;
import com.selmelia.weike.android.service.LearningTewService;
import com.selmelia.weike.android.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import stubs.server.AppServer;
import stubs.server.ClassCircleRoutes;
import stubs.server.HomeRoutes;
import stubs.server.LearningRoutes;
import stubs.server.WebRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user writes a learning share with text and a photo; it is uploaded, posted, listed and commented on. */
@RunWith(RobolectricTestRunner.class)
public class LearningCircleActivityTest {

    private AppServer server;
    /**
     * Upload side of the stub: it supplies the upload option, exposes its address and records the
     * uploaded files by key.
     */
    private ClassCircleRoutes classCircle;
    /**
     * Records each posted share as the JSON object the stub keeps, which is the same object later
     * comments are added to.
     */
    private LearningRoutes routes;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        classCircle = new ClassCircleRoutes(server);
        // The version info carries the stub's upload option, so the upload configuration fetched
        // later sends files to classCircle's upload stub.
        new HomeRoutes(server).verInfo = new JSONObject().fluentPut("upYunOption", classCircle.upYunOption());
        routes = new LearningRoutes(server, new WebRoutes(server));
        server.addUser("s1", "13900000001", "abc123", 1, "小明");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Logs in, opens the write screen, fetches the upload configuration and blocks until the
     * notice store flags it as loaded, then types the given words. The login comes first because
     * the configuration call takes the logged-in user.
     */
    private LearningWriteShareActivity write(String words) throws Exception {
        LoginedUser user = Session.login("13900000001", "abc123");
        LearningWriteShareActivity activity = Robolectric.buildActivity(LearningWriteShareActivity.class,
            new Intent(AppApplication.getApplication(), LearningWriteShareActivity.class)).setup().get();
        YunCloudHelper.getUpYunConfig(activity, user, false, null);
        Idle.until(() -> new NoticeDB(activity, "upYun").getBooleanValue("upYunSuccess"));
        ((EditText) activity.findViewById(R.id.shareContentText)).setText(words);
        return activity;
    }

    @Test
    public void aShareWithTextAndAPhotoIsPostedListedAndCommented() throws Exception {
        LearningWriteShareActivity activity = write("今天读完了《小王子》");
        File photo = new File(activity.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Storing the photo URI and then delivering an OK result for request code 2 is how the
        // test makes the write screen take up the photo.
        activity.getNoticeDB().setPhotoUrl(Uri.fromFile(photo).toString());
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent());
        // rightBtn2 sends the share, but the screen only starts a service, so nothing is posted
        // yet.
        activity.findViewById(R.id.rightBtn2).performClick();

        Application app = AppApplication.getApplication();
        Idle.until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LearningShareService.class.getName(), service.getComponent().getClassName());
        // Building the IntentService from the captured intent and calling startCommand is what
        // actually uploads the photo and posts the share.
        Robolectric.buildIntentService(LearningShareService.class, service).create().startCommand(0, 1);
        Idle.until(() -> !routes.shares.isEmpty());

        JSONObject share = routes.shares.get(0);
        assertEquals("今天读完了《小王子》", share.getString("words"));
        // pics holds the uploaded keys joined by commas. Each key, minus its first character, must
        // name a file the upload stub received.
        for (String key : share.getString("pics").split(",")) {
            assertTrue(key, classCircle.upload.files.containsKey(key.substring(1)));
        }

        LearningCircleActivity circle = Robolectric.buildActivity(LearningCircleActivity.class,
            new Intent(app, LearningCircleActivity.class).putExtra("userId", "s1").putExtra("realName", "小明"))
            .setup().get();
        // Both conditions are needed: the words must be listed, and no entry may still show 发送中,
        // before the comment button is used.
        Idle.until(() -> texts(circle).contains("今天读完了《小王子》") && !texts(circle).contains("发送中"));
        withText(circle, "评论").performClick();
        ((EditText) circle.findViewById(R.id.content)).setText("写得真好");
        circle.findViewById(R.id.sendBtn).performClick();
        // The stub adds the comment to the very share object held in routes.shares, so its
        // commentList can be polled directly.
        Idle.until(() -> share.getJSONArray("commentList").size() == 1);
        Idle.until(() -> texts(circle).contains("小明：写得真好"));
    }

    @Test
    public void aPhotoWithAVoiceIsPostedAndPlaysInTheFeed() throws Exception {
        // Recording needs RECORD_AUDIO granted before the screen is built.
        shadowOf(AppApplication.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Session.login("13900000001", "abc123");
        Application app = AppApplication.getApplication();
        File photo = new File(app.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LearningHairTewActivity activity = Robolectric.buildActivity(LearningHairTewActivity.class,
            new Intent(app, LearningHairTewActivity.class).putExtra("imagePath", photo.getPath())).setup().get();
        YunCloudHelper.getUpYunConfig(activity, activity.getLoginedUser(), false, null);
        Idle.until(() -> new NoticeDB(activity, "upYun").getBooleanValue("upYunSuccess"));
        View voiceBtn = activity.findViewById(R.id.voiceButton);
        // The button is held from 0 to 3000 ms while the main looper advances three seconds. This
        // gives a 3-second recording, which the posted share must report as timeLength "3".
        voiceBtn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        voiceBtn.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sendButton).getVisibility());
        // Robolectric's recorder writes no sound: put the file where the screen expects it, as a device would.
        String voice = FileUtils.getVoiceFile((String) field(activity, "lastVoiceId"));
        try (FileOutputStream out = new FileOutputStream(voice)) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
        }
        activity.findViewById(R.id.sendButton).performClick();

        // As with the text share, the send step only starts a service, here LearningTewService.
        Idle.until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LearningTewService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(LearningTewService.class, service).create().startCommand(0, 1);
        // Waiting for either a posted share or a toast lets an upload failure end the wait at
        // once. The null-toast assertion then reports the toast's text.
        Idle.until(() -> !routes.shares.isEmpty() || ShadowToast.getTextOfLatestToast() != null);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        JSONObject share = routes.shares.get(0);
        assertEquals("3", share.getString("timeLength"));
        String sounds = share.getString("sounds");
        // sounds is a single key; without its first character, it must name a file in the upload
        // stub.
        assertTrue(sounds, classCircle.upload.files.containsKey(sounds.substring(1)));

        LearningCircleActivity circle = Robolectric.buildActivity(LearningCircleActivity.class,
            new Intent(app, LearningCircleActivity.class).putExtra("userId", "s1")).setup().get();
        // The voice entry shows as a row with the text [语音]. It must be present, and no entry may
        // still be sending, before it is clicked.
        Idle.until(() -> withText(circle, "[语音]") != null && !texts(circle).contains("发送中"));
        // The feed plays the clip from the address where it was uploaded.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(classCircle.upload.url() + sounds),
            new ShadowMediaPlayer.MediaInfo(3000, 0));
        withText(circle, "[语音]").performClick();
        // mediaPlayer is the feed's player, read by reflection. STARTED means the registered clip
        // was prepared and began playing.
        MediaPlayer player = (MediaPlayer) field(circle, "mediaPlayer");
        Idle.until(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);
    }

    /**
     * Returns the named field's value from owner, searching its class and then each superclass, so
     * private fields declared in a base activity are found. It throws NoSuchFieldException when no
     * class in the chain declares the field, and a primitive field comes back boxed.
     */
    private static Object field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    @Test
    public void anEmptyShareIsRefused() throws Exception {
        // An empty share must be refused on the screen itself: a toast appears, no service is
        // started and nothing is posted to the stub.
        LearningWriteShareActivity activity = write("");
        activity.findViewById(R.id.rightBtn2).performClick();
        assertEquals("亲，写点啥呗~", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(AppApplication.getApplication()).peekNextStartedService() == null);
        assertTrue(routes.shares.isEmpty());
    }

    /**
     * Measures and lays the whole window out at 720×1280 first, because list-based screens only
     * create their rows during layout. It then returns the text of every shown TextView in
     * depth-first order, each followed by a newline. A window with no shown text gives an empty
     * string.
     */
    static String texts(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        return texts.toString();
    }

    /**
     * Calls texts only for its layout side effect, then returns the first shown TextView whose
     * text equals the argument exactly, or null.
     */
    static View withText(Activity activity, String text) {
        texts(activity);
        return find(activity.getWindow().getDecorView(), text);
    }

    /**
     * Pre-order depth-first search: a view is checked before its children, and the first match
     * ends the search.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
