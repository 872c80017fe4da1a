// Replacement of the maker's library (android lib), written from the app's calls: supplies the tag views of a TagFlowLayout.
package com.selmelia.android.lib.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class TagAdapter<T> {

    private List<T> datas;
    private TagFlowLayout attached;

    public TagAdapter(List<T> datas) {
        this.datas = datas == null ? new ArrayList<T>() : datas;
    }

    public int getCount() {
        return datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    /**
     * 第position个标签的控件；返回null时不显示该标签。
     */
    public abstract View getView(FlowLayout parent, int position, T t);

    /**
     * 换成新数据并刷新所在的TagFlowLayout。
     */
    public void notifyDataChanged(List<T> newDatas) {
        this.datas = newDatas == null ? new ArrayList<T>() : newDatas;
        if (attached != null) {
            attached.changeAdapter();
        }
    }

    void attach(TagFlowLayout layout) {
        this.attached = layout;
    }
}
