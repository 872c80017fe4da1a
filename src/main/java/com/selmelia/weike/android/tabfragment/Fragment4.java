/*
 * Builds the "me" tab. It inflates one root view and caches it, fills the annotated widgets, and
 * shows or hides each menu row by AreaPackageConfig switches and by the logged-in user's type and
 * data option. It then wires click listeners that open the matching activities and fills in the
 * avatar, level, name and badges. Two broadcast receivers and the callByActivity commands from the
 * host activity re-run parts of that setup when learning-circle counts, graduate flags, profile,
 * level, skin or module lists change. Unread learning-circle counts pass through CacheUtils under
 * a per-user key: the server request writes them and the badge code reads them. When more than one
 * saved identity exists, a dialog lets the user switch: a background thread tears down the old
 * session and logs in, then the handler thread updates the stored login, redraws the page and
 * rebinds push.
 */
package com.selmelia.weike.android.tabfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.heytap.msp.push.HeytapPushManager;
import com.huawei.hms.aaid.HmsInstanceId;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.ioc.ViewUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.weike.android.AppConstants;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.activity.ClassGraduatedBookActivity;
import com.selmelia.weike.android.activity.LoginActivity;
import com.selmelia.weike.android.activity.MyCollectionActivity;
import com.selmelia.weike.android.activity.MyDocumentActivity;
import com.selmelia.weike.android.activity.ProfileActivity;
import com.selmelia.weike.android.activity.ScheduleActivity;
import com.selmelia.weike.android.activity.SettingActivity;
import com.selmelia.weike.android.activity.account.AccountMergeInfoActivity;
import com.selmelia.weike.android.activity.clazzcircle.GraduateGuideActivity;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.activity.eyeprotect.EyeProtectActivity;
import com.selmelia.weike.android.activity.integral.SignInActivity;
import com.selmelia.weike.android.activity.learning.LearningCircleActivity;
import com.selmelia.weike.android.activity.lower.CityLowerActivity;
import com.selmelia.weike.android.activity.lower.CountyLowerListActivity;
import com.selmelia.weike.android.activity.lower.SectionsPowerListActivity;
import com.selmelia.weike.android.activity.mychild.MyChildListActivity;
import com.selmelia.weike.android.activity.mycircle.MyCircleListActivity;
import com.selmelia.weike.android.activity.myclass.MyClassActivity;
import com.selmelia.weike.android.adapter.LoginDialogListAdapter;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.LoginUserDaoAdapter;
import com.selmelia.weike.android.entity.LoginUser;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.SelectUserDto;
import com.selmelia.weike.android.enums.CommandEnum;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.enums.PushModuleEnum;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.huaweipush.HuaweiPushService;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.CommonCallback;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.model.LoginModel;
import com.selmelia.weike.android.model.SchoolLaunchModel;
import com.selmelia.weike.android.oppo.OppoPushCallBack;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.CacheUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ReceiverUtils;
import com.selmelia.weike.android.util.SkinChooseUtil;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.getuipush.GetuiPushUtil;
import com.selmelia.weike.android.view.LoginDialog;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 我
 */

public class Fragment4 extends BaseFragment {

