/*
 * Spinner adapter over a list of any type. The framework's simple_spinner_item rows show each
 * item's toString(), and both the closed view and the drop-down rows then replace that text with
 * the region id when the item is a WebsiteConfig.
 */
package com.selmelia.weike.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selmelia.weike.android.entity.WebsiteConfig;

import java.util.List;

/**
 * 下拉选择框的适配器：站点配置显示其地区，其他对象显示toString()
 */
public class MyArrayAdapter<T> extends ArrayAdapter<T> {

    public MyArrayAdapter(Context context, List<T> objects) {
        super(context, android.R.layout.simple_spinner_item, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindText(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindText(position, super.getDropDownView(position, convertView, parent));
    }

    /**
     * Runs after the superclass has bound its text, so only WebsiteConfig items are rewritten; any
     * other item, or a row that is not a TextView, is returned exactly as the superclass made it.
     */
    private View bindText(int position, View view) {
        T item = getItem(position);
        if (view instanceof TextView && item instanceof WebsiteConfig) {
            ((TextView) view).setText(((WebsiteConfig) item).getRegionId());
        }
        return view;
    }
}
