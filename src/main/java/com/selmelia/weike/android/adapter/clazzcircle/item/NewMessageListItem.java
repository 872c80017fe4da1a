/*
 * A row for one class-circle message about the user, showing the sender's name, what they wrote, a
 * two-line excerpt of the original share and the time. The constructor builds the four TextViews
 * once. bind fills them and sets a tap that opens ClassDetailActivity with a group id and the
 * share's topId, so calling bind again on a reused row replaces both the text and the target.
 */
package com.selmelia.weike.android.adapter.clazzcircle.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.weike.android.activity.clazzcircle.ClassDetailActivity;
import com.selmelia.weike.android.entity.GroupMessage;
import com.selmelia.weike.android.model.MediaPlayerModel;
import com.selmelia.weike.android.util.DateUtils;

import java.util.Date;
import java.util.List;

/**
 * 班级圈"与我相关"的一条消息：谁、评论/赞的内容、原分享摘要、时间；点击打开该分享详情
 */
public class NewMessageListItem extends LinearLayout {

    private final TextView nameView;
    private final TextView wordsView;
    private final TextView topView;
    private final TextView timeView;

    public NewMessageListItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 10dp of padding from screen density; a density of 3.0 gives 30 pixels on each side.
        int padding = (int) (getResources().getDisplayMetrics().density * 10);
        setPadding(padding, padding, padding, padding);
        nameView = new TextView(context);
        nameView.setTextColor(Color.parseColor("#576b95"));
        wordsView = new TextView(context);
        wordsView.setTextColor(Color.parseColor("#333333"));
        topView = new TextView(context);
        topView.setTextColor(Color.GRAY);
        topView.setMaxLines(2);
        topView.setBackgroundColor(Color.parseColor("#f3f3f5"));
        timeView = new TextView(context);
        timeView.setTextColor(Color.GRAY);
        timeView.setTextSize(12);
        addView(nameView);
        addView(wordsView);
        addView(topView);
        addView(timeView);
    }

    public void bind(final GroupMessage message, int position, final String groupId, MediaPlayerModel mediaPlayerModel,
            List<GroupMessage> messageList, BaseAdapter adapter) {
        nameView.setText(message.getRealName());
        // A message with a voice clip shows the 语音 placeholder instead of its words.
        if (!TextUtils.isEmpty(message.getSounds())) {
            wordsView.setText("[语音]");
        } else {
            wordsView.setText(message.getWords());
        }
        // The excerpt falls back in this order: title, then top words, then 图片 when there are
        // pictures, then 语音 when there is sound. A share with no title or words but with both
        // pictures and sounds shows 图片.
        String top = !TextUtils.isEmpty(message.getTitle()) ? message.getTitle() : message.getTopWords();
        if (TextUtils.isEmpty(top) && !TextUtils.isEmpty(message.getTopPics())) {
            top = "[图片]";
        } else if (TextUtils.isEmpty(top) && !TextUtils.isEmpty(message.getTopSounds())) {
            top = "[语音]";
        }
        topView.setText(top);
        // The excerpt box is hidden when nothing is left to show.
        topView.setVisibility(TextUtils.isEmpty(top) ? GONE : VISIBLE);
        // A time of zero or less shows nothing; otherwise the epoch milliseconds are formatted as
        // month-day hour:minute.
        timeView.setText(message.getCreationTime() > 0
                ? DateUtils.date2String(new Date(message.getCreationTime()), "MM-dd HH:mm") : "");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ClassDetailActivity.class);
                // The message's own group id comes first; the bound groupId is used only when that
                // is empty.
                intent.putExtra("groupId", TextUtils.isEmpty(message.getGroupId()) ? groupId : message.getGroupId());
                intent.putExtra("topId", message.getTopId());
                getContext().startActivity(intent);
            }
        });
    }
}
