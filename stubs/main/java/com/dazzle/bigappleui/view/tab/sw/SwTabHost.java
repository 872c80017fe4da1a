// Stand-in for com.dazzle.bigappleui's SwTabHost (not served): a vertical layout of a tab row, an
// indicator row (the indicator, one tab wide, moved under the current tab), a divider and the tab
// contents (only the current one shown). gotoPosition switches tabs and tells the listener when
// the position changes; initPosition always tells it.
package com.dazzle.bigappleui.view.tab.sw;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SwTabHost extends LinearLayout {

    public interface OnPositionChangeListener {
        void onPositionChange(int newPosition);
    }

    private final List<View> tabs = new ArrayList<View>();
    private final List<View> contents = new ArrayList<View>();
    private int tabsLayoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int indicateLayoutColor = 0;
    private DefaultTabHost tabHost;
    private OnPositionChangeListener onPositionChangeListener;
    private View indicator;
    private int currentPosition = -1;

    public SwTabHost(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public SwTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addTabAndContent(View tab, View content) {
        tabs.add(tab);
        contents.add(content);
    }

    public void setTabsLayoutHeight(int tabsLayoutHeight) {
        this.tabsLayoutHeight = tabsLayoutHeight;
    }

    public void setIndicateLayoutColor(int indicateLayoutColor) {
        this.indicateLayoutColor = indicateLayoutColor;
    }

    public void setTabHost(DefaultTabHost tabHost) {
        this.tabHost = tabHost;
    }

    public void setOnPositionChangeListener(OnPositionChangeListener onPositionChangeListener) {
        this.onPositionChangeListener = onPositionChangeListener;
    }

    /**
     * 按已添加的tab和内容搭建布局
     */
    public void setup() {
        removeAllViews();
        Context context = getContext();

        LinearLayout tabsLayout = new LinearLayout(context);
        tabsLayout.setOrientation(HORIZONTAL);
        for (View tab : tabs) {
            detach(tab);
            tabsLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        addView(tabsLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tabsLayoutHeight));

        FrameLayout indicateLayout = new FrameLayout(context);
        indicateLayout.setBackgroundColor(indicateLayoutColor);
        int indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        indicator = tabHost != null ? tabHost.getIndicator(context) : new View(context);
        indicateLayout.addView(indicator, new FrameLayout.LayoutParams(0, indicatorHeight));
        addView(indicateLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, indicatorHeight));

        if (tabHost != null) {
            View divider = tabHost.getDividerFromIndicatorToTabContents(context);
            if (divider != null) {
                ViewGroup.LayoutParams lp = divider.getLayoutParams();
                addView(divider, lp instanceof LinearLayout.LayoutParams ? lp
                        : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
        }

        FrameLayout contentLayout = new FrameLayout(context);
        for (View content : contents) {
            detach(content);
            content.setVisibility(GONE);
            contentLayout.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        currentPosition = -1;
    }

    /**
     * 初始化位置，并通知监听器设置样式
     */
    public void initPosition(int position) {
        showPosition(position);
        if (onPositionChangeListener != null) {
            onPositionChangeListener.onPositionChange(position);
        }
    }

    public void gotoPosition(int position) {
        if (position == currentPosition || position < 0 || position >= contents.size()) {
            return;
        }
        initPosition(position);
    }

    private void showPosition(int position) {
        currentPosition = position;
        for (int i = 0; i < contents.size(); i++) {
            contents.get(i).setVisibility(i == position ? VISIBLE : GONE);
        }
        layoutIndicator(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutIndicator(w);
    }

    private void layoutIndicator(int width) {
        if (indicator == null || tabs.isEmpty()) {
            return;
        }
        int tabWidth = width / tabs.size();
        ViewGroup.LayoutParams lp = indicator.getLayoutParams();
        if (lp != null && lp.width != tabWidth) {
            lp.width = tabWidth;
            indicator.setLayoutParams(lp);
        }
        indicator.setTranslationX(tabWidth * Math.max(0, currentPosition));
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
