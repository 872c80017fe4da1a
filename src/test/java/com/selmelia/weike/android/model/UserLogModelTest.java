/*
 * Covers two logging paths. The first stores a study app for t1, clicks its action in
 * StudyAppActivity's list, and expects both a VIEW intent for the download address and a download
 * log posted to the stub's /app/downloadApp.htm. The second appends two lines through
 * MsgClient.saveRespLog and reads respLog.log back from the app's log directory.
 */
package com.selmelia.weike.android.model;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.activity.StudyAppActivity;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.StudyBaoRecommendApp;
import com.selmelia.weike.android.enums.InitTypeEnum;
import com.selmelia.weike.android.enums.RecommendEnum;
import com.selmelia.weike.android.socket.MsgClient;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubs.server.AppServer;
import stubs.server.ProfileRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's logs: what it reports to the server, and the log files it appends to. */
@RunWith(RobolectricTestRunner.class)
public class UserLogModelTest {

    @Test
    public void installingAStudyAppLogsTheDownloadAndOpensItsAddress() throws Exception {
        AppServer server = Session.server();
        try {
            ProfileRoutes routes = new ProfileRoutes(server);
            server.addUser("t1", "13900000001", "abc123", 2, "王老师");
            Session.login("13900000001", "abc123");
            StudyBaoRecommendApp app = new StudyBaoRecommendApp();
            app.setObjectId("a2");
            app.setObjectName("数学练习");
            app.setAppPackage("com.example.math");
            // A client-type app makes the action a download, so the click opens the app's download
            // address in a browser intent.
            app.setInitType(InitTypeEnum.CLIENT.getValue());
            app.setDownloadUrl(server.url() + "/math.apk");
            DBManager.getStudyBaoRecommAppDao().addStudyBaoRecommendApp("t1", RecommendEnum.APP.getValue(), app);

            StudyAppActivity list = Robolectric.buildActivity(StudyAppActivity.class).setup().get();
            ListView apps = list.findViewById(R.id.appArea);
            // The row is built straight from the adapter and its action button is clicked, without
            // laying out the list.
            apps.getAdapter().getView(0, null, apps).findViewById(R.id.app_action).performClick();
            Intent browser = shadowOf(list).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(server.url() + "/math.apk", browser.getDataString());
            // The log arrives separately from the intent, so the test waits for it after the
            // intent has been checked.
            Idle.until(() -> !routes.logs.isEmpty());
            JSONObject log = routes.logs.get(0);
            assertEquals("/app/downloadApp.htm", log.getString("path"));
            assertEquals("a2", log.getString("appId"));
            assertEquals("t1", log.getString("userId"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void socketTimeoutsAreAppendedToTheResponseLog() throws Exception {
        MsgClient.saveRespLog(AppApplication.getApplication(), "first");
        MsgClient.saveRespLog(AppApplication.getApplication(), "second");
        // The file is read from the app's log directory, which is where saveRespLog appends.
        File file = new File(com.selmelia.weike.android.util.FileUtils.getLogDir(AppApplication.getApplication()) + "respLog.log");
        List<String> lines = FileUtils.readLines(file, StandardCharsets.UTF_8);
        // Two calls produce exactly two lines, so each call appends one line. Each line starts
        // with SOCKET: and ends with a tab followed by the text.
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).startsWith("SOCKET:") && lines.get(0).endsWith("\tfirst"));
        assertTrue(lines.get(1).endsWith("\tsecond"));
    }
}
