/*
 * Builds every list row in code on each call, stacking the parts of one learning-circle share
 * vertically. An item with no LearningCircle is rendered as an empty padded layout and serves as
 * the list header. Every other row shows the poster, the text and one content line chosen by web
 * URL, video type or pictures and voice, then a bottom bar with time, send status and a comment
 * button, then one line per comment. Comment clicks go to commentCallback, with different
 * arguments for a new comment and for a reply. Long clicks on the user's own comments go to
 * deleteCallback. isShowActionLayout only pauses video.
 */
package com.selmelia.weike.android.adapter.learning;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.dto.LearningCircleCommentDto;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.learning.LearningCircle;
import com.selmelia.weike.android.entity.learning.LearningCircleItem;
import com.selmelia.weike.android.enums.ShareStatusEnum;
import com.selmelia.weike.android.interfaces.Callback2;
import com.selmelia.weike.android.video.VideoPlayerModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 学习圈列表：第一条为头部（空条目），其后每条分享显示发布者、文字、图片数/网页标题/视频、时间和发送状态、评论列表，
 * 点“评论”或点某条评论通过 commentCallback 打开输入框，长按自己的评论通过 deleteCallback 删除。
 */
public class LearningShareAdapter extends BaseAdapter {

    /**
     * Needed to create views, convert dp to px and start other screens from click handlers.
     */
    private final Activity activity;
    /**
     * Compared against each comment's author to decide whether the delete long-press is attached.
     */
    private final LoginedUser loginedUser;
    /**
     * May be null; isShowActionLayout checks it before pausing.
     */
    private final VideoPlayerModel videoPlayerModel;
    /**
     * Shared with the caller and read on every getView, so the caller must call
     * notifyDataSetChanged after changing it.
     */
    private final List<LearningCircleItem> itemList;
    /**
     * May be null; every click handler checks it before calling.
     */
    private final Callback2 commentCallback;
    private final Callback2 deleteCallback;
    /**
     * Renders creation time to minute precision on a 24-hour clock, with the status suffix
     * appended after it.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public LearningShareAdapter(Activity activity, LoginedUser loginedUser, VideoPlayerModel videoPlayerModel,
            List<LearningCircleItem> itemList, Callback2 commentCallback, Callback2 deleteCallback) {
        this.activity = activity;
        this.loginedUser = loginedUser;
        this.videoPlayerModel = videoPlayerModel;
        this.itemList = itemList;
        this.commentCallback = commentCallback;
        this.deleteCallback = deleteCallback;
    }

    /**
     * 收起正在显示的操作区（列表被触摸或评论删除后调用）；本列表的操作按钮常显，这里只停止正在播放的视频。
     */
    public void isShowActionLayout() {
        // Pausing is attempted only when a player view has been created, so a model that never
        // played anything is left untouched.
        if (videoPlayerModel != null && videoPlayerModel.getPlayerView() != null) {
            videoPlayerModel.pauseVideo();
        }
    }

