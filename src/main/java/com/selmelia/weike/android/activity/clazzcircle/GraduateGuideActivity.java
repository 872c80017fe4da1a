/*
 * Shows a one-page intro to the graduation memory book, with a back button and an enter button.
 * Tapping enter stores isFirst=false in the preferences file named "graduate" plus the user id. It
 * then broadcasts ACTION_CLASSGRADUATE_CHANGED, opens ClassGraduatedBookActivity and closes this
 * page.
 */
package com.selmelia.weike.android.activity.clazzcircle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.activity.ClassGraduatedBookActivity;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;

/**
 * 毕业纪念册引导页：首次进入时显示，进入后记下已看过（"graduate"+用户 的 isFirst=false），通知“我”页去掉新标记
 */
public class GraduateGuideActivity extends BaseActivity {

    /**
     * onCreate uses these injected fields right after setContentView, so injection must have
     * happened by the time that call returns.
     */
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.me_guide_text)
    private TextView guideText;
    @InjectView(R.id.me_guide_btn)
    private Button enterBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graduate_guide);
        title.setText("毕业纪念册");
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        guideText.setText("毕业纪念册：收藏班级的照片、寄语和同学录，留住美好的校园时光。");
        enterBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // commit writes synchronously, so the flag is stored before the broadcast is sent.
                getSharedPreferences("graduate" + getLoginedUser().getUserId(), Context.MODE_PRIVATE).edit()
                        .putBoolean("isFirst", false).commit();
                sendBroadcast(new Intent(Constants.ACTION_CLASSGRADUATE_CHANGED));
                startActivity(new Intent(GraduateGuideActivity.this, ClassGraduatedBookActivity.class));
                finish();
            }
        });
    }
}
