/*
 * Adds a pull-to-refresh header and a load-more footer to a ScrollView, with two header styles: a
 * common arrow-and-text header, or a "learning" header whose cover image stretches as the user
 * pulls. setHeaderStyle must run once the single child layout exists, because it inserts the
 * header at the top of that child and appends the footer below it. onTouchEvent and whenMove move
 * the header through the states none, pull, release and refreshing, and refreshHeaderViewByState
 * redraws the header for each state. onRefreshComplete and setRefreshing reset the header.
 * onScrollChanged calls the load listener near the bottom, gated by setLoading and onLoadComplete.
 */
package com.selmelia.weike.android.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.UserInfoActivity;
import com.selmelia.weike.android.activity.learning.LearningUserActivity;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.UserInfo;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.Date;

public class AutoScrollView extends ScrollView {
    private static final String TAG = AutoScrollView.class.getSimpleName();

    // header 高度
    private int headerHeight;
    /**
     * The scroll view's first child, captured in setHeaderStyle; header and footer live inside it
     * and its measured height drives the bottom check, so setHeaderStyle must run before scrolling
     * reaches onScrollChanged's footer logic.
     */
    private ViewGroup firstView;
    /**
     * Last sampled scroll offset; scrollCheckTask compares against it to detect when scrolling has
     * settled.
     */
    private int endScrollY;
    private LayoutInflater inflater;
    // 旋转动画
    private RotateAnimation animation;
    // 箭头转回动画
    private RotateAnimation reverseAnimation;
    /**
     * Y of the last ACTION_DOWN; pull distance and the moved-or-tapped check are both measured
     * from it.
     */
    private int startY;
    /**
     * Header styles are 1 (common) and 2 (learning); any other value leaves animations null and
     * the header uninflated.
     */
    public static final int HEADER_STYLE_COMMON = 1;
    public static final int HEADER_STYLE_LEARNING = HEADER_STYLE_COMMON + 1;
    private int headerStyle;
    /**
     * Header states 0 to 3; headerState starts at 0, so a fresh view is in HEADER_NONE.
     */
    private static final int HEADER_NONE  = 0;
    private static final int HEADER_PULL = HEADER_NONE + 1;
    private static final int HEADER_RELEASE = HEADER_PULL + 1;
    private static final int HEADER_REFRESHING = HEADER_RELEASE + 1;
    // header状态
    private int headerState;
    private OnRefreshListener onRefreshListener;
    private OnLoadListener onLoadListener;

    /**
     * Set on ACTION_DOWN only when already scrolled to the top and cleared on ACTION_UP/CANCEL;
     * whenMove ignores moves while false, so a pull can start only at the top.
     */
    private boolean isShowHeaderRefresh;

    // header 在初始状态时的高度
    private int headerInitHeight;
    /**
     * Extra pull beyond headerHeight needed to reach HEADER_RELEASE; the learning style multiplies
     * it by 6 to 120 in initHeaderView.
     */
    private int headerSpace = 20;
    private View headerView;
    private HeadStyleCommon common = new HeadStyleCommon();
    private HeadStyleLearning learning = new HeadStyleLearning();
    private View footerView;
    private ProgressBar footerLoadPic;
    private TextView footerLoadTip;
    /**
     * True from the moment onLoad fires until the caller invokes onLoadComplete, which keeps
     * repeated scroll events from firing onLoad again.
     */
    private boolean isLoading = false;
    /**
     * Set by setLoading when no further pages are expected; while true onScrollChanged never
     * triggers loading.
     */
    private boolean isLoadFull = false;
    /**
     * Maximum gap in pixels between the viewport bottom and the content bottom that still counts
     * as reaching the end.
     */
    private static final int FOOTER_SPACE = 20;
    /**
     * Set on ACTION_UP when the finger moved more than 2 px from startY, so header tap handlers
     * can tell a drag from a tap.
     */
    private boolean isMouseMove = false;
    /**
     * Polls every 300 ms until scrolling stops: scrollY 500 then 620 differs, so 620 is stored and
     * it reposts; the next sample of 620 matches and the polling ends.
     */
    private Runnable scrollCheckTask = new Runnable() {
        @Override
        public void run() {
            int scrollY = AutoScrollView.this.getScrollY();
            if (endScrollY != scrollY) {
                endScrollY = AutoScrollView.this.getScrollY();
                postDelayed(scrollCheckTask, 300);
            }
        }
    };

