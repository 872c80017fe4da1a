/*
 * Drives the class-notice write screen against an in-process stub server: each test logs a teacher
 * in, opens the screen for group g1, types words and presses send, then checks what the server's
 * route records hold. Sending only starts NewShareService, and the tests run that service by hand
 * from the captured start intent, so nothing is posted until they do. setUp builds users and a
 * group on a new server and tearDown stops it, so tests share no data. The feed and sign screens
 * are then opened as other users to follow one notice to a parent.
 */
package com.selmelia.weike.android.activity.clazzcircle;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.activity.GroupChooseActivity;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.GroupShareDaoAdapter;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.GroupShare;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.enums.ShareStatusEnum;
import com.selmelia.weike.android.helper.YunCloudHelper;
import com.selmelia.weike.android.model.MediaPlayerModel;
import com.selmelia.weike.android.service.clazzcircle.NewShareService;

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
import java.util.HashSet;
import java.util.Set;

import stubs.server.AppServer;
import stubs.server.ClassCircleRoutes;
import stubs.server.HomeRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A teacher writes a class notice; it is posted in the background and reaches the parents. */
@RunWith(RobolectricTestRunner.class)
public class ClassSendNoticeActivityTest {

    private AppServer server;
    private ClassCircleRoutes routes;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        routes = new ClassCircleRoutes(server);
        // The version-info answer carries the upload options, which is where
        // YunCloudHelper.getUpYunConfig in write() gets its picture-upload settings; without this,
        // tests that add photos have no upload config.
        new HomeRoutes(server).verInfo = new JSONObject().fluentPut("upYunOption", routes.upYunOption());
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        server.addUser("p1", "13900000002", "abc123", 3, "李家长");
        routes.addGroup("g1", "一年级1班", "t1", "p1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Logs the teacher in, opens the write screen for g1 and fills in the text; the caller still
     * has to press send.
     */
    private ClassSendNoticeActivity write(String words) throws Exception {
        LoginedUser teacher = Session.login("13900000001", "abc123");
        Intent intent = new Intent(AppApplication.getApplication(), ClassSendNoticeActivity.class)
            .putExtra(ClassSendNoticeActivity.GROUP_ID, "g1").putExtra(ClassSendNoticeActivity.GROUP_NAME, "一年级1班");
        ClassSendNoticeActivity activity = Robolectric.buildActivity(ClassSendNoticeActivity.class, intent).setup().get();
        YunCloudHelper.getUpYunConfig(activity, teacher, false, null);
        // Blocks until the upload config has been stored, so a photo added later is never sent
        // before the screen can upload it.
        Idle.until(() -> new NoticeDB(activity, "upYun").getBooleanValue("upYunSuccess"));
        ((EditText) activity.findViewById(R.id.content)).setText(words);
        return activity;
    }

    /** Adds a photo to the notice, as the camera's return does. */
    private static void addPhoto(ClassSendNoticeActivity activity, String name) throws Exception {
        File photo = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PreferenceModel.instance(activity).putString("take.pic.temp.url", photo.getPath());
        // The result intent is empty, so the photo path reaches the screen only through the
        // "take.pic.temp.url" preference; it must be written before this call.
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent());
    }

