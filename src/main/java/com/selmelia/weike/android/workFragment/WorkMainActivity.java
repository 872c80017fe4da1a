/*
 * Hosts a five-tab work screen and shows only the tabs whose sub-app codes the user has. onCreate
 * reads those codes from the launching intent or from stored notice data, builds the tabs and
 * footer, picks a starting tab and asks the server for pending-document counts. Footer clicks,
 * onNewIntent and fragment commands all route through gotoMainTab or callFragment, which use the
 * shared currentTab index and the "Fragment_" + index tab tags. The footer arrays are filled in
 * initFooter, so gotoMainTab and the style methods work only after initView has run.
 */
package com.selmelia.weike.android.workFragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.CommandEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.tabfragment.BaseFragmentActivity;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.originalcopy.FragmentTabHost;

import java.util.HashMap;
import java.util.Map;

public class WorkMainActivity extends BaseFragmentActivity {
    public static final String PARAM_CURRENT_TAB = "currentTab";
    private static final String TAG = WorkMainActivity.class.getSimpleName();
    /**
     * Joined with a tab index to form each tab's tag, such as "Fragment_2", which callFragment
     * later uses to find that tab's fragment.
     */
    private static final String FRAGMENT_TAG_PREFIX = "Fragment_";

    @InjectView(R.id.tab_host)
    private FragmentTabHost tabHost;

    @InjectView(R.id.footer_layout)
    private RelativeLayout footerLayout;

    @InjectView(R.id.footerLinear)
    private LinearLayout footerLinear;

    /**
     * Footer buttons, icons and labels are parallel arrays indexed like fragments. They stay null
     * when onCreate finds no sub-apps.
     */
    private RelativeLayout mainTabBtns[];

    private ImageView mainTabImgs[];

    private TextView mainTabTexts[];

    private Drawable footerSelectedImage;

    private Drawable[] footerUnselectedImages;

    private Drawable[] footerSelectedImages;

    private int footerSelectedTextColor;

    private int footerUnselectedTextColor;

    private int footerUnselectedColor;

    private String[] subApps;

    /**
     * Per-tab flags read and written by index through getIsDeal and setIsDeal. They stay null when
     * there are no sub-apps.
     */
    private boolean isDealArray[];

    /**
     * The order of this array fixes the tab indices: WorkFragment1 is tab 0 and WorkFragment5 is
     * tab 4.
     */
    @SuppressWarnings("rawtypes")
    private Class[] fragments = {
        WorkFragment1.class, WorkFragment2.class, WorkFragment3.class, WorkFragment4.class, WorkFragment5.class
    };

    @InjectView(R.id.newDuBanImagePoint)
    private ImageView newDuBanImagePoint;// 新督办

    @InjectView(R.id.newYueBanImagePoint)
    private ImageView newYueBanImagePoint;// 新阅办

    @InjectView(R.id.newQianShouImagePoint)
    private ImageView newQianShouImagePoint;// 新签收

    @InjectView(R.id.newReadImagePoint)
    private ImageView newReadImagePoint;// 新阅读

    /**
     * A value of -1 means no tab has been selected yet, so gotoMainTab skips clearing the old
     * style the first time.
     */
    private int currentTab = -1;

    private boolean isReleaseAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle state = savedInstanceState;
        super.onCreate(state);

        setContentView(R.layout.work_fragment);

        LogUtils.debug(TAG, "onCreate()");

        boolean isGetBySharedPre = true;
        Intent intent = getIntent();
        // A non-empty array in the intent wins. A missing or empty one falls back to the
        // comma-separated value stored under "subapps.data".
        if (intent.hasExtra("subApps")) {
            String[] subApps2 = intent.getStringArrayExtra("subApps");
            if (!Validators.isEmpty(subApps2)) {
                isGetBySharedPre = false;
                subApps = subApps2;
            }
        }
        if (isGetBySharedPre) {
            String subAppsStr = getNoticeDB().getStringValue("subapps.data");
            String[] subAppArr = subAppsStr.split(",");
            LogUtils.debug(TAG, "Str:" + getNoticeDB().getStringValue("subapps.data"));
            subApps = subAppArr;
        }

