/*
 * Help page for an unavailable network. It shows a fixed title and a three-step checklist, and its
 * return button closes the page.
 */
package com.selmelia.weike.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;

/**
 * 网络不可用说明页：消息页的“网络不可用”提示条点击打开
 */
public class NoNetworkActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.content)
    private TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_network);
        title.setText("网络连接不可用");
        // The tips are joined with newlines so each shows on its own line in the content view.
        content.setText("当前网络不可用，请检查你的网络设置：\n"
                + "1.打开手机的“设置”，检查WLAN或移动数据是否已开启；\n"
                + "2.如果已接入WLAN，请检查该WLAN是否已接入互联网，或是否需要认证；\n"
                + "3.检查是否允许本应用使用网络。");
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
