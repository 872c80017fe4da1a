/*
 * Tests editing a document's body from its detail page. setUp seeds document d1, whose content
 * holds one attachment, f1, with known bytes. The first test makes the office editor look
 * installed and binds the SDK's post watcher and uploader services in-process. It then clicks the
 * body's edit button and checks that the editor is asked to open the downloaded bytes. After
 * saving new bytes through the fake editor, it expects the attachment route to store them and the
 * detail to load again. The second test installs nothing, sets a download path and expects a
 * dialog offering the editor's download.
 */
package com.selmelia.weike.android.activity.officedoc;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtania.app.office.support.wps.service.WPSProOptionCommandService;
import com.evtania.app.support.DocumentsBridge;
import com.evtania.app.support.DocumentsCompatAgent;
import com.evtania.app.uploader.FileUploader;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.Idle;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cn.wps.moffice.service.ProOfficeService;
import stubs.server.AppServer;
import stubs.server.AttachmentRoutes;
import stubs.server.OfficeRoutes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A document's body opened from its detail page in WPS to edit: the saved file goes back to the OA server; without WPS
 * the download of WPS is offered.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficeDocAttachmentTest {

    private AppServer server;
    private OfficeRoutes office;
    private AttachmentRoutes attachments;
    /** The bound services, held as the system holds them. */
    private final List<Service> services = new ArrayList<Service>();

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        office = new OfficeRoutes(server);
        attachments = new AttachmentRoutes(server);
        server.addUser("t1", "13900000001", "abc123", 2, "王老师")
            .fluentPut("syncUserId", "oa-t1").fluentPut("oaApiDomain", server.url());
        // The content array's single entry is the value attachments.add returns for d1/f1, so the
        // first row of the detail's content list is this body.
        office.documents.add(new JSONObject(true).fluentPut("archId", "d1").fluentPut("taskId", "task-d1")
            .fluentPut("contentTitle", "关于期末考试的通知").fluentPut("subApp", "W0502").fluentPut("officedocType", "2")
            .fluentPut("taskName", "校长阅批").fluentPut("handlers", new JSONObject().fluentPut("oa-t1", "pending"))
            .fluentPut("content", new JSONArray().fluentAdd(
                attachments.add("d1", "f1", "通知正文.doc", "原稿".getBytes(StandardCharsets.UTF_8), true))));
    }

    @After
    public void tearDown() {
        // Stops the document agent taken from getInstance before the stub server stops, so the
        // agent is shut down while the server it talks to still exists.
        DocumentsCompatAgent.getInstance(AppApplication.getApplication()).stop();
        server.stop();
    }

    /** A service of the document SDK, bound in this process as the system would bind it. */
    private void bind(Application app, String action, Class<? extends Service> type) {
        // Builds the service through Robolectric's lifecycle, keeps it in services and registers
        // its onBind binder for an intent with this action and explicit component, so a matching
        // bindService in the app receives that binder.
        ComponentName name = new ComponentName(app, type);
        Service service = Robolectric.setupService(type);
        services.add(service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setComponent(name), name,
            service.onBind(null));
    }

    private ProOfficeService installWps(Application app) {
        // Three things together make the editor look installed: the SDK's command service bound
        // under its action, a package entry in the package manager, and a fake ProOfficeService
        // answering the intent aimed at that package's service; the fake records each request for
        // the test to inspect and answer.
        bind(app, DocumentsBridge.ACTION_WPS_FILE, WPSProOptionCommandService.class);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.kingsoft.moffice_pro";
        shadowOf(app.getPackageManager()).installPackage(info);
        ProOfficeService wps = new ProOfficeService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            new Intent("cn.wps.moffice.service.ProOfficeService").setPackage("com.kingsoft.moffice_pro"),
            new ComponentName("com.kingsoft.moffice_pro", "cn.wps.moffice.service.ProOfficeService"), wps);
        return wps;
    }

    static View openBody(String archId) throws Exception {
        shadowOf(AppApplication.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent intent = new Intent(AppApplication.getApplication(), OfficeDocDetailActivity.class)
            .putExtra("officedocModule", "2").putExtra("officedocType", "2").putExtra("archId", archId)
            .putExtra("taskId", "task-" + archId).putExtra("subApps", new String[] {"W0501", "W0502"});
        OfficeDocDetailActivity activity = Robolectric.buildActivity(OfficeDocDetailActivity.class, intent).setup().get();
        ListView content = (ListView) activity.findViewById(R.id.officedoc_detail_content_id);
        Idle.until(() -> content.getAdapter() != null);
        return content.getAdapter().getView(0, null, content);
    }

    @Test
    public void theBodyEditedInWpsIsUploadedBack() throws Exception {
        Application app = AppApplication.getApplication();
        ProOfficeService wps = installWps(app);
        // Storage state and both bindings are set before login and before the detail opens, so
        // they are in place when the edit click needs them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        bind(app, "RH.WPS_POST_WATCHER", DocumentsCompatAgent.DocumentsCompatAgentPostWatcher.class);
        bind(app, "RH.FILE_UPLOADER", FileUploader.class);
        Session.login("13900000001", "abc123");

        openBody("d1").findViewById(R.id.editBtn).performClick();
        // One recorded request on the fake is expected; its call must be openDocument and its
        // bytes the ones seeded in setUp, which shows the body was fetched from the attachment
        // route before being handed over.
        Idle.until(() -> wps.requests.size() == 1);
        ProOfficeService.Request opened = wps.requests.get(0);
        assertEquals("openDocument", opened.call);
        assertArrayEquals("原稿".getBytes(StandardCharsets.UTF_8), opened.opened); // the downloaded body

        // The count of OA requests is taken before saving so the last wait can tell a new detail
        // load from the loads made while opening.
        int detailLoads = office.received.size();
        // save plays the editor saving new bytes; the attachment route must then log one save
        // naming d1, f1 and the original file name, and hold the new bytes under f1.
        wps.save(app, opened, "修改稿".getBytes(StandardCharsets.UTF_8));
        Idle.until(() -> attachments.saves.size() == 1);
        JSONObject saved = attachments.saves.get(0);
        assertEquals("d1", saved.getString("archId"));
        assertEquals("f1", saved.getString("attachmentId"));
        assertEquals("通知正文.doc", saved.getString("fileName"));
        assertArrayEquals("修改稿".getBytes(StandardCharsets.UTF_8), attachments.file("f1"));
        // the upload reported done: the detail page loads the document again
        Idle.until(() -> office.received.size() > detailLoads
            && "remoteOfficedoc".equals(office.received.get(office.received.size() - 1).getString("path")));
    }

    @Test
    public void withoutWpsTheDownloadOfWpsIsOffered() throws Exception {
        // downloadWpsPath points at a file on the attachment file server; nothing is installed or
        // bound in this test, so the edit click takes the branch that shows the offer dialog.
        office.document("d1").put("downloadWpsPath", attachments.files.url() + "/wps-professional.apk");
        Session.login("13900000001", "abc123");

        openBody("d1").findViewById(R.id.editBtn).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还没有安装专业版wps，确定下载专业版wps?",
            ((TextView) ((ViewGroup) shadowOf(offer).getView()).getChildAt(0)).getText().toString());
        assertEquals("确定", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }
}
