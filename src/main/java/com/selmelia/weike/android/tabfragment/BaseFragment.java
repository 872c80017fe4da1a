/*
 * Base class for the main page's tab fragments. It reaches the host BaseFragmentActivity for the
 * logged-in user, the new-friend count and command passing, and falls back when the host is some
 * other activity. It keeps its own per-user NoticeDB cache, reopened when the user id changes or
 * after updateNoticeDB. Commands from the host arrive in callByActivity, which subclasses
 * override.
 */
package com.selmelia.weike.android.tabfragment;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.util.LogUtils;

/**
 * 主页页签Fragment基类：登录用户、通知数据库，以及与所在页面之间的命令传递
 */
public class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment.
     */
    private final Handler handler = new Handler();
    private NoticeDB noticeDB;
    private String noticeDBUserId;

    /**
     * 所在的页面
     */
    @Override
    public FragmentActivity getContext() {
        return getActivity();
    }

    public Handler getHandler() {
        return handler;
    }

    public LoginedUser getLoginedUser() {
        // The host's user is preferred; otherwise the last cached login is used, and if there is
        // none an empty LoginedUser, so the result is never null.
        if (getActivity() instanceof BaseFragmentActivity) {
            return ((BaseFragmentActivity) getActivity()).getLoginedUser();
        }
        LoginedUser user = ApplicationConfigHelper.getLastLoginedUserInfo();
        return user != null ? user : new LoginedUser();
    }

    public NoticeDB getNoticeDB() {
        String userId = getLoginedUser().getUserId();
        // A null user id is treated as "", so all sessions without an id share one database.
        if (userId == null) {
            userId = "";
        }
        // The cached database is kept only while the user id matches the one it was opened for.
        if (noticeDB == null || !userId.equals(noticeDBUserId)) {
            noticeDB = new NoticeDB(getActivity().getApplicationContext(), userId);
            noticeDBUserId = userId;
        }
        return noticeDB;
    }

    /**
     * 登录用户切换后重新打开通知数据库
     */
    public void updateNoticeDB() {
        // Clearing both fields makes the next getNoticeDB call open a fresh database.
        noticeDB = null;
        noticeDBUserId = null;
    }

    public PreferenceModel getPreferenceModel() {
        return PreferenceModel.instance(getActivity().getApplicationContext());
    }

    /**
     * 页面发来的命令，子类处理；返回是否已处理
     */
    public boolean callByActivity(int command, Object... parameter) {
        // Returns false by default; subclasses return true for commands they handle.
        LogUtils.debug(TAG, "未处理的命令：" + command);
        return false;
    }

    /**
     * 把命令交给所在页面处理
     */
    public void callActivity(int command, Object... datas) {
        // When the host is not a BaseFragmentActivity the command is dropped.
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).callByFragment(command, datas);
        }
    }

    public int getContactNewFriendNum() {
        if (getActivity() instanceof BaseFragmentActivity) {
            return ((BaseFragmentActivity) getActivity()).getContactNewFriendNum();
        }
        // Returns 0 when detached or hosted elsewhere.
        return 0;
    }

    public boolean isSignFlag() {
        // False when the fragment is not attached; otherwise the same per-user check the activity
        // uses.
        return getActivity() != null && BaseFragmentActivity.isSignedToday(getActivity(), getLoginedUser());
    }

    public void cancelAllNotification() {
        Context context = getActivity() != null ? getActivity() : null;
        // Without an attached activity there is no context to get the notification service from.
        if (context == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }
}
