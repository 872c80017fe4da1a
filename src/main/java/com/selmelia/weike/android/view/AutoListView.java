/*
 * A ListView that adds pull-to-refresh through a header row and load-more through a footer row.
 * Touch events drive a small state machine (DONE, PULL_To_REFRESH, RELEASE_To_REFRESH, REFRESHING)
 * that slides the header in by changing its top padding. Releasing past the header height calls
 * the refresh listener, and the caller must then call onRefreshComplete to hide the header again.
 * Scroll events record the first visible item; when scrolling stops with the footer as the last
 * visible row, the load listener is called and further loads wait for onLoadComplete.
 * setResultSize and setIncrementResultSize turn item counts into the isLoadFull flag and into
 * which footer text or spinner is shown.
 */
package com.selmelia.weike.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.Date;

/**
 * The view registers itself as its own scroll listener in initView, so outside code should observe
 * scrolling through setOnScrollStateChanged; calling setOnScrollListener would replace this view
 * and stop load-more.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener
{

    private static final String TAG = "AutoListView";

    private LayoutInflater inflater;

    private View header;

    private OnRefreshListener onRefreshListener;

    private OnLoadListener onLoadListener;

    private OnScrollStateChanged onScrollStateChanged;

    private View footer;

    private TextView noData, loadFull;

    private ProgressBar loading;

    private ProgressBar refreshing;

    /**
     * Measured height of the header in pixels, used both as the hidden offset and as the pull
     * distance needed to reach RELEASE_To_REFRESH.
     */
    private int headContentHeight;

    /**
     * Y position where the current pull gesture began; deltas are measured from it.
     */
    private int startY;

    private static final int DONE = 3;

    private static final int RELEASE_To_REFRESH = 0;

    private static final int PULL_To_REFRESH = 1;

    private static final int REFRESHING = 2;

    private int state = DONE;

    /**
     * True once startY has been captured for the current gesture; cleared on ACTION_UP.
     */
    private boolean isRecored;

    /**
     * When true, no further automatic loads are triggered from the footer.
     */
    private boolean isLoadFull;

    /**
     * Set after a load is started and cleared only by onLoadComplete, so one load runs at a time.
     */
    private boolean isLoading;

    private boolean isBack;

    /**
     * Updated on every scroll; a pull can only begin while this is 0, that is, while the list is
     * at its top.
     */
    private int firstItemIndex;

    /**
     * Both flags start false and are switched on by registering the matching listener.
     */
    private boolean refreshEnable = false;

    private boolean loadEnable = false;

    private int pageSize = 10;

    public AutoListView(Context context)
    {
        super(context);
        initView(context);
    }

    public AutoListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    /**
     * Registering a listener also turns on pull handling in onTouchEvent.
     */
    public void setOnRefreshListener(OnRefreshListener onRefreshListener)
    {
        this.refreshEnable = true;
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * Registering a listener also turns on the idle-at-bottom check in ifNeedLoad.
     */
    public void setOnLoadListener(OnLoadListener onLoadListener)
    {
        this.loadEnable = true;
        this.onLoadListener = onLoadListener;
    }

    public void setOnScrollStateChanged(OnScrollStateChanged onScrollStateChanged)
    {
        this.onScrollStateChanged = onScrollStateChanged;
    }

    /**
     * Inflates the footer and header without a parent, measures the header while it is detached to
     * learn its height, and then hides it with a negative top padding. Both rows are added with
     * isSelectable false, so they do not take list selection.
     */
    private void initView(Context context)
    {
        inflater = LayoutInflater.from(context);
        footer = inflater.inflate(R.layout.listview_footer, null);
        loadFull = (TextView) footer.findViewById(R.id.loadFull);
        noData = (TextView) footer.findViewById(R.id.noData);
        loading = (ProgressBar) footer.findViewById(R.id.loading);

        header = inflater.inflate(R.layout.pull_to_refresh_header, null);
        refreshing = (ProgressBar) header.findViewById(R.id.refreshing);
        // The header is not attached yet, so it has to be measured by hand before
        // getMeasuredHeight returns a usable value.
        measureView(header);
        headContentHeight = header.getMeasuredHeight();
        // Pushes the header fully above the top edge; a header 60 px tall gets a top padding of
        // -60.
        topPadding(-1 * headContentHeight);
        refreshing.setVisibility(View.GONE);
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        setOnScrollListener(this);

    }

    private void onRefresh()
    {
        if(onRefreshListener != null)
        {
            onRefreshListener.onRefresh();
        }
    }

    private void onLoad()
    {
        if(onLoadListener != null)
        {
            onLoadListener.onLoad();
        }
    }

    /**
     * Returning to DONE restores the negative padding and hides the spinner.
     */
    private void onRefreshComplete(String time)
    {
        state = DONE;
        changeHeaderViewByState();
    }

    /**
     * Callers must call this when their refresh work ends; until then the state stays REFRESHING
     * and onTouchEvent ignores new pulls.
     */
    public void onRefreshComplete()
    {
        onRefreshComplete(DateUtils.getTime(new Date()));
    }

    /**
     * Without this call, isLoading stays true and ifNeedLoad never starts another load.
     */
    public void onLoadComplete()
    {
        isLoading = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        firstItemIndex = firstVisibleItem;
        if(onScrollStateChanged != null)
        {
            onScrollStateChanged.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if(onScrollStateChanged != null)
        {
            onScrollStateChanged.onScrollStateChanged(view, scrollState);
        }
        // Outside listeners are told first; the load check runs after them.
        ifNeedLoad(view, scrollState);
    }

    /**
     * Starts a load only when loading is enabled, no load is running, more pages may exist, and
     * the list has just come to rest.
     */
    private void ifNeedLoad(AbsListView view, int scrollState)
    {
        if(!loadEnable)
        {
            return;
        }
        LogUtils.debug(TAG, "isLoading." + isLoading + " isLoadFull." + isLoadFull + " scrollState." + scrollState + "getLastVisiblePosition."
                + view.getLastVisiblePosition());
        try
        {
            if(!isLoading && !isLoadFull && scrollState == OnScrollListener.SCROLL_STATE_IDLE)
            {
                LogUtils.debug(TAG, "getPositionForView." + view.getPositionForView(footer));

                // The footer's adapter position equals the last visible position only when the
                // footer is on screen. For example, with 25 items and one header, the footer sits
                // at position 26.
                if(view.getLastVisiblePosition() == view.getPositionForView(footer))
                {
                    footer.setVisibility(View.VISIBLE);
                    noData.setVisibility(View.GONE);
                    loadFull.setVisibility(View.GONE);
                    loading.setVisibility(View.VISIBLE);
                    onLoad();
                    // This is set after onLoad returns, so onLoadComplete has to be called after
                    // that point; a call made inside onLoad would be overwritten here.
                    isLoading = true;
                }
            }
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Every event is still passed to super at the end, so normal list scrolling keeps working
     * while the header is being pulled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if(!refreshEnable)
        {
            return super.onTouchEvent(event);
        }
        LogUtils.debug(TAG, "MotionEvent." + event.getAction());
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Records a start point only when the list is already scrolled to its top.
                if(firstItemIndex == 0 && !isRecored)
                {
                    startY = (int) event.getY();
                    isRecored = true;
                    LogUtils.debug(TAG, "在down时候记录当前位置‘");
                }
                break;

            case MotionEvent.ACTION_UP:

                // A pull short of the threshold falls back to DONE, and a pull past it starts
                // refreshing and calls the listener. After the first branch sets DONE, the second
                // branch cannot also fire.
                if(state != REFRESHING)
                {
                    if(state == PULL_To_REFRESH)
                    {
                        state = DONE;
                        changeHeaderViewByState();
                        LogUtils.debug(TAG, "由下拉刷新状态，到done状态");
                    }
                    if(state == RELEASE_To_REFRESH)
                    {
                        state = REFRESHING;
                        changeHeaderViewByState();
                        onRefresh();
                        LogUtils.debug(TAG, "由松开刷新状态，到done状态");
                    }
                }
                isRecored = false;
                isBack = false;

                break;

            case MotionEvent.ACTION_MOVE:
                // If the list reaches its top in the middle of a drag, the start point is taken
                // from this move event instead of from ACTION_DOWN.
                int tempY = (int) event.getY();

                if(!isRecored && firstItemIndex == 0)
                {
                    LogUtils.debug(TAG, "在move时候记录下位置");
                    isRecored = true;
                    startY = tempY;
                }

                if(state != REFRESHING && isRecored)
                {

                    // The following ifs run one after another, so a state changed in one block is
                    // checked again by the later blocks in the same event. Example with a header
                    // of 60 px: from DONE with a delta of 100, the DONE block sets PULL_To_REFRESH
                    // and the padding becomes 0; on the next move event the PULL block sees 100 ≥
                    // 60 and switches to RELEASE_To_REFRESH.
                    if(state == RELEASE_To_REFRESH)
                    {

                        // Dragging back under the threshold but still below the start point
                        // returns the header to PULL_To_REFRESH.
                        if((tempY - startY < headContentHeight) && (tempY - startY) > 0)
                        {
                            state = PULL_To_REFRESH;
                            changeHeaderViewByState();
                            LogUtils.debug(TAG, "由松开刷新状态转变到下拉刷新状态");
                        }
                        else if(tempY - startY <= 0)
                        {
                            state = DONE;
                            changeHeaderViewByState();
                            LogUtils.debug(TAG, "由松开刷新状态转变到done状态");
                        }
                    }

                    if(state == PULL_To_REFRESH)
                    {

                        if(tempY - startY >= headContentHeight)
                        {
                            state = RELEASE_To_REFRESH;
                            isBack = true;
                            changeHeaderViewByState();
                            LogUtils.debug(TAG, "由done或者下拉刷新状态转变到松开刷新");
                        }
                        else if(tempY - startY <= 0)
                        {
                            state = DONE;
                            changeHeaderViewByState();
                            LogUtils.debug(TAG, "由DOne或者下拉刷新状态转变到done状态");
                        }
                    }

                    if(state == DONE)
                    {
                        // Any downward movement from the start point begins a pull.
                        if(tempY - startY > 0)
                        {
                            state = PULL_To_REFRESH;
                            changeHeaderViewByState();
                        }
                    }

                    if(state == PULL_To_REFRESH)
                    {
                        // The header follows the finger at 1.5 times the drag distance, capped at
                        // 0 so it never grows past its natural size. With a height of 60, a delta
                        // of 20 gives -30 (half shown) and a delta of 40 gives 0 (fully shown),
                        // while release only arms at a delta of 60.
                        topPadding(Math.min((int) (1.5 * (tempY - startY)) - headContentHeight, 0));
                    }

                    if(state == RELEASE_To_REFRESH)
                    {
                        topPadding(Math.min((int) (1.5 * (tempY - startY)) - headContentHeight, 0));
                    }
                }

                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Only REFRESHING and DONE set the padding here; during the two pull states onTouchEvent
     * controls the padding.
     */
    private void changeHeaderViewByState()
    {
        switch(state)
        {
            case RELEASE_To_REFRESH:
                refreshing.setVisibility(View.VISIBLE);
                LogUtils.debug(TAG, "当前状态，松开刷新");
                break;

            case PULL_To_REFRESH:
                refreshing.setVisibility(View.VISIBLE);
                if(isBack)
                {
                    isBack = false;
                }
                LogUtils.debug(TAG, "当前状态，下拉刷新");
                break;

            case REFRESHING:
                // Zero padding keeps the header fully visible for as long as the refresh runs.
                header.setPadding(0, 0, 0, 0);
                header.invalidate();
                refreshing.setVisibility(View.VISIBLE);
                LogUtils.debug(TAG, "当前状态,正在刷新...");
                break;

            case DONE:
                header.setPadding(0, -1 * headContentHeight, 0, 0);
                header.invalidate();
                refreshing.setVisibility(View.GONE);
                LogUtils.debug(TAG, "当前状态，done");
                break;
        }
    }

    /**
     * Changes only the top padding and keeps the header's other padding values.
     */
    private void topPadding(int topPadding)
    {
        header.setPadding(header.getPaddingLeft(), topPadding, header.getPaddingRight(), header.getPaddingBottom());
        header.invalidate();
    }

    /**
     * Measures a view that has no parent yet. Missing layout params are treated as full width and
     * wrap-content height.
     */
    private void measureView(View child)
    {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if(p == null)
        {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A parent spec of 0 is UNSPECIFIED mode with size 0, and it is passed together with zero
        // padding.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed positive height is measured exactly; otherwise the height is left unspecified so
        // the content decides it.
        if(lpHeight > 0)
        {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        }
        else
        {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * true hides the whole footer; false shows the footer with its spinner, ready for the next
     * load.
     */
    public void setLoadFull(boolean loadFull)
    {
        this.isLoadFull = loadFull;
        if(loadFull)
        {
            footer.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            noData.setVisibility(View.GONE);
        }
        else
        {
            footer.setVisibility(View.VISIBLE);
            loading.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing isLoadFull lets the next stop at the bottom retry the load. The footer row's own
     * visibility is left as it was.
     */
    public void setLoadError()
    {
        this.isLoadFull = false;
        loading.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        loadFull.setVisibility(View.GONE);
    }

    /**
     * false sets the top padding to 0, which leaves the header at full height with its spinner
     * hidden, and does not change state. true enters REFRESHING without calling the refresh
     * listener.
     */
    public void setRefreshing(boolean refreshing)
    {
        if(!refreshing)
        {
            topPadding(0);
            this.refreshing.setVisibility(View.GONE);
        }
        else
        {
            state = REFRESHING;
            changeHeaderViewByState();
        }
    }

    // 没有读取到记录,置于提示文案
    public void setNoDataMessage(String noDataMsg)
    {
        // Changes only the size and text; whether the text is visible is decided by setResultSize
        // or setIncrementResultSize.
        noData.setTextSize(16);
        noData.setText(noDataMsg);
    }

    /**
     * Puts an icon above the no-data text. The bounds must be set because setCompoundDrawables
     * draws using the drawable's bounds. The padding and sizes are raw numbers passed directly to
     * the view.
     */
    public void setNoDataMessageImage(String noDataMsg)
    {
        noData.setTextSize(14);
        noData.setText(noDataMsg);
        Drawable drawable = getResources().getDrawable(R.drawable.not_available_report);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        noData.setCompoundDrawables(null, drawable, null, null);
        noData.setTextColor(Color.parseColor("#9b9b9b"));
        noData.setCompoundDrawablePadding(30);
        noData.setPadding(0, 210, 0, 0);
    }

    /**
     * Same styling as setNoDataMessageImage; only the icon differs.
     */
    public void setNoDataSchoolNoticeImage(String noDataMsg)
    {
        noData.setTextSize(14);
        noData.setText(noDataMsg);
        Drawable drawable = getResources().getDrawable(R.drawable.not_available_notice);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        noData.setCompoundDrawables(null, drawable, null, null);
        noData.setTextColor(Color.parseColor("#9b9b9b"));
        noData.setCompoundDrawablePadding(30);
        noData.setPadding(0, 210, 0, 0);
    }

    /**
     * Same styling as setNoDataMessageImage; only the icon differs.
     */
    public void setNoDataHomeWorkImage(String noDataMsg)
    {
        noData.setTextSize(14);
        noData.setText(noDataMsg);
        Drawable drawable = getResources().getDrawable(R.drawable.not_available_homework);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        noData.setCompoundDrawables(null, drawable, null, null);
        noData.setTextColor(Color.parseColor("#9b9b9b"));
        noData.setCompoundDrawablePadding(30);
        noData.setPadding(0, 210, 0, 0);
    }
    
    /**
     * Same styling as setNoDataMessageImage; only the icon differs.
     */
    public void setNoPermissionHomeWorkImage(String noDataMsg)
    {
        noData.setTextSize(14);
        noData.setText(noDataMsg);
        Drawable drawable = getResources().getDrawable(R.drawable.not_available_homework_permission);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        noData.setCompoundDrawables(null, drawable, null, null);
        noData.setTextColor(Color.parseColor("#9b9b9b"));
        noData.setCompoundDrawablePadding(30);
        noData.setPadding(0, 210, 0, 0);
    }

    /**
     * Same styling as setNoDataMessageImage; only the icon differs.
     */
    public void setNoDocumentImage(String noDataMsg)
    {
        noData.setTextSize(14);
        noData.setText(noDataMsg);
        Drawable drawable = getResources().getDrawable(R.drawable.not_available_record);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        noData.setCompoundDrawables(null, drawable, null, null);
        noData.setTextColor(Color.parseColor("#9b9b9b"));
        noData.setCompoundDrawablePadding(30);
        noData.setPadding(0, 210, 0, 0);
    }
    
    /**
     * Same styling as setNoDataMessageImage; only the icon differs.
     */
    public void setNoMessageImage(String noDataMsg)
    {
        noData.setTextSize(14);
        noData.setText(noDataMsg);
        Drawable drawable = getResources().getDrawable(R.drawable.not_available_message);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        noData.setCompoundDrawables(null, drawable, null, null);
        noData.setTextColor(Color.parseColor("#9b9b9b"));
        noData.setCompoundDrawablePadding(30);
        noData.setPadding(0, 210, 0, 0);
    }

    /**
     * Same styling as setNoDataMessageImage; only the icon differs.
     */
    public void setNoDocImage(String noDataMsg)
    {
        noData.setTextSize(14);
        noData.setText(noDataMsg);
        Drawable drawable = getResources().getDrawable(R.drawable.not_available_doc);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        noData.setCompoundDrawables(null, drawable, null, null);
        noData.setTextColor(Color.parseColor("#9b9b9b"));
        noData.setCompoundDrawablePadding(30);
        noData.setPadding(0, 210, 0, 0);
    }
    
    /**
     * Same styling as setNoDataMessageImage; only the icon differs.
     */
    public void setNoOfficialNoticeImage(String noDataMsg)
    {
        noData.setTextSize(14);
        noData.setText(noDataMsg);
        Drawable drawable = getResources().getDrawable(R.drawable.not_available_official_notice);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        noData.setCompoundDrawables(null, drawable, null, null);
        noData.setTextColor(Color.parseColor("#9b9b9b"));
        noData.setCompoundDrawablePadding(30);
        noData.setPadding(0, 210, 0, 0);
    }

    /**
     * Takes the total item count and judges the last page by the remainder. With pageSize 10: 10
     * or 20 (remainder 0) means another page may follow; 7 or 25 (remainder 5) means the end is
     * reached and shows the loadFull text. 0 while the last visible
     * position is below pageSize shows noData. Negative values hide both texts.
     */
    public void setResultSize(int resultAllSize)
    {
        LogUtils.debug(TAG, "resultAllSize:" + resultAllSize);
        LogUtils.debug(TAG, "getLastVisiblePosition():" + getLastVisiblePosition());
        int resultSize = resultAllSize;

        // Only counts above pageSize are reduced by the remainder, and a whole number of pages
        // counts as a full page, so it keeps loading enabled.
        if(resultAllSize > pageSize)
        {
            // With pageSize 10: 25 becomes 5, 30 becomes 10, and 10 is left unchanged because it
            // is not above pageSize.
            resultSize = resultAllSize % pageSize == 0 ? pageSize : resultAllSize % pageSize;
        }

        // Zero or negative counts always mark the list as full and hide the spinner; the inner
        // branches only choose which text appears.
        if(resultSize <= 0)
        {
            this.isLoadFull = true;
            loading.setVisibility(View.GONE);
            if(resultAllSize < 0)
            {
                noData.setVisibility(View.GONE);
                loadFull.setVisibility(View.GONE);
            }
            // resultAllSize==0&&getLastVisiblePosition()<pageSize 突然刷新到0条记录
            else if(resultAllSize == 0 && getLastVisiblePosition() < pageSize)
            {
                noData.setVisibility(View.VISIBLE);
                loadFull.setVisibility(View.GONE);
            }
            else
            {
                noData.setVisibility(View.GONE);
                // Appending "" turns the CharSequence into a String. The end-of-list text is shown
                // only if setLoadFullText supplied one.
                if(!Validators.isEmpty(loadFull.getText() + ""))
                {
                    loadFull.setVisibility(View.VISIBLE);
                }
            }
        }
        else if(resultSize > 0 && resultSize < pageSize)
        {
            isLoadFull = true;
            loading.setVisibility(View.GONE);
            noData.setVisibility(View.GONE);
            if(!Validators.isEmpty(loadFull.getText() + ""))
            {
                loadFull.setVisibility(View.VISIBLE);
            }
        }
        else if(resultSize == pageSize)
        {
            this.isLoadFull = false;
            loading.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
            loadFull.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same branches as setResultSize, but takes the size of the latest page directly
     * without a remainder, and showNoData replaces the last-visible-position check. A count above
     * pageSize matches no branch and leaves everything unchanged.
     */
    public void setIncrementResultSize(int resultAllSize, boolean showNoData)
    {
        int resultSize = resultAllSize;

        if(resultSize <= 0)
        {
            this.isLoadFull = true;
            loading.setVisibility(View.GONE);
            if(resultSize < 0)
            {
                noData.setVisibility(View.GONE);
                loadFull.setVisibility(View.GONE);
            }
            else if(resultSize == 0 && showNoData)
            {
                noData.setVisibility(View.VISIBLE);
                loadFull.setVisibility(View.GONE);
            }
            else
            {
                noData.setVisibility(View.GONE);
                if(!Validators.isEmpty(loadFull.getText() + ""))
                {
                    loadFull.setVisibility(View.VISIBLE);
                }
            }
        }
        else if(resultSize > 0 && resultSize < pageSize)
        {
            isLoadFull = true;
            loading.setVisibility(View.GONE);
            noData.setVisibility(View.GONE);
            if(!Validators.isEmpty(loadFull.getText() + ""))
            {
                loadFull.setVisibility(View.VISIBLE);
            }
        }
        else if(resultSize == pageSize)
        {
            this.isLoadFull = false;
            loading.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
            loadFull.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the spinner as well as the footer, unlike hiddenFooter.
     */
    public void setHiddenFooter()
    {
        loading.setVisibility(View.GONE);
        footer.setVisibility(View.GONE);
    }

    public void setLoadFullText(String loadFullText)
    {
        loadFull.setText(loadFullText);
    }

    /**
     * Shows both the footer and its spinner; showFooter shows only the footer.
     */
    public void setShowFooter()
    {
        loading.setVisibility(View.VISIBLE);
        footer.setVisibility(View.VISIBLE);
    }

    public void showFooter()
    {
        footer.setVisibility(View.VISIBLE);
    }

    public void hiddenFooter()
    {
        footer.setVisibility(View.GONE);
    }

    public void showLoading()
    {
        loading.setVisibility(View.VISIBLE);
    }

    public void hiddenLoading()
    {
        loading.setVisibility(View.GONE);
    }

    /**
     * Called from ifNeedLoad when the footer comes into view; the implementer must call
     * onLoadComplete when done.
     */
    public interface OnLoadListener
    {
        void onLoad();
    }

    /**
     * Called on release past the threshold; the implementer must call onRefreshComplete when done.
     */
    public interface OnRefreshListener
    {
        void onRefresh();
    }

    /**
     * Receives every scroll callback this view gets, because the view itself takes the list's
     * single scroll listener slot.
     */
    public interface OnScrollStateChanged
    {
        void onScrollStateChanged(AbsListView view, int scrollState);

        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public boolean isRefreshEnable()
    {
        return refreshEnable;
    }

    /**
     * This can turn pulling on without a listener. In that case a release still enters REFRESHING
     * and stays there until onRefreshComplete.
     */
    public void setRefreshEnable(boolean refreshEnable)
    {
        this.refreshEnable = refreshEnable;
    }

    public boolean isLoadEnable()
    {
        return loadEnable;
    }

    public void setLoadEnable(boolean loadEnable)
    {
        this.loadEnable = loadEnable;
    }

    /**
     * Must be positive: for any positive count above it, setResultSize takes the count modulo this
     * value. It also sets the page-size threshold in both result methods and the noData check.
     */
    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    /**
     * Exposes the header spinner so callers can change its look or visibility directly.
     */
    public ProgressBar getRefreshing()
    {
        return refreshing;
    }

    
}