    @Override
    public int getCount() {
        // The count includes the header item, because it is an entry of itemList.
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when items are inserted above.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh layout is built on every call and convertView is ignored, so recycled rows never
        // carry stale children or listeners.
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 10dp converted to pixels; for example, a density of 2.0 gives 20 px on each side.
        int pad = (int) (10 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        final LearningCircle share = itemList.get(position).getLearningCircle();
        // The header item is the entry whose LearningCircle is null; it still gets the padded
        // empty layout.
        if (share == null) {
            // 头部条目
            return layout;
        }

        TextView name = new TextView(activity);
        // defaultString turns a null name into an empty string rather than the text "null".
        name.setText(StringUtils.defaultString(share.getRealName()));
        name.setTextSize(16);
        layout.addView(name);

        if (!Validators.isEmpty(share.getWords())) {
            TextView words = new TextView(activity);
            words.setText(share.getWords());
            layout.addView(words);
        }

        // 按内容显示：有网页地址为网页分享，视频类型为视频，其余为图片语音
        int type = itemList.get(position).getType();
        // A non-empty web URL wins over the item type, so a video-typed item with a URL still
        // shows as a web link.
        if (!Validators.isEmpty(share.getWebUrl())) {
            TextView web = new TextView(activity);
            web.setText("[网页] " + StringUtils.defaultString(share.getWebTitle()));
            web.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonWebViewActivity.showWebViewPageByUrl(activity, share.getWebUrl());
                }
            });
            layout.addView(web);
        } else if (type == LearningCircleItem.TYPE_VIDEO && !Validators.isEmpty(share.getSounds())) {
            // For video items the sounds field holds the address passed to the video viewer.
            TextView video = new TextView(activity);
            video.setText("[视频]");
            video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(share.getSounds()), "video/*");
                    try {
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        // 无可播放的应用
                    }
                }
            });
            layout.addView(video);
        } else {
            // split returns null for null input and drops empty tokens, so "a.jpg,,b.jpg" counts
            // as 2 pictures.
            String[] pics = StringUtils.split(share.getPics(), ",");
            if (pics != null && pics.length > 0) {
                TextView pic = new TextView(activity);
                pic.setText("[图片" + pics.length + "张]");
                layout.addView(pic);
            }
            // Inside this branch a share can show both the picture count and the voice line.
            if (!Validators.isEmpty(share.getSounds())) {
                TextView sound = new TextView(activity);
                sound.setText("[语音]");
                // 点“[语音]”播放，同一时间只放一条
                sound.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a BaseActivity host can play voice; under any other Activity the
                        // click does nothing.
                        if (activity instanceof BaseActivity) {
                            ((BaseActivity) activity).playVoice(activity, share.getSounds(), null);
                        }
                    }
                });
                layout.addView(sound);
            }
        }

        LinearLayout bottom = new LinearLayout(activity);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        TextView time = new TextView(activity);
        String status = "";
        // Only the in-progress, failure and sensitive statuses add a suffix; sensitive content is
        // shown the same as a failed send.
        if (share.getStatus() == ShareStatusEnum.ING.getValue()) {
            status = "  发送中...";
        } else if (share.getStatus() == ShareStatusEnum.FAILURE.getValue()
                || share.getStatus() == ShareStatusEnum.SENSITIVE.getValue()) {
            status = "  发送失败";
        }
        // getCreationTime is wrapped in Date, so it is read as epoch milliseconds.
        time.setText(format.format(new Date(share.getCreationTime())) + status);
        // Zero width with weight 1 lets the time take all spare width, which keeps the comment
        // button at the right edge.
        bottom.addView(time, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button comment = new Button(activity);
        comment.setText("评论");
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentCallback != null) {
                    // The position lets the caller find this row again after the comment is sent.
                    commentCallback.callback(BaseActivity.COMMENT_TO_SHARE, share.getId(), position);
                }
            }
        });
        bottom.addView(comment);
        layout.addView(bottom);

        List<LearningCircleCommentDto> comments = share.getCommentList();
        if (comments != null) {
            for (final LearningCircleCommentDto dto : comments) {
                TextView line = new TextView(activity);
                // An empty show name falls back to the real name; for example, showName "" and
                // realName "A" display as "A".
                String showName = StringUtils.defaultIfEmpty(dto.getShowName(), dto.getRealName());
                String reply = StringUtils.defaultIfEmpty(dto.getReplyShowName(), dto.getReplyName());
                // Produces "A 回复 B：text" when the comment is a reply and "A：text" otherwise, with
                // null words shown as empty.
                line.setText(StringUtils.defaultString(showName)
                        + (Validators.isEmpty(reply) ? "" : " 回复 " + reply) + "：" + StringUtils.defaultString(dto.getWords()));
                line.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (commentCallback != null) {
                            // Unlike the share-level call, a reply passes the comment itself first
                            // and the share id last.
                            commentCallback.callback(BaseActivity.REPLY_TO_COMMENT, dto, position, share.getId());
                        }
                    }
                });
                // StringUtils.equals is null-safe and treats two null ids as equal.
                if (loginedUser != null && StringUtils.equals(loginedUser.getUserId(), dto.getUserId())) {
                    line.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (deleteCallback != null) {
                                deleteCallback.callback(position, dto);
                            }
                            // Returning true consumes the long press, so the line's click handler
                            // does not also fire.
                            return true;
                        }
                    });
                }
                layout.addView(line);
            }
        }
        return layout;
    }
}
