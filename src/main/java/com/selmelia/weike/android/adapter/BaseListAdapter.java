/*
 * Base list adapter built like BaseHeadListAdapter, but it inflates listview_item, which has more
 * views. Each call inflates a fresh row and gathers its root RelativeLayout, button, left icon,
 * new-marker icon, two text views, two right icons and checkbox into a ViewItem. It then lets the
 * subclass's setupViewItem fill them and finally sets the background of the whole row.
 */
package com.selmelia.weike.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.weike.android.R;

public abstract class BaseListAdapter extends BaseAdapter {

    protected final Context context;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(context).inflate(R.layout.listview_item, null);
        // The cast requires the root of listview_item to be a RelativeLayout; any other root
        // throws ClassCastException.
        RelativeLayout r = (RelativeLayout) convertView;
        Button btn = (Button) convertView.findViewById(R.id.btn);
        ImageView leftIcon = (ImageView) convertView.findViewById(R.id.leftIcon);
        TextView t1 = (TextView) convertView.findViewById(R.id.t1);
        ImageView leftNewIcon = (ImageView) convertView.findViewById(R.id.leftNewIcon);
        TextView t2 = (TextView) convertView.findViewById(R.id.t2);
        ImageView rightIcon = (ImageView) convertView.findViewById(R.id.rightIcon);
        ImageView rightIcon2 = (ImageView) convertView.findViewById(R.id.rightIcon2);
        CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);

        // The checkbox comes before rightIcon2 here, matching the constructor's parameter order
        // rather than the order of the findViewById calls.
        setupViewItem(position, new ViewItem(r, btn, leftIcon, t1, leftNewIcon, t2, rightIcon, checkbox,
                rightIcon2));

        // The background is set on the whole row after setupViewItem, so it replaces any row
        // background the subclass set; BaseHeadListAdapter sets it on the button instead.
        convertView.setBackgroundResource(R.drawable.btn_l_body1);

        return convertView;
    }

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
     * Code outside this package can create one only through a subclass of ViewItem, because the
     * constructor is protected.
     */
    public static class ViewItem {
        private final RelativeLayout convertView;

        private final Button button;

        private final ImageView leftIcon;

        private final TextView leftTextView;

        private final ImageView leftNewIcon;

        private final TextView rightTextView;

        private final ImageView rightIcon;

        private final CheckBox checkbox;

        private final ImageView rightIcon2;

        protected ViewItem(RelativeLayout convertView, Button button, ImageView leftIcon, TextView leftTextView,
                ImageView leftNewIcon, TextView rightTextView, ImageView rightIcon, CheckBox checkbox,
                ImageView rightIcon2) {
            super();
            this.convertView = convertView;
            this.button = button;
            this.leftIcon = leftIcon;
            this.leftTextView = leftTextView;
            this.leftNewIcon = leftNewIcon;
            this.rightTextView = rightTextView;
            this.rightIcon = rightIcon;
            this.checkbox = checkbox;
            this.rightIcon2 = rightIcon2;
        }

        public Button getButton() {
            return button;
        }

        public CheckBox getCheckbox() {
            return checkbox;
        }

        public ImageView getLeftIcon() {
            return leftIcon;
        }

        public TextView getLeftTextView() {
            return leftTextView;
        }

        public ImageView getLeftNewIcon() {
            return leftNewIcon;
        }

        public TextView getRightTextView() {
            return rightTextView;
        }

        public ImageView getRightIcon() {
            return rightIcon;
        }

        public ImageView getRightIcon2() {
            return rightIcon2;
        }

        /**
         * Gives the subclass the row's root, for changes that affect the whole row.
         */
        public RelativeLayout getConvertView() {
            return convertView;
        }

    }

}
