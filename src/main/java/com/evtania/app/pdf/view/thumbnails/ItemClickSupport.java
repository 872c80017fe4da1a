/*
 * Turns taps and long presses on RecyclerView child views into item callbacks that carry the
 * adapter position. The constructor stores itself as a tag on the RecyclerView and registers an
 * attach listener, and every child that becomes attached gets the two shared View listeners. Those
 * listeners look up the child's ViewHolder when the event fires and forward it to whichever item
 * listener is set. Because the position is read at event time, it reflects the adapter's current
 * order, though it can be RecyclerView.NO_POSITION for a view that is not bound. The setters can
 * be called at any time, and null stops forwarding.
 */
package com.evtania.app.pdf.view.thumbnails;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 给 RecyclerView 的每一项加上点击和长按, 回调中给出该项的位置.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no item listener set, the tap is ignored, but the child keeps the click
            // listener and so stays clickable.
            if (onItemClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                onItemClickListener.onItemClicked(recyclerView, holder.getAdapterPosition(), v);
            }
        }
    };

    private final View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (onItemLongClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                return onItemLongClickListener.onItemLongClicked(recyclerView, holder.getAdapterPosition(), v);
            }
            // Returning false tells the View the long press was not consumed, so the normal click
            // can still follow when the finger lifts.
            return false;
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener attachListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    // Listeners are set on attach rather than in an adapter, so recycled and newly
                    // created views get them too. The empty detach callback leaves them in place.
                    view.setOnClickListener(onClickListener);
                    view.setOnLongClickListener(onLongClickListener);
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                }
            };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // This tag is what lets addTo find the existing instance again for the same RecyclerView.
        recyclerView.setTag(R_TAG_KEY, this);
        recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    /** 存放在 RecyclerView 标签中的键 (应用资源 id 的范围之外). */
    private static final int R_TAG_KEY = 0x0F0A0D01;

    /**
     * 同一个 RecyclerView 只加一次, 再次调用返回已有的那个.
     */
    public static ItemClickSupport addTo(RecyclerView view) {
        Object support = view.getTag(R_TAG_KEY);
        // The instanceof check also covers a missing tag. In that case a new instance is created,
        // and it tags and registers itself.
        if (support instanceof ItemClickSupport) {
            return (ItemClickSupport) support;
        }
        return new ItemClickSupport(view);
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
        return this;
    }
}
