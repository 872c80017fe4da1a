/*
 * Parcelable list of WPS menu-bar view names to hide. It is parcelled as a plain string list,
 * which the Parcel constructor reads back with createStringArrayList.
 */
package com.evtania.app.office.support.wps.params;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * WPS 菜单栏中需要隐藏的视图名称列表。
 * <p>随 Word 参数发给 WPS 选项服务（4400 隐藏 / 4401 禁用），下次打开文档时交给 WPS。</p>
 */
public class WPSMenuBarViewHiddenList implements Parcelable {

    private final ArrayList<String> views;

    public WPSMenuBarViewHiddenList(String... views) {
        this.views = new ArrayList<>(Arrays.asList(views));
    }

    protected WPSMenuBarViewHiddenList(Parcel in) {
        this.views = in.createStringArrayList();
    }

    /**
     * Returns the internal list itself. Adding or removing names through it changes what is
     * parcelled and what is later put on the open intent.
     */
    public ArrayList<String> getViews() {
        return views;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(views);
    }

    public static final Creator<WPSMenuBarViewHiddenList> CREATOR = new Creator<WPSMenuBarViewHiddenList>() {
        @Override
        public WPSMenuBarViewHiddenList createFromParcel(Parcel in) {
            return new WPSMenuBarViewHiddenList(in);
        }

        @Override
        public WPSMenuBarViewHiddenList[] newArray(int size) {
            return new WPSMenuBarViewHiddenList[size];
        }
    };
}
