/*
 * Checks the learning-app screens using apps stored in the local database or served by
 * ProfileRoutes, with installs faked through Robolectric's package manager shadow. The first test
 * stores two recommended apps for user t1 and installs one. It then follows
 * StudyBaoAddAppActivity's download button to the StudyAppActivity list, checks row order, status
 * and action labels, and opens a row's AppDetailsActivity. The second test adds an app from the
 * add screen's grid, finds it on MainActivity's study tab, launches it, and waits for the launch
 * log on the server. Each test creates its own server, which tearDown stops.
 */
package com.selmelia.weike.android.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;
import com.selmelia.weike.android.activity.study.StudyBaoAddAppActivity;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.StudyBaoRecommendApp;
import com.selmelia.weike.android.enums.InitTypeEnum;
import com.selmelia.weike.android.enums.RecommendEnum;
import com.selmelia.weike.android.tabfragment.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubs.server.AppServer;
import stubs.server.HomeRoutes;
import stubs.server.ProfileRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudyAppActivityTest {

    private AppServer server;

    @After
    public void tearDown() {
        // server stays null when a test fails before creating it, and tearDown must not throw over
        // that.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Stores an app in the local recommended-app table under user t1, which is the user both tests
     * log in as, with the APP recommend type and CLIENT init type.
     */
    private static void hold(String appId, String name, String appPackage) {
        StudyBaoRecommendApp app = new StudyBaoRecommendApp();
        app.setObjectId(appId);
        app.setObjectName(name);
        app.setAppPackage(appPackage);
        app.setInitType(InitTypeEnum.CLIENT.getValue());
        DBManager.getStudyBaoRecommAppDao().addStudyBaoRecommendApp("t1", RecommendEnum.APP.getValue(), app);
    }

    /** 添加应用 → 下载更多应用: the held apps, installed first, each row opening the app's detail page. */
    @Test
    public void listsTheHeldAppsByInstallStateAndOpensTheDetails() throws Exception {
        server = Session.server();
        ProfileRoutes routes = new ProfileRoutes(server);
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        Session.login("13900000001", "abc123");
        // a2 is stored before a1, so the installed-first order checked below cannot come from
        // insertion order.
        hold("a2", "数学练习", "com.example.math");
        hold("a1", "英语学习", "com.example.english");
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.english";
        // Only the English app's package is installed; the math app stays uninstalled, which gives
        // the second row its status.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        // These are the details the server returns for a1, which AppDetailsActivity reads once the
        // row is opened.
        routes.apps.put("a1", new JSONObject().fluentPut("appName", "英语学习").fluentPut("appPackage", "com.example.english")
            .fluentPut("initType", InitTypeEnum.CLIENT.getValue()).fluentPut("appImages", "").fluentPut("wareList", new JSONArray()));

        StudyBaoAddAppActivity add = Robolectric.buildActivity(StudyBaoAddAppActivity.class).setup().get();
        add.findViewById(R.id.buttonDownload).performClick();
        Intent next = shadowOf(add).getNextStartedActivity();
        StudyAppActivity list = Robolectric.buildActivity(StudyAppActivity.class, next).setup().get();
        ListView apps = list.findViewById(R.id.appArea);
        // Both stored apps are listed, whether installed or not.
        assertEquals(2, apps.getAdapter().getCount());
        String[][] rows = {{"英语学习", "已安装", "启动"}, {"数学练习", "未安装", "安装"}};
        for (int i = 0; i < rows.length; i++) {
            // Each row is built straight from the adapter, so no layout pass is needed to read its
            // labels.
            android.view.View row = apps.getAdapter().getView(i, null, apps);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.app_name)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.app_download_status)).getText().toString());
            assertEquals(rows[i][2], ((Button) row.findViewById(R.id.app_action)).getText().toString());
        }

        // Row 0 is the installed English app, so the detail page is started with appId a1.
        apps.getAdapter().getView(0, null, apps).findViewById(R.id.appLayout).performClick();
        next = shadowOf(list).getNextStartedActivity();
        assertEquals("a1", next.getStringExtra("appId"));
        AppDetailsActivity details = Robolectric.buildActivity(AppDetailsActivity.class, next).setup().get();
        TextView title = details.findViewById(R.id.title);
        // The title is filled in from the server's reply, so the test waits for it.
        Idle.until(() -> "英语学习".equals(title.getText().toString()));
        // The details button reads as open because the package is installed.
        assertEquals("打开", ((Button) details.findViewById(R.id.appDownLoad)).getText().toString());
    }

    /** 学习宝 → + 添加应用: a recommended app the server holds is added as a shortcut and started from the tab, and logged. */
    @Test
    public void aRecommendedAppAddedToTheStudyTabStartsAndIsLogged() throws Exception {
        server = Session.server();
        new HomeRoutes(server);
        ProfileRoutes routes = new ProfileRoutes(server);
        server.addUser("t1", "13900000001", "abc123", 2, "王老师");
        Session.login("13900000001", "abc123");
        routes.apps.put("a1", new JSONObject().fluentPut("appName", "英语学习").fluentPut("appPackage", "com.example.english")
            .fluentPut("downloadUrl", server.url() + "/download/english.apk"));
        // The app is installed on the phone with a launcher screen.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.english";
        // installPackage alone registers no activity for a MAIN/LAUNCHER intent on the package, so
        // this resolve info supplies com.example.english.Main for the launch.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.english";
        launcher.activityInfo.name = "com.example.english.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.english"), launcher);

        StudyBaoAddAppActivity add = Robolectric.buildActivity(StudyBaoAddAppActivity.class).setup().get();
        GridView grid = add.findViewById(R.id.add_app_grid);
        // The grid fills from the server's reply, and the wait ends once it shows the single app
        // held in routes.apps.
        Idle.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // Clicking the grid item adds the app to the study tab opened below.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.appLayout).performClick();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabs).findViewById(R.id.xueXiBaoBtn).performClick();
        ArrayList<View> found = new ArrayList<View>();
        // The tab fills its list after the click, so the search repeats until a view with the
        // app's name appears.
        Idle.until(() -> {
            main.getWindow().getDecorView().findViewsWithText(found, "英语学习", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        // The matched text view's parent is taken as the tab's list, and performItemClick at that
        // view's position stands in for a tap on the row.
        ListView apps = (ListView) found.get(0).getParent();
        apps.performItemClick(found.get(0), apps.getPositionForView(found.get(0)), 0);
        // Only the package is checked, because the component comes from the launcher entry
        // registered above.
        assertEquals("com.example.english", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        // The test waits for the server to log a launch request with the init-log path and this
        // app's id.
        Idle.until(() -> routes.logs.stream().anyMatch(log -> "/app/log_init.json".equals(log.getString("path"))
            && "a1".equals(log.getString("appId"))));
    }
}
