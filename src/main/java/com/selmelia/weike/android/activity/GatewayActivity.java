/*
 * Shows a five-page welcome pager with a row of dot indicators and buttons that lead to login or
 * registration. onCreate first settles the website to use, either from the launching intent or
 * from the stored region's configuration, then initView builds the pages and indicators and
 * attaches the adapter, and initListener wires the two buttons. onPageSelected keeps the
 * highlighted dot and the index field in step with the current page, and onPageScrolled reads that
 * index. Pressing back closes every activity through ActivityManager instead of returning to a
 * previous screen.
 */
package com.selmelia.weike.android.activity;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.adapter.WelcomPageAdapter;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.WebsiteConfigDaoAdapter;
import com.selmelia.weike.android.entity.WebsiteConfig;
import com.selmelia.weike.android.model.ActivityManager;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class GatewayActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener
{
    private static final String TAG = GatewayActivity.class.getSimpleName();

    @InjectView(R.id.gateway_viewpage)
    private ViewPager viewPager;
    @InjectView(R.id.gateway_RegisterBtn)
    private Button registerButton;
    @InjectView(R.id.gateway_LoginBtn)
    private Button loginButton;

    @InjectView(R.id.gateway_btnarea)
	private LinearLayout btnArea;
    
    @InjectView(R.id.gateway_indicator)
    private LinearLayout indicatorLayout;

    private int[] pageViewIds;
    private int screenWidth;
    private ImageView pic1;
    private ImageView pic2;
    private ImageView pic3;
    private ImageView pic4;
    private ImageView pic5;
    private PagerAdapter pagerAdapter;

    private ArrayList<View> views = new ArrayList<View>();

    private ImageView[] indicators = null;

    private int index;

    private String website;

    /**
     * Fetched once when the activity object is constructed, so it is ready before onCreate looks
     * up the default website.
     */
    private WebsiteConfigDaoAdapter websiteConfigDaoAdapter = DBManager.getWebsiteConfigDaoAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.the_gateway_page);

        pageViewIds = new int[] {
        	R.layout.gateway_page1,
        	R.layout.gateway_page2,
        	R.layout.gateway_page3,
        	R.layout.gateway_page4,
        	R.layout.gateway_page5
        };

        // 获取传递过来的website
        website = getIntent().getStringExtra("website");
        // With no website extra, the region saved under weike.selectedRegion, or the package's
        // default region when none is saved, is the key into the map of all website configs.
        if (Validators.isEmpty(website))
        {
            // 获取默认website
            String region = (String) getPreferenceModel().getSystemProperties("weike.selectedRegion", AreaPackageConfig.getDefaultRegion(), Types.STRING);
            WebsiteConfig websiteConfig = (WebsiteConfig) websiteConfigDaoAdapter.getAllWebsiteConifgsMap().get(region);
            website = websiteConfig.getEtohUrl();
        }

        initView();

        initListener();
    }

    @Override
    protected void onBackPress()
    {
        // Back does not just leave this screen; it finishes all activities that ActivityManager
        // tracks.
        ActivityManager.finishAllActivity();
    }

    /**
     * 初始化控件
     */
    private void initView()
    {
        // One indicator per page layout, so adding a layout to pageViewIds also adds a dot.
        indicators = new ImageView[pageViewIds.length];

        int dp10 = (int) DisplayUtils.getPxByDp(this, 10.0F);
        
        screenWidth = DisplayUtils.getDisplayMetrics(this).widthPixels;

        // The button area's height is set from the value 90 through getRealPx rather than taken
        // from the layout.
        btnArea.getLayoutParams().height = DisplayUtils.getRealPx(this, 90);
        
        // One params object is shared by every dot, and its 10dp margins on each side put 20dp
        // between neighbouring dots.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = dp10;
        params.rightMargin = dp10;
        
        for (int i = 0; i < pageViewIds.length; i++)
        {
            // Each page is inflated without a parent; the adapter gets the collected views
            // afterwards.
            View view = getLayoutInflater().inflate(pageViewIds[i], null);
            findViews(i, view);
            views.add(view);

            // 循环创建多个指示器并设置给indiactors
            indicators[i] = new ImageView(this);
            indicators[i].setLayoutParams(params);
            indicators[i].setBackgroundResource(R.drawable.gateway_indicators_default);
            // The first dot starts highlighted because the pager opens on page 0; onPageSelected
            // moves the highlight after that.
            if (i == 0)
            {
                indicators[i].setBackgroundResource(R.drawable.gateway_indicators_now);
            }

            indicatorLayout.addView(indicators[i]);
        }

        int heightValue = DisplayUtils.getRealPx(this, 576);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                heightValue);

        pagerAdapter = new WelcomPageAdapter(views);

        viewPager.setAdapter(pagerAdapter);
        // Registers this activity so that swiping updates the indicators and the index field.
        viewPager.setOnPageChangeListener(this);

        startAnimation(0);
    }

    private void initListener()
    {
        // When registerControl returns true, registration is hidden and the login button is
        // relabelled, leaving login as the only way forward.
        if (AreaPackageConfig.registerControl())
        {
            registerButton.setVisibility(View.GONE);
            loginButton.setText("立即使用");
        }

        loginButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(GatewayActivity.this, LoginActivity.class);
                // The auto-login flag is passed as the string "false", while isLogin is passed as
                // a boolean.
                intent.putExtra("system.auto.login", "false");
                intent.putExtra("isLogin", true);
                GatewayActivity.this.startActivity(intent);
                // Finishing here means back from the login screen does not return to the gateway.
                GatewayActivity.this.finish();
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                // Passes on the website settled in onCreate, whether it came from the intent or
                // from the region config.
                intent.putExtra("website", website);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(GatewayActivity.this, PersonalRegisterActivity.class);
                // The gateway stays open, so back from registration returns to it.
                GatewayActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // Only reacts while page 2 is the selected page; startFromPx becomes page 2's left edge
        // relative to the screen. Example with screenWidth 1080: halfway from page 1 to page 2,
        // position is 1 and positionOffsetPixels is 540, giving 1080 - 540 = 540; halfway from
        // page 2 to page 3, position is 2, giving -540.
        if (index == 2)
        {
            int startFromPx = 0;
            switch (position)
            {
            case 2:
                startFromPx = -positionOffsetPixels;
                break;
            case 1:
                startFromPx = screenWidth - positionOffsetPixels;
                break;
            default:
                break;
            }

            // This branch runs only on API level 10 or lower.
            if (Build.VERSION.SDK_INT <= 10)
            {
                Matrix matrix = new Matrix();
                matrix.postTranslate(startFromPx / 2, 0);
                matrix.postTranslate(startFromPx, 0);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        // Saved so that onPageScrolled can tell which page is selected.
        index = position;

        // Exactly one dot, the one matching position, gets the highlighted drawable; every other
        // dot is reset to the default.
        for (int i = 0; i < indicators.length; i++)
        {
            if (position != i)
            {
                indicators[i].setBackgroundResource(R.drawable.gateway_indicators_default);
            }
            else
            {
                indicators[i].setBackgroundResource(R.drawable.gateway_indicators_now);
            }
        }
        startAnimation(position);
    }

    /**
     * Builds a fresh list of picture views for the given page: pages 0, 1, 3 and 4 add pic1, pic2,
     * pic3 and pic4, while page 2 and any other value leave the list empty.
     */
    private void startAnimation(int pageId)
    {
        List<ImageView> imageList = new ArrayList<ImageView>();
        switch (pageId)
        {
        case 0:
            imageList.clear();
            imageList.add(pic1);
            break;
        case 1:
            imageList.clear();
            imageList.add(pic2);
            break;
        case 2:
            break;
        case 3:
            imageList.clear();
            imageList.add(pic3);
            break;
        case 4:
            imageList.clear();
            imageList.add(pic4);
            break;
        default:
            break;
        }

    }

    /**
     * Stores the picture view of each inflated page by its index, pic1 for page 0 through pic5 for
     * page 4; an index outside 0 to 4 changes no field.
     */
    private void findViews(int pageId, View view)
    {
        switch (pageId)
        {
        case 0:
            pic1 = (ImageView) view.findViewById(R.id.pic1);
            break;
        case 1:
            pic2 = (ImageView) view.findViewById(R.id.pic2);
            break;
        case 2:
            pic3 = (ImageView) view.findViewById(R.id.pic3);
            break;
        case 3:
            pic4 = (ImageView) view.findViewById(R.id.pic4);
            break;
        case 4:
            pic5 = (ImageView) view.findViewById(R.id.pic5);
            break;
        default:
            break;
        }
    }
}
