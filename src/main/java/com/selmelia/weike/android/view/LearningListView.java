/*
 * Extends ListView with a user header whose cover image stretches as the finger pulls down from
 * the top, starting a refresh when released far enough, and a footer that requests the next page
 * when the list comes to rest with the footer showing. onTouchEvent decides per gesture whether to
 * track a pull, whenMove steps the header between idle, pull and release by drag distance, and
 * lifting in release switches to refreshing and calls the refresh listener.
 * refreshHeaderViewByState and topPadding resize the cover and place the spinning icon for each
 * state. Callers end each cycle with onRefreshComplete, onLoadComplete and setLoading.
 */
package com.selmelia.weike.android.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.learning.LearningUserActivity;
import com.selmelia.weike.android.entity.UserInfo;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.LogUtils;

public class LearningListView extends ListView implements AbsListView.OnScrollListener {

    private static final String TAG = LearningListView.class.getSimpleName();

    private static final int HEADER_NONE = 0;

    private static final int HEADER_PULL = 1;

    private static final int HEADER_RELEASE = 2;

    private static final int HEADER_REFRESHING = 3;

    private LayoutInflater inflater;

    private int headerState;

    /**
     * Set to 0 in initView and subtracted from the drag distance, so the cover stretch equals the
     * raw finger travel and the release threshold reduces to headerSpace.
     */
    private int headerHeight;

    /**
     * Natural header height measured by measureView; the cover image's height is set as this plus
     * an offset.
     */
    private int headerInitHeight;

    /**
     * Multiplied by 6 in initView, giving 120: the drag distance past which a pull turns into
     * release, and half the most the cover stretches (240).
     */
    private int headerSpace = 20;

    private int startY;

    private RotateAnimation animation;

    private View footerView;

    private OnLoadListener onLoadListener;

    private OnUpdateCoverImageListener onUpdateCoverImageListener;

    private TextView footerLoadTip;

    private ProgressBar footerLoadPic;

    private View headerView;

    private ImageView learningUserRefreshPic;

    private ImageView learningCoverImageView;

    private TextView learningUserNameView;

    private ImageView learningUserAvatarView;

    /**
     * Last scroll state from onScrollStateChanged; whenMove only lets pull become release while it
     * is SCROLL_STATE_TOUCH_SCROLL.
     */
    private int scrollState;

    private boolean refreshEnable;

    private boolean loadEnable;

    /**
     * True from the moment onLoad is fired until onLoadComplete, which blocks a second load
     * request meanwhile.
     */
    private boolean isLoading;

    /**
     * True when no more pages are expected: set when setLoading is told loading is off or the last
     * page differed from pageSize.
     */
    private boolean isLoadFull;

    private RelativeLayout no_Date2;

    /**
     * User shown in the header; updateLearningCoverImage only works once this is set, and writes
     * the new cover URL into it.
     */
    private UserInfo userInfo;

    /**
     * Expected page size; a reported page of any other size counts as the last one.
     */
    private int pageSize;

    /**
     * Pull tracking for the current gesture: 0 undecided, 1 tracking because the list was at its
     * top, 2 not tracking; reset to 0 when the finger lifts.
     */
    private int showRefreshStatus;

