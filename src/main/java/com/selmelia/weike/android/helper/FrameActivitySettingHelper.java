/*
 * Builds the list adapters for a settings page: a one-row profile header, a three-row static menu,
 * and a menu of one or two rows whose first row depends on whether any switchable identities
 * exist. Each factory returns an anonymous adapter that fills the row views passed to
 * setupViewItem and reports its row count through getCount. Row clicks either launch
 * ProfileActivity or SettingActivity through startActivityForResult on the passed activity, so
 * their results come back to that activity's onActivityResult, or they show the passed
 * LoginDialog.
 */
package com.selmelia.weike.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.ProfileActivity;
import com.selmelia.weike.android.activity.SettingActivity;
import com.selmelia.weike.android.adapter.BaseHeadListAdapter;
import com.selmelia.weike.android.adapter.BaseListAdapter;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.SelectUserDto;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.view.LoginDialog;

import java.util.ArrayList;

/**
 * 设置页面helper类
 */
public class FrameActivitySettingHelper {

    public static final int QUESTCODE_GET_PROTRAIT = 0x000001;

    /**
     * Profile header adapter. getCount is 1, so setupViewItem only binds position 0, which shows
     * the nickname, the sequence labelled 微课号, and the avatar when one is set.
     */
    public static BaseHeadListAdapter getSetupBaseAdapter1(final Context context, final LoginedUser loginedUser,
            final Activity activity) {

        return new BaseHeadListAdapter(context) {

            @Override
            public void setupViewItem(int position, ViewItem viewItem) {

                Button btn = viewItem.getButton();
                final ImageView leftIcon = viewItem.getLeftIcon();
                TextView t1 = viewItem.getUpTextView();
                TextView t2 = viewItem.getDownTextView();
                final ImageView rightIcon = viewItem.getRightIcon();

                leftIcon.setVisibility(View.VISIBLE);
                rightIcon.setVisibility(View.VISIBLE);

                // A new intent is built on each bind and captured by the click listener.
                // FLAG_ACTIVITY_NO_USER_ACTION keeps the launch from counting as a user action, so
                // the current activity does not get onUserLeaveHint.
                final Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

                switch (position) {
                    case 0:
                        t1.setText(loginedUser.getNickName());
                        t2.setText("微课号：" + loginedUser.getSequence());
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                intent.setClass(context, ProfileActivity.class);
                                // Request code 12 is the value the hosting activity receives in
                                // onActivityResult for this launch.
                                activity.startActivityForResult(intent, 12);
                            }
                        });

                        String headIcon = loginedUser.getHeadIcon();
                        // The avatar is loaded only when the head icon URL is non-empty; otherwise
                        // leftIcon is left as it is.
                        if (!Validators.isEmpty(headIcon)) {
                            leftIcon.setTag(1000);
                            BitmapUtils.loadImg4Url(context, leftIcon, loginedUser.getHeadIcon(),
                                loginedUser.getUserId(), ImageEnums.AVATAR_SMALL);
                        }

                        break;
                    default:
                        break;
                }
            }

            @Override
            public int getCount() {
                return 1;
            }
        };

    }

    /**
     * Three fixed rows, each with an icon and a label. The right text is hidden, and this adapter
     * attaches no click listeners.
     */
    public static BaseAdapter getSetupBaseAdapter2(Activity activity, LoginedUser loginedUser) {

        return new BaseListAdapter(activity) {

            @Override
            public void setupViewItem(int position, ViewItem viewItem) {
                Button btn = viewItem.getButton();
                TextView leftText = viewItem.getLeftTextView();
                ImageView leftIcon = viewItem.getLeftIcon();
                TextView rightText = viewItem.getRightTextView();
                rightText.setVisibility(View.GONE);
                switch (position) {
                    case 0:
                        leftIcon.setBackgroundResource(R.drawable.icon_scan);
                        leftText.setText("二维码名片");
                        break;
                    case 1:
                        leftIcon.setBackgroundResource(R.drawable.icon_scan);
                        leftText.setText("扫一扫加好友");
                        break;

                    case 2:
                        leftIcon.setBackgroundResource(R.drawable.icon_send_imgtalk);
                        leftText.setText("我的相册");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public int getCount() {
                return 3;
            }
        };

    }

    /**
     * The size of this menu follows userDtoList. It has two rows, 切换身份 and 设置, when the list has
     * entries, and only the 设置 row when the list is empty.
     */
    public static BaseAdapter getSetupBaseAdapter3(final Activity activity,
            final ArrayList<SelectUserDto> userDtoList, final LoginedUser loginedUser, final LoginDialog dialog) {
        return new BaseListAdapter(activity) {

            @Override
            public void setupViewItem(int position, ViewItem viewItem) {

                Button btn = viewItem.getButton();
                TextView leftText = viewItem.getLeftTextView();
                ImageView leftIcon = viewItem.getLeftIcon();
                TextView rightText = viewItem.getRightTextView();

                rightText.setVisibility(View.GONE);
                // 没有可切换的身份时跳过"切换身份"项
                if (userDtoList.size() == 0) {
                    // For an empty list getCount returns 1, so the only row arrives as position 0
                    // and is shifted to 1 to render as 设置. With entries, positions 0 and 1 map
                    // straight through.
                    position += 1;
                }
                switch (position) {
                    case 0:
                        leftIcon.setBackgroundResource(R.drawable.icon_change_identity);
                        leftText.setText("切换身份");
                        btn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.show();

                                // The width is set after show(). The value 600 is converted by
                                // DisplayUtils.getRealPx for this activity and then written back
                                // as the window width.
                                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                                lp.width = DisplayUtils.getRealPx(activity, 600);
                                dialog.getWindow().setAttributes(lp);

                            }
                        });
                        break;

                    case 1:
                        leftIcon.setBackgroundResource(R.drawable.icon_set_green);
                        leftText.setText("设置");
                        btn.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                intent.setClass(activity, SettingActivity.class);
                                // SettingActivity.REQUEST_OUT identifies this launch in the
                                // activity's onActivityResult.
                                activity.startActivityForResult(intent, SettingActivity.REQUEST_OUT);
                            }
                        });
                        break;
                }
            }

            @Override
            public int getCount() {
                // This count must stay in step with the position shift in setupViewItem, or rows
                // would bind to the wrong case.
                if (userDtoList.size() > 0) {
                    return 2;
                }
                else {
                    return 1;
                }
            }
        };
    }

}
