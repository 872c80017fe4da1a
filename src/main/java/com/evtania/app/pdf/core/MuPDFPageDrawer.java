/*
 * Reads page sizes and the outline once through PDFBox and closes that document, then keeps a
 * PdfRenderer on a read-only descriptor for drawing. drawPage queues work on one background
 * thread, counts it in DrawingState and posts the bitmap to the main thread. onDestroy stops new
 * requests and closes the renderer after the queued ones. When the renderer cannot open or
 * disagrees on page count, pages still come out at the right size but blank.
 */
package com.evtania.app.pdf.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 绘制 PDF 页面: 页数, 页面尺寸和大纲从文件读出 (PDFBox), 页面用系统的 PdfRenderer 绘制;
 * PdfRenderer 无法使用时 (例如没有 pdfium 的环境) 给出与页面同比例的空白页.
 * 页面在后台线程绘制, 结果在主线程回调, 绘制进度记入 {@link DrawingState}.
 */
public class MuPDFPageDrawer {

    private static final String TAG = "示例文档组件";

    public interface Callback {
        void onComplete(int pageIndex, Bitmap drawBitmap);
    }

    private final int maxWidth;
    private final int maxHeight;
    /** 每页的宽和高 (单位: 点, 已按页面旋转调整). */
    private final float[][] pageSizes;
    private final List<OutlineItem> outline;
    /**
     * One worker runs draws one at a time in request order, which also keeps at most one
     * PdfRenderer page open, as that class requires.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ParcelFileDescriptor fileDescriptor;
    private PdfRenderer renderer;
    /**
     * Volatile because it is written in onDestroy and read on the worker thread and in posted
     * callbacks.
     */
    private volatile boolean destroyed;

    /**
     * @param width  页面图像的最大宽度 (像素)
     * @param height 页面图像的最大高度 (像素)
     * @throws IOException 文件不存在或不是可读的 PDF
     */
    public MuPDFPageDrawer(Activity activity, String filePath, int width, int height) throws IOException {
        File file = new File(filePath);
        if (!file.isFile()) {
            throw new FileNotFoundException(filePath);
        }
        this.maxWidth = width;
        this.maxHeight = height;
        // Sizes and outline are read here, so countPages and getOutline never reopen the file; the
        // document is closed even when reading fails.
        PDDocument document = Loader.loadPDF(file);
        try {
            int count = document.getNumberOfPages();
            pageSizes = new float[count][];
            for (int i = 0; i < count; i++) {
                pageSizes[i] = pageSize(document.getPage(i));
            }
            outline = readOutline(document);
        } finally {
            document.close();
        }
        openRenderer(file);
    }

