/*
 * Exercises ProfileActivity in two ways: editing the display name through SubContentActivity, and
 * taking a camera photo that becomes the uploaded avatar. cloudAndCamera prepares upload settings,
 * permissions, mounted storage and the MediaScanner provider. The avatar test loads the upload
 * configuration, drives the camera and crop intents by hand, and writes a real JPEG where the crop
 * output points. The server, the cloud files and a fresh login must then all carry the same icon
 * path. row draws a fresh profile row on each call.
 */
package com.selmelia.weike.android.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.QueryProvider;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.helper.YunCloudHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.AppServer;
import stubs.server.ClassCircleRoutes;
import stubs.server.HomeRoutes;
import stubs.server.ProfileRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        new ProfileRoutes(server);
        // fluentPut returns the same object, so nickName and mapType land on the record addUser
        // returned.
        server.addUser("t1", "13900000001", "abc123", 2, "王老师").fluentPut("nickName", "王老师").fluentPut("mapType", 100);
        Session.login("13900000001", "abc123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The device's media store as far as a camera intent needs it: a scanned file keeps its address. */
    public static class MediaScanner extends QueryProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
    }

    /** The profile row at a position (0 avatar, 1 name, 2 QR code, 3 sex, 4 phone). */
    private static View row(ProfileActivity profile, int position) {
        // getView with a null convertView builds a new row each time, so calling row again after a
        // change shows current data.
        ListView list = profile.findViewById(R.id.profileListView);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void aChangedNameIsStoredAndShownAfterARestart() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("王老师", ((TextView) row(profile, 1).findViewById(R.id.t2)).getText().toString());
        row(profile, 1).findViewById(R.id.btn).performClick();
        Intent open = shadowOf(profile).getNextStartedActivity();
        assertEquals(SubContentActivity.class.getName(), open.getComponent().getClassName());

        SubContentActivity edit = Robolectric.buildActivity(SubContentActivity.class, open).setup().get();
        ((EditText) edit.findViewById(R.id.content)).setText("王明");
        edit.findViewById(R.id.saveBtn).performClick();
        Idle.until(edit::isFinishing);
        assertEquals("王明", server.users.get("t1").getString("nickName"));
        // Hands the edit screen's result back to the profile as an activity result, which is how
        // the open profile learns the new name.
        shadowOf(profile).receiveResult(open, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("王明", ((TextView) row(profile, 1).findViewById(R.id.t2)).getText().toString());

        // Logging in again and opening a new screen shows the name came back from the server, not
        // from the first screen.
        Session.login("13900000001", "abc123");
        ProfileActivity restarted = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("王明", ((TextView) row(restarted, 1).findViewById(R.id.t2)).getText().toString());
    }

    /** Uploads go to the stand-in cloud; the device has a camera, a mounted card and a media store. */
    public static ClassCircleRoutes cloudAndCamera(AppServer server) throws Exception {
        ClassCircleRoutes cloud = new ClassCircleRoutes(server);
        // The home routes' verInfo hands out this cloud's upYunOption, so the upload configuration
        // points at these ClassCircleRoutes.
        new HomeRoutes(server).verInfo = new JSONObject().fluentPut("upYunOption", cloud.upYunOption());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // MediaScanner serves the media store authority, so a call to it returns the Uri of the
        // given file path.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        return cloud;
    }

    @Test
    public void aNewAvatarFromTheCameraIsUploadedAndKept() throws Exception {
        ClassCircleRoutes cloud = cloudAndCamera(server);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        YunCloudHelper.getUpYunConfig(profile, profile.getLoginedUser(), false, null);
        // Uploading needs the configuration first. The upYunSuccess flag in the "upYun" NoticeDB
        // marks it as loaded.
        Idle.until(() -> new NoticeDB(profile, "upYun").getBooleanValue("upYunSuccess"));

        row(profile, 0).findViewById(R.id.btn).performClick();
        SettingActivityTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照").performClick();
        Intent camera = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries no data, and the activity must go on to start a crop intent.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(profile).getNextStartedActivity();
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Nothing performs the crop, so a 64 by 64 JPEG is written to its EXTRA_OUTPUT path for
        // the activity to upload.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);

        Idle.until(() -> server.users.get("t1").getString("userIcon") != null);
        String icon = server.users.get("t1").getString("userIcon");
        // The stored icon is a path such as "/a/s.jpg". The cloud keys files by the path without
        // its leading slash, here "a/s.jpg".
        assertTrue(icon, icon.endsWith("/s.jpg") && cloud.upload.files.containsKey(icon.substring(1)));
        Idle.until(() -> icon.equals(profile.getLoginedUser().getHeadIcon()));
        assertEquals(icon, Session.login("13900000001", "abc123").getHeadIcon());
    }
}
