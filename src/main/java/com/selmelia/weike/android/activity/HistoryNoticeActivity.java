/*
 * Backs a screen of notice history: it reads five boolean flags from the launching Intent, uses
 * them to set up the header and a row of scope tabs (class, grade, whole school), builds a
 * horizontal strip of group labels, and wires the click handlers. Three fields carry the shared
 * state: position holds the chosen scope, groupIndex the highlighted group label and currentTab
 * the sent/received toggle. onCreate must keep its call order. getData fills the flags that
 * initHead reads, initHead sets position, which initGroup uses to show or hide the strip, and
 * initEvent runs last because it ends by simulating a click on the sent button.
 */
package com.selmelia.weike.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.util.DrawableUtils;
import com.selmelia.weike.android.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class HistoryNoticeActivity extends BaseActivity {

    public static final String TAG = HistoryNoticeActivity.class.getSimpleName();

    /**
     * Scope codes 1, 2 and 3 kept in position; the three tab click handlers and initHead are the
     * only writers.
     */
    public static final int CLAZZ_TAB = 0x0001;
    public static final int DEPT_TAB = 0x0002;
    public static final int SCHOOL_TAB = 0x0003;

    /**
     * Intent extra keys read in getData; any key the caller leaves out reads as false.
     */
    public static final String PARAM_CLASS = "hasClassTab";
    public static final String PARAM_DEPT = "hasDeptTab";
    public static final String PARAM_SCHOOL = "hasSchoolTab";
    public static final String PARAM_ISFROMMSGLIST = "isFromMsgList";
    public static final String PARAM_CANSENDNOTICE = "canSendNotice";

    private ListView mListView;
    private NoticeAdapter noticeAdapter;

    private boolean hasClassTab;
    private boolean hasDeptTab;
    private boolean hasSchoolTab;
    private boolean isFromMsgList;
    private boolean canSendNotice;
    
    /**
     * 1 means sent is shown, 0 means received; -1 matches neither, so the performClick at the end
     * of initEvent always passes the sent handler's check and paints it.
     */
    private int currentTab = -1;
    private int position = 0;
    /**
     * Starts at -1 so the first setGroupSelector(0) call is not skipped by its already-selected
     * check.
     */
    private int groupIndex = -1;

    private List<String> groupList = new ArrayList<String>();
    /**
     * Filled in the same order as groupList, so index i in both lists refers to the same label;
     * setGroupSelector relies on this.
     */
    private List<TextView> textViews = new ArrayList<TextView>();
    
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.noticeBtn)
    private RelativeLayout noticeBtn;
    @InjectView(R.id.tabLayout)
    private LinearLayout tabLayout;
    @InjectView(R.id.classTab)
    private Button classTab;
    @InjectView(R.id.deptTab)
    private Button deptTab;
    @InjectView(R.id.schoolTab)
    private Button schoolTab;
    @InjectView(R.id.groupScrollView)
    private HorizontalScrollView groupScrollView;
    @InjectView(R.id.groupListView)
    private LinearLayout groupListView;
    @InjectView(R.id.contentListView)
    private PullToRefreshListView contentListView;
    @InjectView(R.id.sentLayout)
    private RelativeLayout sentLayout;
    @InjectView(R.id.receivedLayout)
    private RelativeLayout receivedLayout;
    @InjectView(R.id.sentImageView)
    private ImageView sentImageView;
    @InjectView(R.id.sentTextView)
    private TextView sentTextView;
    @InjectView(R.id.receivedImageView)
    private ImageView receivedImageView;
    @InjectView(R.id.receivedTextView)
    private TextView receivedTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_notice);

        // getData must run before initHead, since every branch there reads the flags it sets.
        getData();
        initHead();
        initGroup();
        initEvent();
    }

    private void getData() {
        Intent intent = getIntent();
        hasClassTab = intent.getBooleanExtra(PARAM_CLASS, false);
        hasDeptTab = intent.getBooleanExtra(PARAM_DEPT, false);
        hasSchoolTab = intent.getBooleanExtra(PARAM_SCHOOL, false);
        isFromMsgList = intent.getBooleanExtra(PARAM_ISFROMMSGLIST, false);
        canSendNotice = intent.getBooleanExtra(PARAM_CANSENDNOTICE, false);
    }

    private void initHead() {
        // With canSendNotice false the button is GONE, so it takes no space in the header.
        if(canSendNotice) {
            noticeBtn.setVisibility(View.VISIBLE);
        } else {
            noticeBtn.setVisibility(View.GONE);
        }

        // When opened from the message list the tab row is hidden and the scope is fixed to the
        // first flag found in the order class, grade, school. School is the fallback, so with all
        // three flags false position still becomes SCHOOL_TAB.
        if(isFromMsgList) { // 来自消息列表
            tabLayout.setVisibility(View.GONE);
            if(hasClassTab){
                position = CLAZZ_TAB;
            } else if(hasDeptTab){
                position = DEPT_TAB;
            } else {
                position = SCHOOL_TAB;
            }
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            // The selected-state attribute is handed to each DrawableUtils call together with the
            // unselected and selected backgrounds, and the click handlers below change only the
            // tabs' selected flags.
            int state = android.R.attr.state_selected;
            // The leftmost visible tab gets the left-style background, the last visible one the
            // right-style, and a middle one the center-style. Example: class and grade without
            // school gives class left and grade right, with school GONE.
            if(hasClassTab) {
                classTab.setVisibility(View.VISIBLE);

                Drawable unCheckedBack = getResources().getDrawable(R.color.color_transparent);
                Drawable checkedBack = getResources().getDrawable(R.drawable.history_notice_tab_bg_left_selected);
                classTab.setBackgroundDrawable(DrawableUtils.getLeftTabDrawable(state, unCheckedBack, checkedBack));

                if(hasDeptTab && hasSchoolTab){
                    deptTab.setVisibility(View.VISIBLE);
                    schoolTab.setVisibility(View.VISIBLE);

                    unCheckedBack = getResources().getDrawable(R.drawable.history_notice_tab_bg_center);
                    checkedBack = new ColorDrawable(getResources().getColor(R.color.color_007AFF));
                    deptTab.setBackgroundDrawable(DrawableUtils.getCenterTabDrawable(state, unCheckedBack, checkedBack));

                    unCheckedBack = getResources().getDrawable(R.color.color_transparent);
                    checkedBack = getResources().getDrawable(R.drawable.history_notice_tab_bg_right_selected);
                    schoolTab.setBackgroundDrawable(DrawableUtils.getRightTabDrawable(state, unCheckedBack, checkedBack));
                } else if(hasDeptTab){
                    deptTab.setVisibility(View.VISIBLE);
                    schoolTab.setVisibility(View.GONE);

                    unCheckedBack = getResources().getDrawable(R.color.color_transparent);
                    checkedBack = getResources().getDrawable(R.drawable.history_notice_tab_bg_right_selected);
                    deptTab.setBackgroundDrawable(DrawableUtils.getRightTabDrawable(state, unCheckedBack, checkedBack));
                } else {
                    deptTab.setVisibility(View.GONE);
                    schoolTab.setVisibility(View.VISIBLE);

                    unCheckedBack = getResources().getDrawable(R.color.color_transparent);
                    checkedBack = getResources().getDrawable(R.drawable.history_notice_tab_bg_right_selected);
                    schoolTab.setBackgroundDrawable(DrawableUtils.getRightTabDrawable(state, unCheckedBack, checkedBack));
                }

            } else {
                deptTab.setVisibility(View.VISIBLE);
                schoolTab.setVisibility(View.VISIBLE);

                Drawable unCheckedBack = getResources().getDrawable(R.color.color_transparent);
                Drawable checkedBack = getResources().getDrawable(R.drawable.history_notice_tab_bg_left_selected);
                deptTab.setBackgroundDrawable(DrawableUtils.getLeftTabDrawable(state, unCheckedBack, checkedBack));

                unCheckedBack = getResources().getDrawable(R.color.color_transparent);
                checkedBack = getResources().getDrawable(R.drawable.history_notice_tab_bg_right_selected);
                schoolTab.setBackgroundDrawable(DrawableUtils.getRightTabDrawable(state, unCheckedBack, checkedBack));
            }

            // The initial selection follows classTab's visibility rather than hasClassTab;
            // classTab's visibility is only set in the hasClassTab branch above. Otherwise grade
            // is selected even if hasDeptTab was false.
            if(classTab.getVisibility() == View.VISIBLE) {
                classTab.setSelected(true);
                position = CLAZZ_TAB;
            } else {
                deptTab.setSelected(true);
                position = DEPT_TAB;
            }
        }

    }

    private void initGroup() {
        //假数据
        for(int i = 0; i < 4; i++) {
            groupList.add("五年级"+(i+1)+"班");
        }

        if(Validators.isEmpty(groupList)) {
            groupScrollView.setVisibility(View.GONE);
        } else {
            // The strip is only visible under the class scope; it starts hidden when the screen
            // opens on grade or school.
            groupScrollView.setVisibility(position == CLAZZ_TAB ? View.VISIBLE : View.GONE);
            for(int i = 0; i < groupList.size(); i++) {
                // The loop index is copied into a final local because the anonymous listener can
                // only capture effectively final values.
                final int id = i;
                // Inflated with a null parent, so the item becomes a child only through addView
                // below.
                LinearLayout baseLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
                TextView textView = (TextView) baseLayout.findViewById(R.id.tabTextView);
                textView.setText(groupList.get(i));

                baseLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setGroupSelector(id);
                    }
                });
                groupListView.addView(baseLayout);
                textViews.add(textView);
            }

            // Highlights the first label at startup; it works because groupIndex starts at -1.
            setGroupSelector(0);
        }
    }

    private void setGroupSelector(int id) {
        // Clicking the label that is already highlighted does nothing. Any other index repaints
        // every label, so exactly one shows the bottom border and green text.
        if(groupIndex != id) {
            groupIndex = id;
            // Walks groupList's size but indexes textViews, which stays safe only while the two
            // lists are filled together as in initGroup.
            for(int i = 0; i < groupList.size(); i++) {
                if(id == i){
                    textViews.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.border_bottom_6));
                    textViews.get(i).setTextColor(getResources().getColor(R.color.color_login_green));
                } else {
                    textViews.get(i).setBackgroundResource(R.color.color_transparent);
                    textViews.get(i).setTextColor(getResources().getColor(R.color.color_black_text));
                }
            }
        }
    }

    private void initEvent() {
        returnBtn.setOnClickListener(new View.OnClickListener() { //返回
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        noticeBtn.setOnClickListener(new View.OnClickListener() { //发公告
            @Override
            public void onClick(View v) {
            }
        });

        classTab.setOnClickListener(new View.OnClickListener() { // 班级
            @Override
            public void onClick(View v) {
                // Each scope handler ignores a click on the tab that is already selected.
                // Otherwise it sets position and clears the other two tabs' selected flags, so one
                // tab stays selected.
                if(!classTab.isSelected()) {
                    position = CLAZZ_TAB;
                    classTab.setSelected(true);
                    deptTab.setSelected(false);
                    schoolTab.setSelected(false);
                    // The group strip returns only for the class scope and only if there are
                    // groups; the grade and school handlers always hide it.
                    if(!Validators.isEmpty(groupList)) {
                        groupScrollView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        deptTab.setOnClickListener(new View.OnClickListener() { // 年级
            @Override
            public void onClick(View v) {
                if(!deptTab.isSelected()) {
                    position = DEPT_TAB;
                    deptTab.setSelected(true);
                    classTab.setSelected(false);
                    schoolTab.setSelected(false);
                    groupScrollView.setVisibility(View.GONE);
                }
            }
        });

        schoolTab.setOnClickListener(new View.OnClickListener() { // 全校
            @Override
            public void onClick(View v) {
                if(!schoolTab.isSelected()) {
                    position = SCHOOL_TAB;
                    schoolTab.setSelected(true);
                    classTab.setSelected(false);
                    deptTab.setSelected(false);
                    groupScrollView.setVisibility(View.GONE);
                }
            }
        });

        sentLayout.setOnClickListener(new View.OnClickListener() { // 已发送
            @Override
            public void onClick(View v) {
                // Sent and received swap icon and text color together: the active side gets the
                // _sel icon and the first hex color, the other side the plain icon and the grey
                // hex color.
                if(currentTab != 1) {
                    sentImageView.setImageResource(R.drawable.icon_history_sent_sel);
                    sentTextView.setTextColor(Color.parseColor("#0ec587"));
                    receivedImageView.setImageResource(R.drawable.icon_history_received);
                    receivedTextView.setTextColor(Color.parseColor("#9b9b9b"));

                    currentTab = 1;
                }
            }
        });

        receivedLayout.setOnClickListener(new View.OnClickListener() { // 已收取
            @Override
            public void onClick(View v) {
                if(currentTab != 0) {
                    sentImageView.setImageResource(R.drawable.icon_history_sent);
                    sentTextView.setTextColor(Color.parseColor("#9b9b9b"));
                    receivedImageView.setImageResource(R.drawable.icon_history_received_sel);
                    receivedTextView.setTextColor(Color.parseColor("#0ec587"));

                    currentTab = 0;
                }
            }
        });

        // Runs the sent handler once at startup, so the screen opens on sent items with currentTab
        // set to 1.
        sentLayout.performClick();
    }

    /**
     * Reports zero items, so a list using this adapter asks getView for no rows.
     */
    private class NoticeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    }

}