    private void openRenderer(File file) {
        try {
            fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fileDescriptor);
            // A different count would let size indexes and drawn pages disagree, so the renderer
            // is dropped instead.
            if (renderer.getPageCount() != pageSizes.length) {
                throw new IOException("page count mismatch: " + renderer.getPageCount());
            }
        } catch (Throwable e) {
            Log.w(TAG, "PdfRenderer unavailable, pages are drawn blank: " + e);
            closeRenderer();
        }
    }

    private static float[] pageSize(PDPage page) {
        // Uses the crop box; a 90 or 270 degree rotation swaps the sides, so a 612 by 792 box
        // rotated 90 is stored as 792 by 612.
        PDRectangle box = page.getCropBox();
        float w = box.getWidth();
        float h = box.getHeight();
        int rotation = page.getRotation();
        if (rotation == 90 || rotation == 270) {
            return new float[]{h, w};
        }
        return new float[]{w, h};
    }

    /**
     * 读出文件的大纲, 按文档顺序排列, 层级从 0 开始.
     */
    public static List<OutlineItem> readOutline(String filePath) throws IOException {
        PDDocument document = Loader.loadPDF(new File(filePath));
        try {
            return readOutline(document);
        } finally {
            document.close();
        }
    }

    private static List<OutlineItem> readOutline(PDDocument document) {
        List<OutlineItem> items = new ArrayList<>();
        PDDocumentOutline root = document.getDocumentCatalog().getDocumentOutline();
        if (root != null) {
            addOutlineItems(document, root.children(), 0, items);
        }
        return items;
    }

    private static void addOutlineItems(PDDocument document, Iterable<PDOutlineItem> children, int level, List<OutlineItem> items) {
        // Depth-first, parent before children: Chapter 1 at level 0, 1.1 at 1, Chapter 2 at 0. The
        // page stays -1 when there is no destination, it cannot be read, or indexOf does not find
        // it.
        for (PDOutlineItem child : children) {
            int page = -1;
            try {
                PDPage target = child.findDestinationPage(document);
                if (target != null) {
                    page = document.getPages().indexOf(target);
                }
            } catch (IOException e) {
                Log.w(TAG, "outline destination unreadable: " + child.getTitle());
            }
            items.add(new OutlineItem(child.getTitle(), level, page));
            addOutlineItems(document, child.children(), level + 1, items);
        }
    }

    public int countPages() {
        return pageSizes.length;
    }

    public List<OutlineItem> getOutline() {
        return outline;
    }

    /**
     * 在后台绘制一页, 完成后在主线程回调. 页码越界时回调的图像为 null.
     */
    public void drawPage(final int pageIndex, final Callback callback) {
        // After onDestroy the executor refuses tasks, so nothing is queued or counted.
        if (destroyed) {
            return;
        }
        // Counted before queuing and matched by the finish posted below, which runs whether
        // drawing succeeded, failed or was skipped.
        DrawingState.getInstance().drawingStarted();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    if (!destroyed) {
                        bitmap = render(pageIndex);
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "draw page " + pageIndex + " failed", e);
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DrawingState.getInstance().drawingFinished();
                        if (!destroyed && callback != null) {
                            callback.onComplete(pageIndex, result);
                        }
                    }
                });
            }
        });
    }

    private Bitmap render(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= pageSizes.length) {
            return null;
        }
        float pw = pageSizes[pageIndex][0];
        float ph = pageSizes[pageIndex][1];
        // Fits the page in the limits: a 612 by 792 page in 1080 by 2160 gives scale min(1.765,
        // 2.727) = 1.765, so a 1080 by 1398 bitmap.
        float scale = Math.min(maxWidth / pw, maxHeight / ph);
        int w = Math.max(1, Math.round(pw * scale));
        int h = Math.max(1, Math.round(ph * scale));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The white fill is the page background, and the whole result when there is no renderer or
        // rendering fails.
        bitmap.eraseColor(Color.WHITE);
        if (renderer != null) {
            try {
                PdfRenderer.Page page = renderer.openPage(pageIndex);
                try {
                    // With no clip and no transform the page is scaled to fill the bitmap.
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                } finally {
                    page.close();
                }
            } catch (Throwable e) {
                Log.w(TAG, "render page " + pageIndex + " failed, page left blank: " + e);
            }
        }
        return bitmap;
    }

    /**
     * Closes the renderer before its descriptor, swallowing errors, and nulls both so a second
     * call does nothing.
     */
    private void closeRenderer() {
        try {
            if (renderer != null) {
                renderer.close();
            }
        } catch (Throwable ignored) {
        }
        renderer = null;
        try {
            if (fileDescriptor != null) {
                fileDescriptor.close();
            }
        } catch (Throwable ignored) {
        }
        fileDescriptor = null;
    }

    /**
     * 停止接受新的绘制; 已排队的绘制照常结束 (不再回调), 之后关闭渲染器.
     */
    public void onDestroy() {
        destroyed = true;
        // Queued on the same worker, so the renderer closes only after every draw already accepted
        // has run.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                closeRenderer();
            }
        });
        executor.shutdown();
    }
}
