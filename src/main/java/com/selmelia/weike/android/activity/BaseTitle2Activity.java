/*
 * Each setContentView, after BaseActivity's injection, looks up the returnBtn, title and rightBtn
 * views by id and configures them from the TitleBarWraper that initTitle returns. Subclasses
 * override initTitle. It is called inside setContentView, so it must not rely on fields set later
 * in onCreate. Views missing from the layout stay null and are skipped, and a null wrapper leaves
 * the bar untouched.
 */
package com.selmelia.weike.android.activity;

import android.view.View;
import android.widget.TextView;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.clazzcircle.ClassCircleHelper;

/**
 * 带标准标题栏（返回按钮、标题、右侧按钮）的页面基类；子类用 initTitle() 描述标题栏
 */
public class BaseTitle2Activity extends BaseActivity {

    protected View returnBtn;
    protected TextView title;
    protected TextView rightBtn;

    /**
     * 标题栏描述：标题、返回按钮点击、右侧按钮文字和点击
     */
    public static class TitleBarWraper {
        private final String title;
        private final View.OnClickListener returnListener;
        private final String rightText;
        private final View.OnClickListener rightListener;
        /**
         * 0 means no icon; only the icon constructor sets it.
         */
        private final int rightIconRes;

        public TitleBarWraper(String title, View.OnClickListener returnListener, String rightText,
                View.OnClickListener rightListener) {
            this.title = title;
            this.returnListener = returnListener;
            this.rightText = rightText;
            this.rightListener = rightListener;
            this.rightIconRes = 0;
        }

        /**
         * 右侧按钮为图标
         */
        public TitleBarWraper(String title, View.OnClickListener returnListener, int rightIconRes,
                View.OnClickListener rightListener) {
            this.title = title;
            this.returnListener = returnListener;
            this.rightText = null;
            this.rightListener = rightListener;
            this.rightIconRes = rightIconRes;
        }

        public TitleBarWraper(String title, View.OnClickListener returnListener) {
            // Title and back handling only, so the right button is hidden.
            this(title, returnListener, null, null);
        }
    }

    /**
     * 子类返回标题栏描述
     */
    protected TitleBarWraper initTitle() {
        return null;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after super so the views being looked up have already been inflated.
        setupTitleBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setupTitleBar();
    }

    private void setupTitleBar() {
        returnBtn = findViewById(R.id.returnBtn);
        View titleView = findViewById(R.id.title);
        // A title or right view that is not a TextView is kept as null and left alone.
        title = titleView instanceof TextView ? (TextView) titleView : null;
        View rightView = findViewById(R.id.rightBtn);
        rightBtn = rightView instanceof TextView ? (TextView) rightView : null;

        TitleBarWraper wraper = initTitle();
        if (wraper == null) {
            return;
        }
        if (title != null && wraper.title != null) {
            title.setText(wraper.title);
            title.setVisibility(View.VISIBLE);
        }
        if (returnBtn != null) {
            // The back button is shown whenever a wrapper exists; without a listener it simply
            // finishes the activity.
            returnBtn.setVisibility(View.VISIBLE);
            if (wraper.returnListener != null) {
                returnBtn.setOnClickListener(wraper.returnListener);
            } else {
                returnBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
        if (rightBtn != null) {
            // Shown when either text or a listener is given. The icon constructor with a null
            // listener and null text therefore hides the button even though an icon was supplied.
            if (wraper.rightText != null || wraper.rightListener != null) {
                if (wraper.rightText != null) {
                    rightBtn.setText(wraper.rightText);
                }
                if (wraper.rightIconRes != 0) {
                    // The icon replaces any text: the text is cleared and the icon is used as the
                    // background.
                    rightBtn.setText("");
                    rightBtn.setBackgroundResource(wraper.rightIconRes);
                }
                // May set a null listener when only text was given.
                rightBtn.setOnClickListener(wraper.rightListener);
                rightBtn.setVisibility(View.VISIBLE);
            } else {
                rightBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 录音时长（毫秒）的显示文字，如 12''
     */
    public CharSequence getStringTimeSecond(int timeLength) {
        // The int is widened to long and formatted by ClassCircleHelper.
        return ClassCircleHelper.getTimeLength(timeLength);
    }
}
