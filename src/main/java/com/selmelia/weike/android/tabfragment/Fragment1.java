package com.selmelia.weike.android.tabfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.ioc.ViewUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.AddressBookActivity;
import com.selmelia.weike.android.activity.AddressBookaddFriendActivity;
import com.selmelia.weike.android.activity.NoNetworkActivity;
import com.selmelia.weike.android.activity.ScoreManageFaActivity;
import com.selmelia.weike.android.activity.clazzcircle.ClassSendNoticeActivity;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.activity.unitnotice.UnitNoticeActivity;
import com.selmelia.weike.android.adapter.ContentAreaAdapter;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.db.AttendanceHistoryAdapter;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.EtohUserDaoAdapter;
import com.selmelia.weike.android.db.HomePageMsgListDaoAdapter;
import com.selmelia.weike.android.db.SubMsgDetailDaoAdapter;
import com.selmelia.weike.android.db.SubscriptionDaoAdapter;
import com.selmelia.weike.android.db.chat.MsgDetailDaoAdapter;
import com.selmelia.weike.android.entity.Attendance;
import com.selmelia.weike.android.entity.HomePageMsg;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.MyCircle;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.Student;
import com.selmelia.weike.android.entity.chat.MsgDetail;
import com.selmelia.weike.android.entity.notice.Notice;
import com.selmelia.weike.android.entity.notice.NoticePic;
import com.selmelia.weike.android.entity.subscription.Subscription;
import com.selmelia.weike.android.enums.CommandEnum;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.enums.NewMsgTypeEnum;
import com.selmelia.weike.android.enums.PublicTypeEnum;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.BadgeUtils;
import com.selmelia.weike.android.util.BaseActivityUtils;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.ChatUtils;
import com.selmelia.weike.android.util.ContextUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ReceiverUtils;
import com.selmelia.weike.android.util.SkinChooseUtil;
import com.selmelia.weike.android.util.StringUtil;
import com.selmelia.weike.android.util.ThreadUtils;
import com.selmelia.weike.android.util.alterdialog.AdvertisementDialogUtils;
import com.selmelia.weike.android.view.NetworkBroadcastReceiver;
import com.selmelia.weike.android.view.pulltorefresh.PullToRefreshBase;
import com.selmelia.weike.android.view.pulltorefresh.PullToRefreshListView;
import com.zbar.lib.CaptureActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.weixinserver.enums.MsgType;

import org.apache.commons.lang.StringUtils;

/**
 * 消息
 */
public class Fragment1 extends BaseFragment {
    private static final String TAG = "Fragment1";
    @InjectView(R.id.adv_pager)
    private ViewPager advPager;// 广告条
    @InjectView(R.id.viewGroup)
    private ViewGroup group;// 圆点
    private ImageView[] imageViews = null;
    private PopupWindow popupWindowTop;// 下拉框
    @InjectView(R.id.noticeViewPager)
    private RelativeLayout noticeViewPager;
    @InjectView(R.id.netWorkStatus)
    private ProgressBar netWorkStatus;//Socket连接状态、
    @InjectView(R.id.noticeLayout)
    private RelativeLayout noticeLayout;//公告
    @InjectView(R.id.noticeImage)
    private ImageView noticeImage;
    @InjectView(R.id.noticeText)
    private TextView noticeText;
    @InjectView(R.id.noticeContent)
    private TextView noticeContent;
    @InjectView(R.id.noticeClose)
    private LinearLayout noticeClose;
    @InjectView(R.id.noticeWord)
    private RelativeLayout noticeword;
    @InjectView(R.id.shadeLayer)
    private ImageView shadeLayer;//阴影

    @InjectView(R.id.schoolBadge)
    private ImageView schoolBadge;//学校校徽
    @InjectView(R.id.frameHead)
    private RelativeLayout frameHead;//顶部
    @InjectView(R.id.frameHeadText)
    private TextView frameHeadText;//标题
    @InjectView(R.id.topPupopBtnArea)
    private LinearLayout topPupopBtn;//点击显示popupWindow
    @InjectView(R.id.message)
    private RelativeLayout message;//阴影区域

    @InjectView(R.id.contentArea)
    private PullToRefreshListView contentArea;
    @InjectView(R.id.no_msg_result)
    private RelativeLayout noMsgResult;
    @InjectView(R.id.no_netWork)
    private RelativeLayout noNetWork;
    private ContentAreaAdapter contentAreaAdapter;
    private ListView listView;//列表

    private Notice notice;

    private CountDownTimer downTimer;//轮播
    private boolean isContinue = true;
    private Dialog advertDialog;

    private BroadcastReceiver networkReceiver;

    private List<HomePageMsg> homePageMsgList = Collections.emptyList();
    private int unreadNum = 0;

    private boolean isFirst = true;

    private Handler handler = new Handler();

    private Runnable runnable;

    private HomePageMsgListDaoAdapter homePageMsgListDaoAdapter = DBManager.getHomePageMsgListDaoAdapter();
    private SubscriptionDaoAdapter subscriptionDaoAdapter = DBManager.getSubscriptionDaoAdapter();
    private AttendanceHistoryAdapter attendanceHistoryAdapter = DBManager.getAttendanceHistoryAdapter();
    private EtohUserDaoAdapter etohUserDaoAdapter = DBManager.getEtohUserDaoAdapter();
    private SubMsgDetailDaoAdapter subMsgDetailDaoAdapter = DBManager.getSubMsgDetailDaoAdapter();

