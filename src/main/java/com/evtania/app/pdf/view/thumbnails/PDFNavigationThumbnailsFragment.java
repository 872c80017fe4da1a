/*
 * Shows a grid of page thumbnails and turns taps on them into page navigation. The host supplies
 * the drawer and the listener through setPageDrawer and setNavigationEventListener. updateView
 * builds the grid only once both the inflated view and the drawer exist. It runs from
 * onCreateView, and it must be called again if the drawer arrives later. Each item click or long
 * click passes the item position to navigateToPage.
 */
package com.evtania.app.pdf.view.thumbnails;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evtania.app.pdf.R;
import com.evtania.app.pdf.core.MuPDFPageDrawer;
import com.evtania.app.pdf.view.NavigationEventListener;
import com.evtania.app.pdf.view.PDFNavigationFragment;

/**
 * A fragment showing a grid of page thumbnails.
 */
public
class PDFNavigationThumbnailsFragment extends Fragment implements PDFNavigationFragment {

    protected NavigationEventListener navigationEventListener;

    protected ThumbnailsRecyclerViewAdapter viewAdapter;
    protected View view;
    protected MuPDFPageDrawer pageDrawer;

    public PDFNavigationThumbnailsFragment() {
    }


    @Override
    public
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps pageDrawer and the listener across configuration changes
        // such as rotation, while the view is inflated again each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.pdv_thumbnail_bookmark_view, container, false);
        updateView();
        return view;
    }

    @Override
    public void setNavigationEventListener(NavigationEventListener listener) {
        navigationEventListener = listener;
    }

    protected
    int deviceWidth() {
        // Reads the default display's width in pixels, which the column count below depends on.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).
            getDefaultDisplay().
            getMetrics(displayMetrics);

        return displayMetrics.widthPixels;
    }

    @Override
    public
    void updateView()
    {
        if (null != view && (null != pageDrawer)) {
            Context refContext = view.getContext();
            // The cast assumes the inflated layout's root view is the RecyclerView itself.
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // Columns are the screen width divided by 300 px with integer division, so a 1080 px
            // wide screen gets 3 columns.
            recyclerView.setLayoutManager(new GridLayoutManager(refContext, deviceWidth() / 300));
            // A null page list makes the adapter show every page, so grid positions equal page
            // indexes.
            recyclerView.setAdapter(viewAdapter = new ThumbnailsRecyclerViewAdapter(pageDrawer, null));
            ItemClickSupport.addTo(recyclerView)
                            .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                                @Override
                                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                                    if (null != navigationEventListener)
                                        navigationEventListener.navigateToPage(position);
                                }
                            })
                            .setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
                                @Override
                                public boolean onItemLongClicked(RecyclerView recyclerView, int position, View v) {
                                    if (null != navigationEventListener)
                                        navigationEventListener.navigateToPage(position);
                                    // Returning false reports the long click as not consumed.
                                    return false;
                                }
                            });
        }
    }

    @Override
    public
    void setPageDrawer(MuPDFPageDrawer pageDrawer) {
        this.pageDrawer = pageDrawer;
    }

    @Override
    public
    Fragment getFragment() {
        return this;
    }

}
