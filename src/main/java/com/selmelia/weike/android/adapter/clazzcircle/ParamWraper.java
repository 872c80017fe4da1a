/*
 * Holds page-level values for a class-circle list adapter as public fields, which the page sets
 * and the adapter reads without accessors.
 */
package com.selmelia.weike.android.adapter.clazzcircle;

import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.model.MediaPlayerModel;
import com.selmelia.weike.android.video.VideoPlayerModel;
import com.selmelia.weike.android.view.pulltorefresh.PullToRefreshListView;

/**
 * 班级圈列表适配器需要的页面参数
 */
public class ParamWraper {
    /**
     * The logged-in user, together with the two player models below, is shared by every row the
     * adapter builds.
     */
    public LoginedUser loginedUser;
    public VideoPlayerModel videoPlayerModel;
    public MediaPlayerModel mediaPlayerModel;
    /** 是否已毕业（毕业班只读） */
    public boolean isGraduation;
    public int currentTab;
    public int userType;
    public String groupId;
    public String groupName;
    /** 是否班级管理者 */
    public boolean isLeader;
    public PullToRefreshListView classCircleListView;
}
