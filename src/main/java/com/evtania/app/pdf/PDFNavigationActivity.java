/*
 * Shows a tabbed navigation screen for a PDF (thumbnails, outline, bookmarks) and returns the
 * chosen page index to the caller as the activity result. onCreate checks the "FilePath" extra,
 * wires the pager and tabs, and builds a MuPDFPageDrawer that the pager adapter hands to the
 * thumbnail and bookmark fragments. The DrawingState singleton drives the progress bar through the
 * listener callbacks and also gates the back, go-back and page-navigation exits: while it reports
 * unfinished, they show a snackbar instead of finishing. A broadcast receiver closes the screen
 * when the no-bookmarks event arrives, and onDestroy releases the drawer and the receiver.
 */
package com.evtania.app.pdf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.evtania.app.pdf.core.DrawingState;
import com.evtania.app.pdf.core.MuPDFPageDrawer;
import com.evtania.app.pdf.view.NavigationEventListener;
import com.evtania.app.pdf.view.bookmark.PDFNavigationBookmarksFragment;
import com.evtania.app.pdf.view.outline.PDFNavigationOutlineFragment;
import com.evtania.app.pdf.view.thumbnails.PDFNavigationThumbnailsFragment;

import java.io.File;

public class PDFNavigationActivity extends AppCompatActivity implements NavigationEventListener, DrawingState.EventListener {
    /**
     * Result codes are negative so they cannot collide with page indexes, which navigateToPage
     * returns as non-negative result codes.
     */
    public final static int NO_RESULT_ERROR = -1;
    public final static int INVALID_FILE_PATH = -2;
    public final static int PAGE_DRAWER_INSTANCE_ERROR = -3;
    protected SectionsPagerAdapter mSectionsPagerAdapter;
    protected ViewPager mViewPager;
    protected ProgressBar progressBar;
    protected PDFNavigationThumbnailsFragment thumbnailsFragment;
    protected PDFNavigationOutlineFragment outlineFragment;
    protected PDFNavigationBookmarksFragment bookmarksFragment;
    /**
     * These sizes are passed by value to the drawer constructor in onCreate, so changing them
     * afterwards does not affect the drawer already built.
     */
    protected int defaultThumbnailWidth = 212;
    protected int defaultThumbnailHeight = 300;
    /**
     * Built once in onCreate and given to the thumbnail and bookmark fragments when the adapter
     * creates them; stays null if onCreate returns early or the constructor throws.
     */
    private MuPDFPageDrawer pdfPageDrawer;

    private String filePath;
    private String fileKey;
    private BroadcastReceiver evtNoBookmarksRetrievedReceiver;

    /**
     * Sets NO_RESULT_ERROR before the default back handling so the caller learns that no page was
     * chosen.
     */
    @Override /// 屏蔽返回操作（正在初始化文档范围....）
    public void onBackPressed() {
        if (!blockGoingBack()) {
            setResult(NO_RESULT_ERROR);
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public void navigateToPage(int pageIndex) {
        // Any negative index is reported as NO_RESULT_ERROR, so -1 and -5 both give result -1,
        // while page 7 gives result code 7.
        if (!blockGoingBack()) {
            setResult(pageIndex < 0 ? NO_RESULT_ERROR : pageIndex);
            finish();
        }
    }

    /**
     * Returns true and shows a long snackbar while DrawingState is unfinished. The snackbar is
     * anchored on mViewPager, so this relies on onCreate having set up the pager.
     */
    private boolean blockGoingBack() {
        if (DrawingState.getInstance().finished()) {
            return false;
        }
        Snackbar.make(mViewPager, "正在整理文档数据，请等待片刻", Snackbar.LENGTH_LONG).show();
        return true;
    }

    /**
     * Click handler for the go-back button, also called with null by the broadcast receiver; the
     * view argument is not read.
     */
    public void goBack(View view) {
        if (!blockGoingBack()) {
            setResult(NO_RESULT_ERROR);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The drawer can be null after an early finish in onCreate. The receiver is null only on
        // the invalid-path exit, because a drawer failure still reaches the registration below.
        if (this.pdfPageDrawer != null) {
            this.pdfPageDrawer.onDestroy();
        }
        if(this.evtNoBookmarksRetrievedReceiver != null){
            unregisterReceiver(evtNoBookmarksRetrievedReceiver);
        }
    }

    @Override
    public void onDrawingStart() {
        // progressBar is null only if onCreate returned before looking it up.
        if (progressBar != null) {
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDrawingFinished() {
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdv_activity_navigation);
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            filePath = extras.getString("FilePath");
            fileKey = extras.getString("FileKey");
        }
        // A null, blank or nonexistent path ends the activity with INVALID_FILE_PATH before any
        // view, listener or receiver is set up.
        if (filePath == null || filePath.trim().equals("") || !(new File(filePath).exists())) {
            Log.e("示例文档组件", "invalid file path!");
            setResult(INVALID_FILE_PATH);
            finish();
            return;
        }
        this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        DrawingState.getInstance().setEventListener(this);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        ImageButton goBackButton = (ImageButton) findViewById(R.id.go_back);
        // The go-back button is made visible only from API 21 upward; below that it keeps the
        // visibility the layout gives it.
        if (Build.VERSION.SDK_INT >= 21) {
            goBackButton.setVisibility(View.VISIBLE);
        }
        // On a constructor failure the result becomes PAGE_DRAWER_INSTANCE_ERROR. finish() does
        // not return from onCreate, so the receiver below is still registered and later
        // unregistered in onDestroy.
        try {
            this.pdfPageDrawer = new MuPDFPageDrawer(this, this.filePath, this.defaultThumbnailWidth, this.defaultThumbnailHeight);
        } catch (Exception e) {
            setResult(PAGE_DRAWER_INSTANCE_ERROR);
            e.printStackTrace();
            finish();
        }

        // A broadcast with this action closes the screen through goBack, which still honours the
        // DrawingState block.
        IntentFilter intentFilter = new IntentFilter("PDFKit2.Event.NoBookmarksRetrieved");
        evtNoBookmarksRetrievedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                goBack(null);
            }
        };
        registerReceiver(evtNoBookmarksRetrievedReceiver, intentFilter);
    }

    /**
     * FragmentPagerAdapter calls getItem only for a position whose fragment is not already in the
     * fragment manager; each call stores the new instance in the matching activity field.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is thumbnails, 1 is the outline (which gets no page drawer), and every
            // other position is the bookmarks fragment built from the file path and key.
            if (position == 0) {
                thumbnailsFragment = new PDFNavigationThumbnailsFragment();
                thumbnailsFragment.setPageDrawer(pdfPageDrawer);
                thumbnailsFragment.setNavigationEventListener(PDFNavigationActivity.this);
                return thumbnailsFragment;
            } else if (position == 1) {
                outlineFragment = new PDFNavigationOutlineFragment();
                outlineFragment.setNavigationEventListener(PDFNavigationActivity.this);
                return outlineFragment;
            } else {
                bookmarksFragment = PDFNavigationBookmarksFragment.newInstance(filePath, fileKey);
                bookmarksFragment.setPageDrawer(pdfPageDrawer);
                bookmarksFragment.setNavigationEventListener(PDFNavigationActivity.this);
                return bookmarksFragment;
            }
        }

        @Override
        public int getCount() {
            // The pager is only created after onCreate has rejected a null path, so this yields
            // three tabs whenever it is called.
            return filePath != null ? 3 : 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "缩略图";
                case 1:
                    return "文档大纲";
                case 2:
                    return "书签";
            }
            return null;
        }
    }
}
