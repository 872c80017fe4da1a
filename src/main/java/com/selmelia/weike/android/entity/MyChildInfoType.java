/*
 * Groups one MyChildInfo with a list of MyChildInClass entries; both are kept by reference and are
 * null until their setters run, so readers must check for null before walking the list.
 */
package com.selmelia.weike.android.entity;

import java.util.List;

public class MyChildInfoType {

    private MyChildInfo myChildInfo;

    private List<MyChildInClass> myChildInClassList;

    public MyChildInfo getMyChildInfo() {
        return myChildInfo;
    }

    public void setMyChildInfo(MyChildInfo myChildInfo) {
        this.myChildInfo = myChildInfo;
    }

    public List<MyChildInClass> getMyChildInClassList() {
        return myChildInClassList;
    }

    public void setMyChildInClassList(List<MyChildInClass> myChildInClassList) {
        this.myChildInClassList = myChildInClassList;
    }
}
