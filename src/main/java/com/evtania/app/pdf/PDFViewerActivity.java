/*
 * Shows a PDF as a vertical list of rendered pages with a current-page counter. onCreate resolves
 * the file path, ends the screen with an error result when the file is missing or cannot be
 * opened, then creates the page drawer, stores a crash-relaunch bundle and wires up the list and
 * buttons. Scrolling and goToPage both keep currentPage in step with the list and refresh the
 * counter. The navigation screen's result code is turned back into a page jump. The drawer feeds
 * both the adapter and the counter and is released in onDestroy.
 */
package com.evtania.app.pdf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtania.app.pdf.core.MuPDFPageDrawer;
import com.evtania.app.pdf.view.bookmark.PDFNavigationBookmarksFragment;
import com.evtania.app.support.Params;

import java.io.File;

/**
 * PDF 阅读器: 按页显示给定的 PDF 文件和当前页/总页数; "目录" 打开 {@link PDFNavigationActivity}
 * (缩略图, 大纲, 书签) 并转到它返回的页, "书签" 给当前页加上或去掉书签.
 * 文件取自 intent 的 file:// 数据, "OpenFile", 或 "EDIT_FILE_PARAMS" 的本地地址.
 */
public class PDFViewerActivity extends AppCompatActivity {

    private static final String TAG = "示例文档组件";
    /**
     * Request code for the navigation screen; onActivityResult reads a page index only from
     * results of this request.
     */
    static final int REQUEST_NAVIGATION = 1101;