    public LearningListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        showRefreshStatus = 0;
        refreshEnable = false;
        loadEnable = false;
        pageSize = 10;
        initView(context);
    }

    public LearningListView(Context context) {
        super(context);
        showRefreshStatus = 0;
        refreshEnable = false;
        loadEnable = false;
        pageSize = 10;
        initView(context);
    }

    /**
     * The header must be measured before its measured height is read into headerInitHeight, and
     * setLoading(false, ...) hides the footer and marks the list full so no load fires before a
     * load listener is set.
     */
    private void initView(Context context) {
        animation = getRotateAnimation(0.0F, 359F);
        inflater = LayoutInflater.from(context);
        headerView = inflater.inflate(R.layout.common_header_learning, null);
        learningCoverImageView = (ImageView) headerView.findViewById(R.id.learningCoverImageView);
        learningUserAvatarView = (ImageView) headerView.findViewById(R.id.learningUserAvatarView);
        learningUserNameView = (TextView) headerView.findViewById(R.id.learningUserNameView);
        learningUserRefreshPic = (ImageView) headerView.findViewById(R.id.learningUserRefreshPic);
        measureView(headerView);
        addHeaderView(headerView);
        footerView = inflater.inflate(R.layout.common_footer_load, null);
        footerLoadPic = (ProgressBar) footerView.findViewById(R.id.footerLoadPic);
        footerLoadTip = (TextView) footerView.findViewById(R.id.footerLoadTip);
        no_Date2 = (RelativeLayout) footerView.findViewById(R.id.no_Date2);
        setLoading(false, 0, 0);
        addFooterView(footerView);
        setOnScrollListener(this);
        headerInitHeight = headerView.getMeasuredHeight();
        headerHeight = 0;
        headerSpace = headerSpace * 6;
    }

    /**
     * A full turn about the view's own centre, repeating without end at one turn per 500 ms with
     * linear speed; spins the refresh icon while refreshing.
     */
    private RotateAnimation getRotateAnimation(float fromDegrees, float toDegrees) {
        RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, 1, 0.5F, 1, 0.5F);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setFillAfter(true);
        return rotateAnimation;
    }

    /**
     * The only place refreshEnable becomes true; without a refresh listener, whenMove and
     * refreshHeaderViewByState do nothing.
     */
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        refreshEnable = true;
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * Enables footer loading and reports a full page (pageSize of pageSize), which shows the
     * loading tip and clears isLoadFull so the first rest on the footer can load.
     */
    public void setOnLoadListener(OnLoadListener onLoadListener) {
        loadEnable = true;
        setLoading(true, pageSize, pageSize);
        this.onLoadListener = onLoadListener;
    }

    public void setOnUpdateCoverImageListener(OnUpdateCoverImageListener onUpdateCoverImageListener) {
        this.onUpdateCoverImageListener = onUpdateCoverImageListener;
    }

    /**
     * Hides the icon, then returns the header to idle, which, when refresh is enabled, restores
     * the cover height and scrolls to the first row.
     */
    public void onRefreshComplete() {
        headerState = HEADER_NONE;
        learningUserRefreshPic.setVisibility(View.GONE);
        refreshHeaderViewByState();
    }

    private OnRefreshListener onRefreshListener;

    private void onRefresh() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    private void onLoad() {
        if (onLoadListener != null) {
            onLoadListener.onLoad();
        }
    }

    public void onLoadComplete() {
        isLoading = false;
    }

    /**
     * userInfo must not be null. It is stored before the cover loads because
     * updateLearningCoverImage skips the load while the field is null. Cover taps go to the cover
     * listener; avatar taps open LearningUserActivity with the user under the "user_info" extra.
     */
    public void initCoverImage(UserInfo userInfo) {
        this.userInfo = userInfo;
        updateLearningCoverImage(userInfo.getCoverImageUrl());
        learningCoverImageView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtils.debug(TAG, "点击封面设置");
                if (onUpdateCoverImageListener != null) {
                    onUpdateCoverImageListener.onUpdateCoverImage();
                }
            }
        });
        updateLearningAvatarImage(this.userInfo.getHeadIconUrl());
        learningUserAvatarView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), LearningUserActivity.class);
                intent.putExtra("user_info", userInfo);
                intent.setFlags(0x40000);
                getContext().startActivity(intent);
            }
        });
        learningUserNameView.setText(userInfo.getName());
    }

    /**
     * Does nothing until initCoverImage has stored a user, or when the URL is empty; otherwise
     * records the URL on the user and loads it into the cover.
     */
    public void updateLearningCoverImage(String imgUrl) {
        if (userInfo != null && !Validators.isEmpty(imgUrl)) {
            userInfo.setCoverImageUrl(imgUrl);
            BitmapUtils.loadImg4Url(getContext(), learningCoverImageView, imgUrl,
                    ImageEnums.IMAGE_L);
        }
    }

    /**
     * Sets the header state directly without calling the refresh listener.
     */
    public void setRefreshing(boolean flag) {
        if (!flag) {
            headerState = HEADER_NONE;
        } else {
            headerState = HEADER_REFRESHING;
        }
        refreshHeaderViewByState();
    }

    public void setLoading(int allCount, int currentCount) {
        setLoading(true, allCount, currentCount);
    }

    private void updateLearningAvatarImage(String imgUrl) {
        if (!Validators.isEmpty(imgUrl)) {
            BitmapUtils.loadImg4Url(getContext(), learningUserAvatarView, imgUrl,
                    ImageEnums.AVATAR_SMALL);
        }
    }

    /**
     * currentCount is the size of the page just received. With pageSize 10: 10 shows the loading
     * text and spinner and clears isLoadFull; 7, or any other count, marks the list full and shows
     * load_full, or the no-data view when allCount is 1. flag false hides the whole footer and
     * also marks it full.
     */
    public void setLoading(boolean flag, int allCount, int currentCount) {
        LogUtils.debug(TAG, "allSize ==================" + allCount);
        if (!flag) {
            footerView.setVisibility(View.GONE);
            isLoadFull = true;
        } else {
            footerView.setVisibility(View.VISIBLE);
            footerLoadTip.setVisibility(View.VISIBLE);
            if (currentCount != pageSize) {
                if (allCount == 1) {
                    no_Date2.setVisibility(View.VISIBLE);
                    footerLoadTip.setVisibility(View.GONE);
                } else {
                    footerLoadTip.setText(R.string.load_full);
                }
                isLoadFull = true;
                footerLoadPic.setVisibility(View.GONE);
            } else {
                footerLoadTip.setText(R.string.pull_to_refresh_refreshing_label);
                footerLoadPic.setVisibility(View.VISIBLE);
                isLoadFull = false;
            }
        }
    }

    public void setNoDataHidden() {
        no_Date2.setVisibility(View.GONE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (scrollState == SCROLL_STATE_IDLE) {
            int firstVisiablePosition = getFirstVisiblePosition();
            int lastVisiablePosition = getLastVisiblePosition();
            int count = getCount();
            if (lastVisiablePosition > 1) {
                int top = lastVisiablePosition - 1;
            }
        }
        ifNeedLoad(view, scrollState);
    }

    /**
     * Loads only when loading is enabled, the list is at rest, no load is running, more pages are
     * expected and the last visible row is the footer. Any exception during the check ends it
     * without loading.
     */
    private void ifNeedLoad(AbsListView view, int scrollState) {
        if (!loadEnable) {
            return;
        }
        String tag = TAG;
        LogUtils.debug(tag, "isLoading." + isLoading + " isLoadFull." + isLoadFull
                + " scrollState." + scrollState + "getLastVisiblePosition."
                + view.getLastVisiblePosition());
        if (scrollState != SCROLL_STATE_IDLE) {
            return;
        }
        try {
            if (isLoading || isLoadFull) {
                return;
            }
            LogUtils.debug(TAG, "getPositionForView." + view.getPositionForView(footerView));
            // getPositionForView gives INVALID_POSITION while the footer is off screen, which
            // never matches a visible position.
            if (view.getLastVisiblePosition() != view.getPositionForView(footerView)) {
                return;
            }
            // Set before the callback; onLoadComplete clears it.
            isLoading = true;
            onLoad();
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtils.debug(TAG, "MotionEvent." + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = (int) event.getY();
                if (getFirstVisiblePosition() == 0) {
                    showRefreshStatus = 1;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Gesture began below the top: decide on the first move; if the list has reached
                // the top, start tracking from this point, otherwise ignore the rest of the
                // gesture.
                if (showRefreshStatus == 0) {
                    if (getFirstVisiblePosition() == 0) {
                        showRefreshStatus = 1;
                        startY = (int) event.getY();
                    } else {
                        showRefreshStatus = 2;
                    }
                }
                whenMove(event);
                break;

            // Lifting in pull springs the header back; lifting in release starts a refresh and
            // calls the listener. Either way the next gesture starts undecided.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (headerState == HEADER_PULL) {
                    headerState = HEADER_NONE;
                    refreshHeaderViewByState();
                } else if (headerState == HEADER_RELEASE) {
                    headerState = HEADER_REFRESHING;
                    refreshHeaderViewByState();
                    onRefresh();
                }
                showRefreshStatus = 0;
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * space is the finger travel since startY. Example: startY 300, now 450 gives space 150; with
     * headerHeight 0 the cover grows by 150 and, since 150 exceeds 120 while touch-scrolling, pull
     * becomes release.
     */
    private void whenMove(MotionEvent event) {
        if (showRefreshStatus != 1) {
            return;
        }
        if (!refreshEnable) {
            return;
        }
        int tempY = (int) event.getY();
        int space = tempY - startY;
        int topPadding = space - headerHeight;
        switch (headerState) {
            case HEADER_NONE:
                if (space > 0) {
                    headerState = HEADER_PULL;
                    refreshHeaderViewByState();
                }
                break;

            case HEADER_PULL:
                topPadding(Math.max(topPadding, 0));
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL && space > headerHeight + headerSpace) {
                    headerState = HEADER_RELEASE;
                    refreshHeaderViewByState();
                }
                break;

            case HEADER_RELEASE:
                topPadding(topPadding);
                if (space > 0 && space < headerHeight + headerSpace) {
                    headerState = HEADER_PULL;
                    refreshHeaderViewByState();
                } else if (space <= 0) {
                    headerState = HEADER_NONE;
                    refreshHeaderViewByState();
                }
                break;

            case HEADER_REFRESHING:
                break;
        }
    }

    /**
     * Idle and refreshing restore the cover to its natural height when it is taller than that plus
     * the offset, and park the icon at top margin -50 (idle, only if still visible) or 50
     * (refreshing, with a listener). Pull and release stretch the cover and move the icon by the
     * offset, ignoring offsets over 240.
     */
    private void topPadding(int topPadding) {
        if (headerState == HEADER_NONE || headerState == HEADER_REFRESHING) {
            int imageHeight = learningCoverImageView.getHeight();
            if (imageHeight - headerInitHeight - topPadding > 0) {
                changeLayoutParamsWithHeight(learningCoverImageView, 0);
            }
            if (headerState == HEADER_NONE) {
                if (learningUserRefreshPic.getVisibility() == View.VISIBLE) {
                    changeLayoutParamsWithMargin(learningUserRefreshPic, -50);
                }
            } else {
                if (onRefreshListener != null) {
                    changeLayoutParamsWithMargin(learningUserRefreshPic, 50);
                }
            }
        } else if (topPadding <= headerSpace * 2) {
            changeLayoutParamsWithHeight(learningCoverImageView, topPadding);
            if (onRefreshListener != null) {
                changeLayoutParamsWithMargin(learningUserRefreshPic, topPadding);
            }
        }
    }

    /**
     * Casts to RelativeLayout params, so the view must sit in a RelativeLayout; the height is
     * headerInitHeight plus the given offset.
     */
    private void changeLayoutParamsWithHeight(View view, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.height = headerInitHeight + height;
        view.setLayoutParams(params);
        view.invalidate();
    }

    private void changeLayoutParamsWithMargin(View view, int margin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.topMargin = margin;
        view.setLayoutParams(params);
        view.invalidate();
    }

    /**
     * Nothing happens unless refresh is enabled. For idle, topPadding runs before the icon is
     * hidden so its visibility check sees the icon's earlier state, and setSelection(0) scrolls
     * back to the first row.
     */
    private void refreshHeaderViewByState() {
        if (!refreshEnable) {
            return;
        }

        switch (headerState) {
            case HEADER_NONE:
                topPadding(-headerHeight);
                learningUserRefreshPic.clearAnimation();
                learningUserRefreshPic.setVisibility(View.GONE);
                setSelection(0);
                break;
            case HEADER_RELEASE:
                learningUserRefreshPic.setVisibility(View.VISIBLE);
                break;

            case HEADER_REFRESHING:
                topPadding(headerHeight);
                learningUserRefreshPic.setAnimation(animation);
                learningUserRefreshPic.setVisibility(View.VISIBLE);
                break;

            case HEADER_PULL:
                learningUserRefreshPic.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Measures the header before it is attached so its natural height is known; a positive layout
     * height is measured exactly, otherwise the height is left unconstrained and the content
     * decides it.
     */
    private void measureView(View headerView) {
        ViewGroup.LayoutParams p = headerView.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int size = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int height = p.height;
        int measureSpec;
        if (height > 0) {
            measureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            measureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        headerView.measure(size, measureSpec);
    }

    public static interface OnRefreshListener {

        void onRefresh();
    }

    public static interface OnLoadListener {

        void onLoad();
    }

    public static interface OnUpdateCoverImageListener {

        void onUpdateCoverImage();
    }

}
