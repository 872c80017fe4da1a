/*
 * Builds a class-circle vote post from a topic and MIN_OPTIONS to MAX_OPTIONS option fields, then
 * hands it to NewShareService to send. onCreate adds the first two option fields, and the add
 * button appends more up to the limit. send checks the input and turns the non-blank options into
 * numbered VoteProgress entries inside a MyVoteList. It wraps that in a GroupShare marked as a
 * vote and starts the service with the share and the logged-in user. The screen finishes with
 * RESULT_OK as soon as the service is started.
 */
package com.selmelia.weike.android.activity.clazzcircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseTitle2Activity;
import com.selmelia.weike.android.entity.GroupShare;
import com.selmelia.weike.android.entity.MyVoteList;
import com.selmelia.weike.android.entity.VoteProgress;
import com.selmelia.weike.android.enums.ShareStatusEnum;
import com.selmelia.weike.android.enums.ShareTypeEnum;
import com.selmelia.weike.android.service.clazzcircle.NewShareService;
import com.selmelia.weike.android.util.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 班级圈发投票：填写主题和 2~10 个选项，交给 NewShareService 发送（shareType 9，
 * 选项以 JSON 数组放在 voteText 里作为 optionContent 提交）。
 */
public class ClassCircleVoteActivity extends BaseTitle2Activity {

    private static final int MIN_OPTIONS = 2;
    private static final int MAX_OPTIONS = 10;

    private EditText content;
    private LinearLayout voteOptionLayout;
    /**
     * There is one entry per option field, in on-screen order. Its size sets the hint number and
     * the MAX_OPTIONS check.
     */
    private final List<EditText> optionEdits = new ArrayList<EditText>();
    private String groupId;

    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper("投票", null, "发送", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_circle_vote);
        groupId = getIntent().getStringExtra(ClassCircleActivity.PRARM_GROUPID);
        content = (EditText) findViewById(R.id.content);
        voteOptionLayout = (LinearLayout) findViewById(R.id.voteOptionLayout);
        for (int i = 0; i < MIN_OPTIONS; i++) {
            addOption();
        }
        findViewById(R.id.addVoteOptionBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit counts fields, not filled fields: ten fields, blank or not, block any
                // more adds.
                if (optionEdits.size() >= MAX_OPTIONS) {
                    ToastUtils.displayTextShort(ClassCircleVoteActivity.this, "最多" + MAX_OPTIONS + "个选项");
                    return;
                }
                addOption();
            }
        });
    }

    private void addOption() {
        EditText editText = new EditText(this);
        editText.setSingleLine(true);
        // The hint is numbered from the current count, so the third field added shows 选项3.
        editText.setHint("选项" + (optionEdits.size() + 1));
        optionEdits.add(editText);
        voteOptionLayout.addView(editText);
    }

    private void send() {
        String words = content.getText().toString().trim();
        if (Validators.isEmpty(words)) {
            ToastUtils.displayTextShort(this, "请输入投票主题");
            return;
        }
        List<String> options = new ArrayList<String>();
        // Blank fields are dropped, so filling only fields 1 and 3 gives two options.
        for (EditText editText : optionEdits) {
            String option = editText.getText().toString().trim();
            if (!Validators.isEmpty(option)) {
                options.add(option);
            }
        }
        // The minimum counts filled options, so leaving both default fields empty fails here.
        if (options.size() < MIN_OPTIONS) {
            ToastUtils.displayTextShort(this, "至少填写" + MIN_OPTIONS + "个选项");
            return;
        }
        if (Validators.isEmpty(groupId)) {
            ToastUtils.displayTextShort(this, "请选择班级");
            return;
        }

        List<VoteProgress> optionList = new ArrayList<VoteProgress>();
        for (int i = 0; i < options.size(); i++) {
            VoteProgress voteProgress = new VoteProgress();
            // optionSeq is the 1-based position among the kept options, so in the example above
            // the two options get seqs 1 and 2.
            voteProgress.setOptionSeq(String.valueOf(i + 1));
            voteProgress.setContent(options.get(i));
            voteProgress.setVoteNum(0);
            optionList.add(voteProgress);
        }
        MyVoteList vote = new MyVoteList();
        vote.setOptionList(optionList);
        // checkOptionSeq "0" matches no option, since optionSeq values start at 1.
        vote.setCheckOptionSeq("0");
        vote.setState(1);
        vote.setVoteEnable(true);

        long now = new Date().getTime();
        GroupShare share = new GroupShare();
        share.setId(UUIDUtils.createId());
        share.setGroupId(groupId);
        share.setUserId(getLoginedUser().getUserId());
        share.setOwnerUserId(getLoginedUser().getUserId());
        share.setRealName(getLoginedUser().getNickName());
        share.setHeadIconUrl(getLoginedUser().getHeadIcon());
        share.setWords(words);
        share.setShareType(ShareTypeEnum.VOTE.getValue());
        share.setVote(vote);
        // voteText carries the same option strings again as a JSON array, for example ["A","B"].
        share.setVoteText(JSON.toJSONString(options));
        share.setType(0);
        share.setSendType(0);
        share.setSendTime(now);
        share.setCreationTime(now);
        share.setStatus(ShareStatusEnum.ING.getValue());
        share.setSignSwitch(0);
        share.setData("");
        share.setShareSource("");

        Intent intent = new Intent(this, NewShareService.class);
        intent.putExtra(NewShareService.SHARE, share);
        intent.putExtra(NewShareService.LOGINED_USER, getLoginedUser());
        startService(intent);

        // The result is set once the service has been started, before the share has been sent.
        setResult(RESULT_OK);
        finish();
    }
}