        if (!Validators.isEmpty(subApps)) {
            // The flags are sized by the five tabs, so every tab index has its own flag.
            isDealArray = new boolean[fragments.length];

            // 默认定位到阅办tab
            String isExistJYB = null, isExistSignup = null;
            for (String str : subApps) {
                if ("W0501".equals(str)) {
                    isExistJYB = "W0501";
                } else if ("W0502".equals(str)) {
                    isExistSignup = "W0502";
                }
            }
            int currentTabIndex = 0;
            // The default tab is 0. It becomes 1 only when the area config check passes and both
            // "W0501" and "W0502" are in the list.
            if (AreaPackageConfig.isBinJiang()
                && !Validators.isEmpty(isExistJYB)
                && !Validators.isEmpty(isExistSignup)) {
                // 同时开通前两个子应用时，默认定位到阅办页面
                currentTabIndex = 1;
            }
            LogUtils.debug(TAG, "默认tab下标：" + currentTabIndex);

            // initView must come before the next loop, because it creates mainTabBtns and sets
            // each button's visibility.
            initView();

            // 没有开通第一个子应用时，定位到第一个显示出来的子应用
            for (int i = 0; mainTabBtns[currentTabIndex].getVisibility() != View.VISIBLE && i < mainTabBtns.length; i++) {
                if (mainTabBtns[i].getVisibility() == View.VISIBLE) {
                    currentTabIndex = i;
                }
            }

            gotoMainTab(currentTabIndex);

            getDocNum();
        } else {
            // With no sub-apps, the tab host and footer are hidden and no count request is made.
            tabHost.setVisibility(View.GONE);
            footerLayout.setVisibility(View.GONE);
            footerLinear.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false for a null or empty array or an out-of-range index, so callers need no checks
     * of their own.
     */
    public boolean getIsDeal(int index) {
        if (isDealArray == null || isDealArray.length == 0 || index < 0 || index > isDealArray.length - 1) {
            return false;
        }
        return isDealArray[index];
    }

    /**
     * Uses the same bounds rule as getIsDeal, so an invalid index is ignored without a write.
     */
    public void setIsDeal(int index, boolean isDeal) {
        if (isDealArray == null || isDealArray.length == 0 || index < 0 || index > isDealArray.length - 1) {
            return;
        }
        isDealArray[index] = isDeal;
    }

    public String[] getSubApps() {
        return subApps;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.debug(TAG, "onNewIntent()");
        // Without a "tabIndex" extra, the current tab is used. If no tab was ever chosen, that is
        // -1, and setIsDeal ignores it.
        int tabIndex = intent.getIntExtra("tabIndex", currentTab);
        boolean isDeal = intent.getBooleanExtra("isDeal", false);

        setIsDeal(tabIndex, isDeal);
        // The fragment is told about the isDeal value before switching to its tab.
        callFragment(FRAGMENT_TAG_PREFIX + tabIndex, tabIndex, isDeal);

        LogUtils.debug(TAG, "通知要刷新的fragment的tabIndex：" + tabIndex + "，isDeal：" + isDeal);

        // mainTabBtns is null when onCreate found no sub-apps, and gotoMainTab would then fail on
        // the null footer arrays.
        if (mainTabBtns != null) {
            gotoMainTab(tabIndex);
        }
        // Counts are fetched again on every new intent, even without a tab change.
        getDocNum();
    }

    private void initView() {
        if (!Validators.isEmpty(subApps)) {
            // clearAllTabs after setup removes any earlier tabs before all five are added. A tab
            // is added for every fragment whatever the sub-apps; only the footer buttons are
            // hidden.
            tabHost.setup(this, getSupportFragmentManager(), R.id.real_tab_content);
            tabHost.clearAllTabs();
            for (int i = 0; i < fragments.length; i++) {
                // The indicator text is the index itself, and the tag matches the callFragment
                // tags.
                TabHost.TabSpec tabSpec = tabHost.newTabSpec(FRAGMENT_TAG_PREFIX + String.valueOf(i)).setIndicator(
                    String.valueOf(i));
                tabHost.addTab(tabSpec, fragments[i], null);
            }

            // initFooter must run first, because resetFooter writes to mainTabBtns.
            initFooter();
            resetFooter();

        }
    }

    /**
     * Hides all five buttons, then shows each one whose code is in subApps. Unknown codes are
     * ignored and repeated codes are harmless.
     */
    private void resetFooter() {
        mainTabBtns[0].setVisibility(View.GONE);
        mainTabBtns[1].setVisibility(View.GONE);
        mainTabBtns[2].setVisibility(View.GONE);
        mainTabBtns[3].setVisibility(View.GONE);
        mainTabBtns[4].setVisibility(View.GONE);
        if (!Validators.isEmpty(subApps)) {
            String[] arrSubApp = subApps;
            for (String str : arrSubApp) {
                if (str.equals("W0501")) {
                    mainTabBtns[0].setVisibility(View.VISIBLE);
                } else if (str.equals("W0502")) {
                    mainTabBtns[1].setVisibility(View.VISIBLE);
                } else if (str.equals("W0503")) {
                    mainTabBtns[2].setVisibility(View.VISIBLE);
                } else if (str.equals("W0504")) {
                    mainTabBtns[3].setVisibility(View.VISIBLE);
                } else if (str.equals("W0505")) {
                    mainTabBtns[4].setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Fills the three parallel arrays in tab order, binds each button to its own index, and then
     * applies the skin.
     */
    private void initFooter() {
        mainTabBtns = new RelativeLayout[5];

        mainTabBtns[0] = (RelativeLayout)findViewById(R.id.messageBtn);
        mainTabBtns[1] = (RelativeLayout)findViewById(R.id.xueXiBaoBtn);
        mainTabBtns[2] = (RelativeLayout)findViewById(R.id.contactsBtn);
        mainTabBtns[3] = (RelativeLayout)findViewById(R.id.settingBtn);
        mainTabBtns[4] = (RelativeLayout)findViewById(R.id.readBtn);

        mainTabImgs = new ImageView[5];
        mainTabImgs[0] = (ImageView)findViewById(R.id.messageImg);
        mainTabImgs[1] = (ImageView)findViewById(R.id.xueXiBaoImg);
        mainTabImgs[2] = (ImageView)findViewById(R.id.contactsImg);
        mainTabImgs[3] = (ImageView)findViewById(R.id.settingImg);
        mainTabImgs[4] = (ImageView)findViewById(R.id.readImg);

        mainTabTexts = new TextView[5];
        final String tabTexts[] = {"督办", "阅办", "签收", "转发", "传阅"};

        mainTabTexts[0] = (TextView)findViewById(R.id.text1);
        mainTabTexts[1] = (TextView)findViewById(R.id.text2);
        mainTabTexts[2] = (TextView)findViewById(R.id.text3);
        mainTabTexts[3] = (TextView)findViewById(R.id.text4);
        mainTabTexts[4] = (TextView)findViewById(R.id.text5);

        for (int i = 0; i < mainTabTexts.length; i++) {
            mainTabTexts[i].setText(tabTexts[i]);
            // The copied index lets each listener open its own tab rather than read the changing
            // loop variable.
            final int finalI = i;
            mainTabBtns[i].setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    gotoMainTab(finalI);
                }
            });
        }

        // This runs last because initFooterSkin loops over all three arrays to set the unselected
        // style.
        initFooterSkin();
    }

    private void initFooterSkin() {
        // The user's skin type picks the folder for the footer background and the selected-tab
        // image.
        int skinType = getLoginedUser().getSetType();

        Drawable footerImageDrawable = getSkinChooseUtil().createRepeater(DisplayUtils.getDisplayMetrics(this).widthPixels,
            "skin/type" + skinType + "/dibu.png");
        // When no background is made, the footer keeps its layout background and height.
        // Otherwise, its height matches the image.
        if (footerImageDrawable != null) {
            setViewBackgroundDrawable(footerLinear, footerImageDrawable);
            footerLayout.getLayoutParams().height = footerImageDrawable.getIntrinsicHeight();
        }

        footerUnselectedColor = getResources().getColor(R.color.color_transparent);
        footerSelectedImage = getDrawable("skin/type" + skinType + "/tab_sel.png");
        // Opaque ARGB colors for the label text: gray when unselected, blue when selected.
        footerUnselectedTextColor = 0xFF999999;
        footerSelectedTextColor = 0xFF1687F0;

        footerUnselectedImages =
            new Drawable[] {getResources().getDrawable(R.drawable.icon_supervise_normal),
                getResources().getDrawable(R.drawable.icon_read_normal),
                getResources().getDrawable(R.drawable.icon_signup_normal),
                getResources().getDrawable(R.drawable.icon_forwarding_normal),
                getResources().getDrawable(R.drawable.icon_circulated_normal)};

        footerSelectedImages =
            new Drawable[] {getResources().getDrawable(R.drawable.icon_supervise_sel),
                getResources().getDrawable(R.drawable.icon_read_sel),
                getResources().getDrawable(R.drawable.icon_signup_sel),
                getResources().getDrawable(R.drawable.icon_forwarding_sel),
                getResources().getDrawable(R.drawable.icon_circulated_sel)};

        // Every tab starts in the unselected style. gotoMainTab then styles the chosen one.
        for (int i = 0; i < mainTabBtns.length; i++) {
            mainTabBtns[i].setBackgroundColor(footerUnselectedColor);
            mainTabImgs[i].setImageDrawable(footerUnselectedImages[i]);
            mainTabTexts[i].setTextColor(footerUnselectedTextColor);
        }
    }

    /**
     * Restyles the tab at currentTab, so it must run before currentTab changes and only when it is
     * not -1.
     */
    private void clearSelectedTabStyle() {
        mainTabBtns[currentTab].setBackgroundColor(footerUnselectedColor);
        mainTabImgs[currentTab].setImageDrawable(footerUnselectedImages[currentTab]);
        mainTabTexts[currentTab].setTextColor(footerUnselectedTextColor);
    }

    private void gotoMainTab(int newTabIdx) {

        // Choosing the tab that is already current does nothing, which also keeps its style from
        // being cleared and set again.
        if (currentTab == newTabIdx) {
            return;
        }

        if (currentTab != -1) {
            clearSelectedTabStyle();
        }

        currentTab = newTabIdx;

        tabHost.setCurrentTab(newTabIdx);
        setSelectedTabStyle();
    }

    /**
     * The selected tab gets the skin's image as its background, while unselected tabs get a plain
     * color.
     */
    private void setSelectedTabStyle() {
        setViewBackgroundDrawable(mainTabBtns[currentTab], footerSelectedImage);
        mainTabImgs[currentTab].setImageDrawable(footerSelectedImages[currentTab]);
        mainTabTexts[currentTab].setTextColor(footerSelectedTextColor);
    }

    @SuppressWarnings({
        "unchecked", "rawtypes"
    })
    public void getDocNum() {

        // The success callback receives the parsed result and sets the four red-dot markers; the
        // data callback turns the JSON response into that result.
        BaseHttpTask baseHttpTask = new BaseHttpTask(this, false, true);

        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results results) {
                // Each count is cast from the map under its key. A count above zero shows the dot,
                // and zero or less hides it. The "receiveReadSign" count drives newReadImagePoint.
                Map map = (Map)results.getObject();
                int newDNum = (Integer)map.get("receiveSuperviseHandle");// 待督办
                int newYNum = (Integer)map.get("receiveUnSuperviseHandle");// 待阅办
                int newQianShou = (Integer)map.get("receiveSign");// 待签收
                int newRead = (Integer)map.get("receiveReadSign");// 待阅读

                if (newDNum > 0) {
                    newDuBanImagePoint.setVisibility(View.VISIBLE);
                } else {
                    newDuBanImagePoint.setVisibility(View.GONE);
                }
                if (newYNum > 0) {
                    newYueBanImagePoint.setVisibility(View.VISIBLE);
                } else {
                    newYueBanImagePoint.setVisibility(View.GONE);
                }

                if (newQianShou > 0) {
                    newQianShouImagePoint.setVisibility(View.VISIBLE);
                } else {
                    newQianShouImagePoint.setVisibility(View.GONE);
                }

                if (newRead > 0) {
                    newReadImagePoint.setVisibility(View.VISIBLE);
                } else {
                    newReadImagePoint.setVisibility(View.GONE);
                }
            }
        });

        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            // When the request fails, the markers keep their current visibility.
            @Override
            public void failCallback(Results results) {

            }
        });

        baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject object) throws JSONException {
                return JsonEntityUtils.getOfficeHaveDoNum(object);
            }
        });

        // The task is given three parameters in order: the user's ticket, the endpoint URL under
        // the user's API domain, and a map holding the sync user id.
        Params p = new Params(getLoginedUser().getTicket());
        String remoteUrl = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteOfficedocHaveDoNumber";
        Params params = new Params(remoteUrl);
        Map secondMap = new HashMap();
        secondMap.put("userId", getLoginedUser().getSyncUserId());// 同步云用户id
        Params p_v = new Params(secondMap);

        baseHttpTask.execute(p, params, p_v);
    }

    @Override
    public void callByFragment(int command, Object... arg) {
        super.callByFragment(command, arg);

        // Commands can arrive before the view is injected or after setup failed. Without a tab
        // host, they are dropped.
        if (tabHost == null) {
            return;
        }

        // Each pending command goes to the fragment of the tab with the same position:督办 to 0, 阅办
        // to 1, 签收 to 2 and 转发 to 3. Any other command gets no further handling here.
        if (CommandEnum.DUBAN_PENDING.getValue() == command) {
            callFragment(FRAGMENT_TAG_PREFIX + 0, command);

        } else if (CommandEnum.YUEBAN_PENDING.getValue() == command) {
            callFragment(FRAGMENT_TAG_PREFIX + 1, command);

        } else if (CommandEnum.SIGN_PENDING.getValue() == command) {
            callFragment(FRAGMENT_TAG_PREFIX + 2, command);
        } else if (CommandEnum.FORWORD_PENDING.getValue() == command) {
            callFragment(FRAGMENT_TAG_PREFIX + 3, command);
        }
    }

    @Override
    protected void onDestroy() {
        // The inherited flag is cleared before super.onDestroy runs.
        isNeedUnBind = false;
        super.onDestroy();
        doDestory();
    }

    /**
     * The flag makes this method run only once if it is called again.
     */
    private void doDestory() {
        if (isReleaseAll) {
            return;
        }
        isReleaseAll = true;
    }
}