    private static final String TAG = "Fragment4";
    /**
     * Public request codes kept for callers matching activity results; the startActivityForResult
     * calls inside this class pass 41, 42 and SettingActivity.REQUEST_OUT instead.
     */
    public static final int REQUEST_CHILD_INFO = 888;
    public static final int REQUEST_PROFILE = 999;
    /**
     * Holds the inflated layout only weakly, so a later onCreateView can hand back the same view
     * while it is still alive and inflate a new one once it has been collected.
     */
    protected WeakReference<View> mRootView;
    @InjectView(R.id.comm_title)
    private RelativeLayout frameHead;
    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.scrollView)
    private ScrollView scrollView;
    // 学习宝 1
    @InjectView(R.id.szUserInfo)
    private RelativeLayout szUserInfo;
    @InjectView(R.id.szUserIcon)
    private ImageView szUserIcon;
    @InjectView(R.id.integralLv)
    private TextView integralLv;
    @InjectView(R.id.rightIcon)
    private ImageView rightIcon;
    @InjectView(R.id.qr_img)
    private ImageView qrImg;
    @InjectView(R.id.szUserName)
    private TextView szUserName;
    @InjectView(R.id.szUserWeikehao)
    private TextView szUserWeikehao;
    @InjectView(R.id.learningCircleArea) // 学习圈
    private RelativeLayout learningCircleArea;
    @InjectView(R.id.layout_class)// 班级空间 2
    private RelativeLayout classChildArea;
    @InjectView(R.id.img_class)
    private ImageView classChildImg;
    @InjectView(R.id.tv_class)
    private TextView classChildTv;
    @InjectView(R.id.layout_circles)// 微课圈 3
    private RelativeLayout circleArea;
    @InjectView(R.id.ivCirclesAvatar)
    private ImageView circlesAvatar;//微课圈新消息提醒 4
    @InjectView(R.id.tvCirclesPoint)
    private ImageView circlesPoint;
    @InjectView(R.id.tvCirclesNum)//新消息提示
    private TextView circlesNum;
    @InjectView(R.id.timetableArea)// 课程表 5
    private RelativeLayout timetableArea;
    // 学习宝 2
    @InjectView(R.id.integraArea) // 微币 6
    private RelativeLayout integraArea;
    @InjectView(R.id.docArea) // 云盘 7
    private RelativeLayout docArea;
    @InjectView(R.id.graduateArea)//毕业集 8
    private RelativeLayout graduateArea;
    @InjectView(R.id.classCircle_layout)
    private RelativeLayout classCircle;
    @InjectView(R.id.signFlag3)
    private ImageView signGraduate;
    @InjectView(R.id.signFlag1)
    private ImageView signFlag;
    @InjectView(R.id.shezhiArea)//设置
    private RelativeLayout shezhiArea;
    @InjectView(R.id.seprator_view2)
    private View sepratorView2;
    @InjectView(R.id.seprator_line1)
    private View line1;
    @InjectView(R.id.centerLayout)
    private LinearLayout centerLayout;
    @InjectView(R.id.topLayout)
    private LinearLayout topLayout;
    @InjectView(R.id.changeArea)
    private RelativeLayout changeArea;
    @InjectView(R.id.help_layout)//帮助
    private RelativeLayout help;
    @InjectView(R.id.eyeRl)//护眼
    private RelativeLayout eyeRl;
    @InjectView(R.id.layout_hebin)
    private RelativeLayout margeAccount;
    @InjectView(R.id.new_hebin)
    private ImageView newMarge;
    @InjectView(R.id.collectArea)
    private RelativeLayout collectArea;
    /**
     * Pixel size of one dp, set in onCreate before any view exists; setUserData multiplies it by 5
     * for the level label's side padding, which would be 0 if initData had not run.
     */
    private float dp1 = 0;
    /**
     * Synced parent identities rebuilt by each changeUser call, with the logged-in user placed
     * first; only its size is used, to decide whether the merge row shows.
     */
    private List<SelectUserDto> newList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData runs here rather than in onCreateView, so dp1 is ready before the first
        // setUserData.
        LogUtils.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        initData();
        LogUtils.debug(TAG, "onCreate end");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean isNew = false;
        // A cached view that still exists is detached from its old parent before reuse, because an
        // Android View can have only one parent and the container would refuse to add it while it
        // is still attached.
        if (mRootView == null || mRootView.get() == null) {
            View view = inflater.inflate(R.layout.frame_sz, container, false);
            mRootView = new WeakReference<View>(view);
            isNew = true;
        } else {
            ViewGroup parent = (ViewGroup) mRootView.get().getParent();
            if (parent != null) {
                parent.removeView(mRootView.get());
            }
        }
        if (isNew) {
            LogUtils.debug(TAG, "onCreateView");
        }
        View rootView = mRootView.get();
        // Injection, initView and initReceiver run for reused views too, so visibility, listeners
        // and page data always follow the user who is logged in when the view is handed out.
        ViewUtils.inject(this, rootView);
        initView(false);
        initReceiver();
        if (isNew) {
            LogUtils.debug(TAG, "onCreateView end");
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Receivers are removed in onDestroy, not when the view goes away, so they stay registered
        // across view recreation; initReceiver replaces them each time.
        unregisterReceiver();
    }

    private void initData() {
        dp1 = DisplayUtils.getPxByDp(getContext(), 1);
    }

    /**
     * isReloadData is true after an identity switch or a module-list refresh; it only decides
     * whether initEvent reads the cached learning-circle counts. Visibility is set first, then
     * listeners, then page data, then the scroll reset.
     */
    private void initView(boolean isReloadData) {
        initHeader();
        if (AreaPackageConfig.isShowPersonQrCode(getLoginedUser())) {
            qrImg.setVisibility(View.VISIBLE);
        } else {
            qrImg.setVisibility(View.GONE);
        }

        // 学习圈，班级/孩子，微课圈全部不显示时，隐藏掉上面的分割线和topLayout
        if (!AreaPackageConfig.isShowLearningCircle(getLoginedUser()) && !AreaPackageConfig.isShowMyClass(getContext(), getLoginedUser()) && !AreaPackageConfig.isShowMyChild(getContext(), getLoginedUser()) && !AreaPackageConfig.isShowCircle(getLoginedUser())) {
            line1.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
        } else {
            line1.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.VISIBLE);

            if (!AreaPackageConfig.isShowLearningCircle(getLoginedUser())) {
                learningCircleArea.setVisibility(View.GONE);
            } else {
                learningCircleArea.setVisibility(View.VISIBLE);
            }

            // The row shows if either the class or the child feature is on; initEvent later picks
            // its icon, text and target by user type.
            if (!AreaPackageConfig.isShowMyClass(getContext(), getLoginedUser()) && !AreaPackageConfig.isShowMyChild(getContext(), getLoginedUser())) {
                classChildArea.setVisibility(View.GONE);
            } else {
                classChildArea.setVisibility(View.VISIBLE);
            }

            if (!AreaPackageConfig.isShowCircle(getLoginedUser())) {
                circleArea.setVisibility(View.GONE);
            } else {
                circleArea.setVisibility(View.VISIBLE);
            }
        }

        if (AreaPackageConfig.isGuanKong()) {
            docArea.setVisibility(View.GONE);
        } else {
            docArea.setVisibility(View.VISIBLE);
        }

        if (!AreaPackageConfig.isShowCollection()) {
            collectArea.setVisibility(View.GONE);
        } else {
            collectArea.setVisibility(View.VISIBLE);
        }

        if (!AreaPackageConfig.isShowTimetable(getContext(), getLoginedUser())) {
            timetableArea.setVisibility(View.GONE);
        } else {
            timetableArea.setVisibility(View.VISIBLE);
        }

        // The whole middle group hides only when integral is off, the graduate book is off and the
        // data option is 0; otherwise each row is decided alone. Example: integral off, graduate
        // book off, data option 2 keeps centerLayout with just the classCircle row visible.
        if (!AreaPackageConfig.isShowIntegral() && !AreaPackageConfig.isShowGraduateBook(getContext(), getLoginedUser()) && getLoginedUser().getDataOption() == 0) {
            centerLayout.setVisibility(View.GONE);
            sepratorView2.setVisibility(View.GONE);
        } else {
            centerLayout.setVisibility(View.VISIBLE);
            sepratorView2.setVisibility(View.VISIBLE);
            if (!AreaPackageConfig.isShowIntegral()) {
                integraArea.setVisibility(View.GONE);
            } else {
                integraArea.setVisibility(View.VISIBLE);
            }

            if (!AreaPackageConfig.isShowGraduateBook(getContext(), getLoginedUser())) {
                graduateArea.setVisibility(View.GONE);
            } else {
                graduateArea.setVisibility(View.VISIBLE);
            }
            // Data option 0 hides the row; initEvent attaches its listener only for non-zero
            // values.
            if(getLoginedUser().getDataOption() == 0) {
                classCircle.setVisibility(View.GONE);
            }else{
                classCircle.setVisibility(View.VISIBLE);
            }
        }

        if (getLoginedUser().getUserType() == UserType.PARENT) {//只有家长可以看到护眼设置
            eyeRl.setVisibility(View.VISIBLE);
        } else {
            eyeRl.setVisibility(View.GONE);
        }

        initEvent(isReloadData);
        setPageData();
        // Posted to the handler so the scroll to the top runs after the visibility changes above
        // have been laid out, instead of acting on the old content height.
        super.getHandler().post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Created and registered by initReceiver, removed by unregisterReceiver; both fields are
     * replaced on every onCreateView.
     */
    private BroadcastReceiver studyBaoReceiver;
    private BroadcastReceiver showNewReceiver;

    private void initReceiver() {
        // Removing the old pair first keeps repeated onCreateView calls from leaving earlier
        // receivers registered next to the new ones.
        unregisterReceiver();
        studyBaoReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.debug(TAG, "Receiver:学习宝页面--快捷应用通知");
                // Only broadcasts carrying learningCirleChanged=true act: the badges are redrawn
                // from the cache and the host activity is told with STUDY_NEW.
                if (intent.getBooleanExtra("learningCirleChanged", false)) {
                    xxqInfo();
                    LogUtils.debug(TAG, "学习圈消息变更");
                    callActivity(CommandEnum.STUDY_NEW.getValue());
                }
            }
        };
        showNewReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Re-reads the per-user isFirst preference, which changes both the graduate badge
                // and the screen the graduate row opens.
                setSignGraduateFlag();
            }
        };

        ReceiverUtils.registerReceiver(getContext(), studyBaoReceiver, Constants.ACTION_STDUY_BAO_CHANGED);
        ReceiverUtils.registerReceiver(getContext(), showNewReceiver, Constants.ACTION_CLASSGRADUATE_CHANGED);
    }

    private void unregisterReceiver() {
        ReceiverUtils.unregisterReceiver(getContext(), showNewReceiver);
        ReceiverUtils.unregisterReceiver(getContext(), studyBaoReceiver);
    }

    /**
     * 初始化页眉
     */
    private void initHeader() {
        // The header always uses the default skin constant here; REFRESH_SKIN in callByActivity
        // re-runs this method.
        SkinChooseUtil.setHeadBackground(getContext(), LoginedUser.SKIN_DEFAULT, frameHead);
        title.setText("我");
    }

    /**
     * 初始化页面事件
     */
    private void initEvent(boolean isReloadData) {
        // On a reload the badge is not read from the cache; in the identity-switch path
        // getServerStudyNewMsg has just been started and draws the badge when its response
        // arrives.
        if (!isReloadData) {
            xxqInfo();
        }

        szUserInfo.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Intent intent = new Intent(getContext(), ProfileActivity.class);
                // Started for a result with code 41, so the host activity is called back when the
                // profile screen closes.
                getContext().startActivityForResult(intent, 41);
            }
        });

        learningCircleArea.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                String userId = getLoginedUser().getUserId();
                String realName = getLoginedUser().getNickName();
                Intent intent = new Intent();
                intent.setClass(getContext(), LearningCircleActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("realName", realName);
                // FLAG_ACTIVITY_NO_USER_ACTION keeps the current activity from receiving
                // onUserLeaveHint for this launch.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                getContext().startActivity(intent);
            }
        });

        // Parents get the child list; teachers and students get the class list. For any other user
        // type this block changes neither the row's look nor its listener.
        if (getLoginedUser().getUserType() == UserType.PARENT) {
            classChildImg.setImageResource(R.drawable.my_child_logo);
            classChildTv.setText("孩子");
            classChildArea.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), MyChildListActivity.class);
                    getContext().startActivity(intent);
                }
            });
        } else if (getLoginedUser().getUserType() == UserType.TEACHER || getLoginedUser().getUserType() == UserType.STUDENT) {
            classChildImg.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.me_clazz));
            classChildTv.setText("班级");
            classChildArea.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), MyClassActivity.class);
                    getContext().startActivity(intent);
                }
            });
        }

        circleArea.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Intent intent = new Intent(getContext(), MyCircleListActivity.class);
                getContext().startActivity(intent);
            }
        });

        docArea.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Intent intent = new Intent(getContext(), MyDocumentActivity.class);
                getContext().startActivity(intent);
            }
        });

        collectArea.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getContext(), MyCollectionActivity.class);
                getContext().startActivity(intent);
            }
        });

        timetableArea.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getContext(), ScheduleActivity.class);
                getContext().startActivity(intent);
            }
        });

        integraArea.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Intent intent = new Intent(getContext(), SignInActivity.class);
                getContext().startActivityForResult(intent, 42);
            }
        });

        // The listener is attached only for non-zero data options. At tap time 1 opens the city
        // list, 2 opens the county list with mainPowerValue=true, 3 opens the sections list, and
        // any other value does nothing.
        if(getLoginedUser().getDataOption() != 0) {
            classCircle.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {

                    if (getLoginedUser().getDataOption() == 1) {
                        Intent intent = new Intent(getContext(), CityLowerActivity.class);
                        getContext().startActivity(intent);
                    } else if (getLoginedUser().getDataOption() == 2) {
                        Intent intent = new Intent(getContext(), CountyLowerListActivity.class);
                        intent.putExtra("mainPowerValue", true);
                        getContext().startActivity(intent);
                    } else if (getLoginedUser().getDataOption() == 3) {
                        Intent intent = new Intent(getContext(), SectionsPowerListActivity.class);
                        getContext().startActivity(intent);
                    }

                }
            });
        }


        graduateArea.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // isFirst is read at tap time, so the guide opens as long as the per-user
                // preference loaded by setSignGraduateFlag still says isFirst, and the graduated
                // book opens once it is false.
                if (isFirst) {
                    Intent intent = new Intent(getContext(), GraduateGuideActivity.class);
                    getContext().startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), ClassGraduatedBookActivity.class);
                    getContext().startActivity(intent);
                }
            }
        });

        help.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Example: mapType 5 and a user type value of 2 give
                // <etohUrl>/help.htm?mapType=5&device=1&ownerType=2; device is always 1 here.
                String helpUrl =
                        getLoginedUser().getWebsiteConfig().getEtohUrl() + "/help.htm?mapType=" + getLoginedUser().getMapType() + "&device=1&ownerType=" + getLoginedUser().getUserType().getValue();
                CommonWebViewActivity.showWebViewPageByUrl(getContext(), helpUrl);
            }
        });

        eyeRl.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {

                Intent intent = new Intent(getContext(), EyeProtectActivity.class);
                getContext().startActivity(intent);
            }
        });

        shezhiArea.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                Intent intent = new Intent(getContext(), SettingActivity.class);
                getContext().startActivityForResult(intent, SettingActivity.REQUEST_OUT);
            }
        });

        // Runs on every initEvent, so the identity-switch and merge rows are rebuilt from the
        // saved identity list each time the page is set up.
        changeUser();
    }

    /**
     * 学习圈
     */
    private void xxqInfo() {
        // 本地存储数据
        Object cacheObj = CacheUtils.getObjectFromCache("unread_num" + getLoginedUser().getUserId());
        setLearningCircleMessage(cacheObj);
    }

    private void setLearningCircleMessage(Object obj) {
        if (obj != null) {
            // The cached object is the map produced by JsonEntityUtils.getLearningNewMessageCount;
            // missing counts are treated as 0 and a missing avatar URL as empty.
            Map<String, Object> map = (Map<String, Object>) obj;
            Integer newMessageCount = (Integer) map.get("newMessageCount"); // 学习圈新消息总数
            int messageCount = newMessageCount == null ? 0 : newMessageCount.intValue();
            Integer shareCount = (Integer) map.get("shareCount"); // 学习圈@我消息总数
            int latestShareCount = shareCount == null ? 0 : shareCount.intValue();
            String latestAvatarUrl = (String) map.get("latestAvatarUrl");// 最后一次@我消息的用户头像url
            if (latestAvatarUrl == null) latestAvatarUrl = "";

            if (messageCount > 0) {// 学习圈新消息
                circlesNum.setVisibility(View.VISIBLE);
                // Example: 5 shows "5", 150 shows "99+"; a count of 0 or below hides the label.
                if (messageCount > 99) {
                    circlesNum.setText("99+");
                } else {
                    circlesNum.setText("" + messageCount);
                }
            } else {
                circlesNum.setVisibility(View.GONE);
            }

            // The mention dot and avatar show only when there are no new messages but at least one
            // mention: 0 new and 2 mentions shows them, 3 new and 2 mentions shows only the
            // number.
            if (messageCount <= 0 && latestShareCount > 0) {// 学习圈@我的消息
                circlesPoint.setVisibility(View.VISIBLE);
                circlesAvatar.setVisibility(View.VISIBLE);
                if (!Validators.isEmpty(latestAvatarUrl)) {
                    BitmapUtils.loadImg4Url(getContext(), circlesAvatar, latestAvatarUrl, ImageEnums.AVATAR_SMALL);
                } else {
                    circlesAvatar.setImageResource(R.drawable.avatar_default_80);
                }
            } else {
                circlesPoint.setVisibility(View.GONE);
                circlesAvatar.setVisibility(View.GONE);
            }
        } else {
            // No cached map at all means every learning-circle badge is hidden.
            circlesNum.setVisibility(View.GONE);
            circlesPoint.setVisibility(View.GONE);
            circlesAvatar.setVisibility(View.GONE);
        }
    }

    private void getServerStudyNewMsg() {
        // dataCallback turns the JSON reply into the count map; successCallback then caches it
        // under the per-user key and redraws the badges, and a failure only logs the message.
        BaseHttpTask task = new BaseHttpTask(getContext(), false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results results) {
                Object obj = results.getObject();
                CacheUtils.setObjectToCache("unread_num" + getLoginedUser().getUserId(), obj);
                setLearningCircleMessage(obj);
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results results) {
                LogUtils.debug(TAG, "获取学习圈新消息数失败：" + results.getMessage());
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObj) throws JSONException {
                return JsonEntityUtils.getLearningNewMessageCount(jsonObj);
            }
        });
        // Ticket, request URL and form values are passed to execute as three Params in this order.
        Params params = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/usershare/unReadShareCount.htm";
        Params refParams = new Params(url);
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("userId", getLoginedUser().getUserId());
        Params dataParams = new Params(paraMap);
        task.execute(params, refParams, dataParams);
    }

    /**
     * 绑定个推服务
     */
    private void bindPush() {
        // Only the push type reported by GetuiPushUtil and its support check choose a branch; any
        // other combination logs that push is unsupported.
        String curPushType = GetuiPushUtil.getCurPushType(getContext());
        LogUtils.debug(TAG, "当前推送类型：" + curPushType);

        String _pushId = "";
        int _pushModule = 0;
        boolean needBind = false;
        CommonCallback _callback = null;

        // The Huawei branch does nothing here; it is picked up again below, after the needBind
        // check, where a token is fetched on a background thread.
        if ("huawei".equals(curPushType) && GetuiPushUtil.isSupportHuawei()) {
            // 华为推送
        } else if ("oppo".equals(curPushType) && GetuiPushUtil.isSupportOppo(getContext())) {
            // oppo推送
            String oppoAppKey = getResources().getString(R.string.oppoAppKey);
            // The OPPO branch registers straight with HeytapPushManager using the key and secret
            // from resources, leaving OppoPushCallBack to handle the result; needBind stays false.
            String oppoAppSecret = getResources().getString(R.string.oppoAppSecret);
            OppoPushCallBack callback = new OppoPushCallBack(getContext(), getLoginedUser());
            // 注册推送
            HeytapPushManager.register(getContext().getApplicationContext(), oppoAppKey, oppoAppSecret, callback);
        } else if ("xiaomi".equals(curPushType) && GetuiPushUtil.isSupportXiaomi()) {
            // 小米推送
            needBind = true;
            // 绑定用户
            _pushId = MiPushClient.getRegId(getContext());
            // Only the Xiaomi branch sets needBind, passing its registration id and module value
            // to GetuiPushUtil.bindPush below.
            _pushModule = PushModuleEnum.XIAOMI.getValue();
            _callback = new CommonCallback() {
                @Override
                public void onSuccess(Results results) {
                    // The alias is set to the user id only after the bind succeeds; a failed bind
                    // is ignored.
                    MiPushClient.setAlias(getContext().getApplicationContext(), getLoginedUser().getUserId(), null);
                }

                @Override
                public void onFailed(Results results) {
                }
            };
        } else {
            LogUtils.error(TAG, "暂不支持推送");
        }

        if (needBind) {
            // 个推服务绑定推送方式
            GetuiPushUtil.bindPush(getContext(), _pushId, _pushModule, _callback);
        } else if ("huawei".equals(curPushType) && GetuiPushUtil.isSupportHuawei()) {
            // 华为推送
            getHuaweiToken();
        }
    }

    /**
     * huawei推送中获取token
     */
    private void getHuaweiToken() {
        // The token request runs on a new thread instead of the UI thread; any exception, such as
        // a missing meta-data bundle, is caught, logged and dropped.
        new Thread() {
            @Override
            public void run() {
                try {
                    // 从应用 meta-data 中读取 appid
                    String appId = String.valueOf(getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("com.huawei.hms.client.appid"));
                    String token = HmsInstanceId.getInstance(getContext()).getToken(appId, "HCM");
                    // Only whether the token is empty is logged, never the token itself; an empty
                    // token is not reported to the server.
                    LogUtils.info(TAG, "get token, empty: " + Validators.isEmpty(token));

                    // 上报给服务器
                    if (!Validators.isEmpty(token)) {
                        HuaweiPushService.refreshedTokenToServer(getContext(), token);
                    }
                } catch (Exception e) {
                    LogUtils.error(TAG, "get token failed, " + e);
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Taken from DBManager once when the fragment is built; the identity-switch code reads and
     * rewrites the region's first stored login through it.
     */
    private LoginUserDaoAdapter loginUserDaoAdapter = DBManager.getLoginUserDaoAdapter();

    private void changeUser() {
        // The identity list is a JSON array kept in system properties; an empty value returns
        // before changeArea or margeAccount are touched.
        String selectedIdentity = (String) getPreferenceModel().getSystemProperties("weike.selectedIdentity", "", Types.STRING);
        if (Validators.isEmpty(selectedIdentity)) {
            return;
        }
        final ArrayList<SelectUserDto> identiyList = JSON.parseObject(selectedIdentity, new TypeReference<ArrayList<SelectUserDto>>() {
        });
        // Zero or one identity leaves nothing to switch to, so the switch and merge rows are not
        // set up.
        if (identiyList == null || identiyList.size() <= 1) {
            return;
        }

        final LoginDialog changeSelectUserDialog = new LoginDialog(getContext(), R.style.LoginDialog, identiyList, new LoginDialogListAdapter.MyClickListener() {
            @Override
            public void click(final SelectUserDto selectUserDto, final LoginDialog dialog) {

                // Picking the identity already in use only closes the dialog; the check compares
                // the sequence as a string, so sequence 12345 matches a logged-in sequence of
                // "12345".
                int newId = selectUserDto.getSequence();
                if (Integer.toString(newId).equals(getLoginedUser().getSequence())) {
                    dialog.dismiss();
                    return;
                }

                final LoginUser loginUser = new LoginUser();
                // The identity's sequence number is the login name; an identity with no password
                // falls back to the current user's, and login mode is set to 0.
                loginUser.setUsername(Integer.toString(newId));
                // 所选身份没有密码时沿用当前用户的密码
                String pw = Validators.isEmpty(selectUserDto.getPassword()) ? getLoginedUser().getPassword() : selectUserDto.getPassword();
                loginUser.setPassword(pw);
                loginUser.setLoginMode(0);

                // The model is built on the calling thread with the handler, while login() itself
                // runs on the thread started below.
                final LoginModel loginModel = new LoginModel(getContext(), getLoginedUser().getWebsiteConfig(), loginUser, true, false, getHandler());
                Thread t = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Session teardown comes before login: the eye-protect dialog is stopped,
                        // notifications are cancelled, push is unbound with the current user, and
                        // all caches are cleared, so nothing from the old identity carries over.
                        getContext().sendBroadcast(new Intent(Constants.ACTION_STOP_EYE_PROTECT_DIALOG));//停掉护眼窗
                        cancelAllNotification();// 取消消息推送
                        GetuiPushUtil.unBindPush(getContext(), getLoginedUser(), getPreferenceModel());
                        CacheUtils.clearAll();
                        Results results = loginModel.login();
                        if (results.isSuccess()) {
                            LogUtils.debug(TAG, "登录成功");
                            dialog.dismiss();
                            // After a successful login the rest is posted to the handler, which
                            // rewrites the stored login, resets notice and school-launch state,
                            // fetches fresh counts, redraws the page, rebinds push and notifies
                            // the host activity.
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    LoginUser existUser = loginUserDaoAdapter.getLoginUsers(getLoginedUser().getWebsiteConfig().getRegionId()).get(0);
                                    // The region's stored login keeps the password used for this
                                    // switch, so later logins start from it.
                                    existUser.setPassword(loginUser.getPassword());
                                    loginUserDaoAdapter.modifyLoginUser(existUser);
                                    updateNoticeDB();
                                    BaseActivity.updateNoticeDB();
                                    // Removing the stored update time and setting the school's
                                    // version to 0 makes the school-launch data look out of date
                                    // on the next check.
                                    getNoticeDB().removeKey("school_launch_url_update_time");
                                    DBManager.getSchoolLaunchDao().updateVersion(new SchoolLaunchModel(getLoginedUser()).getSchoolId(), 0L);
                                    getServerStudyNewMsg();
                                    initView(true);
                                    bindPush();
                                    callActivity(CommandEnum.ALL_NEW.getValue());
                                    callActivity(CommandEnum.REFRESH_NOTICE2.getValue());
                                    dialog.notiftData(getLoginedUser());
                                    ToastUtils.displayTextShort(getContext(), "切换身份成功！");
                                }
                            });
                        } else {
                            // A failed login sends the user to LoginActivity with auto login
                            // turned off, clears the stored password and auto-login flag for the
                            // region, and finishes the host.
                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            intent.putExtra("system.auto.login", "false");
                            getContext().startActivity(intent);
                            LoginUser loginUser = loginUserDaoAdapter.getLoginUsers(getLoginedUser().getWebsiteConfig().getRegionId()).get(0);
                            loginUser.setAutoLogin(false);
                            loginUser.setPassword("");
                            loginUserDaoAdapter.modifyLoginUser(loginUser);
                            getContext().finish();

                        }
                    }
                });
                t.setName("frame4Logout");
                t.start();

            }
        }, getLoginedUser());

        // The switch row shows only when the saved list holds two or more identities.
        changeArea.setVisibility(View.VISIBLE);
        changeArea.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                changeSelectUserDialog.show();
                // The window width is set after show(), so the 600 value converted by getRealPx is
                // applied to the dialog's live window.
                WindowManager.LayoutParams params = changeSelectUserDialog.getWindow().getAttributes();
                params.width = DisplayUtils.getRealPx(getContext(), 600);
                changeSelectUserDialog.getWindow().setAttributes(params);
            }
        });

        // 收集已同步的家长身份，当前用户排在首位
        newList = new ArrayList<SelectUserDto>();
        // Example: A (parent, synced, current user), B (parent, synced) and C (teacher) give
        // newList [A, B]; its size of 2 shows the merge row for a parent whose mapType is not 100.
        for (SelectUserDto dto : identiyList) {
            if (dto.getUserType() == UserType.PARENT && dto.getIsSync() == 1) {
                if (dto.getUserId().equals(getLoginedUser().getUserId())) {
                    newList.add(0, dto);
                } else {
                    newList.add(dto);
                }
            }
        }

        LogUtils.info("Fragment4", "家长账号长度====" + newList.size());

        if (getLoginedUser().getUserType() == UserType.PARENT && getLoginedUser().getMapType() != 100 && newList.size() > 1) {
            margeAccount.setVisibility(View.VISIBLE);
            margeAccount.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    // Storing accountMerge=true records that the merge info was opened;
                    // setNewMergeFlag reads the same key to decide whether the "new" badge shows.
                    getNoticeDB().setBooleanValue("accountMerge", true);
                    newMarge.setVisibility(View.GONE);
                    Intent intent = new Intent(getContext(), AccountMergeInfoActivity.class);
                    getContext().startActivity(intent);
                }
            });
        } else {//如果是家长账号只有一个或者是老师账号,就不需要合并了
            margeAccount.setVisibility(View.GONE);
        }

    }

    /**
     * Fills user info, then the sign-in badge, then the graduate badge; the last also sets isFirst
     * for the graduate row's listener.
     */
    private void setPageData() {
        setUserData();
        setSignFlag();
        setSignGraduateFlag();
    }

    /**
     * 设置用户数据
     */
    private void setUserData() {
        // 头像显示圆角
        szUserIcon.setImageResource(R.drawable.avatar_default_round);
        // The round default avatar is set first, so it stays in place when there is no head icon
        // and shows until the URL image loads.
        if (!Validators.isEmpty(getLoginedUser().getHeadIcon())) {
            BitmapUtils.loadImg4Url(getContext(), szUserIcon, getLoginedUser().getHeadIcon(), ImageEnums.AVATAR_SMALL_5R);
        }
        integralLv.setText("Lv." + getLoginedUser().getLevel());
        integralLv.setIncludeFontPadding(false);
        int paddingValue = (int) (dp1 * 5);
        integralLv.setPadding(paddingValue, 0, paddingValue, 0);
        // Widths are 0 before layout, so the name width is computed in the first global-layout
        // callback, which then removes itself. Example: screen 1080, level label 90, 127dp at 3x =
        // 381, right icon 30, QR image 60 gives a max width of 519.
        rightIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int lvWidth = integralLv.getWidth();
                int nameMaxWidth = AppConstants.screenWidth - lvWidth - (int) DisplayUtils.getPxByDp(getContext(), 127f) - rightIcon.getWidth() - qrImg.getWidth();
                szUserName.setMaxWidth(nameMaxWidth);

                szUserName.setText(getLoginedUser().getNickName());
                szUserName.setIncludeFontPadding(false);
                rightIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // Shows the app's short-number label followed by the user's sequence.
        szUserWeikehao.setText(AreaPackageConfig.getAppShortNumber() + "：" + getLoginedUser().getSequence());
    }

    /**
     * True until the per-user graduate preference says otherwise; it decides between the guide and
     * the graduated book when the graduate row is tapped.
     */
    private boolean isFirst = false;

    private void setSignFlag() {
        // The sign-in badge is hidden when isSignFlag() returns true and shown otherwise.
        if (isSignFlag()) {
            signFlag.setVisibility(View.GONE);
        } else {
            signFlag.setVisibility(View.VISIBLE);
        }
    }

    private void setSignGraduateFlag() {
        // Each user has a preferences file named "graduate" plus the user id; isFirst defaults to
        // true, so the badge shows until that key is written as false.
        SharedPreferences sp = getContext().getSharedPreferences("graduate" + getLoginedUser().getUserId(), Context.MODE_PRIVATE);
        isFirst = sp.getBoolean("isFirst", true);
        if (isFirst) {
            signGraduate.setVisibility(View.VISIBLE);
        } else {
            signGraduate.setVisibility(View.GONE);
        }
    }

    private void setNewMergeFlag() {
        // The "new" badge on the merge row shows until the merge row has been tapped, which stores
        // accountMerge=true.
        if (!getNoticeDB().getBooleanValue("accountMerge")) {
            newMarge.setVisibility(View.VISIBLE);
        } else {
            newMarge.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean callByActivity(int cmd, Object... obj) {
        LogUtils.debug(TAG, "command = " + cmd);
        // A null frameHead means the widgets have not been injected yet, so the command is passed
        // straight to the base class without touching any view.
        if (frameHead == null) {
            return super.callByActivity(cmd, obj);
        }
        if (CommandEnum.MY_INFO.getValue() == cmd) {// 更新用户信息
            setUserData();
            // MY_INFO runs changeUser again, which rebuilds the identity dialog, the listeners and
            // newList from the saved identity list.
            changeUser();
        } else if (CommandEnum.MY_INTEGRA.getValue() == cmd) {
            integralLv.setText("Lv." + getLoginedUser().getLevel());
            setSignFlag();
        } else if (CommandEnum.REFRESH_SKIN.getValue() == cmd) {
            initHeader();
        } else if (CommandEnum.ALL_NEW.getValue() == cmd) {
            xxqInfo();
        } else if (CommandEnum.REFRESH_FUNCTION_MODULE_LIST.getValue() == cmd) {
            initView(true);
        }
        // Every handled command is still passed on to the base class.
        return super.callByActivity(cmd, obj);
    }
}
