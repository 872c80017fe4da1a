/*
 * Settings screen. Each row opens another screen or a web page, and the row for `privacy` is shown
 * only to non-student users. Logging out goes through a confirmation popup built once in
 * `initView`. Confirming it sets the `RESULT_OUT` result code and then closes the screen, so the
 * caller that started this activity can act on the logout.
 */
package com.selmelia.weike.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.activity.feedback.FeedbackActivity;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.popupwindow.PopupWindowUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity {
    /**
     * Result code set when the user confirms logout.
     */
    public static final int RESULT_OUT = 111;
    public static final int REQUEST_OUT = 110;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.new_message_notice_area)
    private RelativeLayout newMsgNotice;
    @InjectView(R.id.privacy_area)
    private RelativeLayout privacy;
    @InjectView(R.id.common_area)
    private RelativeLayout common;
    @InjectView(R.id.feedback_area)
    private RelativeLayout feedback;
    @InjectView(R.id.about_weike_area)
    private RelativeLayout about;
    @InjectView(R.id.about_app)
    private TextView aboutTv;

    @InjectView(R.id.permission_request)
    private RelativeLayout permissionReq;

    @InjectView(R.id.personal_information)
    private RelativeLayout personalInfo;

    @InjectView(R.id.info_share)
    private RelativeLayout infoShare;

    @InjectView(R.id.logoutBtn)
    private Button logoutBtn;
    @InjectView(R.id.setting)
    private RelativeLayout setting;

    /**
     * The logout confirmation popup; `initView` creates it before `initEvent` attaches the button
     * that shows it.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        initTitle();
        initView();
        initEvent();
    }

    private void initTitle() {
        title.setText("设置");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        // Students do not get the `privacy` row; all other user types do.
        if (getLoginedUser().getUserType() != UserType.STUDENT) {
            privacy.setVisibility(View.VISIBLE);
        } else {
            privacy.setVisibility(View.GONE);
        }

        // Must run before `initEvent`, because the logout button's listener calls `dialog.show()`
        // and needs the dialog to exist.
        initPopupWindow();
        // The "about" label includes the display name of the current area package.
        aboutTv.setText("关于" + AreaPackageConfig.getCurrentEnum().getNameValue());
    }

    private void initEvent() {
        newMsgNotice.setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                Intent nextIntent = new Intent(SettingActivity.this, NewMessageNoticeActivity.class);
                startActivity(nextIntent);
            }
        });
        privacy.setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                Intent nextIntent = new Intent(SettingActivity.this, MobilePrivacyActivity.class);
                startActivity(nextIntent);
            }
        });
        common.setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                Intent nextIntent = new Intent(SettingActivity.this, CommonActivity.class);
                startActivity(nextIntent);
            }
        });
        feedback.setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                Intent nextIntent = new Intent(SettingActivity.this, FeedbackActivity.class);
                startActivity(nextIntent);
            }
        });

        about.setOnClickListener(new NoDoubleClickListener() {
            public void onNoDoubleClick(View v) {
                Intent nextIntent = new Intent(SettingActivity.this, AboutWeikeActivity.class);
                startActivity(nextIntent);
            }
        });

        permissionReq.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // The permission, personal-information and info-sharing rows each open a web page
                // whose URL comes from `AreaPackageConfig`, all with the same display flags.
                CommonWebViewActivity.showWebViewPageByUrl(SettingActivity.this, AreaPackageConfig.getPermissionReqUrl(), null, true,
                        false, false);
            }
        });

        personalInfo.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                CommonWebViewActivity.showWebViewPageByUrl(SettingActivity.this, AreaPackageConfig.getPersonalInfoUrl(), null, true,
                        false, false);
            }
        });

        infoShare.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                CommonWebViewActivity.showWebViewPageByUrl(SettingActivity.this, AreaPackageConfig.getInfoShareUrl(), null, true, false,
                        false);
            }
        });

        logoutBtn.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // Only shows the confirmation; logging out happens in the popup's item callback.
                dialog.show();
            }
        });
    }

    private void initPopupWindow() {

        // The popup has a single red item, and its callback is the matching single entry in
        // `onPopupItemClickList`.
        String[] listName = new String[] { "退出登录" };
        String[] textColors = new String[] { "#ff0000" };

        List<PopupWindowUtils.OnPopupItemClick> onPopupItemClickList = new ArrayList<PopupWindowUtils.OnPopupItemClick>();
        onPopupItemClickList.add(new PopupWindowUtils.OnPopupItemClick() {
            @Override
            public void onClick() {
                // The current intent is passed back with the result so the caller receives
                // `RESULT_OUT` when this activity finishes.
                setResult(SettingActivity.RESULT_OUT, getIntent());
                // Dismissing the popup and finishing are delayed 500 ms through the inherited
                // `handler`.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        dialog.dismiss();
                        finish();
                    }
                }, 500);
            }
        });

        dialog = PopupWindowUtils
                .show(this, listName, textColors, onPopupItemClickList, "确定退出登录", null, true);
    }
}
