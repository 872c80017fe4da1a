/*
 * Binds thumbnail rows for a RecyclerView, each with a page image and a page label. Both the row
 * count and the binding depend on pages: null means every page the drawer counts, and a list means
 * only those page indexes in list order. Rendering goes to pageDrawer, whose callback fills the
 * holder's label and image.
 */
package com.evtania.app.pdf.view.thumbnails;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtania.app.pdf.R;
import com.evtania.app.pdf.core.MuPDFPageDrawer;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays page thumbnails, either all pages or the given page list.
 */
public class ThumbnailsRecyclerViewAdapter extends RecyclerView.Adapter<ThumbnailsRecyclerViewAdapter.ViewHolder> {

    private
    List<Integer> pages;
    private final MuPDFPageDrawer pageDrawer;

    public ThumbnailsRecyclerViewAdapter(MuPDFPageDrawer pageDrawer, List<Integer> pages) {
        this.pages = pages;
        this.pageDrawer = pageDrawer;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pdv_thumbnail_bookmark_content, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Maps the row position to a page index, e.g. pages [4, 9] turns position 1 into page 9.
        // An empty list or an out-of-range position leaves the position as the page index.
        if (null != pages && ! pages.isEmpty() && position < pages.size())
        position = pages.get(position);

        final int finalPosition = position;
        // The view's tag holds the page index actually drawn.
        holder.mView.setTag(finalPosition);
        pageDrawer.drawPage(finalPosition, new MuPDFPageDrawer.Callback() {
            @Override
            public void onComplete(int pageIndex, Bitmap drawBitmap) {
                // The label shows the page number counted from one, so page index 9 displays 10.
                holder.mContentView.setText(String.valueOf("第" + (pageIndex+1) + "页"));
                holder.mImageView.setImageBitmap(drawBitmap);}
        });
    }

    public
    void setPages(List<Integer> pages) {
        // Only swaps the list; rows change on screen after the adapter is notified.
        this.pages = pages;
    }

    @Override
    public
    int getItemCount() {
        // An empty list gives zero rows, while null falls back to the drawer's page count.
        return (null == pages )? pageDrawer.countPages(): pages.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView mContentView;
        final ImageView mImageView;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mContentView = (TextView) view.findViewById(R.id.content);
            mImageView = (ImageView) view.findViewById(R.id.imageView);
        }

        @Override
        public String toString() {
            return mContentView.getText().toString();
        }
    }
}
