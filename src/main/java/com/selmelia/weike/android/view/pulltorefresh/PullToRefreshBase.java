/*
 * Stacks a hidden header tip, the subclass's scrollable view and a hidden footer tip vertically.
 * onInterceptTouchEvent takes over a vertical drag once it passes the touch slop in an allowed
 * direction while the subclass reports its content at that edge. onTouchEvent then grows the
 * matching tip by half the damped distance and changes its text at the threshold. Releasing past
 * the threshold starts refreshing, which blocks all touch handling and calls the listener set
 * last, until onRefreshComplete hides both tips. The drag state fields are shared by the two touch
 * methods.
 */
package com.selmelia.weike.android.view.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载的容器：包住一个可滚动的View，在顶部下拉或底部上拉超过阈值松手后回调刷新
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** 允许的拉动方向 */
    public enum Mode {
        /**
         * Which edges may start a pull; DISABLED turns off both interception and touch handling.
         */
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Finger movement is divided by this, so 240 px of drag counts as 120.
     */
    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final TextView headerView;
    private final TextView footerView;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    /**
     * Minimum drag in pixels before a pull is recognised, so taps and small moves still reach the
     * content.
     */
    private final int touchSlop;
    private final int threshold;
    private float initialY;
    private float lastY;
    private boolean beingDragged;
    private boolean pullingFromStart;
    /**
     * True from a qualifying release until onRefreshComplete; while it is set, both touch methods
     * return false.
     */
    private boolean refreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp of damped pull is needed to refresh; for example, 120 px at density 2, which takes
        // 240 px of finger movement.
        threshold = (int) (getResources().getDisplayMetrics().density * 60);
        headerView = createTipView(context);
        footerView = createTipView(context);
        // Called from the constructor, so a subclass's own field initialisers have not run yet
        // when this runs.
        refreshableView = createRefreshableView(context, attrs);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the content take all the space the tips leave.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView createTipView(Context context) {
        TextView tip = new TextView(context);
        tip.setGravity(Gravity.CENTER);
        tip.setTextColor(Color.GRAY);
        tip.setVisibility(GONE);
        int padding = (int) (getResources().getDisplayMetrics().density * 12);
        tip.setPadding(0, padding, 0, padding);
        return tip;
    }

    /** 生成被包住的可滚动View */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 内容是否已在顶部 */
    protected abstract boolean isReadyForPullStart();

    /** 内容是否已在底部 */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode == null ? Mode.DISABLED : mode;
    }

    /**
     * The two listener kinds exclude each other: setting one clears the other.
     */
    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
        this.onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.onRefreshListener2 = listener;
        this.onRefreshListener = null;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * 刷新完成，收起提示
     */
    public void onRefreshComplete() {
        refreshing = false;
        resetTips();
    }

    private void resetTips() {
        headerView.setVisibility(GONE);
        footerView.setVisibility(GONE);
        // Restores equal top and bottom padding from the side a drag never changes: header drags
        // change only the top padding and footer drags only the bottom, so the other side still
        // holds the original 12 dp.
        headerView.setPadding(0, headerView.getPaddingBottom(), 0, headerView.getPaddingBottom());
        footerView.setPadding(0, footerView.getPaddingTop(), 0, footerView.getPaddingTop());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Both start points reset on DOWN; dy is measured from initialY, not from the
                // previous event.
                initialY = lastY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                // A pull down counts only when the content is already at its top, and a pull up
                // only when it is at its bottom; any other move is left to the child to scroll.
                if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
                    beingDragged = true;
                    pullingFromStart = true;
                } else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                    beingDragged = true;
                    pullingFromStart = false;
                }
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Once this is true, the rest of the gesture goes to onTouchEvent instead of the child.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                // Returning true keeps the rest of this gesture coming here; moves still do
                // nothing unless interception has marked a drag.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    return false;
                }
                lastY = event.getY();
                updatePull();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    // For example, a 300 px finger drag becomes 150 after friction, which is
                    // enough against a 120 px threshold.
                    float distance = Math.abs(lastY - initialY) / FRICTION;
                    // A cancelled gesture never refreshes, however far it was dragged.
                    if (distance >= threshold && event.getAction() == MotionEvent.ACTION_UP) {
                        startRefresh(pullingFromStart);
                    } else {
                        resetTips();
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private void updatePull() {
        // The header's top padding, or the footer's bottom padding, grows by half this value; for
        // example, 150 damped gives 75 px.
        int distance = (int) (Math.abs(lastY - initialY) / FRICTION);
        boolean release = distance >= threshold;
        if (pullingFromStart) {
            headerView.setVisibility(VISIBLE);
            headerView.setText(release ? "松开刷新" : "下拉刷新");
            headerView.setPadding(0, distance / 2, 0, headerView.getPaddingBottom());
        } else {
            footerView.setVisibility(VISIBLE);
            footerView.setText(release ? "松开加载更多" : "上拉加载更多");
            footerView.setPadding(0, footerView.getPaddingTop(), 0, distance / 2);
        }
    }

    private void startRefresh(boolean fromStart) {
        refreshing = true;
        if (fromStart) {
            headerView.setText("正在刷新...");
            // Collapses to the original even padding while the refresh runs; the tip stays visible
            // until onRefreshComplete.
            headerView.setPadding(0, headerView.getPaddingBottom(), 0, headerView.getPaddingBottom());
        } else {
            footerView.setText("正在加载...");
            footerView.setPadding(0, footerView.getPaddingTop(), 0, footerView.getPaddingTop());
        }
        // A single-callback listener is called for both directions, while the two-method listener
        // is told which edge was pulled.
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }
}
