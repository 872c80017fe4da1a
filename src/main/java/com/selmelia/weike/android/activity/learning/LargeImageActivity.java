/*
 * Shows a pager of full-screen images whose paths come from the intent, opening at a given index
 * and keeping a position label in sync. Each page is a LargeImageFragment built by a
 * FragmentStatePagerAdapter, which may discard off-screen pages and rebuild them when the user
 * returns. The image type extra decides how paths are passed on and defaults to
 * ImageEnums.IMAGE_L.
 */
package com.selmelia.weike.android.activity.learning;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.view.HackyViewPager;
import com.selmelia.weike.android.view.LargeImageFragment;

public class LargeImageActivity extends FragmentActivity {

    private String TAG = LargeImageActivity.class.getSimpleName();

    private TextView indicator;
    private HackyViewPager largeImageViewPager;

    /**
     * Intent keys: the path array must be present because its length is read directly, while the
     * type and start index fall back to defaults.
     */
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_TYPE = "image_type";
    public static final String EXTRA_IMAGE_INDEX = "image_index";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.large_image);
        initView();
    }

    private void initView() {
        largeImageViewPager = (HackyViewPager) findViewById(R.id.largeImage);
        indicator = (TextView) findViewById(R.id.indicator);

        final String[] imageUrls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
        int imageType = getIntent().getIntExtra(EXTRA_IMAGE_TYPE, ImageEnums.IMAGE_L.getValue());
        int currentPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

        // The label is one-based: starting at index 0 of 5 images formats the string with 1 and 5.
        CharSequence text = getString(R.string.viewpager_indicator, currentPosition + 1, imageUrls.length);
        indicator.setText(text);
        largeImageViewPager.setAdapter(new LargeImagePageAdapter(getSupportFragmentManager(), imageUrls, imageType));
        largeImageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int scrollState) {

            }

            @Override
            public void onPageScrolled(int current, float offsetPercent, int offSetPx) {

            }

            @Override
            public void onPageSelected(int position) {
                CharSequence text = getString(R.string.viewpager_indicator, position + 1, imageUrls.length);
                indicator.setText(text);
                LogUtils.debug(TAG, "onPageSelected." + position);
            }
        });
        // The indicator was already set for this start index above, so it is correct even before
        // any page-change callback.
        largeImageViewPager.setCurrentItem(currentPosition);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the viewer and is consumed; every other key returns false without
        // reaching the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return false;
    }

    private class LargeImagePageAdapter extends FragmentStatePagerAdapter {

        private String[] imageUrls; // 图片路径
        private int imageType;

        public LargeImagePageAdapter(FragmentManager fm, String[] fileList, int imageType) {
            super(fm);
            this.imageUrls = fileList;
            this.imageType = imageType;
        }

        @Override
        public int getCount() {
            return imageUrls.length;
        }

        @Override
        public Fragment getItem(int position) { // 得到每个页卡
            String imagePath = imageUrls[position];
            // Only IMAGE_N paths are rewritten through ImageUtils.getImageForType with "m"; the
            // fragment still receives the original type value.
            if (imageType == ImageEnums.IMAGE_N.getValue()) {
                // 改为中图显示
                imagePath = ImageUtils.getImageForType(imagePath, "m");
            }

            return LargeImageFragment.newInstance(imagePath, imageType);
        }
    }

}
