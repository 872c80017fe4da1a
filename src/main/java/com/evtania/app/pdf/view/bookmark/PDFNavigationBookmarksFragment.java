/*
 * Keeps bookmarks per document in private SharedPreferences as an ascending comma-separated list
 * of zero-based pages and shows them as a thumbnail grid. The viewer toggles the current page
 * through the static helpers, and updateView reads the same list. updateView needs both the view
 * and the drawer, so it does nothing until onCreateView has run and setPageDrawer has been called.
 * Clicking a cell sends that bookmarked page to the listener.
 */
package com.evtania.app.pdf.view.bookmark;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evtania.app.pdf.R;
import com.evtania.app.pdf.core.MuPDFPageDrawer;
import com.evtania.app.pdf.view.NavigationEventListener;
import com.evtania.app.pdf.view.PDFNavigationFragment;
import com.evtania.app.pdf.view.thumbnails.ItemClickSupport;
import com.evtania.app.pdf.view.thumbnails.ThumbnailsRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 书签: 阅读器中加了书签的页的缩略图, 点一页转到该页.
 * 书签按文件 (FileKey, 没有时用文件路径) 存在 SharedPreferences 中.
 */
public class PDFNavigationBookmarksFragment extends Fragment implements PDFNavigationFragment {

    private static final String PREFS_NAME = "pdv_bookmarks";

    protected NavigationEventListener navigationEventListener;
    protected MuPDFPageDrawer pageDrawer;
    protected RecyclerView recyclerView;
    protected TextView emptyView;
    /**
     * Pages in grid order; clicks map positions through this list, so position 1 in a grid of
     * pages 3 and 8 goes to page 8.
     */
    protected List<Integer> pages = new ArrayList<>();

    public PDFNavigationBookmarksFragment() {
    }

    public static PDFNavigationBookmarksFragment newInstance(String filePath, String fileKey) {
        PDFNavigationBookmarksFragment fragment = new PDFNavigationBookmarksFragment();
        Bundle args = new Bundle();
        args.putString("FilePath", filePath);
        args.putString("FileKey", fileKey);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 书签的存放键: FileKey, 为空时用文件路径.
     */
    public static String bookmarkKey(String filePath, String fileKey) {
        return TextUtils.isEmpty(fileKey) ? filePath : fileKey;
    }

    /**
     * 某文件加了书签的页 (从 0 开始), 升序.
     */
    public static List<Integer> getBookmarks(Context context, String key) {
        List<Integer> result = new ArrayList<>();
        // A missing key gives an empty string whose single empty piece is skipped, so the list is
        // empty; "2,5,10" gives [2, 5, 10].
        String saved = prefs(context).getString(key, "");
        for (String page : saved.split(",")) {
            if (page.length() > 0) {
                result.add(Integer.valueOf(page));
            }
        }
        Collections.sort(result);
        return result;
    }

    /**
     * 有书签则去掉, 没有则加上; 返回该页此后是否有书签.
     */
    public static boolean toggleBookmark(Context context, String key, int page) {
        List<Integer> bookmarks = getBookmarks(context, key);
        boolean added;
        if (bookmarks.contains(page)) {
            // The Integer object makes remove drop that value; remove(int) would treat the page as
            // a list index.
            bookmarks.remove(Integer.valueOf(page));
            added = false;
        } else {
            bookmarks.add(page);
            Collections.sort(bookmarks);
            added = true;
        }
        // The whole list is rewritten as one string: adding page 4 to "2,5" stores "2,4,5", and
        // removing the last bookmark stores an empty string.
        prefs(context).edit().putString(key, TextUtils.join(",", bookmarks)).apply();
        return added;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        // The grid and the empty-state text share a frame, with the text layered above the grid.
        recyclerView = (RecyclerView) inflater.inflate(R.layout.pdv_thumbnail_bookmark_view, frame, false);
        frame.addView(recyclerView);
        emptyView = new TextView(inflater.getContext());
        emptyView.setText("暂无书签");
        emptyView.setGravity(Gravity.CENTER);
        frame.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        updateView();
        return frame;
    }

    @Override
    public void setNavigationEventListener(NavigationEventListener listener) {
        navigationEventListener = listener;
    }

    @Override
    public void setPageDrawer(MuPDFPageDrawer pageDrawer) {
        this.pageDrawer = pageDrawer;
    }

    @Override
    public void updateView() {
        // Returns early until the view exists, a drawer is set and the fragment is attached;
        // onCreateView calls this itself.
        if (recyclerView == null || pageDrawer == null || getContext() == null) {
            return;
        }
        Bundle args = getArguments();
        String key = bookmarkKey(args == null ? null : args.getString("FilePath"),
                args == null ? null : args.getString("FileKey"));
        pages = new ArrayList<>();
        if (key != null) {
            for (Integer page : getBookmarks(getContext(), key)) {
                // Bookmarks at or past the page count stay in storage but are left out of the
                // grid.
                if (page < pageDrawer.countPages()) {
                    pages.add(page);
                }
            }
        }
        emptyView.setVisibility(pages.isEmpty() ? View.VISIBLE : View.GONE);
        // One column per 300 pixels of screen width and at least one: 1080 pixels gives 3 columns.
        int columns = Math.max(1, getResources().getDisplayMetrics().widthPixels / 300);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columns));
        recyclerView.setAdapter(new ThumbnailsRecyclerViewAdapter(pageDrawer, pages));
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Positions are checked against the current pages list before it is indexed.
                if (navigationEventListener != null && position >= 0 && position < pages.size()) {
                    navigationEventListener.navigateToPage(pages.get(position));
                }
            }
        });
    }

    @Override
    public Fragment getFragment() {
        return this;
    }
}
