/*
 * Robolectric tests that build a three-page PDF with a two-level outline before each test, then
 * drive the viewer and navigation activities against it. Each test starts an activity through
 * start, which applies an AppCompat theme and runs the lifecycle. Most then wait in idleUntilDrawn
 * until drawing reports completion before checking page counts, labels or result codes. The
 * navigation screen hands the chosen zero-based page back as its result code, and the viewer shows
 * it one-based. Further tests cover opening through the SDK service, relaunch from the crash
 * handler, and a missing file.
 */
package com.evtania.app.pdf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtania.app.office.support.pdf.params.PDFSettings;
import com.evtania.app.pdf.core.DrawingState;
import com.evtania.app.support.CustomFields;
import com.evtania.app.support.DocumentsCompatAgent;
import com.evtania.app.support.Params;
import com.evtania.app.support.appcompat.Product;
import com.selmelia.weike.android.Idle;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PDF 阅读器: 页数, 导航 (缩略图, 大纲) 返回页码, 崩溃后重开, 文件不存在. */
@RunWith(RobolectricTestRunner.class)
public class PDFViewerTest {

    /**
     * makePdf rewrites this file at the same cache path before every test, so every test starts
     * from the same three pages.
     */
    private File pdf;

    /** The bound viewer service, held as the system holds a bound service (its handler holds it weakly). */
    private PDFViewerService service;

