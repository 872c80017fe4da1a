/*
 * Shows a scanned public account's name and icon, taken from the launching intent, and sends its
 * publicId to the bind endpoint through the parent's submit once the user confirms.
 */
package com.selmelia.weike.android.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.util.BitmapUtils;

/**
 * 扫码绑定公众号：显示公众号，确认后把当前用户绑定为该公众号的管理者
 */
public class BindSubscriptionActivity extends ScanConfirmActivity {

    private String publicId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupConfirm(R.layout.activity_bind_subscription, "绑定公众号", getIntent().getStringExtra("name"),
                "绑定后可用本账号扫码登录该公众号的管理后台", "确认绑定");
        // publicId is kept in a field because onConfirm runs later and sends it; a missing extra
        // leaves it null.
        publicId = getIntent().getStringExtra("publicId");
        String iconUrl = getIntent().getStringExtra("iconUrl");
        ImageView headImage = (ImageView) findViewById(R.id.headImage);
        // An empty or missing iconUrl shows the bundled default avatar instead of loading from the
        // network.
        if (Validators.isEmpty(iconUrl)) {
            headImage.setImageResource(R.drawable.avatar_default_80);
        } else {
            BitmapUtils.loadImg4Url(this, headImage, iconUrl, ImageEnums.AVATAR_SMALL);
        }
    }

    @Override
    protected void onConfirm() {
        submit("/public/2/bindPublic.json", "publicId", publicId, "绑定成功");
    }
}
