/*
 * Shows a swipeable full-screen pager of images passed in the launching intent: the URL array, an
 * optional message-id array, a start index, a load type, a forward flag and an optional
 * CollectShare. The adapter builds one ViewImageFragment per page on demand and stores it in
 * fragments by position. The page listener keeps curPos and the "n of total" indicator in step
 * with the visible page. When a fragment asks for storage access, a granted permission makes the
 * fragment at curPos save its picture. The current page is stored in the saved state and restored
 * when the activity is recreated.
 */
package com.selmelia.weike.android.activity.viewimage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.entity.CollectShare;
import com.selmelia.weike.android.permission.callback.CheckRequestPermissionsListener;
import com.selmelia.weike.android.util.PermissionManager;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.view.HackyViewPager;

public class ViewImageActivity extends FragmentActivity {
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_MSG_IDS = "msg_ids";
    public static final String PARAM_LOADTYPE = "param.loadtype";
    public static final int LOADTYPE_SHARE_SELECTED_IMAGE = 1;
    public static final int LOADTYPE_SHARE_CLASSCIRCLE_IMAGE = 2;
    public static final int LOADTYPE_SHARE_CLASSCIRCLE_LOCAL_IMAGE = 3;
    public static final int LOADTYPE_CHAT = 4;
    public static final String EXTRA_COLLECT_OBJ = "EXTRA_COLLECT_OBJ";

    private HackyViewPager viewPager;
    private int pagerPosition;
    private TextView indicator;
    /** 加载类型 */
    private int loadType;

    private static final String STATE_POSITION = "STATE_POSITION";

    /**
     * Same length as the URL array; a slot stays null until the adapter first builds that page.
     */
    private ViewImageFragment[] fragments;

    /**
     * Index of the page on screen; it chooses which fragment saves after a permission grant.
     */
    private int curPos;

    private boolean forwardEnable = true;

    private CollectShare collectShare = null;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_pager);

        Intent intent = getIntent();
        // Defaults to the first image when no index is given.
        pagerPosition = intent.getIntExtra(EXTRA_IMAGE_INDEX, 0);
        String[] imageUrls = intent.getStringArrayExtra(EXTRA_IMAGE_URLS);
        String[] ids = intent.getStringArrayExtra(EXTRA_MSG_IDS);
        loadType = intent.getIntExtra(PARAM_LOADTYPE, 0);
        forwardEnable = intent.getBooleanExtra("forward_enable", true);
        if (intent.hasExtra(EXTRA_COLLECT_OBJ)) {
            collectShare = (CollectShare) intent.getSerializableExtra(EXTRA_COLLECT_OBJ);
        }

        // The URL extra is required: a null array throws here, before the adapter's own null check
        // is ever reached.
        fragments = new ViewImageFragment[imageUrls.length];

        viewPager = (HackyViewPager) findViewById(R.id.pager);
        indicator = (TextView) findViewById(R.id.indicator);

        viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), imageUrls, ids));
        // The indicator gets a 1-based position and the page count; with 5 images it starts at 1
        // and 5.
        indicator.setText(getString(R.string.viewpager_indicator, 1, viewPager.getAdapter().getCount()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                curPos = position;
                indicator.setText(getString(R.string.viewpager_indicator, position + 1, viewPager.getAdapter().getCount()));
            }
        });

        // After recreation the saved page takes precedence over the index from the intent.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        viewPager.setCurrentItem(pagerPosition);
        curPos = pagerPosition;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current page so onCreate can restore it.
        outState.putInt(STATE_POSITION, viewPager.getCurrentItem());
    }

    /**
     * Pages are built lazily by getItem; each new fragment is also written into the activity's
     * fragments array.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private String[] fileList;
        private String[] ids;

        private ImagePagerAdapter(FragmentManager fm, String[] fileList, String[] ids) {
            super(fm);
            this.fileList = fileList;
            this.ids = ids;
        }

        @Override
        public int getCount() {
            // A null URL array gives zero pages.
            return fileList == null ? 0 : fileList.length;
        }

        @Override
        public Fragment getItem(int position) {
            // The ids are optional and may be shorter than the URLs: with 2 ids, position 3 gets
            // an empty id.
            String id = "";
            if (ids != null && ids.length > position) {
                id = ids[position];
            }
            // Rebuilding a page overwrites its slot, so the array holds the latest fragment for
            // each position.
            fragments[position] = ViewImageFragment.newInstance(fileList[position], id, loadType, collectShare, forwardEnable);
            fragments[position].setOnReadPermissionListener(new ViewImageFragment.OnReadPermissionListener() {
                @Override
                public void requestReadPermission() {
                    // The permission request is tied to this activity; its result arrives in one
                    // of the two callbacks below.
                    PermissionManager.readExternalPermission(ViewImageActivity.this, new CheckRequestPermissionsListener() {
                        @Override
                        public void onAllPermissionOk(String[] allPermissions, String[] arrayPermission) {
                            // Saves from the page being viewed, which is curPos, not the position
                            // whose fragment made the request.
                            ViewImageFragment fragment = (fragments == null) ? null : fragments[curPos];
                            if (fragment != null) {
                                fragment.savePic();
                            }
                        }

                        @Override
                        public void onPermissionDenied(String[] deniedPermissions) {
                            // On denial only a short toast is shown and nothing is saved.
                            ToastUtils.displayTextShort(ViewImageActivity.this, "没有文件读写权限，无法保存图片");
                        }
                    });
                }
            });
            return fragments[position];
        }
    }
}
