/*
 * A row for one comment in a share's detail. It shows the commenter's name, followed by 回复 and the
 * target when the comment is a reply, then either the text or a voice length with a play button,
 * then the time. Views are made once in the constructor, and each bind resets visibility and
 * listeners so a reused row shows only the current comment. A tap on the row hands the comment to
 * OnItemClickCallback, and the play button goes to MediaPlayerModel.
 */
package com.selmelia.weike.android.adapter.clazzcircle.item;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.weike.android.activity.clazzcircle.ClassCircleHelper;
import com.selmelia.weike.android.entity.GroupComment;
import com.selmelia.weike.android.model.MediaPlayerModel;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.video.VideoPlayerView;

import java.util.Date;

/**
 * 分享详情中的一条评论：评论人（回复对象）、文字或语音、时间；点击回调（用于回复）
 */
public class ShareDetailCommentListItem extends LinearLayout {

    public interface OnItemClickCallback {
        void onItemClick(GroupComment groupComment);
    }

    private final TextView nameView;
    private final TextView wordsView;
    private final ImageButton voiceButton;
    private final TextView timeView;

    public ShareDetailCommentListItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) (getResources().getDisplayMetrics().density * 8);
        // Vertical padding is half the horizontal: a density of 2.0 gives 16 pixels left and right
        // and 8 above and below.
        setPadding(padding, padding / 2, padding, padding / 2);
        nameView = new TextView(context);
        nameView.setTextColor(Color.parseColor("#576b95"));
        wordsView = new TextView(context);
        wordsView.setTextColor(Color.parseColor("#333333"));
        voiceButton = new ImageButton(context);
        voiceButton.setImageResource(android.R.drawable.ic_media_play);
        timeView = new TextView(context);
        timeView.setTextColor(Color.GRAY);
        timeView.setTextSize(12);
        addView(nameView);
        addView(wordsView);
        addView(voiceButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(timeView);
    }

    public void bind(final GroupComment comment, int position, String userId, final MediaPlayerModel mediaPlayerModel,
            VideoPlayerView videoPlayerView, final OnItemClickCallback callback) {
        // Remark names win over real names, for both the commenter and the reply target.
        String name = !TextUtils.isEmpty(comment.getCommentRemarkName()) ? comment.getCommentRemarkName()
                : comment.getRealName();
        // A non-empty reply user id marks the comment as a reply; A replying to B shows "A 回复 B".
        if (!TextUtils.isEmpty(comment.getReplyUserId())) {
            String reply = !TextUtils.isEmpty(comment.getReplyRemarkName()) ? comment.getReplyRemarkName()
                    : comment.getReplyName();
            name = name + " 回复 " + reply;
        }
        nameView.setText(name);
        if (!TextUtils.isEmpty(comment.getSounds())) {
            // Voice comments show their length in place of words; the length is multiplied by 1000
            // before it is formatted, so 12 becomes 12000.
            wordsView.setText(ClassCircleHelper.getTimeLength(comment.getTimeLength() * 1000L));
            voiceButton.setVisibility(VISIBLE);
            voiceButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no player model, a tap on the play button does nothing.
                    if (mediaPlayerModel != null) {
                        mediaPlayerModel.playVoiceByUrl(getContext(), comment.getSounds(), voiceButton);
                    }
                }
            });
        } else {
            wordsView.setText(comment.getWords());
            // The button is hidden for text comments, so a reused row does not keep the play
            // control from an earlier voice comment.
            voiceButton.setVisibility(GONE);
        }
        // A time of zero or less shows nothing; otherwise the epoch milliseconds are formatted as
        // month-day hour:minute.
        timeView.setText(comment.getCreationTime() > 0
                ? DateUtils.date2String(new Date(comment.getCreationTime()), "MM-dd HH:mm") : "");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null callback, a tap on the row has no effect.
                if (callback != null) {
                    callback.onItemClick(comment);
                }
            }
        });
    }
}