    /**
     * One-shot target registered by a header child on ACTION_DOWN; onTouchEvent replays the
     * ACTION_UP/CANCEL to it and then clears both fields.
     */
    private View touchView;
    private OnTouchListener onViewTouchListener;
    private OnUpdateCoverImageListener onUpdateCoverImageListener;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    public interface OnUpdateCoverImageListener {
        void onUpdateCoverImage();
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setOnUpdateCoverImageListener(OnUpdateCoverImageListener onUpdateCoverImageListener) {
        this.onUpdateCoverImageListener = onUpdateCoverImageListener;
    }

    public void setTouchView(View touchView) {
        this.touchView = touchView;
    }

    public void setOnViewTouchListener(OnTouchListener onViewTouchListener) {
        this.onViewTouchListener = onViewTouchListener;
    }

    public boolean isMouseMove() {

        return isMouseMove;
    }

    public AutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }
    public AutoScrollView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
    }
    /**
     * Footer starts hidden and is appended after all existing children of firstView; setLoading
     * later shows it and sets its spinner and text.
     */
    private void initFooterView() {
        footerView = inflater.inflate(R.layout.common_footer_load, null);
        footerView.setVisibility(GONE);
        footerLoadPic = (ProgressBar) footerView.findViewById(R.id.footerLoadPic);
        footerLoadTip = (TextView) footerView.findViewById(R.id.footerLoadTip);
        firstView.addView(footerView);
    }

    /**
     * firstView must be assigned first because both init methods add views to it; the header is
     * built before the footer so it takes index 0. userInfo is read only by the learning style,
     * where it must be non-null.
     */
    public void setHeaderStyle(int headerStyle, final UserInfo userInfo, final boolean isFromLearning) {
        this.headerStyle = headerStyle;
        firstView = (ViewGroup) getChildAt(0);
        initHeaderView(userInfo, isFromLearning);
        initFooterView();
    }
    /**
     * Common style hides the header with negative top padding equal to its measured height.
     * Learning style keeps it visible, sets headerHeight to 0 and uses the measured height as the
     * cover's resting height.
     */
    private void initHeaderView(final UserInfo userInfo, final boolean isFromLearning) {
        if (headerStyle == HEADER_STYLE_COMMON) {
            animation = getRotateAnimation(0, -180);
            reverseAnimation = getRotateAnimation(-180, 0);
            headerView = inflater.inflate(R.layout.common_header_refresh, null);
            common.headerRefreshPic = (ProgressBar) headerView.findViewById(R.id.headerRefreshPic);
            common.headerRefreshArrow = (ImageView) headerView.findViewById(R.id.headerRefreshArrow);
            common.headerRefreshTip = (TextView) headerView.findViewById(R.id.headerRefreshTip);
            common.headerRefreshTime = (TextView) headerView.findViewById(R.id.headerRefreshTime);
            headerView.setTag(common);
            String time = DateUtils.getTime(new Date());
            common.headerRefreshTime.setText(getContext().getString(R.string.lastUpdateTime, time));
            // The layout's original top padding is saved before it is overwritten, so the
            // refreshing state can restore it.
            headerInitHeight = headerView.getPaddingTop();
            measureView(headerView);
            headerHeight = headerView.getMeasuredHeight();
            // A measured height of 60 gives top padding -60, which pushes the whole header above
            // the visible area.
            setHeaderPaddingTop(-headerHeight);
        } else if (headerStyle == HEADER_STYLE_LEARNING) {
            animation = getRotateAnimation(0, 359);
            headerView = inflater.inflate(R.layout.common_header_learning, null);
            learning.learningCoverImageView = (ImageView) headerView.findViewById(R.id.learningCoverImageView);
            // DOWN registers this listener with the scroll view; the UP branch checks isMouseMove,
            // which the scroll view sets just before replaying ACTION_UP, so only a tap without
            // movement calls setCoverImage.
            OnTouchListener coverTouchListener = new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (!isMouseMove()) {
                            LogUtils.debug(TAG, "点击封面设置");
                            setCoverImage();
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        setTouchView(learning.learningCoverImageView);
                        setOnViewTouchListener(this);
                    }
                    return false;
                }
            };
            learning.learningCoverImageView.setOnTouchListener(coverTouchListener);
            // Cover and avatar images load only when their URLs are non-empty; otherwise the
            // layout's default images remain.
            updateLearningCoverImage(userInfo.getCoverImageUrl());
            learning.learningUserAvatarView = (ImageView) headerView.findViewById(R.id.learningUserAvatarView);
            updateLearningAvatarImage(userInfo.getHeadIconUrl());
            // Applies press-darkening feedback on every event and consumes the event by returning
            // true. A tap without movement opens one of two screens, depending on isFromLearning.
            OnTouchListener avatarTouchListener = new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageUtils.VIEW_TOUCH_DARK.onTouch(v, event);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (!isMouseMove()) {
                            if (isFromLearning) {
                                Intent intent = new Intent();
                                intent.setClass(getContext(), LearningUserActivity.class);
                                // The learning screen receives the whole UserInfo under
                                // "user_info"; the other branch sends an EtohUser carrying only id
                                // and name under "userinfo".
                                intent.putExtra("user_info", userInfo);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                getContext().startActivity(intent);
                            } else {
                                EtohUser euser = new EtohUser();
                                euser.setUserId(userInfo.getUserId());
                                euser.setName(userInfo.getName());
                                Intent i = new Intent();
                                i.setClass(getContext(), UserInfoActivity.class);
                                i.putExtra("userinfo", euser);
                                i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                getContext().startActivity(i);
                            }
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        setTouchView(learning.learningUserAvatarView);
                        setOnViewTouchListener(this);
                    }
                    return true;
                }
            };
            learning.learningUserAvatarView.setOnTouchListener(avatarTouchListener);
            learning.learningUserNameView = (TextView) headerView.findViewById(R.id.learningUserNameView);
            learning.learningUserNameView.setText(userInfo.getName());
            learning.learningUserRefreshPic = (ImageView) headerView.findViewById(R.id.learningUserRefreshPic);
            headerView.setTag(learning);
            measureView(headerView);
            headerInitHeight = headerView.getMeasuredHeight();
            // With headerHeight 0, space in whenMove equals the raw pull distance, which
            // setHeaderPaddingTop adds to the cover height.
            headerHeight = 0;
            headerSpace = headerSpace * 6;
        }
        // Index 0 places the header above the scroll content inside the first child.
        firstView.addView(headerView, 0);
    }

    /**
     * 旋转动画
     */
    private RotateAnimation getRotateAnimation(float fromDegrees, float toDegrees) {
        // Common: a 100 ms one-shot flip held at its end. Learning: a 500 ms spin that repeats
        // forever until cleared. Both rotate about the view's centre.
        if (headerStyle == HEADER_STYLE_COMMON) {
            RotateAnimation animation;
            animation = new RotateAnimation(fromDegrees, toDegrees,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            animation.setInterpolator(new LinearInterpolator());

            animation.setDuration(100);
            animation.setFillAfter(true);

            return animation;
        } else if (headerStyle == HEADER_STYLE_LEARNING) {
            RotateAnimation animation;
            animation = new RotateAnimation(fromDegrees, toDegrees,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            animation.setInterpolator(new LinearInterpolator());

            animation.setDuration(500);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setFillAfter(true);

            return animation;
        } else {
            return null;
        }
    }

    // 计算header的宽高
    private void measureView(View child) {
        // Measures the header before it is laid out, so headerHeight is known up front; missing
        // layout params default to match-parent width and wrap-content height.
        android.view.ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new android.view.ViewGroup.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        }
        // With a parent spec of 0 the width is effectively unconstrained; height is exact only for
        // a positive fixed height, otherwise the content decides.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        int lpHeight = lp.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);


    }

    /**
     * Common style moves the header by top padding. Learning style instead stretches the cover and
     * shifts the refresh icon's top margin.
     */
    private void setHeaderPaddingTop(int topPad) {
        if (headerStyle == HEADER_STYLE_COMMON) {
            headerView.setPadding(headerView.getPaddingLeft(), topPad,
                    headerView.getPaddingRight(), headerView.getPaddingBottom());
            headerView.invalidate();
        } else if (headerStyle == HEADER_STYLE_LEARNING) {
            if (headerState != HEADER_NONE && headerState != HEADER_REFRESHING) {
                // While pulling, offsets above headerSpace*2 (240) are ignored, so the cover stops
                // growing: with a resting height of 300, a pull of 100 gives 400, and a pull of
                // 250 leaves the last size.
                if (topPad > headerSpace * 2) {
                    return;
                }
                changeLayoutParamsWithHeight(learning.learningCoverImageView, topPad);
                if (onRefreshListener != null) {
                    changeLayoutParamsWithMargin(learning.learningUserRefreshPic, topPad);
                }
            } else {
                // In none or refreshing, topPad is 0 (headerHeight is 0), so distance is the
                // stretch still applied; any positive stretch snaps the cover back to its resting
                // height.
                int distance = learning.learningCoverImageView.getHeight() - headerInitHeight - topPad;
                if (distance > 0) {
                    changeLayoutParamsWithHeight(learning.learningCoverImageView, 0);
                }
                if (headerState == HEADER_NONE) {
                    // The icon is pushed to margin -50 on reset, and to 50 while refreshing if a
                    // refresh listener exists.
                    if (learning.learningUserRefreshPic.getVisibility() == VISIBLE) {
                        changeLayoutParamsWithMargin(learning.learningUserRefreshPic, -50);
                    }
                } else {
                    if (onRefreshListener != null) {
                        changeLayoutParamsWithMargin(learning.learningUserRefreshPic, 50);
                    }
                }
            }
        }
    }
    /**
     * The cast requires the view to sit in a RelativeLayout. The topPad argument is added to
     * headerInitHeight rather than used as padding.
     */
    private void changeLayoutParamsWithHeight(View view, int topPad) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.height = headerInitHeight + topPad;
        view.setLayoutParams(lp);
        view.invalidate();
    }
    /**
     * Replaces the top margin outright, so a negative value shifts the view up past its anchor.
     */
    private void changeLayoutParamsWithMargin(View view, int topPad) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.topMargin = topPad;
        view.setLayoutParams(lp);
        view.invalidate();
    }

    /**
     * Learning-style only: the learning views are assigned in initHeaderView. Empty values are
     * ignored so the current content stays.
     */
    public void updateLearningCoverImage(String coverImageUrl) {
        if (!Validators.isEmpty(coverImageUrl)) {
            BitmapUtils.loadImg4Url(getContext(), learning.learningCoverImageView, coverImageUrl, ImageEnums.IMAGE_L);
        }
    }
    public void updateLearningAvatarImage(String headIconUrl) {
        if (!Validators.isEmpty(headIconUrl)) {
            BitmapUtils.loadImg4Url(getContext(), learning.learningUserAvatarView, headIconUrl, ImageEnums.AVATAR_SMALL);
        }
    }
    public void updateLearningRealName(String realName) {
        if (!Validators.isEmpty(realName)) {
            learning.learningUserNameView.setText(realName);
        }
    }
    /**
     * Reached from a cover tap without movement; nothing happens until a listener is set.
     */
    private void setCoverImage() {
        if (null != onUpdateCoverImageListener) {
            onUpdateCoverImageListener.onUpdateCoverImage();
        }
    }

    /**
     * 表示刷新完毕时调用此方法
     */
    public void onRefreshComplete() {
        // The state is reset before the redraw so refreshHeaderViewByState takes the none branch,
        // which hides the header and scrolls to the top; the common style also stamps a new update
        // time.
        headerState = HEADER_NONE;
        if (headerStyle == HEADER_STYLE_COMMON) {
            String time = DateUtils.getTime(new Date());
            common.headerRefreshTime.setText(getContext().getString(R.string.lastUpdateTime, time));
        } else if (headerStyle == HEADER_STYLE_LEARNING) {
            learning.learningUserRefreshPic.setVisibility(GONE);
        }
        refreshHeaderViewByState();
    }

    /**
     * 表示加载完毕时调用此方法
     */
    public void onLoadComplete() {
        // Only clears the flag; the next qualifying scroll event may trigger onLoad again.
        isLoading = false;
    }

    /**
     * 监听每个MotionEvent
     * 正常情况按下，持续移动，松开执行
     * 松开后有可能触发点击事件，因为isMouseMove=true不会调用setCoverImage方法
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event still goes to super, so normal scrolling and flinging keep working alongside
        // the pull logic.
        switch (ev.getAction()) {
            // 按下
            case MotionEvent.ACTION_DOWN:
                isMouseMove = false;
                startY = (int) ev.getY();
                //当HeaderView在顶部的时候再去相应下拉事件
                if (getScrollY() == 0) {
                    isShowHeaderRefresh = true;
                }
                break;

            // 移动
            case MotionEvent.ACTION_MOVE:
                whenMove(ev);
                break;

            // 抬起
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing short of the threshold cancels the pull; releasing past it starts the
                // refresh and notifies the listener.
                if (headerState == HEADER_PULL) {
                    headerState = HEADER_NONE;
                    refreshHeaderViewByState();

                } else if (headerState == HEADER_RELEASE) {
                    headerState = HEADER_REFRESHING;
                    refreshHeaderViewByState();
                    onRefresh();
                }
                isShowHeaderRefresh = false;

                if (touchView != null && onViewTouchListener != null) {
                    // Down at 100 and up at 103 differs by 3, which is more than 2, so the gesture
                    // counts as a move and a header tap handler skips its action.
                    if (Math.abs((int) ev.getY() - startY) > 2) {
                        isMouseMove = true;
                    }
                    onViewTouchListener.onTouch(touchView, ev);
                    touchView = null;
                    onViewTouchListener = null;
                }

                // Starts the settle check from the current offset.
                endScrollY = getScrollY();
                postDelayed(scrollCheckTask, 300);
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void whenMove(MotionEvent ev) {
        if (headerView == null) {
            return;
        }

        if (!isShowHeaderRefresh) {
            return;
        }


        int tempY = (int) ev.getY();

        // space turns the pull into header padding: common headerHeight 60 with a 40 px drag gives
        // -20, so two thirds of the header shows; learning has space equal to the distance.
        int distance = tempY - startY;
        int space = distance - headerHeight;

        switch (headerState) {
            // 正常状态
            case HEADER_NONE:
                // The first downward move only enters the pull state; padding starts following the
                // finger from the next move.
                if (distance > 0) {
                    headerState = HEADER_PULL;
                    refreshHeaderViewByState();
                }
                break;
            // 下拉状态
            case HEADER_PULL:
                setHeaderPaddingTop(space);
                // Release needs distance beyond headerHeight + headerSpace: 60 + 20 = 80 for the
                // common style, 0 + 120 for the learning style.
                if (distance > headerHeight + headerSpace) {
                    headerState = HEADER_RELEASE;
                    refreshHeaderViewByState();
                }
                break;

            // 释放刷新状态
            case HEADER_RELEASE:
                setHeaderPaddingTop(space);
                // Dragging back under the threshold returns to pull, and at or above the start
                // point to none; exactly at the threshold stays in release.
                if (distance > 0
                        && distance < headerHeight + headerSpace) {
                    headerState = HEADER_PULL;
                    refreshHeaderViewByState();
                } else if (distance <= 0) {
                    headerState = HEADER_NONE;
                    refreshHeaderViewByState();
                }
                break;

            // 因为不需要改变状态和相应操作 刷新状态直接返回
            case HEADER_REFRESHING:
                break;
            default:
                break;
        }
    }

    /**
     * 根据当前状态，调整界面
     */
    private void refreshHeaderViewByState() {

        switch (headerState) {
            case HEADER_NONE:
                // For the common style this hides the header again; for the learning style the
                // value is 0, which makes setHeaderPaddingTop shrink the cover back.
                setHeaderPaddingTop(-headerHeight);
                if (headerStyle == HEADER_STYLE_COMMON) {
                    common.headerRefreshPic.setVisibility(View.GONE);
                    common.headerRefreshArrow.setVisibility(View.VISIBLE);
                    common.headerRefreshArrow.clearAnimation();
                    common.headerRefreshTip.setText(R.string.pull_to_refresh_pull_label);
                    common.headerRefreshTime.setVisibility(View.GONE);
                } else if (headerStyle == HEADER_STYLE_LEARNING) {
                    if (onRefreshListener != null) {
                        learning.learningUserRefreshPic.clearAnimation();
                        learning.learningUserRefreshPic.setVisibility(View.GONE);
                    }
                }
                // Returning to the top keeps the header's resting position aligned after a
                // cancelled or finished refresh.
                scrollTo(0, 0);

                break;

            case HEADER_PULL:
                if (headerStyle == HEADER_STYLE_COMMON) {
                    common.headerRefreshPic.setVisibility(View.GONE);
                    common.headerRefreshArrow.setVisibility(View.VISIBLE);
                    common.headerRefreshArrow.clearAnimation();
                    // reverseAnimation flips the arrow back after a return from release; it exists
                    // only for the common style.
                    common.headerRefreshArrow.setAnimation(reverseAnimation);
                    common.headerRefreshTip.setText(R.string.pull_to_refresh_pull_label);
                    common.headerRefreshTime.setVisibility(View.VISIBLE);
                } else if (headerStyle == HEADER_STYLE_LEARNING) {
                    if (onRefreshListener != null) {
                        learning.learningUserRefreshPic.setVisibility(View.GONE);
                    }
                }
                break;

            case HEADER_RELEASE:
                if (headerStyle == HEADER_STYLE_COMMON) {
                    common.headerRefreshPic.setVisibility(View.GONE);
                    common.headerRefreshArrow.setVisibility(View.VISIBLE);
                    common.headerRefreshArrow.clearAnimation();
                    common.headerRefreshArrow.setAnimation(animation);
                    common.headerRefreshTip.setText(R.string.pull_to_refresh_release_label);
                    common.headerRefreshTime.setVisibility(View.VISIBLE);
                } else if (headerStyle == HEADER_STYLE_LEARNING) {
                    if (onRefreshListener != null) {
                        learning.learningUserRefreshPic.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case HEADER_REFRESHING:
                if (headerStyle == HEADER_STYLE_COMMON) {
                    // Restores the header's original top padding so the full header, spinner
                    // included, stays visible during the refresh.
                    setHeaderPaddingTop(headerInitHeight);
                    common.headerRefreshPic.setVisibility(View.VISIBLE);
                    common.headerRefreshArrow.setVisibility(View.GONE);
                    common.headerRefreshArrow.clearAnimation();
                    common.headerRefreshTip.setText(R.string.pull_to_refresh_refreshing_label);
                    common.headerRefreshTime.setVisibility(View.GONE);
                } else if (headerStyle == HEADER_STYLE_LEARNING) {
                    setHeaderPaddingTop(headerHeight);
                    if (onRefreshListener != null) {
                        learning.learningUserRefreshPic.setAnimation(animation);
                        learning.learningUserRefreshPic.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Without a listener the refresh completes at once, so the header never stays stuck in the
     * refreshing state.
     */
    private void onRefresh() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        } else {
            onRefreshComplete();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // 滚动时一步步回调下面方法
        if (isLoading) {
            return;
        }
        if (isLoadFull) {
            return;
        }

        // Loading is suppressed while any header state other than none is active, so a pull and a
        // load can't run together.
        if (headerState != HEADER_NONE) {
            return;
        }
        int measuredHeight = this.firstView.getMeasuredHeight();
        int height = this.getHeight();
        int scrollY = getScrollY();
        // Remaining content below the viewport: with content 2000, scrollY 1185 and height 800,
        // bottom is 15, which lies in 0..20 and triggers onLoad.
        int bottom = measuredHeight - scrollY - height;
        // The spinner is visible only after setLoading reported a full page, so it also acts as
        // the "more data expected" gate.
        if (footerLoadPic.getVisibility() == View.VISIBLE
                && bottom >= 0 && bottom <= FOOTER_SPACE) {
            LogUtils.debug(TAG,"滚动到底部了"+"bottom."+bottom);
            isLoading = true;
            onLoad();
        } else {
            LogUtils.debug(TAG, "bottom." + bottom);
        }
    }

    private void onLoad() {
        if (onLoadListener != null) {
            onLoadListener.onLoad();
        }
    }

    /**
     * 设置是否刷新
     */
    public void setRefreshing(boolean isRefreshing) {
        // Lets callers show or hide the refreshing header in code; no listener is called from
        // here.
        if (!isRefreshing) {
            headerState = HEADER_NONE;
        } else {
            headerState = HEADER_REFRESHING;
        }
        refreshHeaderViewByState();
    }

    /**
     * 设置底部加载状态
     */
    public void setLoading(boolean isLoadful, int listSize, int pageSize) {
        // false hides the footer and stops loading for good until a later call re-enables it. With
        // true, the pageSize argument is compared to the field: setLoading(true, 25, 10) shows the
        // spinner and allows loading, while setLoading(true, 0, 5) shows no_data and stops.
        if (!isLoadful) {
            this.footerView.setVisibility(View.GONE);
            this.isLoadFull = true;
        } else {
            this.footerView.setVisibility(View.VISIBLE);
            if (pageSize != this.pageSize) {
                if(listSize==0) {
                    footerLoadTip.setText(R.string.no_data);
                }else{
                footerLoadTip.setText(R.string.load_full);
                }
                this.isLoadFull = true;
                footerLoadPic.setVisibility(View.GONE);
            } else {
                footerLoadTip.setText(R.string.pull_to_refresh_refreshing_label);
                footerLoadPic.setVisibility(View.VISIBLE);
                this.isLoadFull = false;
            }
        }
    }
    /**
     * Holds the common header's child views; it is also stored as the header's tag.
     */
    private class HeadStyleCommon {
        private ProgressBar headerRefreshPic;
        private ImageView headerRefreshArrow;
        private TextView headerRefreshTip;
        private TextView headerRefreshTime;
    }

    /**
     * Holds the learning header's child views, looked up once in initHeaderView and reused for
     * every later update.
     */
    private class HeadStyleLearning {
        private ImageView learningCoverImageView;
        private ImageView learningUserAvatarView;
        private TextView learningUserNameView;
        private ImageView learningUserRefreshPic;
    }

    /**
     * Expected page size that setLoading compares its pageSize argument against.
     */
    private int pageSize = 10;

}
