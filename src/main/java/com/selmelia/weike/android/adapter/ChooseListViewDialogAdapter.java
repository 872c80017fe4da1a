package com.selmelia.weike.android.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 列表选项对话框的选项：文字和对应的点击回调（两个列表按位置对应）
 */
public class ChooseListViewDialogAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> itemNames;
    private final List<DialogInterface.OnClickListener> itemClicks;

    public ChooseListViewDialogAdapter(Context context, List<String> itemNames,
            List<DialogInterface.OnClickListener> itemClicks) {
        this.context = context;
        this.itemNames = itemNames;
        this.itemClicks = itemClicks;
    }

    /**
     * 执行某个选项的点击回调
     */
    public void performItemClick(DialogInterface dialog, int position) {
        if (itemClicks != null && position < itemClicks.size() && itemClicks.get(position) != null) {
            itemClicks.get(position).onClick(dialog, position);
        }
    }

    @Override
    public int getCount() {
        return itemNames == null ? 0 : itemNames.size();
    }

    @Override
    public String getItem(int position) {
        return itemNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView item = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = (int) (context.getResources().getDisplayMetrics().density * 14);
        item.setPadding(padding, padding, padding, padding);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setTextSize(16);
        item.setTextColor(Color.parseColor("#333333"));
        item.setText(getItem(position));
        return item;
    }
}
