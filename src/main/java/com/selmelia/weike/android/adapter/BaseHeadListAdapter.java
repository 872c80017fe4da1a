/*
 * Base list adapter that inflates listview_head_item for each row. It wraps the row's button, two
 * icons and two text views in a ViewItem and passes it to the subclass's setupViewItem to fill.
 * Subclasses supply getCount, while getItem and getItemId return fixed null and 0, so row content
 * comes only from setupViewItem.
 */
package com.selmelia.weike.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.weike.android.R;

public abstract class BaseHeadListAdapter extends BaseAdapter {

    protected final Context context;

    public BaseHeadListAdapter(Context context) {
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new view is inflated on every call, so a recycled row never
        // keeps state from another position. Because the parent is null, the layout params of the
        // layout's root are not applied.
        convertView = LayoutInflater.from(context).inflate(R.layout.listview_head_item, null);
        Button btn = (Button) convertView.findViewById(R.id.btn);
        ImageView leftIcon = (ImageView) convertView.findViewById(R.id.leftIcon);
        TextView t1 = (TextView) convertView.findViewById(R.id.t1);
        TextView t2 = (TextView) convertView.findViewById(R.id.t2);
        ImageView rightIcon = (ImageView) convertView.findViewById(R.id.rightIcon);

        // Runs before the background is set on the next line, so any background a subclass puts on
        // the button is overwritten.
        setupViewItem(position, new ViewItem(btn, leftIcon, t1, t2, rightIcon));

        btn.setBackgroundResource(R.drawable.btn_l_body1);

        return convertView;
    }

    /**
     * Subclasses fill the row here using position; it is called once per getView with fresh views.
     */
    public abstract void setupViewItem(int position, ViewItem viewItem);

    @Override
    public abstract int getCount();

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * Only calls the superclass, so refreshing works as in BaseAdapter.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Bundle of one row's views, built anew per getView call; its fields are final, so subclasses
     * can read but not replace the views.
     */
    public static class ViewItem {
        private final Button button;

        private final ImageView leftIcon;

        private final TextView upTextView;

        private final TextView downTextView;

        private final ImageView rightIcon;

        public ViewItem(Button button, ImageView leftIcon, TextView upTextView, TextView downTextView, ImageView rightIcon) {
            super();
            this.button = button;
            this.leftIcon = leftIcon;
            this.upTextView = upTextView;
            this.downTextView = downTextView;
            this.rightIcon = rightIcon;
        }

        public Button getButton() {
            return button;
        }

        public ImageView getLeftIcon() {
            return leftIcon;
        }

        public TextView getUpTextView() {
            return upTextView;
        }

        public TextView getDownTextView() {
            return downTextView;
        }

        public ImageView getRightIcon() {
            return rightIcon;
        }

    }

}