    protected String filePath;
    /**
     * Unique identifier from the launch params, or null; together with filePath it forms the
     * bookmark key and is passed on to navigation.
     */
    protected String fileKey;
    protected MuPDFPageDrawer pageDrawer;
    protected RecyclerView pagesView;
    protected LinearLayoutManager layoutManager;
    protected TextView pageCountView;
    /**
     * Zero-based index of the page at the top of the list; the counter and the bookmark toast show
     * it plus one.
     */
    protected int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdv_activity_viewer);
        Bundle extras = getIntent().getExtras();
        Params params = null;
        // Params are taken only when the extra really is a Params instance, so any other
        // parcelable under that name leaves params null.
        if (extras != null && extras.getParcelable("EDIT_FILE_PARAMS") instanceof Params) {
            params = extras.getParcelable("EDIT_FILE_PARAMS");
        }
        filePath = resolveFilePath(extras, params);
        // A blank path, or one naming a directory or nothing, ends the screen before any view or
        // drawer is set up.
        if (filePath == null || filePath.trim().equals("") || !new File(filePath).isFile()) {
            Log.e(TAG, "invalid file path: " + filePath);
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
            setResult(PDFNavigationActivity.INVALID_FILE_PATH);
            finish();
            return;
        }
        fileKey = params != null ? params.getUniqueIdentifier() : null;
        // Pages are drawn at most screen-wide and twice that tall; on a 1080-pixel-wide screen the
        // limit is 1080 by 2160.
        int width = getResources().getDisplayMetrics().widthPixels;
        try {
            pageDrawer = new MuPDFPageDrawer(this, filePath, width, width * 2);
        } catch (Exception e) {
            Log.e(TAG, "open pdf failed: " + filePath, e);
            Toast.makeText(this, "无法打开该PDF文件", Toast.LENGTH_SHORT).show();
            setResult(PDFNavigationActivity.PAGE_DRAWER_INSTANCE_ERROR);
            finish();
            return;
        }

        // 崩溃后用保存的启动参数重新打开阅读器
        PDFViewerOnCrash.install(this);
        if (extras != null) {
            // The copy carries the resolved path under OpenFile, which resolveFilePath checks
            // second, so a relaunch from these extras finds the same file even when it first came
            // as file data or through params.
            Bundle launchBundle = new Bundle(extras);
            launchBundle.putString("OpenFile", filePath);
            PDFViewerOnCrash.addViewerLaunchFlag(launchBundle);
        }

        String title = params != null ? params.getDocumentTitle() : null;
        ((TextView) findViewById(R.id.pdv_viewer_title)).setText(
                title == null || title.trim().equals("") ? new File(filePath).getName() : title);
        pageCountView = (TextView) findViewById(R.id.pdv_viewer_page_count);
        pagesView = (RecyclerView) findViewById(R.id.pdv_viewer_pages);
        layoutManager = new LinearLayoutManager(this);
        pagesView.setLayoutManager(layoutManager);
        pagesView.setAdapter(new PagesAdapter());
        pagesView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The counter follows the first visible item; NO_POSITION occurs while nothing is
                // laid out, and the text is rebuilt only when the index changes.
                int first = layoutManager.findFirstVisibleItemPosition();
                if (first != RecyclerView.NO_POSITION && first != currentPage) {
                    currentPage = first;
                    updatePageCount();
                }
            }
        });
        findViewById(R.id.pdv_viewer_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.pdv_viewer_navigation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNavigation();
            }
        });
        findViewById(R.id.pdv_viewer_bookmark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is filePath unless fileKey is non-empty; the toast reports the state
                // after the toggle, with the page shown one-based.
                boolean added = PDFNavigationBookmarksFragment.toggleBookmark(PDFViewerActivity.this,
                        PDFNavigationBookmarksFragment.bookmarkKey(filePath, fileKey), currentPage);
                Toast.makeText(PDFViewerActivity.this,
                        (added ? "已添加书签: 第" : "已取消书签: 第") + (currentPage + 1) + "页",
                        Toast.LENGTH_SHORT).show();
            }
        });
        updatePageCount();
    }

    private String resolveFilePath(Bundle extras, Params params) {
        Uri data = getIntent().getData();
        if (data != null && "file".equals(data.getScheme())) {
            return data.getPath();
        }
        if (extras != null && extras.getString("OpenFile") != null) {
            return extras.getString("OpenFile");
        }
        return params != null ? params.getDocumentLocalAddress() : null;
    }

    public int getPageCount() {
        return pageDrawer == null ? 0 : pageDrawer.countPages();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    protected void updatePageCount() {
        // Reads as current/total, e.g. "3/12" while index 2 of twelve pages is on top; with no
        // drawer the total is 0.
        pageCountView.setText((currentPage + 1) + "/" + getPageCount());
    }

    protected void openNavigation() {
        Intent intent = new Intent(this, PDFNavigationActivity.class);
        intent.putExtra("FilePath", filePath);
        intent.putExtra("FileKey", fileKey);
        startActivityForResult(intent, REQUEST_NAVIGATION);
    }

    /**
     * 转到某页 (从 0 开始), 越界时不动.
     */
    public void goToPage(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= getPageCount()) {
            return;
        }
        // currentPage is set before scrolling so the counter is right at once instead of waiting
        // for the scroll listener.
        currentPage = pageIndex;
        layoutManager.scrollToPositionWithOffset(pageIndex, 0);
        updatePageCount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 导航界面以结果码返回页码, 负数表示没有选页或出错
        if (requestCode == REQUEST_NAVIGATION && resultCode >= 0) {
            goToPage(resultCode);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The launch flag is cleared only when the screen is finishing, so a configuration change
        // keeps the relaunch data; a screen that never got a drawer skips both steps.
        if (pageDrawer != null) {
            pageDrawer.onDestroy();
            if (isFinishing()) {
                PDFViewerOnCrash.clearViewerLaunchFlag();
            }
        }
    }

    class PagesAdapter extends RecyclerView.Adapter<PageHolder> {

        @Override
        public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is a full-width image whose height follows the bitmap's aspect ratio
            // through adjustViewBounds, with an 8-pixel gap below.
            ImageView imageView = new ImageView(parent.getContext());
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = 8;
            imageView.setLayoutParams(lp);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setBackgroundColor(0xFFFFFFFF);
            // Until its page arrives, a row is as tall as the screen is wide, so pages not yet
            // drawn still take space and the list can scroll past them.
            imageView.setMinimumHeight(parent.getResources().getDisplayMetrics().widthPixels);
            return new PageHolder(imageView);
        }

        @Override
        public void onBindViewHolder(final PageHolder holder, int position) {
            // The old bitmap is cleared and the row is tagged with its new position; the
            // completion check compares against this tag.
            holder.imageView.setImageBitmap(null);
            holder.imageView.setTag(position);
            pageDrawer.drawPage(position, new MuPDFPageDrawer.Callback() {
                @Override
                public void onComplete(int pageIndex, Bitmap drawBitmap) {
                    // 视图已被复用到别的页时丢弃结果
                    if (Integer.valueOf(pageIndex).equals(holder.imageView.getTag())) {
                        // Dropping the placeholder minimum lets the row take the bitmap's own
                        // height.
                        holder.imageView.setMinimumHeight(0);
                        holder.imageView.setImageBitmap(drawBitmap);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return getPageCount();
        }
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        PageHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
