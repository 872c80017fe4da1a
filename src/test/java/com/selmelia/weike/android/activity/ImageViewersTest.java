/*
 * Checks the large-image pager and the chat picture viewer, with Glide drawing real bitmaps under
 * Robolectric's native graphics mode. Test images are solid-colour PNGs, and shownColor draws a
 * view's drawable into a 120 x 120 bitmap and reads its centre pixel, so the colour tells which
 * file was loaded. picture writes only the large size into a per-image folder yet returns the
 * medium path. The chat test also needs a logged-in user, the stub app server and the shared
 * upload server.
 */
package com.selmelia.weike.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.activity.learning.LargeImageActivity;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.chat.MsgDetail;
import com.selmelia.weike.android.enums.ChatSendEnum;
import com.selmelia.weike.android.enums.VoiceMsgType;

import net.quatenex.weixinserver.enums.MsgType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Date;

import stubs.server.AppServer;
import stubs.server.UploadServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two older image viewers: the large-image pager and the single chat picture with its save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewersTest {

    private AppServer server;

    @After
    public void tearDown() {
        // server is set only in the chat test, so the pager test has nothing to stop.
        if (server != null) {
            server.stop();
        }
    }

    private static byte[] png(int color) {
        // 120 x 120 matches the bitmap shownColor draws into, and its centre 60,60 lies inside the
        // fill.
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A picture stored the app's way: a folder per image holding its sizes (l is the large one). */
    private static String picture(String id, int color) throws Exception {
        File dir = new File(AppApplication.getApplication().getCacheDir(), id);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "l.jpg"))) {
            out.write(png(color));
        }
        // Only l.jpg exists, so the green and blue checks pass only if the viewer loads the large
        // size from this m.jpg path.
        return new File(dir, "m.jpg").getPath();
    }

    private static int shownColor(ImageView view) throws Exception {
        // Glide loads in the background; a GlideDrawable in the view means the load has finished.
        Idle.until(() -> view.getDrawable() instanceof GlideDrawable);
        Bitmap shown = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        // The drawable gets the bitmap's bounds so that drawing it fills the whole canvas.
        view.getDrawable().setBounds(0, 0, 120, 120);
        view.getDrawable().draw(new Canvas(shown));
        return shown.getPixel(60, 60);
    }

    @Test
    public void theLargeImagePagerShowsEachImageFromTheGivenIndex() throws Exception {
        Intent intent = new Intent(AppApplication.getApplication(), LargeImageActivity.class)
            .putExtra(LargeImageActivity.EXTRA_IMAGE_URLS, new String[] {picture("a", Color.RED),
                picture("b", Color.GREEN), picture("c", Color.BLUE)})
            .putExtra(LargeImageActivity.EXTRA_IMAGE_INDEX, 1);
        LargeImageActivity activity = Robolectric.buildActivity(LargeImageActivity.class, intent).setup().visible().get();
        ViewPager pager = activity.findViewById(R.id.largeImage);
        TextView indicator = activity.findViewById(R.id.indicator);
        // EXTRA_IMAGE_INDEX 1 counts from zero and is shown as "2/3".
        assertEquals("2/3", indicator.getText().toString());
        assertEquals(Color.GREEN, shownColor(page(pager, 1)));
        // The page's spinner hides once its picture is shown.
        assertEquals(View.GONE, ((View) page(pager, 1).getParent()).findViewById(R.id.loading).getVisibility());

        pager.setCurrentItem(2);
        assertEquals("3/3", indicator.getText().toString());
        assertEquals(Color.BLUE, shownColor(page(pager, 2)));
    }

    private static ImageView page(ViewPager pager, int position) {
        // The page's fragment is got through instantiateItem, and its view is searched for the
        // image.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView().findViewById(R.id.image);
    }

    @Test
    public void aChatPictureIsShownLargeAndSavedToTheAlbum() throws Exception {
        server = Session.server();
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        LoginedUser user = Session.login("13900000001", "abc123");
        // The picture a friend sent lies on the file server in its two sizes.
        UploadServer files = UploadServer.shared();
        // The message points at m.jpg, while the viewer should show and save the magenta l.jpg.
        files.files.put("chat/p1/m.jpg", png(Color.YELLOW));
        files.files.put("chat/p1/l.jpg", png(Color.MAGENTA));
        MsgDetail picture = new MsgDetail("m1", user.getUserId(), "u2", 0, "u2", false, MsgType.IMAGE.getValue(), "p1",
            new Date(), VoiceMsgType.READED, ChatSendEnum.READED.getValue(), 0, new Date());
        picture.setContentExt(files.url() + "/chat/p1/m.jpg");
        DBManager.getMsgDetailDaoAdapter().addDetails(picture);

        Intent intent = new Intent(AppApplication.getApplication(), ImageActivity.class)
            .putExtra(ImageActivity.PARAM_SHOW_TYPE, ImageActivity.PARAM_SHOW_TYPE_BY_WXMSGPIC)
            .putExtra(ImageActivity.PARAM_MSG_ID, "m1");
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().visible().get();
        ImageView image = activity.findViewById(R.id.image);
        assertEquals(Color.MAGENTA, shownColor(image));

        // A long press on the picture opens the save menu and, once released, leaves the viewer open.
        long down = SystemClock.uptimeMillis();
        // A long press is made by hand: a down event, then the main looper advanced past the
        // long-press timeout plus 100 ms, then an up event.
        image.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 60, 60, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        image.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 60, 60, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());

        // The picture is downloaded; only then is the user told it is in the album.
        int toasts = ShadowToast.shownToastCount();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存图片").performClick();
        // No toast right after the click; the success message must wait for the download.
        assertEquals(toasts, ShadowToast.shownToastCount());
        Idle.until(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("成功保存到相册", ShadowToast.getTextOfLatestToast());
        // The album folder must hold exactly one file, and decoding it shows it is the large
        // magenta picture.
        File album = new File(Constants.IMAGE_DOWN_LOAD);
        assertEquals(1, album.listFiles().length);
        assertEquals(Color.MAGENTA, BitmapFactory.decodeFile(album.listFiles()[0].getPath()).getPixel(60, 60));

        // A picture the file server no longer has cannot be saved, and the user is told so.
        MsgDetail gone = new MsgDetail("m2", user.getUserId(), "u2", 0, "u2", false, MsgType.IMAGE.getValue(), "p2",
            new Date(), VoiceMsgType.READED, ChatSendEnum.READED.getValue(), 0, new Date());
        gone.setContentExt(files.url() + "/chat/p2/m.jpg");
        DBManager.getMsgDetailDaoAdapter().addDetails(gone);
        // The second viewer copies the first intent and changes only the message id.
        ImageActivity other = Robolectric.buildActivity(ImageActivity.class, new Intent(intent)
            .putExtra(ImageActivity.PARAM_MSG_ID, "m2")).setup().visible().get();
        // performLongClick opens the save menu here without a touch sequence.
        other.findViewById(R.id.image).performLongClick();
        int before = ShadowToast.shownToastCount();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存图片").performClick();
        Idle.until(() -> ShadowToast.shownToastCount() > before);
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
        // The failed save leaves the album with only the first picture.
        assertEquals(1, album.listFiles().length);
    }

    private static View withText(View view, String text) {
        // Depth-first search for the first TextView whose text equals the given text; null comes
        // back when none matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
