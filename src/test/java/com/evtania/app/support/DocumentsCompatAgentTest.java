/*
 * Checks that the document agent hands local Word, Excel and presentation files to WPS and runs
 * document commands on the file WPS opened. Each test binds two services through Robolectric's
 * shadow application. One is the app's own document service, reached by the ACTION_WPS_FILE
 * intent. The other is a recording ProOfficeService that stores every call it receives in
 * requests. Opening is asynchronous, so each test drives the main looper with Idle.until until the
 * expected number of requests or callbacks has arrived. Only then does it check the recorded
 * intent extras and command lists.
 */
package com.evtania.app.support;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.evtania.app.office.support.wps.params.DocumentProtectionType;
import com.evtania.app.office.support.wps.params.WPSWordParameters;
import com.evtania.app.office.support.wps.service.WPSProOptionCommandService;
import com.evtania.app.support.appcompat.Product;
import com.selmelia.weike.android.Idle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import cn.wps.moffice.service.ProOfficeService;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * DocumentsCompatAgent 打开 Word/Excel/演示文档: 经 WPS 文档服务 (WPSProOptionCommandService) 交给 WPS;
 * 书签、修订、保护、页数命令由文档服务在 WPS 打开的文档上执行.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsCompatAgentTest {

    /**
     * Refreshed for every test in bind(); the recording WPS service is read back by the
     * assertions.
     */
    private Application app;
    private ProOfficeService wps;
    /** The bound document service, held as the system holds a bound service (its handler holds it weakly). */
    private WPSProOptionCommandService service;

    @Before
    public void bind() {
        // setupService creates the service and runs its onCreate. The binder from onBind(null) is
        // what any bind to this component receives.
        app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, WPSProOptionCommandService.class);
        service = Robolectric.setupService(WPSProOptionCommandService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            new Intent(DocumentsBridge.ACTION_WPS_FILE).setComponent(name), name, service.onBind(null));
        // 设备上的 WPS 专业版: 安装包和它的文档服务
        PackageInfo info = new PackageInfo();
        // Installing a package under this name makes WPS appear present on the device. The opened
        // intents are later expected to target this same package.
        info.packageName = "cn.wps.moffice_ent";
        shadowOf(app.getPackageManager()).installPackage(info);
        // Every bind to the pro service action in the pro package gets this recording instance.
        // Its requests list therefore holds each WPS call in order.
        wps = new ProOfficeService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            new Intent("cn.wps.moffice.service.ProOfficeService").setPackage("com.kingsoft.moffice_pro"),
            new ComponentName("com.kingsoft.moffice_pro", "cn.wps.moffice.service.ProOfficeService"), wps);
    }

    @After
    public void stop() {
        // Stops the agent that getInstance returns, which each test initialized, so the next
        // test's initialize does not meet a running agent.
        DocumentsCompatAgent.getInstance(app).stop();
    }

    /**
     * Writes the file name itself as content, so the file exists and is non-empty under the cache
     * dir. Only its path is passed to the open calls.
     */
    private File file(String name) throws Exception {
        File f = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(name.getBytes("UTF-8"));
        out.close();
        return f;
    }

    @Test
    public void openingLocalDocumentsReachesWpsWithTheFile() throws Exception {
        File doc = file("报告.doc");
        File xls = file("表格.xls");
        File ppt = file("演示.ppt");
        // Every test in this class initializes with the enterprise product, an empty second
        // argument and the serial "serial". initialize returns the agent, so calls can be chained.
        DocumentsCompatAgent agent = DocumentsCompatAgent.getInstance(app).initialize(Product.OFFICE_ENT, "", "serial");

        agent.openLocalWordDocument("报告.doc", doc.getPath(), Params.OfficeVersion.COMPATIBLE);
        // The request is recorded on a later looper turn, so the test waits for exactly one before
        // reading index 0.
        Idle.until(() -> wps.requests.size() == 1);
        ProOfficeService.Request word = wps.requests.get(0);
        assertEquals("openDocument", word.call);
        assertEquals(doc.getPath(), word.path);
        // Three checks are made here: the file path reaches WPS both as the call argument and as
        // the intent's data URI, the intent targets the installed enterprise package, and
        // ThirdPackage names this app.
        assertEquals(doc.getPath(), word.intent.getData().getPath());
        assertEquals("cn.wps.moffice_ent", word.intent.getComponent().getPackageName());
        assertEquals(app.getPackageName(), word.intent.getStringExtra("ThirdPackage"));

        // Excel takes the extra null and CustomFields arguments, and must arrive as the second
        // request through openBookEx.
        agent.openLocalExcelDocument("表格.xls", xls.getPath(), null, new CustomFields(), Params.OfficeVersion.COMPATIBLE);
        Idle.until(() -> wps.requests.size() == 2);
        assertEquals("openBookEx", wps.requests.get(1).call);
        assertEquals(xls.getPath(), wps.requests.get(1).path);

        agent.openLocalPowerPointDocument("演示.ppt", ppt.getPath(), null, new CustomFields(), Params.OfficeVersion.COMPATIBLE);
        Idle.until(() -> wps.requests.size() == 3);
        assertEquals("openPresentation", wps.requests.get(2).call);
        assertEquals(ppt.getPath(), wps.requests.get(2).path);
    }

    @Test
    public void wordParametersOpenInRevisionMode() throws Exception {
        File doc = file("公文.doc");
        DocumentsCompatAgent agent = DocumentsCompatAgent.getInstance(app).initialize(Product.OFFICE_ENT, "", "serial");
        // withParameters returns the agent, so the open call below uses these Word parameters. The
        // assertions show how each setter becomes an intent extra: open-in-view as OpenMode,
        // revision mode as EnterReviseMode, and the review panel as ShowReviewingPaneRightDefault.
        agent.withParameters(new DocumentsCompatAgent.WPSWordParametersCallback() {
            @Override
            public WPSWordParameters prepare() {
                WPSWordParameters parameters = new WPSWordParameters();
                parameters.setOpenInView("EditMode");
                parameters.setUsername("张老师");
                parameters.setRevisionMode(true);
                parameters.setShowReviewPanel(true);
                return parameters;
            }
        }).openLocalWordDocument("公文.doc", doc.getPath(), Params.OfficeVersion.COMPATIBLE);
        Idle.until(() -> wps.requests.size() == 1);
        Intent intent = wps.requests.get(0).intent;
        assertEquals("EditMode", intent.getStringExtra("OpenMode"));
        assertTrue(intent.getBooleanExtra("EnterReviseMode", false));
        assertTrue(intent.getBooleanExtra("ShowReviewingPaneRightDefault", false));
    }

    @Test
    public void documentCommandsReachWpsWithTheirParameters() throws Exception {
        // the SDK's event watcher, held as the system holds a bound service
        DocumentsAgent.DocumentEvtWatcher watcher = Robolectric.setupService(DocumentsAgent.DocumentEvtWatcher.class);
        ComponentName name = new ComponentName(app, DocumentsAgent.DocumentEvtWatcher.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            new Intent("RH.WPS_EVT_WATCHER").setComponent(name), name, watcher.onBind(null));
        final AtomicBoolean opened = new AtomicBoolean();
        DocumentsCompatAgent agent = DocumentsCompatAgent.getInstance(app).initialize(Product.OFFICE_ENT, "", "serial")
            .setLifecycleListener(new DocumentsCompatAgent.LifecycleListenerImpl() {
                @Override
                public void onDocumentOpened(int docType, Params.OfficeFileType fileType) {
                    opened.set(true);
                }
            });
        agent.openLocalWordDocument("合同.doc", file("合同.doc").getPath(), Params.OfficeVersion.COMPATIBLE);
        // Commands are issued only after the opened event, so they act on the document WPS opened
        // and not on an empty one.
        Idle.until(opened::get);
        ProOfficeService.OpenedDocument doc = wps.requests.get(0).document;
        // Seeds the opened document so the readers have something to return: one bookmark, and 3
        // pages for countPages.
        doc.bookmarks.put("甲方", "某某学校");
        doc.pages = 3;

        // Callbacks may arrive off the test thread, so a thread-safe list collects them.
        final List<Object> results = new CopyOnWriteArrayList<Object>();
        agent.getBookmarks(results::add);
        agent.getBookmarkContent("甲方", (bookmark, content) -> results.add(bookmark + "=" + content));
        agent.setBookmarkContent("甲方", "实验小学", (bookmark, done) -> results.add(bookmark + ":" + done));
        agent.enterRevisionMode();
        agent.acceptAllRevisions();
        agent.denyAllRevision();
        agent.exitRevisionMode();
        agent.protectDocument("密码", DocumentProtectionType.ALLOW_ONLY_REVISIONS, results::add);
        agent.unprotectDocument("密码", results::add);
        agent.countPages(results::add);
        agent.getCurrentPageIndex(results::add);
        // Seven of the eleven calls report back; the four revision commands take no callback.
        Idle.until(() -> results.size() == 7);

        // Results come back in call order. Protect reports true, unprotect reports false, the page
        // count is the seeded 3 and the current page index is 0.
        assertEquals(asList(asList("甲方"), "甲方=某某学校", "甲方:true", true, false, 3, 0), results);
        // Each agent call maps to exactly one WPS command. For example, ALLOW_ONLY_REVISIONS is
        // sent as protect code 0, entering and leaving revision mode both become setRevisionMode
        // with true or false, and denyAllRevision becomes denyAllRevisions.
        assertEquals(asList(asList("getBookmarks"), asList("getBookmarkContent", "甲方"),
            asList("replaceBookmarkContent", "甲方", "实验小学"), asList("setRevisionMode", true),
            asList("acceptAllRevisions"), asList("denyAllRevisions"), asList("setRevisionMode", false),
            asList("protect", 0, "密码"), asList("unprotect", "密码"), asList("getPageCount"),
            asList("getCurrentPageIndex")), doc.commands);
        // The replace command really rewrote the seeded bookmark, not just its callback result.
        assertEquals("实验小学", doc.bookmarks.get("甲方"));
    }
}