    private final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (advPager.getAdapter() != null) {
                advPager.setCurrentItem(advPager.getCurrentItem() + 1);
            }
            super.handleMessage(msg);
        }
    };
    public static final int RESULT_SAOYISAO = 123;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // 轮播
        downTimer = new CountDownTimer(Long.MAX_VALUE, 3000) {

            public void onTick(long millisUntilFinished) {

                if (isContinue) {
                    if (notice != null && notice.getPictures() != null && notice.getPictures().size() > 1) {
                        viewHandler.sendEmptyMessage(0);
                    }
                }
            }

            public void onFinish() {
                LogUtils.debug(TAG, "CountDownTimer onFinish");
            }
        };

        loadServerData();
        LogUtils.debug(TAG, "onCreate end");
    }

    protected WeakReference<View> mRootView;

    /**
     * 初始化布局和事件
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        boolean isFirstLoad = false;
        // 防止多次定义ui
        if (mRootView == null || mRootView.get() == null) {
            View rootView = inflater.inflate(R.layout.frame_xx, container, false);
            mRootView = new WeakReference<View>(rootView);
            isFirstLoad = true;
        } else {
            ViewGroup p = (ViewGroup) mRootView.get().getParent();
            if (p != null) {
                p.removeView(mRootView.get());
            }
        }
        if (isFirstLoad) {
            LogUtils.debug(TAG, "onCreateView");
        }

        View v = mRootView.get();

        ViewUtils.inject(this, v);

        initView();

        noticeImage.setBackgroundResource(R.drawable.not_available_message);
        noticeContent.setText("暂无内容");
        if (isFirst == true) {
            //初始化网络状态广播接收器
            initReceiver();
            //注册网络接收器
            registerReceiver();
        }

        if (isFirstLoad) {
            LogUtils.debug(TAG, "onCreateView end");
        }

        return v;
    }

    @Override
    public void onResume() {
        LogUtils.debug(TAG, "onResume");
        super.onResume();

        if (shadeLayer != null) {
            shadeLayer.setVisibility(View.GONE);
        }

        showNetWorkStatus(ContextUtils.hasNetwork(getContext()));

        // 清除所有消息提示
        cancelAllNotification();

        refreshMessageList(false, true);

        downTimer.start();
        if (isFirst == true) {
            isFirst = false;
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.debug(TAG, "onDestroy");

        super.onDestroy();

        unregisterReceiver();
    }

    /**
     * 初始化轮播
     */
    private void initViewPager() {
        LogUtils.info(TAG, "initViewPager");
        group.removeAllViews();

        List<NoticePic> pictures = notice.getPictures();

        List<View> pictureViews = new ArrayList<View>();

        if (!Validators.isEmpty(pictures)) {
            LogUtils.info("Fragment1", "轮播图片数=====" + pictures.size());

            imageViews = new ImageView[pictures.size()];

            // 广告栏的小图标
            for (int i = 0; i < pictures.size(); i++) {
                final NoticePic noticePic = pictures.get(i);
                if (noticePic == null) {
                    continue;
                }
                ImageView imageView = new ImageView(schoolBadge.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = 10;

                imageView.setLayoutParams(params);

                imageViews[i] = imageView;
                if (group.getChildCount() == 0) {
                    imageViews[i].setBackgroundResource(R.drawable.banner_dian_focus);
                } else {
                    imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
                }

                String picUrl = noticePic.getPicUrl();
                if (picUrl != null && !picUrl.equals("null") && !picUrl.equals("")) {
                    group.addView(imageViews[i]);

                    LogUtils.info(TAG, "picUrl : " + picUrl);
                    LogUtils.info(TAG, "getContext : " + getContext());
                    final ImageView view = new ImageView(schoolBadge.getContext());
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    BitmapUtils.loadImg4Url(getContext(), view, picUrl, ImageEnums.IMAGE_N);

                    pictureViews.add(view);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (notice == null) {
                                return;
                            }
                            String linkUrl = noticePic.getLinkUrl();
                            LogUtils.info(TAG, "picUrl : " + linkUrl);
                            CommonWebViewActivity.showWebViewPageByUrl(getContext(), linkUrl, true);
                        }
                    });
                }
            }

            if (group.getChildCount() == 1) {
                group.setVisibility(View.GONE);
                downTimer.cancel();
            } else {
                group.setVisibility(View.VISIBLE);
            }
        }

        advPager.setAdapter(new AdvAdapter(pictureViews));// 设置填充ViewPager页面的适配器
        advPager.setOnPageChangeListener(new GuidePageChangeListener());// 设置一个监听器，当ViewPager中的页面改变时调用
        advPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtils.debug("wangqg:fragment1", "setOnTouchListener:" + event.getAction());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        isContinue = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        isContinue = true;
                        break;
                    default:
                        isContinue = true;
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 初始化网络状态广播接收器
     */
    private void initReceiver() {
        networkReceiver = new NetworkBroadcastReceiver(new NetworkBroadcastReceiver.NetworkCallback() {
            @Override
            public void callback(boolean hasNetwork) {
                LogUtils.debug(TAG, "Receiver:消息页面--网络连接通知");
                showNetWorkStatus(hasNetwork);
            }
        });
    }

    /**
     * 显示网络状态
     *
     * @param hasNet
     */
    private void showNetWorkStatus(boolean hasNet) {
        if (noNetWork == null) {
            return;
        }
        if (!hasNet) {
            noNetWork.setVisibility(View.VISIBLE);
        } else {
            noNetWork.setVisibility(View.GONE);
            setNotice();
        }
    }

    /**
     * 显示Socket连接状态
     *
     * @param isConnected
     */
    private void showSocketStatus(boolean isConnected) {
        if (netWorkStatus == null) {
            return;
        }
        if (isConnected) {
            netWorkStatus.setVisibility(View.GONE);
        } else {
            netWorkStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 注册 网络状态广播接收器
     */
    private void registerReceiver() {
        ReceiverUtils.registerReceiver(getContext(), networkReceiver, ConnectivityManager.CONNECTIVITY_ACTION);
    }

    /**
     * 释放 网络状态广播接收器
     */
    private void unregisterReceiver() {
        ReceiverUtils.unregisterReceiver(getContext(), networkReceiver);
    }

    /**
     * 初始化消息页面
     */
    private void initView() {

        initHeader();

        //右上角弹出菜单
        initTopQuickMenu();

        //网络不可用点击事件
        initNetWork();

        //公告
        initNotice();

        //消息列表
        initMessageList();

        refreshNotice();
    }

    /**
     * 初始化标题栏
     */
    private void initHeader() {

        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (AreaPackageConfig.isShowNewHome()) {
            schoolBadge.setVisibility(View.GONE);
            topPupopBtn.setVisibility(View.GONE);
            frameHeadText.setText("消息");

            rp.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            if (AreaPackageConfig.isGuanKong()) {
                topPupopBtn.setVisibility(View.GONE);
            }

            DisplayMetrics dMetrics = DisplayUtils.getDisplayMetrics(getContext());
            int screenWidth = dMetrics.widthPixels;

            SkinChooseUtil.setHeadBackground(getContext(), LoginedUser.SKIN_DEFAULT, frameHead);

            frameHeadText.setMaxWidth((int) (screenWidth * 0.6));

            String schoolBadgeUrl = getLoginedUser().getLogoPath();

            if (!Validators.isEmpty(schoolBadgeUrl)) {
                schoolBadge.setVisibility(View.VISIBLE);
                BitmapUtils.loadImg4Url(getContext(), schoolBadge, schoolBadgeUrl, ImageEnums.AVATAR_SMALL_C);
            } else {
                schoolBadge.setVisibility(View.GONE);
            }

            rp.leftMargin = (int) (DisplayUtils.getPxByDp(getContext(), 11f));

            String schoolName = getLoginedUser().getShortName();
            if (!Validators.isEmpty(schoolName)) {
                frameHeadText.setText(schoolName);
                rp.addRule(RelativeLayout.CENTER_VERTICAL);
                rp.addRule(RelativeLayout.RIGHT_OF, R.id.schoolBadge);
            } else {
                frameHeadText.setText(AreaPackageConfig.getCurrentEnum().getNameValue());
                rp.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
        }

        frameHeadText.setLayoutParams(rp);
    }

    /**
     * 初始化右上角弹出菜单
     */
    private void initTopQuickMenu() {
        //右上角弹出菜单
        if (AreaPackageConfig.isGuanKong() || AreaPackageConfig.isShowNewHome()) {
            return;
        }

        int width = DisplayUtils.getRealPx(80f);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout popView = (LinearLayout) inflater.inflate(R.layout.quick_menu_top, null);
        final View topLine1 = popView.findViewById(R.id.topLine1);
        final View topLine2 = popView.findViewById(R.id.topLine2);
        final View topLine3 = popView.findViewById(R.id.topLine3);
        final View topLine4 = popView.findViewById(R.id.topLine4);
        final View topLine5 = popView.findViewById(R.id.topLine5);

        View.OnTouchListener topOnTouch = new View.OnTouchListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent me) {
                if (me.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundColor(Color.parseColor("#ff545454"));
                } else if (me.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundColor(Color.parseColor("#f9606060"));
                }
                return false;
            }
        };

        LinearLayout top_quick_fatongzhi = (LinearLayout) popView.findViewById(R.id.top_quick_fatongzhi);
        LinearLayout top_quick_cjgl = (LinearLayout) popView.findViewById(R.id.top_quick_cjgl);

        SkinChooseUtil.setViewTouchListener(topOnTouch, top_quick_fatongzhi, top_quick_cjgl);

        top_quick_fatongzhi.setVisibility(View.GONE);
        top_quick_cjgl.setVisibility(View.GONE);
        topLine1.setVisibility(View.GONE);
        topLine3.setVisibility(View.GONE);

        top_quick_fatongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowTop.dismiss();
                Intent intent = new Intent();
                intent.setClass(getContext(), ClassSendNoticeActivity.class);
                intent.putExtra("groupId", BaseActivityUtils.getAllClassId(getLoginedUser()));
                intent.putExtra("groupName", BaseActivityUtils.getAllClassName(getLoginedUser()));
                getContext().startActivity(intent);
            }
        });
        top_quick_cjgl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowTop.dismiss();

                Intent intent = new Intent();
                intent.setClass(getContext(), ScoreManageFaActivity.class);
                getContext().startActivity(intent);
            }
        });

        if (getLoginedUser().getUserType() == UserType.TEACHER
                && AreaPackageConfig.isShowClassNotice(getContext(), getLoginedUser())
                && !Validators.isEmpty(getLoginedUser().getClassList())) {
            top_quick_fatongzhi.setVisibility(View.VISIBLE);
            topLine1.setVisibility(View.VISIBLE);
        }
        //老师和家长
        if (AreaPackageConfig.isShowSendScore(getContext(), getLoginedUser())) {
            top_quick_cjgl.setVisibility(View.VISIBLE);
            topLine3.setVisibility(View.VISIBLE);
        }

        final LinearLayout top_quick_saoyisao = (LinearLayout) popView.findViewById(R.id.top_quick_saoyisao);
        final LinearLayout top_quick_qunliao = (LinearLayout) popView.findViewById(R.id.top_quick_qunliao);
        final LinearLayout top_quick_addFriend = (LinearLayout) popView.findViewById(R.id.top_quick_addFriend);
        final LinearLayout top_quick_common = (LinearLayout) popView.findViewById(R.id.top_quick_common);
        final TextView commen_word = (TextView) popView.findViewById(R.id.commen_word);

        SkinChooseUtil.setViewTouchListener(topOnTouch, top_quick_saoyisao, top_quick_qunliao, top_quick_addFriend, top_quick_common);

        top_quick_common.setVisibility(View.GONE);
        topLine2.setVisibility(View.GONE);

        if (getLoginedUser().getUserType() == UserType.TEACHER) {
            commen_word.setText("单位通知");
        } else {
            commen_word.setText("学校通知");
        }
        if (AreaPackageConfig.isShowUnitNotice(getContext(), getLoginedUser()) || AreaPackageConfig.isShowSchoolNotice(getContext(), getLoginedUser())) {
            top_quick_common.setVisibility(View.VISIBLE);
            topLine2.setVisibility(View.VISIBLE);
        }
        top_quick_common.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowTop.dismiss();

                Intent intent = new Intent();
                intent.setClass(getContext(), UnitNoticeActivity.class);
                intent.putExtra("param.current.tab", 0);
                intent.putExtra("param.toId", getLoginedUser().getUserId());
                getContext().startActivity(intent);
            }
        });

        if (getLoginedUser().getUserType() == UserType.TEACHER) {
            top_quick_qunliao.setVisibility(View.VISIBLE);
            topLine5.setVisibility(View.VISIBLE);
        } else {
            top_quick_qunliao.setVisibility(View.GONE);
            topLine5.setVisibility(View.GONE);
        }
        top_quick_qunliao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowTop.dismiss();

                Intent intent = new Intent();
                intent.setClass(getContext(), AddressBookActivity.class);
                getContext().startActivity(intent);
            }
        });

        if (AreaPackageConfig.canAddFriend(getLoginedUser())) {
            top_quick_addFriend.setVisibility(View.VISIBLE);
            topLine4.setVisibility(View.VISIBLE);
        } else {
            top_quick_addFriend.setVisibility(View.GONE);
            topLine4.setVisibility(View.GONE);
        }
        top_quick_addFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowTop.dismiss();

                Intent intent = new Intent();
                intent.setClass(getContext(), AddressBookaddFriendActivity.class);
                getContext().startActivity(intent);
            }
        });
        top_quick_saoyisao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowTop.dismiss();

                Intent intent = new Intent(getContext(), CaptureActivity.class);
                getContext().startActivityForResult(intent, RESULT_SAOYISAO);
            }
        });

        popupWindowTop = new PopupWindow(popView, (int) (width * 3.5), LinearLayout.LayoutParams.WRAP_CONTENT, true); // 创建PopupWindow实例
        popupWindowTop.setBackgroundDrawable(getContext().getResources().getDrawable(R.color.color_transparent));
        popupWindowTop.setOutsideTouchable(true);
        popupWindowTop.setAnimationStyle(R.style.top_popupwindow_anim);

        topPupopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (popupWindowTop == null) {
                    return;
                }
                int top = (int) DisplayUtils.getPxByDp(getContext(), 54f);
                int statusBarHeight = DisplayUtils.getStatusBarHeight(getContext());
                int right = (int) (DisplayUtils.getPxByDp(getContext(), 25f) - DisplayUtils.getPxByDp(getContext(), 19f));
                popupWindowTop.showAtLocation(message, Gravity.RIGHT | Gravity.TOP, right, top + statusBarHeight);
            }
        });
    }

    /**
     * 无网络点击查看设置
     */
    private void initNetWork() {

        noNetWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getContext(), NoNetworkActivity.class);
                getContext().startActivity(intent);
                getContext().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }

    private void initNotice() {
        noticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notice == null) {
                    return;
                }
                CommonWebViewActivity.showWebViewPageByUrl(getContext(), notice.getNoticeUrl(), true);
            }
        });
        noticeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNoticeDB().setNoticeClosed(getLoginedUser().getUserId(), true);
                noticeLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 初始化消息列表
     */
    private void initMessageList() {

        contentAreaAdapter = new ContentAreaAdapter(getContext(), homePageMsgList, new ContentAreaAdapter.DelMshListener() {
            @Override
            public void deleteMsg(HomePageMsg msg) {
                delMsg(msg);
            }
        }, new ContentAreaAdapter.SetTopListener() {
            @Override
            public void setTop(boolean isTop, HomePageMsg msg) {
                ChangeTop(isTop, msg);
            }
        }, getLoginedUser(), etohUserDaoAdapter, getNoticeDB(), getPreferenceModel());

        listView = contentArea.getRefreshableView();

        listView.setAdapter(contentAreaAdapter);

        contentArea.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        contentArea.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (AreaPackageConfig.isShowNewHome()) {
                    frameHeadText.setText("收取中");
                }
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        callActivity(CommandEnum.MSG_PULL_DOWN_REFRESH.getValue());
                        getServerLatestNotice(false);
                    }

                }, 600);

            }
        });

        handler.post(new Runnable() {

            @Override
            public void run() {
                listView.setSelection(0);
            }
        });
    }

    private void refreshNotice() {
        notice = ApplicationConfigHelper.getLastNoticeInfo(getNoticeDB());
        LogUtils.info(TAG, "refreshNotice--notice" + notice);
        if (notice == null) {
            LogUtils.info("Fragment1", "NoticeName :  " + "null");
        } else {
            LogUtils.info("Fragment1", "NoticeName :  " + notice.getName());
            setNotice();
        }
    }

    /**
     * 设置公告
     */
    private void setNotice() {

        if (notice != null && noticeLayout != null) {

            LogUtils.info(TAG, "notice : " + notice);

            String name = notice.getName();
            String noticeType = notice.getNoticeType();
            long cuttime = System.currentTimeMillis();
            boolean show = true;
            if (!(notice.getBeginTime() <= cuttime && cuttime <= notice.getEndTime())) {
                show = false;
            }

            if (!show) {// 不在时间范围内
                noticeLayout.setVisibility(View.GONE);
            } else {// 在时间范围内
                LogUtils.info(TAG, "noticeType : " + noticeType);

                if (noticeType.equals("2")) {// 广告
                    int showType = notice.getShowType();

                    if (showType == 0) {// 广告条
                        noticeLayout.setVisibility(View.VISIBLE);
                        initViewPager();// 轮播

                        noticeLayout.setBackgroundColor(Color.parseColor("#dedede"));
                        noticeText.setText("");
                    } else if (showType == 1) {// 广告框
                        noticeLayout.setVisibility(View.GONE);
                        // 未关闭才显示
                        if (!getNoticeDB().getAdvertClosed() && !getContext().isFinishing()) {
                            if (advertDialog != null) {
                                advertDialog.dismiss();
                            }

                            advertDialog = AdvertisementDialogUtils.show(getContext(), false, notice.getUpperPicUrl(), notice.getUpperLinkUrl(),
                                    new AdvertisementDialogUtils.OkOnclickListner() {

                                        @Override
                                        public void onClick(View view, DialogInterface dialogInterface, int which) {
                                            // 进行广告指定的动作
                                            dialogInterface.dismiss();
                                            CommonWebViewActivity.showWebViewPageByUrl(getContext(), notice.getUpperLinkUrl(), true);
                                            getNoticeDB().setAdvertClosed(true);
                                            advertDialog = null;
                                        }
                                    }, new AdvertisementDialogUtils.CancelOnclickListner() {
                                        @Override
                                        public void onClick(View view, DialogInterface dialogInterface, int which) {
                                            dialogInterface.dismiss();
                                            getNoticeDB().setAdvertClosed(true);
                                            advertDialog = null;
                                        }
                                    });
                        }
                    }

                } else {// 公告
                    if (!Validators.isEmpty(name) && !getNoticeDB().getNoticeClosed(getLoginedUser().getUserId())) {
                        noticeLayout.setVisibility(View.VISIBLE);
                        noticeText.setText(name);

                        noticeLayout.setBackgroundColor(Color.parseColor("#f5f5e6"));
                        noticeViewPager.setVisibility(View.GONE);

                    } else {
                        noticeLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void loadServerData() {
        getServerLatestNotice(false);
    }

    /**
     * 从服务器获取最新的公告
     */
    private void getServerLatestNotice(final boolean isOnlyData) {

        final boolean hasNet = ContextUtils.hasNetwork(getContext());
        BaseHttpTask task = new BaseHttpTask(getContext(), false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                LogUtils.info(TAG, "result : " + result.getObject());

                notice = (Notice) result.getObject();

                if (notice == null || Validators.isEmpty(notice.getId())) {
                    ApplicationConfigHelper.setLastNoticeInfo(getNoticeDB(), notice);

                    if (noticeLayout != null) {
                        noticeLayout.setVisibility(View.GONE);
                    }

                    return;
                }

                String noticeId = notice.getId();

                String userId = getLoginedUser().getUserId();
                boolean needUpdate = ApplicationConfigHelper.getAdNeedUpdate(getContext());

                boolean isEqual = getNoticeDB().getNoticeId(userId).equals(noticeId);

                LogUtils.info(TAG, "isEqual : " + isEqual + ", needUpdate : " + needUpdate);

                if (!(isEqual) || needUpdate) {
                    getNoticeDB().setNoticeClosed(userId, false);
                    getNoticeDB().setAdvertClosed(false);

                    getNoticeDB().setNoticeId(userId, noticeId);

                    ApplicationConfigHelper.setLastNoticeInfo(getNoticeDB(), notice);
                    ApplicationConfigHelper.setAdNeedUpdate(getContext(), false);

                    LogUtils.info(TAG, "isOnlyData : " + isOnlyData);

                    if (!isOnlyData) {
                        setNotice();
                    }
                }

            }
        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                if (hasNet && noticeLayout != null) {
                    noticeLayout.setVisibility(View.GONE);
                }
            }
        });

        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject ajaxResultJson) throws JSONException {
                JSONObject noticeJson = ajaxResultJson.getJSONObject("latestNotice");

                if (noticeJson == null) {
                    return null;
                }

                return JsonEntityUtils.getLatestNotice(noticeJson, getLoginedUser().getUserId());
            }
        });

        Params headParams = new Params(getLoginedUser().getTicket());

        Params urlParams = new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/notice/latestNotice.htm");

        Map<String, String> map = new HashMap<String, String>();
        map.put("deviceType", "1");
        map.put("ownerType", String.valueOf(getLoginedUser().getUserType().getValue()));
        map.put("mapType", String.valueOf(getLoginedUser().getMapType()));
        Params customParams = new Params(map);

        task.execute(headParams, urlParams, customParams);
    }

    /**
     * 刷新消息列表
     *
     * @param isUpdated 是否是更新
     */
    private void refreshMessageList(boolean isUpdated, boolean isInMessagePage) {
        LogUtils.debug(TAG, "refreshMessageList--isUpdated：" + isUpdated);

        if (AreaPackageConfig.isShowNewHome()) {
            frameHeadText.setText("消息");
        }

        homePageMsgList = homePageMsgListDaoAdapter.getHomePageMsgLists(getLoginedUser().getUserId(), getLoginedUser().isJxhdEnable());

        addSubscription();
        addAttendance();
        addCircle();

        updateTopTime(homePageMsgList);

        if (isInMessagePage) {
            unreadNum = 0;
        }

        if (!Validators.isEmpty(homePageMsgList)) {

            if (isInMessagePage) {
                for (HomePageMsg item : homePageMsgList) {
                    if (item == null) {
                        continue;
                    }

                    unreadNum += ChatUtils.getUnreadNum(getNoticeDB(), item);
                }

                if (getLoginedUser().getChildList() != null) {
                    unreadNum += ((Integer) getPreferenceModel().getSystemProperties("attendance_unreadnum" + getLoginedUser().getUserId(), 0, Types.INTEGER)).intValue();
                }
            }

            Collections.sort(homePageMsgList, new Comparator<HomePageMsg>() {

                public int compare(HomePageMsg o1, HomePageMsg o2) {
                    if (o1.getTopTime() < o2.getTopTime()) {
                        return 1;
                    } else if (o1.getTopTime() > o2.getTopTime()) {
                        return -1;
                    } else {
                        if (o1.getModifyTime() == null || o2.getModifyTime() == null) {
                            return o1.getModifyTime() == null ? (o2.getModifyTime() == null ? 0 : 1) : -1;
                        }

                        if (o1.getModifyTime().before(o2.getModifyTime())) {
                            return 1;
                        } else if (o1.getModifyTime().after(o2.getModifyTime())) {
                            return -1;
                        } else
                            return 0;
                    }
                }

            });

            noMsgResult.setVisibility(View.GONE);

            if (contentArea != null) {
                contentArea.setVisibility(View.VISIBLE);
                if (contentArea.isRefreshing()) {
                    contentArea.onRefreshComplete();
                }
                contentAreaAdapter.notifyDataSetChanged(homePageMsgList, getLoginedUser());
            }
        } else {
            noMsgResult.setVisibility(View.VISIBLE);

            // 为了better用户体验，数据为空时，进行下拉刷新调用，但是注意避免循环调用
            if (!isUpdated) {
                LogUtils.debug(TAG, "数据为空时，无法下拉刷新，所以做了补偿措施，自动再调用刷新接口");
                callActivity(CommandEnum.MSG_PULL_DOWN_REFRESH.getValue());
            }

            if (contentArea != null) {
                if (contentArea.isRefreshing()) {
                    contentArea.onRefreshComplete();
                }
                contentArea.setVisibility(View.GONE);
            }
        }

        if (isInMessagePage) {

            //更新角标
            BadgeUtils.setOppoBadgeCount(getContext(), unreadNum);
            callActivity(CommandEnum.MSG_NEW.getValue(), unreadNum);
        }

        LogUtils.debug(TAG, "refreshMessageList end");
    }

    /**
     * 加载订阅
     */
    private void addSubscription() {

        Map<String, Integer> unReadMap = subMsgDetailDaoAdapter.getAllUnReadNum(getLoginedUser().getUserId());

        List<Subscription> subscriptionList = subscriptionDaoAdapter.getSubscriptionList(getLoginedUser().getUserId());
        String json = JSONArray.toJSONString(subscriptionList);
        LogUtils.debug(TAG, "公众号json：" + json);

        if (!Validators.isEmpty(subscriptionList)) {
            for (int i = 0; i < subscriptionList.size(); i++) {
                Subscription subscription = subscriptionList.get(i);
                if (StringUtils.isEmpty(subscription.getContent())) {
                    continue;
                }

                // 管控没有个人和单位的公众号
                if (AreaPackageConfig.isGuanKong() && (PublicTypeEnum.PERSONAL.getValue() == subscription.getPublicType() || PublicTypeEnum.UNIT.getValue() == subscription.getPublicType())) {
                    continue;
                }

                HomePageMsg homePageMsg = new HomePageMsg();
                homePageMsg.setUserId(getLoginedUser().getUserId());
                homePageMsg.setHeadIcon(subscription.getIconUrl());
                homePageMsg.setTitle(subscription.getName());
                // 取未读数
                Integer unreadNum = unReadMap.get(subscription.getId());
                int unread = unreadNum != null ? unreadNum : 0;
                if (getNoticeDB().getNoticeState("notice:" + subscription.getId())) {
                    homePageMsg.setUnreadedNum(unread);
                } else {
                    homePageMsg.setUnreadedNum(0);
                }
                homePageMsg.setContent(subscription.getContent());
                homePageMsg.setContentId(subscription.getId());
                homePageMsg.setModifyTime(subscription.getUpdateTime());
                homePageMsg.setType(NewMsgTypeEnum.SUBSCRIPTION);
                homePageMsg.setTopTime(getNoticeDB().getLongValue("PTT" + subscription.getId()));

                homePageMsgList.add(homePageMsg);
            }
        }
    }

    /**
     * 加载考勤信息 1.有孩子家长权限 2.开通考勤
     */
    private void addAttendance() {
        ArrayList<Student> childList = getLoginedUser().getChildList();
        if (getLoginedUser().getOpenAttendance() != 1 || getLoginedUser().getUserType() != UserType.PARENT || Validators.isEmpty(childList)) {
            return;
        }

        // 创建考勤逻辑
        HomePageMsg homePageMsg = new HomePageMsg();
        homePageMsg.setUserId(getLoginedUser().getUserId());
        homePageMsg.setContentId("11111111111");
        homePageMsg.setTitle("平安考勤消息");
        homePageMsg.setType(NewMsgTypeEnum.ATTENDANCE);
        homePageMsg.setTopTime(getNoticeDB().getLongValue("ATT"));
        homePageMsgList.add(homePageMsg);

        List<Attendance> attendanceList = new ArrayList<Attendance>();

        //查看所有孩子最新的考勤信息，找出最新的一个
        for (int i = 0; i < childList.size(); i++) {
            Attendance attendance = attendanceHistoryAdapter.getLastHistory(childList.get(i).getId());
            if (attendance != null && attendance.getUserId() != null) {
                attendanceList.add(attendance);
            }
        }
        //避免没有考勤记录的情况
        if (!Validators.isEmpty(attendanceList)) {
            Collections.sort(attendanceList, new Comparator<Attendance>() {
                @Override
                public int compare(Attendance o1, Attendance o2) {
                    if (o1.getAttTime() == null || o2.getAttTime() == null) {
                        return o1.getAttTime() == null ? (o2.getAttTime() == null ? 0 : 1) : -1;
                    }

                    if (o1.getAttTime().before(o2.getAttTime())) {
                        return 1;
                    } else if (o1.getAttTime().after(o2.getAttTime())) {
                        return -1;
                    } else
                        return 0;
                }
            });
            Attendance attendance = attendanceList.get(0);
            if (attendance != null && attendance.getUserId() != null) {
                homePageMsg.setChildId(attendance.getUserId());
                homePageMsg.setModifyTime(attendance.getAttTime());
                homePageMsg.setContent(attendance.getDescription());
            }
        }
    }

    private void addCircle() {
        if (AreaPackageConfig.isGuanKong()) {
            LogUtils.debug(TAG, "管控不显示圈子");
            return;
        }

        //增加圈子消息
        List<MyCircle> list = DBManager.getCircleListDao().getCircleListOnlySpaceOrNotByUserId(getLoginedUser().getUserId(), false);

        if (Validators.isEmpty(list)) {
            return;
        }

        Map<String, Integer> unReadNumMap = DBManager.getCircleMessageDao().getNewMessageCount(getLoginedUser().getUserId());

        for (MyCircle myCircle : list) {

            int unReadNum = 0;
            if (unReadNumMap.size() > 0 && unReadNumMap.containsKey(myCircle.getId())) {
                unReadNum = unReadNumMap.get(myCircle.getId());
            }

            int isHave = myCircle.getUnReadStatus();
            HomePageMsg circleMessage = new HomePageMsg();
            circleMessage.setUserId(getLoginedUser().getUserId());
            circleMessage.setTitle(myCircle.getName());
            circleMessage.setHeadIcon(myCircle.getHeadIcon());
            circleMessage.setContentId(myCircle.getId());
            circleMessage.setContent(myCircle.getSummary());
            //是否有新信息
            circleMessage.setUnreadState(isHave);
            //消息条数
            circleMessage.setUnreadedNum(unReadNum);
            circleMessage.setModifyTime(new Date(myCircle.getShareTime()));
            circleMessage.setTopTime(getNoticeDB().getLongValue("CTT" + myCircle.getId()));
            circleMessage.setType(NewMsgTypeEnum.CIRCLE_ENTRANCE);
            homePageMsgList.add(circleMessage);
        }

    }

    private void updateTopTime(List<HomePageMsg> homePageMsgList2) {

        Map<String, Long> allTopTimeMap = getNoticeDB().getAllTopTime();

        List<HomePageMsg> list = new ArrayList<HomePageMsg>();

        if (allTopTimeMap.size() == 0) {
            return;
        }

        for (HomePageMsg item : homePageMsgList2) {

            String query = "";
            long has = 0;

            boolean other = false;

            NewMsgTypeEnum type = item.getType();

            switch (type) {
            case ATTENDANCE:
                query = "ATT";
                break;

            case SUBSCRIPTION:
                query = "PTT" + item.getContentId();
                break;

            case CIRCLE_ENTRANCE:
                query = "CTT" + item.getContentId();
                break;

            default:
                other = true;
                break;
            }

            if ("".equals(query) || allTopTimeMap.get(query) == null) {
                has = item.getTopTime();
            } else {
                has = allTopTimeMap.get(query);
            }

            Date modifyTime = null;
            if (item.getModifyTime() == null) {
                modifyTime = new Date(0);
            } else {
                modifyTime = item.getModifyTime();
            }
            if (modifyTime.getTime() > has && has != 0) {
                item.setTopTime(modifyTime.getTime());
                if (other) {
                    list.add(item);
                } else {
                    getNoticeDB().setLongValue(query, modifyTime.getTime());
                }
            } else {
                item.setTopTime(has);
            }
        }

        homePageMsgListDaoAdapter.batchUpdateTopTime(list);
    }

    /**
     * 置顶设置
     *
     * @param t
     * @param m
     */
    private void ChangeTop(final boolean t, final HomePageMsg m) {

        if (m.getType() == NewMsgTypeEnum.SUBSCRIPTION) {
            // 在最新发布的基础上取消置顶或加置顶
            if (t) {
                getNoticeDB().removeKey("PTT" + m.getContentId());
            } else {
                getNoticeDB().setLongValue("PTT" + m.getContentId(), System.currentTimeMillis());
            }
        } else if (m.getType() == NewMsgTypeEnum.ATTENDANCE) {
            if (t) {
                getNoticeDB().removeKey("ATT");
            } else {
                getNoticeDB().setLongValue("ATT", System.currentTimeMillis());
            }
        } else if (m.getType() == NewMsgTypeEnum.CIRCLE_ENTRANCE) {
            if (t) {
                getNoticeDB().removeKey("CTT" + m.getContentId());
            } else {
                getNoticeDB().setLongValue("CTT" + m.getContentId(), System.currentTimeMillis());
            }
        } else {
            if (t) {
                homePageMsgListDaoAdapter.updateTopTime(getLoginedUser().getUserId(), m.getContentId(), m.getType().getValue(), 0L);
            } else {
                homePageMsgListDaoAdapter.updateTopTime(getLoginedUser().getUserId(), m.getContentId(), m.getType().getValue(), System.currentTimeMillis());
            }
        }

        refreshMessageList(true, false);
    }

    /**
     * 删除消息
     *
     * @param m
     */
    private void delMsg(final HomePageMsg m) {
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                homePageMsgList.remove(m);
                contentAreaAdapter.notifyDataSetChanged();

                unreadNum = unreadNum - m.getUnreadedNum();
                //更新角标
                BadgeUtils.setOppoBadgeCount(getContext(), unreadNum);
                callActivity(CommandEnum.MSG_NEW.getValue(), unreadNum);
            }
        });

        ThreadUtils.schedule(new Runnable() {

            @Override
            public void run() {
                homePageMsgListDaoAdapter.removeMsgListIfExists(m.getContentId(), m.getType().getValue(), m.getUserId());
                if (m.getType() == NewMsgTypeEnum.PERSON || m.getType() == NewMsgTypeEnum.GROUP) {
                    getNoticeDB().removeKey("chat_draft" + m.getType().getValue() + m.getContentId());
                    getNoticeDB().removeKey("chat_draft_atIds" + m.getType().getValue() + m.getContentId());
                    getNoticeDB().removeKey("chat_draft_atSpans" + m.getType().getValue() + m.getContentId());

                    if (m.getType() == NewMsgTypeEnum.GROUP) {
                        DBManager.getMsgGroupAtDao().deleteAt(getLoginedUser().getUserId(), m.getContentId());
                    }

                    MsgDetailDaoAdapter msgDetailDaoAdapter = DBManager.getMsgDetailDaoAdapter();
                    List<MsgDetail> msgList = msgDetailDaoAdapter.getMsgDetails(m.getUserId(), m.getType().getValue(), m.getContentId());
                    msgDetailDaoAdapter.removeMsgsByToIdAndUserId(m.getUserId(), m.getType().getValue(), m.getContentId());
                    // 删除详情
                    DBManager.getMsgDetailSubDaoAdapter().removeMsgDetailSub(getLoginedUser().getUserId(), m.getType().getValue(), m.getContentId(), StringUtils.EMPTY);
                    for (MsgDetail item : msgList) {
                        if (MsgType.IMAGE.getValue() == item.getMsgType()) {
                            FileUtils.deleteDrawable(item.getContent());
                        } else if (MsgType.VOICE.getValue() == item.getMsgType()) {

                            FileUtils.deleteVoice((String) item.getContentObj());
                        }
                    }

                } else if (m.getType() == NewMsgTypeEnum.SUBSCRIPTION) {
                    subMsgDetailDaoAdapter.removeSubMsgsByPublicIdAndUserId(m.getContentId(), getLoginedUser().getUserId());

                    subscriptionDaoAdapter.modifySubInfoToRemoveInIndex(m.getContentId(), getLoginedUser().getUserId());
                } else if (m.getType() == NewMsgTypeEnum.APP_NOTICE || m.getType() == NewMsgTypeEnum.SYS_NOTICE) {

                    homePageMsgListDaoAdapter.removeMsgListIfExists(m.getContentId(), m.getType().getValue(), m.getUserId());

                    List<String> categoryIds = DBManager.getNoticeCategoryDaoAdapter().getNoticeCategoryIds(getLoginedUser().getUserId(), m.getType().getValue());
                    if (Validators.isEmpty(categoryIds)) {
                        return;
                    }
                    for (String categoryId : categoryIds) {
                        DBManager.getNoticeCategoryDaoAdapter().updateNoticeCategoryMsgCount(categoryId, getLoginedUser().getUserId());
                    }
                    String noticeId = StringUtil.strArrayToString(categoryIds);
                    updateServerStatus(getLoginedUser().getUserId(), noticeId);
                }
            }
        });
    }

    /**
     * 向服务器更新通知分类的已读状态
     *
     * @param userId
     * @param noticeId
     */
    private void updateServerStatus(final String userId, final String noticeId) {
        BaseHttpTask baseHttpTask = new BaseHttpTask(getContext(), false);

        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                String[] ids = noticeId.split(",");
                for (String id : ids) {
                    DBManager.getNoticeCategoryDaoAdapter().updateNoticeCategoryUnread(id, userId);
                }
            }
        });

        //拼装Url
        Params headParams = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/system/notice/modifyNoticeReaded.htm";
        Params urlParams = new Params(url);

        Map<String, String> nameValuePairsMap = new HashMap<String, String>();
        nameValuePairsMap.put("userId", userId);
        nameValuePairsMap.put("categoryId", noticeId);
        Params customParams = new Params(nameValuePairsMap);

        baseHttpTask.execute(headParams, urlParams, customParams);
    }

    /**
     * 判断是否关闭应用
     *
     * @return
     */
    private boolean isCanExit() {
        if (!AreaPackageConfig.isShowNewHome() && popupWindowTop != null && popupWindowTop.isShowing()) {
            popupWindowTop.dismiss();
            ((MainActivity) getContext()).setCanExit(false);
            return false;
        } else {
            ((MainActivity) getContext()).setCanExit(true);
            return true;
        }
    }

    @Override
    public boolean callByActivity(int command, Object... parameter) {

        LogUtils.debug(TAG, "command = " + command);

        if (frameHead == null) {
            return true;
        }

        if (CommandEnum.REFRESH_MSG_CALLBACK.getValue() == command) {
            boolean isInMessagePage = true;
            if (parameter != null && parameter.length > 0 && parameter[0] != null) {
                isInMessagePage = (Boolean) parameter[0];
            }
            LogUtils.debug(TAG, "消息刷新接口回调--是否在消息页：" + isInMessagePage);
            refreshMessageList(true, isInMessagePage);
        } else if (CommandEnum.ALL_NEW.getValue() == command) {
            contentAreaAdapter.setDb(getNoticeDB());
        } else if (CommandEnum.SOCKET_READY.getValue() == command) {
            LogUtils.debug(TAG, "网络状态 = " + CommandEnum.SOCKET_READY.getNameValue());
            showSocketStatus(true);
        } else if (CommandEnum.SOCKET_ERROR.getValue() == command) {
            LogUtils.debug(TAG, "网络状态 = " + CommandEnum.SOCKET_ERROR.getNameValue());
            showSocketStatus(false);
        } else if (CommandEnum.REFRESH_NOTICE.getValue() == command) {
            notice = ApplicationConfigHelper.getLastNoticeInfo(getNoticeDB());
            setNotice();
        } else if (CommandEnum.REFRESH_NOTICE2.getValue() == command) {
            getServerLatestNotice(true);
        } else if (CommandEnum.MSG_MSGLIST.getValue() == command) {

            final boolean isOnlineUpdate = (parameter != null && parameter.length > 0 && parameter[0] != null) ? (Boolean) parameter[0] : false;

            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }

            runnable = new Runnable() {

                @Override
                public void run() {
                    if (isOnlineUpdate) {
                        callActivity(CommandEnum.MSG_PULL_DOWN_REFRESH.getValue());
                    } else {
                        refreshMessageList(false, true);
                    }
                }
            };

            handler.postDelayed(runnable, 100l);
        } else if (CommandEnum.REFRESH_FUNCTION_MODULE_LIST.getValue() == command) {
            boolean isPopupWindowShowing = false;
            if (popupWindowTop != null && popupWindowTop.isShowing()) {
                isPopupWindowShowing = true;
            }

            if (isPopupWindowShowing) {
                popupWindowTop.dismiss();
            }

            initTopQuickMenu();
            if (isPopupWindowShowing) {
                topPupopBtn.performClick();
            }
        } else if (CommandEnum.EXIT.getValue() == command) {
            return isCanExit();
        }

        return super.callByActivity(command, parameter);
    }

    /**
     * 广告条的适配器
     */
    private final class AdvAdapter extends PagerAdapter {
        private List<View> views = null;

        public AdvAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            LogUtils.debug(TAG, "AdvAdapter---destroyItem:" + ((ViewPager) arg0).getChildCount() + ":" + arg1 + ":" + arg2);
        }

        @Override
        public int getCount() {
            if (views.size() == 0 || views.size() == 1) {
                return views.size();
            }
            // 多于一张时返回极大值，以实现无限滑动
            return Integer.MAX_VALUE;
        }

        // 这个方法用来实例化页卡
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            LogUtils.debug(TAG, "AdvAdapter---instantiateItem:" + arg1);
            int position = arg1 % views.size();
            View view = views.get(position);
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            ((ViewPager) arg0).addView(view, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void finishUpdate(View arg0) {
        }
    }

    /**
     * 广告条的滑动监听
     */
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        public void onPageSelected(int arg0) {
            LogUtils.debug("wangqg:fragment1", "onPageSelected:" + arg0);
            // 设置图片滚动指示器背景
            arg0 = arg0 % group.getChildCount();
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(arg0).setBackgroundResource(R.drawable.banner_dian_focus);
                if (arg0 != i) {
                    group.getChildAt(i).setBackgroundResource(R.drawable.banner_dian_blur);
                }
            }

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            LogUtils.debug("wangqg:fragment1", "onPageScrollStateChanged:" + arg0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LogUtils.debug(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtils.debug(TAG, "onOptionsItemSelected");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        LogUtils.debug(TAG, "onContextItemSelected");
        return super.onContextItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtils.debug(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        LogUtils.debug(TAG, "onInflate");
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onPause() {
        LogUtils.debug(TAG, "onPause");

        downTimer.cancel();

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        LogUtils.debug(TAG, "onDestroyView");
        if (advPager != null) {
            advPager.setAdapter(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onStop() {
        LogUtils.debug(TAG, "onStop");
        super.onStop();
    }

}