    /** 三页 PDF, 大纲: "第一章" -> 第1页 (子项 "1.1 小节" -> 第2页), "第二章" -> 第3页. */
    @Before
    public void makePdf() throws Exception {
        // The file lives in the application's cache directory, which the missing-file test also
        // uses for its absent sibling.
        pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "test.pdf");
        PDDocument doc = new PDDocument();
        // Three pages, which the tests expect as a page count of 3 and an initial counter of 1/3.
        for (int i = 0; i < 3; i++) {
            doc.addPage(new PDPage(PDRectangle.A4));
        }
        PDDocumentOutline outline = new PDDocumentOutline();
        doc.getDocumentCatalog().setDocumentOutline(outline);
        // Page arguments are zero-based, so 0, 1 and 2 are the first, second and third pages.
        PDOutlineItem chapter1 = item(doc, "第一章", 0);
        // The section is nested under chapter one, and the outline test expects it listed between
        // the two chapters.
        chapter1.addLast(item(doc, "1.1 小节", 1));
        outline.addLast(chapter1);
        outline.addLast(item(doc, "第二章", 2));
        // The document is saved before close because a closed PDDocument can no longer be written.
        doc.save(pdf);
        doc.close();
    }

    private static PDOutlineItem item(PDDocument doc, String title, int page) {
        PDOutlineItem item = new PDOutlineItem();
        item.setTitle(title);
        PDPageFitDestination dest = new PDPageFitDestination();
        // The destination points at the page object taken from this document, so it resolves to a
        // page that is saved with it.
        dest.setPage(doc.getPage(page));
        item.setDestination(dest);
        return item;
    }

    private static void idleUntilDrawn() throws Exception {
        // Up to 500 rounds, each advancing the main looper by 20 ms of simulated time. That is at
        // most 10 seconds of simulated time and about 2.5 seconds of real sleep.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The loop stops early once drawing reports finished. If it never does, the loop just
            // ends and the later assertions decide the outcome.
            if (DrawingState.getInstance().finished()) {
                break;
            }
            // The real sleep lets work on other threads move on between looper rounds.
            Thread.sleep(5);
        }
        // A final idle runs whatever the last round or the finished drawing posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        // The theme is set on the unstarted activity so it is in place before setup runs onCreate,
        // because AppCompat activities refuse to start without an AppCompat theme.
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        // setup drives create, start and resume, so the returned activity is already visible.
        return controller.setup().get();
    }

    @Test
    public void anAttachmentsPdfOpensInTheViewerWithItsPageCount() throws Exception {
        // an OA attachment is opened with the app's view intent for the local file
        Intent intent = com.selmelia.weike.android.util.FileUtils.openFile(pdf.getPath());
        // Checks that the package manager resolves the view intent to the viewer, not only that
        // the viewer can be started directly.
        assertEquals(PDFViewerActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
            .resolveActivity(intent, 0).activityInfo.name);
        PDFViewerActivity viewer = start(PDFViewerActivity.class, intent);
        idleUntilDrawn();
        assertEquals(3, viewer.getPageCount());
        assertEquals("1/3", ((TextView) viewer.findViewById(R.id.pdv_viewer_page_count)).getText().toString());
        RecyclerView pages = (RecyclerView) viewer.findViewById(R.id.pdv_viewer_pages);
        assertEquals(3, pages.getAdapter().getItemCount());

        // 目录: 打开导航界面, 选第 3 页后回到该页
        viewer.findViewById(R.id.pdv_viewer_navigation).performClick();
        ShadowActivity shadow = shadowOf(viewer);
        // Reads the navigation request that the shadow recorded, instead of launching it.
        Intent nav = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PDFNavigationActivity.class.getName(), nav.getComponent().getClassName());
        assertEquals(pdf.getPath(), nav.getStringExtra("FilePath"));
        // Fakes the navigation result: result code 2 means the third page, so the current page
        // becomes 2 and the one-based counter reads 3/3.
        shadow.receiveResult(nav, 2, null);
        assertEquals(2, viewer.getCurrentPage());
        assertEquals("3/3", ((TextView) viewer.findViewById(R.id.pdv_viewer_page_count)).getText().toString());
    }

    @Test
    public void navigationListsThumbnailsAndReturnsPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFNavigationActivity.class);
        intent.putExtra("FilePath", pdf.getPath());
        PDFNavigationActivity nav = start(PDFNavigationActivity.class, intent);
        idleUntilDrawn();
        // The thumbnails fragment's root view is the grid itself.
        RecyclerView grid = (RecyclerView) nav.thumbnailsFragment.getView();
        assertEquals(3, grid.getAdapter().getItemCount());
        // Position 1 is the second page, labelled with its one-based number.
        View second = grid.getLayoutManager().findViewByPosition(1);
        assertNotNull(second);
        assertEquals("第2页", ((TextView) second.findViewById(R.id.content)).getText().toString());
        second.performClick();
        assertTrue(nav.isFinishing());
        // The chosen zero-based page comes back as the result code, which is 1 here.
        assertEquals(1, shadowOf(nav).getResultCode());
    }

    @Test
    public void navigationListsOutlineAndReturnsPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFNavigationActivity.class);
        intent.putExtra("FilePath", pdf.getPath());
        PDFNavigationActivity nav = start(PDFNavigationActivity.class, intent);
        ((ViewPager) nav.findViewById(R.id.container)).setCurrentItem(1);
        idleUntilDrawn();
        List<TextView> labels = new ArrayList<>();
        collectLabels(nav.outlineFragment.getView(), labels);
        // Three labels means the nested section is listed along with both chapters.
        assertEquals(3, labels.size());
        assertEquals("第一章", labels.get(0).getText().toString());
        assertEquals("1.1 小节", labels.get(1).getText().toString());
        assertEquals("第二章", labels.get(2).getText().toString());
        ((View) labels.get(2).getParent()).performClick();
        assertTrue(nav.isFinishing());
        assertEquals(2, shadowOf(nav).getResultCode());
    }

    private static void collectLabels(View view, List<TextView> out) {
        // Pre-order walk: a node is recorded before its children, so labels come out in the order
        // the view tree holds them.
        if (view.getId() == R.id.labelView) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLabels(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void theSdksPdfCallOpensTheViewer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, PDFViewerService.class);
        // Kept in the field so the binder handed out below stays reachable for the whole test.
        service = Robolectric.setupService(PDFViewerService.class);
        // Makes a bind to the RH.PDF_SVC action with this component resolve to the service's own
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("RH.PDF_SVC").setComponent(name),
            name, service.onBind(null));
        DocumentsCompatAgent.getInstance(app).initialize(Product.OFFICE_ENT, "", "serial")
            .openLocalPDFDocument("测试文档", pdf.getPath(), new PDFSettings());
        // Waits for the start to be recorded, peeking so the intent is still there for
        // getNextStartedActivity.
        Idle.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PDFViewerActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric records starts without launching them, so the recorded intent is started by
        // hand.
        PDFViewerActivity viewer = start(PDFViewerActivity.class, started);
        idleUntilDrawn();
        assertEquals(3, viewer.getPageCount());
    }

    @Test
    public void viewerReopensAfterCrash() throws Exception {
        // Clears any handler left by an earlier test, so the handler read after startup must have
        // been installed during the viewer's start.
        Thread.setDefaultUncaughtExceptionHandler(null);
        Params params = new Params(Params.SourceType.LOCAL);
        params.setDocumentLocalAddress(pdf.getPath());
        params.setDocumentTitle("测试文档");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFViewerActivity.class);
        // The casts pick the Parcelable overload of putExtra, matching how the relaunch intent is
        // read back with getParcelableExtra.
        intent.putExtra("EDIT_FILE_PARAMS", (android.os.Parcelable) params);
        intent.putExtra("EDIT_FILE_FORM_FIELDS", (android.os.Parcelable) new CustomFields());
        intent.putExtra("VIEW_SETTINGS", (android.os.Parcelable) new PDFSettings());
        PDFViewerActivity viewer = start(PDFViewerActivity.class, intent);
        idleUntilDrawn();
        assertEquals("测试文档", ((TextView) viewer.findViewById(R.id.pdv_viewer_title)).getText().toString());

        // Calls the handler directly with a made-up exception instead of throwing one, so the test
        // thread survives while the handler reacts.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("模拟崩溃"));
        Application app = RuntimeEnvironment.getApplication();
        // The handler's relaunch is recorded on the application shadow.
        Intent reopened = shadowOf(app).getNextStartedActivity();
        assertEquals(PDFViewerActivity.class.getName(), reopened.getComponent().getClassName());
        // The relaunch carries the path three ways: an OpenFile extra, the data URI, and the
        // params' local address.
        assertEquals(pdf.getPath(), reopened.getStringExtra("OpenFile"));
        assertEquals(pdf.getPath(), reopened.getData().getPath());
        assertEquals(pdf.getPath(), ((Params) reopened.getParcelableExtra("EDIT_FILE_PARAMS")).getDocumentLocalAddress());
        assertNotNull(reopened.getParcelableExtra("VIEW_SETTINGS"));
    }

    @Test
    public void missingFileFails() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFNavigationActivity.class);
        intent.putExtra("FilePath", new File(pdf.getParentFile(), "none.pdf").getPath());
        PDFNavigationActivity nav = start(PDFNavigationActivity.class, intent);
        // No idle is needed here, because the missing path is already detected during setup and
        // the activity is finishing.
        assertTrue(nav.isFinishing());
        assertEquals(PDFNavigationActivity.INVALID_FILE_PATH, shadowOf(nav).getResultCode());

        // The viewer gets the same missing file as a plain ACTION_VIEW with a file URI and the PDF
        // type.
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.fromFile(new File(pdf.getParentFile(), "none.pdf")), "application/pdf");
        PDFViewerActivity viewer = start(PDFViewerActivity.class, view);
        assertTrue(viewer.isFinishing());
    }
}
