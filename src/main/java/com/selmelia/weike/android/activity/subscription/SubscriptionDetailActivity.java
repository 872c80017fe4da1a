/*
 * Builds a vertical detail page in code, then loadDetail fetches the account for publicId. Its
 * success callback stores the result in subscription, and showDetail fills the texts, icon and
 * button states from it. The follow button runs changeAttention, which passes the held
 * subscription to the attention task and redraws with showDetail on success. Both buttons start
 * hidden and appear only after a detail has arrived.
 */
package com.selmelia.weike.android.activity.subscription;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.asynctask.subscription.PublicAttentionTask;
import com.selmelia.weike.android.asynctask.subscription.SubscriptionDetailTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.subscription.Subscription;
import com.selmelia.weike.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 公众号详情（extra publicId；isFromMsgList 为从该公众号消息列表进入）：
 * 图标、名称、微信号、简介，关注/取消关注，进入公众号消息列表。
 */
public class SubscriptionDetailActivity extends BaseActivity {

    private String publicId;
    private boolean isFromMsgList;
    private Subscription subscription;

    private ImageView iconView;
    private TextView nameText;
    private TextView codeText;
    private TextView introText;
    private Button attentionBtn;
    private Button enterBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        publicId = getIntent().getStringExtra("publicId");
        isFromMsgList = getIntent().getBooleanExtra("isFromMsgList", false);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding and the 160 icon size are raw pixels, so they look smaller on denser screens.
        layout.setPadding(20, 20, 20, 20);
        TextView title = new TextView(this);
        title.setTextSize(18);
        title.setText("公众号详情");
        layout.addView(title);
        iconView = new ImageView(this);
        layout.addView(iconView, new LinearLayout.LayoutParams(160, 160));
        nameText = new TextView(this);
        nameText.setTextSize(16);
        layout.addView(nameText);
        codeText = new TextView(this);
        layout.addView(codeText);
        introText = new TextView(this);
        layout.addView(introText);
        attentionBtn = new Button(this);
        attentionBtn.setVisibility(View.GONE);
        attentionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeAttention();
            }
        });
        layout.addView(attentionBtn);
        enterBtn = new Button(this);
        enterBtn.setText("进入公众号");
        enterBtn.setVisibility(View.GONE);
        enterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the page was opened from the message list, that list is already below this
                // page, so finishing alone returns to it instead of stacking a second copy.
                if (!isFromMsgList) {
                    Intent intent = new Intent(SubscriptionDetailActivity.this, SubscriptionMsgListActivity.class);
                    intent.putExtra("publicId", publicId);
                    startActivity(intent);
                }
                finish();
            }
        });
        layout.addView(enterBtn);
        setContentView(layout);

        loadDetail();
    }

    private void loadDetail() {
        // With no logged-in user or no id, nothing is requested and both buttons stay hidden.
        if (getLoginedUser() == null || StringUtils.isEmpty(publicId)) {
            return;
        }
        SubscriptionDetailTask task = new SubscriptionDetailTask(this, true);
        task.setAsyncTaskSuccessCallback(new com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                // A null result is tolerated: showDetail then returns without changing the page.
                subscription = (Subscription) results.getObject();
                showDetail();
            }
        });
        task.setAsyncTaskFailCallback(new com.selmelia.weike.android.interfaces.AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextShort(SubscriptionDetailActivity.this, "获取公众号信息失败：" + results.getMessage());
            }
        });
        task.execute(new Params(getLoginedUser()), new Params(publicId));
    }

    private void showDetail() {
        if (subscription == null) {
            return;
        }
        // defaultString shows an empty text rather than the word null for missing fields.
        nameText.setText(StringUtils.defaultString(subscription.getName()));
        codeText.setText("微信号：" + StringUtils.defaultString(subscription.getPublicCode()));
        introText.setText("功能介绍：" + StringUtils.defaultString(subscription.getIntroduction()));
        // With no icon URL the image view is left empty.
        if (!StringUtils.isEmpty(subscription.getIconUrl())) {
            Glide.with(this).load(subscription.getIconUrl()).into(iconView);
        }
        // 不可取消关注的公众号不显示取消按钮
        if (subscription.isAttention() && !subscription.getCancelEnable()) {
            attentionBtn.setVisibility(View.GONE);
        } else {
            // Reached when not following, which shows follow whatever cancelEnable says, or when
            // following and cancellable, which shows cancel.
            attentionBtn.setVisibility(View.VISIBLE);
            attentionBtn.setText(subscription.isAttention() ? "取消关注" : "关注");
        }
        // Entering the message list is offered only to followers.
        enterBtn.setVisibility(subscription.isAttention() ? View.VISIBLE : View.GONE);
    }

    private void changeAttention() {
        if (subscription == null) {
            return;
        }
        PublicAttentionTask task = new PublicAttentionTask(this, true);
        // This task uses the library's generic callbacks with Result<String>, unlike the
        // Results-based callbacks used in loadDetail.
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {
            @Override
            public void successCallback(Result<String> result) {
                // Redraws from the same subscription object that was given to the task; no new
                // detail is fetched.
                showDetail();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {
            @Override
            public void failCallback(Result<String> result) {
                ToastUtils.displayTextShort(SubscriptionDetailActivity.this, result.getMessage());
            }
        });
        // Needs a loaded subscription, which the null check above ensures; the button is hidden
        // before that point anyway.
        task.execute(getLoginedUser(), subscription);
    }
}
