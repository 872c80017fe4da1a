/*
 * Base list adapter that leaves getCount and getView to subclasses; getItem returns null for every
 * position, and each item id is its position.
 */
package com.selmelia.weike.android.adapter;

import android.widget.BaseAdapter;

/**
 * 列表适配器基类：子类只需提供getCount和getView
 */
public abstract class MBaseAdapter extends BaseAdapter {

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
