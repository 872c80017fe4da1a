/*
 * Tests the full-screen image viewer. Images are written as real PNG files to the cache dir and
 * handed to ActivityHelper.gotoViewImageActivity, and the viewer is built from the intent that
 * call starts. shown waits until Glide has put a bitmap on the current page, so its pixels can be
 * compared with the colour each file was drawn in. pressAndPick long-presses that image, reads the
 * menu from the dialog that appears and picks one entry; the tests use it to save an image and to
 * follow a QR code to a circle page. NATIVE graphics mode gives bitmaps real pixel storage, which
 * getPixel, PNG encoding and the QR image rely on.
 */
package com.selmelia.weike.android.activity.viewimage;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.activity.ActivityHelper;
import com.selmelia.weike.android.activity.mycircle.CircleInfoActivity;
import com.selmelia.weike.android.util.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paging through the images ActivityHelper opens, saving one and following the QR code in another. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewImageActivityTest {

    /**
     * Only the QR test starts a server, so tearDown checks for null.
     */
    private AppServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private static String save(String name, Bitmap bitmap) throws Exception {
        // Written under the given name in the app's cache dir; PNG is lossless, so the quality
        // argument does not change the pixels.
        File file = new File(AppApplication.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static String image(String name, int color) throws Exception {
        // A single colour fills all 200x200 pixels, so any pixel, such as the (100, 100) the tests
        // read, has that colour.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return save(name, bitmap);
    }

    private static String qrImage(String name, String text) throws Exception {
        // The matrix is asked for at 240x240, the same size as the bitmap, so each matrix cell
        // maps to exactly one pixel.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                // A set cell becomes black and every other cell white.
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return save(name, bitmap);
    }

    private static ViewImageActivity open(int index, String... images) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Only starts an intent on the caller; the viewer is built from that intent, so its extras
        // are exactly what ActivityHelper put there, and index picks the first page shown.
        ActivityHelper.gotoViewImageActivity(caller, 0, index, images);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(ViewImageActivity.class, intent).setup().visible().get();
    }

    /** The image the shown page displays, once Glide has loaded it. */
    private static Bitmap shown(ViewImageActivity activity) throws Exception {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // A one-element array, because a lambda cannot assign a local variable.
        Drawable[] drawable = new Drawable[1];
        Idle.until(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                View view = fragment.getView();
                // Only the fragment at the pager's current item counts, so neighbouring pages the
                // pager keeps alive are ignored.
                if (view != null && fragment == pageAt(activity, pager.getCurrentItem())) {
                    drawable[0] = ((android.widget.ImageView) view.findViewById(R.id.imageView)).getDrawable();
                }
            }
            // No drawable yet, or any drawable that is not a GlideBitmapDrawable, means the load
            // is not done, and polling goes on.
            return drawable[0] instanceof GlideBitmapDrawable;
        });
        return ((GlideBitmapDrawable) drawable[0]).getBitmap();
    }

    private static Fragment pageAt(ViewImageActivity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The match in shown compares by identity, so it holds only when this call hands back the
        // fragment already added for that position.
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /** Long-presses the shown image and picks an entry of the menu it offers. */
    private static List<String> pressAndPick(ViewImageActivity activity, String entry) throws Exception {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The dialog from before the press is kept so the new one can be told apart from anything
        // already open.
        Dialog before = ShadowDialog.getLatestDialog();
        View image = pageAt(activity, pager.getCurrentItem()).getView().findViewById(R.id.imageView);
        long down = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // Idles the main looper 100 ms past the long-press timeout, so the pending long-press
        // callback runs while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        image.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 50, 0));
        Idle.until(() -> ShadowDialog.getLatestDialog() != before);
        // The menu's ListView is found by searching the dialog window's view tree.
        ListView menu = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < menu.getCount(); i++) {
            // Entries are cast to String, so the menu's adapter must hold strings, or the cast
            // throws ClassCastException.
            entries.add((String) menu.getItemAtPosition(i));
        }
        // An entry that is not offered gives indexOf -1, which is then passed as the position.
        menu.performItemClick(null, entries.indexOf(entry), 0);
        return entries;
    }

    /**
     * Depth-first, so the first ListView in child order wins; null when the tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pagesThroughThreeImagesFromTheGivenIndex() throws Exception {
        ViewImageActivity activity = open(1, image("red.png", Color.RED), image("green.png", Color.GREEN),
            image("blue.png", Color.BLUE));
        TextView indicator = (TextView) activity.findViewById(R.id.indicator);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Index 1 opens the second of three images, shown as 2/3: the indicator is one-based.
        assertEquals("2/3", indicator.getText().toString());
        assertEquals(Color.GREEN, shown(activity).getPixel(100, 100));

        // The indicator is checked right after setCurrentItem without idling, while the image is
        // waited for through shown.
        pager.setCurrentItem(2);
        assertEquals("3/3", indicator.getText().toString());
        assertEquals(Color.BLUE, shown(activity).getPixel(100, 100));
        pager.setCurrentItem(0);
        assertEquals("1/3", indicator.getText().toString());
        assertEquals(Color.RED, shown(activity).getPixel(100, 100));
    }

    @Test
    public void savesAnImageAndFollowsTheQrCodeInAnother() throws Exception {
        server = Session.server();
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        Session.login("13900000001", "abc123");
        // Storage permissions are granted for saving; the login and the server back the page the
        // QR link leads to.
        shadowOf(AppApplication.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The QR image encodes a URL on the stub server with objectId c9, which turns up below as
        // the circleId extra.
        ViewImageActivity activity = open(0, image("red.png", Color.RED),
            qrImage("qr.png", server.url() + "/qrCode.htm?objectId=c9&qrcodeType=4&mapType=0"));

        // Waits for the first image to load before pressing it.
        shown(activity);
        List<String> menu = pressAndPick(activity, "保存图片");
        // The plain image's menu offers exactly these two entries, in this order.
        assertEquals(java.util.Arrays.asList("保存图片", "转发"), menu);
        assertEquals("成功保存到相册", ShadowToast.getTextOfLatestToast());
        // Exactly one file lands in the download image directory, and decoding it gives back red
        // at the centre.
        File[] saved = new File(FileUtils.getDownloadImageDir(activity)).listFiles();
        assertEquals(1, saved.length);
        assertEquals(Color.RED, android.graphics.BitmapFactory.decodeFile(saved[0].getPath()).getPixel(100, 100));

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        shown(activity);
        assertTrue(pressAndPick(activity, "识别图中二维码").contains("识别图中二维码"));
        // Following the code starts CircleInfoActivity for circle c9 and finishes the viewer.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CircleInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c9", next.getStringExtra("circleId"));
        assertTrue(activity.isFinishing());
    }
}
