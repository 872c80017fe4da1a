/*
 * Runs the app end to end under Robolectric: it brings up an app server with every route group and
 * a chat server, then points the app's URLs at them through system properties. It launches Main
 * and follows up to three activities. Each activity is built from the previous one's started
 * intent and waited on until it shows a dialog, starts something or finishes. Each screen, and any
 * dialog, is saved as a PNG. The privacy version is set to "1", so the protocol dialog appears and
 * is accepted by its tagged button.
 */
package com.selmelia.weike.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.AccountRoutes;
import stubs.server.AttachmentRoutes;
import stubs.server.AppServer;
import stubs.server.ChatRoutes;
import stubs.server.ChatServer;
import stubs.server.CircleRoutes;
import stubs.server.ClassCircleRoutes;
import stubs.server.ClassRoutes;
import stubs.server.FriendRoutes;
import stubs.server.HomeRoutes;
import stubs.server.LearningRoutes;
import stubs.server.MediaRoutes;
import stubs.server.NoticeRoutes;
import stubs.server.OfficeRoutes;
import stubs.server.ProfileRoutes;
import stubs.server.StudyRoutes;
import stubs.server.SubscriptionRoutes;
import stubs.server.WebRoutes;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): Robolectric plays the Android host. The stand-in app and chat servers come up on 127.0.0.1,
 * the launcher starts Main, and the screens the app opens by itself are followed; each one is printed and saved as a
 * screenshot under target/start/. Where the app waits on the protocol dialog, the host taps "同意" as a new user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Relative to the working directory; created by mkdirs before the first screenshot.
     */
    private final File dir = new File("target/start");

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start();
        new AccountRoutes(server);
        new HomeRoutes(server);
        new NoticeRoutes(server);
        new ClassCircleRoutes(server);
        new CircleRoutes(server);
        new ClassRoutes(server);
        // Learning routes are given the web routes as a collaborator; every other group takes only
        // the server.
        new LearningRoutes(server, new WebRoutes(server));
        new FriendRoutes(server);
        new MediaRoutes(server);
        new OfficeRoutes(server);
        new StudyRoutes(server);
        new ProfileRoutes(server);
        new ChatRoutes(server);
        new SubscriptionRoutes(server);
        new AttachmentRoutes(server);
        ChatServer chat = ChatServer.start(server);
        // The config key is the areaType resource string followed by "_privacyVersion". This is
        // how the app's privacy check finds the version it must ask consent for.
        server.configValues.put(AppApplication.getApplication().getString(R.string.areaType) + "_privacyVersion", "1");
        System.setProperty("weike.etohUrl", server.url());
        System.setProperty("weike.weixinServerUrl", chat.address());
        System.setProperty("weike.staticDomain", server.url());
        System.setProperty("weike.clockUrl", server.url());
        System.setProperty("weike.wifiPortalUrl", server.url());
        dir.mkdirs();

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(AppApplication.getApplication(), Main.class);
        // Stops after three screens, or earlier when a screen starts nothing, because
        // getNextStartedActivity then returns null.
        for (int step = 1; intent != null && step <= 3; step++) {
            // The next screen is built from the class named in the intent the previous screen
            // started, and that intent is passed along.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
            String name = step + "-" + activity.getClass().getSimpleName();
            System.out.println("START " + name);
            // The boolean result is ignored, so a screen that does nothing for 15 s is still saved
            // and the loop moves on.
            Idle.until(() -> dialog() != null || shadowOf(activity).peekNextStartedActivity() != null
                || activity.isFinishing(), 15000);
            save(activity.getWindow().getDecorView(), name);
            Dialog dialog = dialog();
            if (dialog != null) {
                System.out.println("START " + name + " shows a dialog; tapping 同意");
                save(dialog.getWindow().getDecorView(), name + "-dialog");
                dialog.getWindow().getDecorView().findViewWithTag("同意").performClick();
                // Reset so that dialog() does not return this same dialog again on the next
                // screen.
                ShadowDialog.reset();
            }
            Idle.until(() -> shadowOf(activity).peekNextStartedActivity() != null || activity.isFinishing(), 15000);
            // Pops the started intent. Without this pop, peekNextStartedActivity would keep
            // reporting it.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        chat.stop();
        server.stop();
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog still counts as the latest one, so only a dialog that is showing is
        // treated as waiting.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void save(View view, String name) throws Exception {
        // Width is always exactly 720. Height is at most 1280 when the view's layout height is -2
        // (wrap content), as for a dialog window, and exactly 1280 otherwise.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, view.getLayoutParams() != null
                && view.getLayoutParams().height == -2 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // The bitmap takes the size from the measure and layout just done, not from the real
        // window.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START   screenshot " + file);
    }
}