    /** The start of NewShareService the screen asked for. */
    private static Intent startedService() throws Exception {
        Application app = AppApplication.getApplication();
        // peek leaves the start in place, so the get on the next line still returns it; the wait
        // covers a service start that happens after the click returns.
        Idle.until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(NewShareService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the service the screen started, as the system would. */
    private static void runStartedService() throws Exception {
        // startCommand(0, 1) hands the captured intent to a new service instance, as if it were
        // start id 1.
        Robolectric.buildIntentService(NewShareService.class, startedService()).create().startCommand(0, 1);
    }

    @Test
    public void aNoticeWithAnImageIsUploadedPostedSignedByTheParentAndListed() throws Exception {
        ClassSendNoticeActivity activity = write("明天春游，请带水");
        addPhoto(activity, "photo.jpg");
        activity.findViewById(R.id.rightBtn).performClick();
        runStartedService();
        // Both conditions are needed: the post lands on the server from the service, while the
        // screen finishing is the screen's own reaction to the send.
        Idle.until(() -> !routes.shares.isEmpty() && activity.isFinishing());

        // share is the server's live record, so later polls on it see the parent's signature as
        // soon as the server adds it.
        JSONObject share = routes.shares.values().iterator().next();
        assertEquals("明天春游，请带水", share.getString("words"));
        assertEquals("g1", share.getString("groupId"));
        for (String key : share.getString("pics").split(",")) {
            // Each key in "pics" carries one leading character that the upload store's keys lack;
            // a 12-character key is looked up by its last 11.
            assertTrue(key, routes.upload.files.containsKey(key.substring(1)));
        }

        Session.login("13900000002", "abc123");
        Intent feed = new Intent(AppApplication.getApplication(), ClassCircleActivity.class)
            .putExtra(ClassCircleActivity.PRARM_GROUPID, "g1").putExtra(ClassCircleActivity.PRARM_GROUPNAME, "一年级1班");
        ClassCircleActivity circle = Robolectric.buildActivity(ClassCircleActivity.class, feed).setup().get();
        // Opening the feed as the parent is what makes the server record p1 in signedBy; the test
        // waits for that before looking for the words on screen.
        Idle.until(() -> share.getJSONArray("signedBy").contains("p1"));
        Idle.until(() -> Views.texts(circle).contains("明天春游，请带水"));

        Session.login("13900000001", "abc123");
        ClassCircleActivity teacherFeed = Robolectric.buildActivity(ClassCircleActivity.class, feed).setup().get();
        // The teacher's feed shows the read count only after the parent's signature; clicking the
        // label must start ClassShareSignActivity, whose intent is taken next.
        Idle.until(() -> Views.withText(teacherFeed, "1人已读") != null);
        Views.withText(teacherFeed, "1人已读").performClick();
        Intent signs = shadowOf(teacherFeed).getNextStartedActivity();
        ClassShareSignActivity signActivity = Robolectric.buildActivity(ClassShareSignActivity.class, signs).setup().get();
        // The expected row text has two spaces between the name and the status, matching the row
        // exactly.
        Idle.until(() -> Views.texts(signActivity).contains("李家长  已签收"));
    }

    @Test
    public void twoPictureNoticesSentBackToBackArePostedEachWithItsOwnWordsAndPictures() throws Exception {
        String[] words = {"周一交作文", "周二带画笔"};
        Intent[] sends = new Intent[2];
        for (int i = 0; i < 2; i++) {
            ClassSendNoticeActivity activity = write(words[i]);
            addPhoto(activity, "photo" + i + ".jpg");
            activity.findViewById(R.id.rightBtn).performClick();
            sends[i] = startedService();
        }
        // The second notice is queued on the same service while the first one's pictures upload.
        NewShareService service = Robolectric.buildIntentService(NewShareService.class, sends[0]).create()
            .startCommand(0, 1).get();
        service.onStartCommand(sends[1], 0, 2);

        GroupShareDaoAdapter local = DBManager.getGroupShareDaoAdapter();
        Set<String> pics = new HashSet<String>();
        for (int i = 0; i < 2; i++) {
            // The id comes from the GroupShare the screen put in the intent, which is also the key
            // of the server record and the local row.
            String id = ((GroupShare) sends[i].getSerializableExtra(NewShareService.SHARE)).getId();
            // Each local row ends as sent once its own post is answered.
            Idle.until(() -> routes.shares.containsKey(id) && local.getGroupShareId(id, "t1", 0) != null
                && local.getGroupShareId(id, "t1", 0).getStatus() == ShareStatusEnum.SUCCESS.getValue());
            JSONObject share = routes.shares.get(id);
            assertEquals(words[i], share.getString("words"));
            for (String key : share.getString("pics").split(",")) {
                // pics.add is false for a key already seen, so this fails if the two notices share
                // any picture key.
                assertTrue(key, routes.upload.files.containsKey(key.substring(1)) && pics.add(key));
            }
        }
    }

    @Test
    public void classesChosenThroughGroupChooseAllGetTheNotice() throws Exception {
        routes.addGroup("g2", "一年级2班", "t1");
        // Giving t1 both groups in groupInfos is what lets the chooser list g2 next to g1.
        server.users.get("t1").put("groupInfos", com.alibaba.fastjson.JSONArray.parseArray(
            "[{\"id\":\"g1\",\"name\":\"一年级1班\"},{\"id\":\"g2\",\"name\":\"一年级2班\"}]"));
        ClassSendNoticeActivity activity = write("下周一升旗");
        activity.findViewById(R.id.plusClassLayout).performClick();
        Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;
        GroupChooseActivity chooser = Robolectric.buildActivity(GroupChooseActivity.class, choose).setup().get();
        ListView list = chooser.findViewById(R.id.listView);
        // Row 0 is already checked when the chooser opens; clicking position 1 adds the second
        // group rather than replacing the first.
        assertTrue(list.isItemChecked(0));
        list.performItemClick(null, 1, 1);
        chooser.findViewById(R.id.rightBtn).performClick();
        // The chooser's result is fed back to the write screen by hand, with the intent it was
        // started with.
        shadowOf(activity).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        activity.findViewById(R.id.rightBtn).performClick();
        runStartedService();
        Idle.until(() -> routes.shares.size() == 2);
        StringBuilder groups = new StringBuilder();
        for (JSONObject share : routes.shares.values()) {
            assertEquals("下周一升旗", share.getString("words"));
            groups.append(share.getString("groupId")).append(',');
        }
        // This comparison depends on routes.shares yielding the g1 post before the g2 one.
        assertEquals("g1,g2,", groups.toString());
    }

    @Test
    public void aVoiceNoteIsRecordedAndPlayed() throws Exception {
        // Without the granted permission the touch on the voice button would not start a
        // recording.
        shadowOf(AppApplication.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ClassSendNoticeActivity activity = write("");
        activity.findViewById(R.id.voiceBtnLayout).performClick();
        PopupWindow popup = shadowOf(AppApplication.getApplication()).getLatestPopupWindow();
        View voiceBtn = popup.getContentView().findViewById(R.id.voiceBtn);
        voiceBtn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("松开结束", ((TextView) voiceBtn).getText().toString());
        // Advancing the main looper by three seconds gives the recording a length before the
        // ACTION_UP at 3000 ms ends it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        voiceBtn.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.voiceLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.voiceBtnLayout).getVisibility());

        // Robolectric's recorder writes no sound: put the file where the screen expects it, as a device would.
        String path = (String) field(activity, "voiceUrl");
        new FileOutputStream(path).close();
        // Registers that path with ShadowMediaPlayer as a 3000 ms clip with no preparation delay;
        // an unregistered data source makes the shadow player fail instead of starting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        activity.findViewById(R.id.voiceShowLayout).performClick();
        MediaPlayer player = ((MediaPlayerModel) field(activity, "mediaPlayerModel")).getMediaPlayer();
        Idle.until(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);
    }

    /**
     * getDeclaredField looks only at the owner's own class, so a field declared in a superclass
     * throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void aForbiddenWordStopsTheNotice() throws Exception {
        routes.forbiddenWords.add("赌博");
        ClassSendNoticeActivity activity = write("周末一起赌博");
        activity.findViewById(R.id.rightBtn).performClick();
        // The button is re-enabled once the word check has answered, so waiting on it is waiting
        // for that answer.
        Idle.until(() -> activity.findViewById(R.id.rightBtn).isEnabled());
        assertEquals("文字中含有敏感词，不能发送", ShadowToast.getTextOfLatestToast());
        // No service start and no share prove the notice was stopped before sending, not rejected
        // by the server afterwards.
        assertNull(shadowOf(AppApplication.getApplication()).peekNextStartedService());
        assertTrue(routes.shares.isEmpty());
    }

    @Test
    public void anEmptyNoticeIsRefused() throws Exception {
        // Whitespace-only text counts as empty; the refusal happens at once, which is why nothing
        // here waits.
        ClassSendNoticeActivity activity = write("  ");
        activity.findViewById(R.id.rightBtn).performClick();
        assertEquals("请填写通知内容", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.rightBtn).isEnabled());
        assertNull(shadowOf(AppApplication.getApplication()).peekNextStartedService());
    }
}
