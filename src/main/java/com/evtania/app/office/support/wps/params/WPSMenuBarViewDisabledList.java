/*
 * Parcelable list of WPS menu-bar view names to disable. It writes itself as a plain string list,
 * and the Parcel constructor rebuilds it with createStringArrayList, so both sides must stay
 * symmetric.
 */
package com.evtania.app.office.support.wps.params;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * WPS 菜单栏中需要禁用的视图名称列表。
 * <p>随 Word 参数发给 WPS 选项服务（4400 隐藏 / 4401 禁用），下次打开文档时交给 WPS。</p>
 */
public class WPSMenuBarViewDisabledList implements Parcelable {

    private final ArrayList<String> views;

    public WPSMenuBarViewDisabledList(String... views) {
        // The names are copied into a new ArrayList, so later changes to the caller's array do not
        // alter this list.
        this.views = new ArrayList<>(Arrays.asList(views));
    }

    protected WPSMenuBarViewDisabledList(Parcel in) {
        this.views = in.createStringArrayList();
    }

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

    public static final Creator<WPSMenuBarViewDisabledList> CREATOR = new Creator<WPSMenuBarViewDisabledList>() {
        @Override
        public WPSMenuBarViewDisabledList createFromParcel(Parcel in) {
            return new WPSMenuBarViewDisabledList(in);
        }

        @Override
        public WPSMenuBarViewDisabledList[] newArray(int size) {
            return new WPSMenuBarViewDisabledList[size];
        }
    };
}
