/*
 * Lists the comments under one class-circle share as ShareDetailCommentListItem rows. Tapping a
 * comment the logged-in user wrote asks for confirmation and then posts a delete request with the
 * user's ticket. Only a successful response reaches deleteCallback; a failure shows a toast.
 * Tapping anyone else's comment goes to replyCallback unless the class has graduated. The adapter
 * never edits commentList itself, so removing the deleted comment and redrawing are up to
 * deleteCallback.
 */
package com.selmelia.weike.android.adapter.clazzcircle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.selmelia.weike.android.adapter.MBaseAdapter;
import com.selmelia.weike.android.adapter.clazzcircle.item.ShareDetailCommentListItem;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.GroupComment;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.ShareTypeEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.Callback2;
import com.selmelia.weike.android.model.MediaPlayerModel;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.video.VideoPlayerModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 班级圈列表中一条分享下的评论。点别人的评论回复（毕业班不可回复），点自己的评论确认后删除：
 * 服务器删除成功才回调 deleteCallback(评论)；回复回调 replyCallback(评论)。
 */
public class CommentListAdapter extends MBaseAdapter {

    private final Context context;
    private final LoginedUser loginedUser;
    private final boolean isGraduation;
    private final String groupId;
    private final List<GroupComment> commentList;
    private final Callback2 replyCallback;
    private final Callback2 deleteCallback;
    private final MediaPlayerModel mediaPlayerModel;
    private final VideoPlayerModel videoPlayerModel;

    public CommentListAdapter(Context context, LoginedUser loginedUser, boolean isGraduation, String groupId,
            List<GroupComment> commentList, Callback2 replyCallback, Callback2 deleteCallback,
            MediaPlayerModel mediaPlayerModel, VideoPlayerModel videoPlayerModel) {
        this.context = context;
        this.loginedUser = loginedUser;
        this.isGraduation = isGraduation;
        this.groupId = groupId;
        // The list is kept by reference, so changes the owner makes show up after
        // notifyDataSetChanged.
        this.commentList = commentList;
        this.replyCallback = replyCallback;
        this.deleteCallback = deleteCallback;
        this.mediaPlayerModel = mediaPlayerModel;
        this.videoPlayerModel = videoPlayerModel;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return commentList == null ? 0 : commentList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a comment row can be reused; any other view is replaced with a new one.
        if (!(convertView instanceof ShareDetailCommentListItem)) {
            convertView = new ShareDetailCommentListItem(context);
        }
        // The row receives the logged-in user's id and the video model's player view, or null when
        // there is no video model.
        GroupComment groupComment = commentList.get(position);
        ((ShareDetailCommentListItem) convertView).bind(groupComment, position, loginedUser.getUserId(), mediaPlayerModel,
                videoPlayerModel == null ? null : videoPlayerModel.getPlayerView(),
                new ShareDetailCommentListItem.OnItemClickCallback() {

                    @Override
                    public void onItemClick(GroupComment comment) {
                        // Ownership is decided by comparing user ids. A user's own comments go to
                        // deletion even in a graduated class; other comments can be replied to
                        // only when the class has not graduated and a reply callback exists.
                        if (loginedUser.getUserId().equals(comment.getUserId())) {
                            confirmDelete(comment);
                        } else if (!isGraduation && replyCallback != null) {
                            replyCallback.callback(comment);
                        }
                    }
                });
        return convertView;
    }

    private void confirmDelete(final GroupComment comment) {
        // Nothing is sent until the positive button is pressed; the negative button only dismisses
        // the dialog.
        new AlertDialog.Builder(context).setMessage("确定删除该评论吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteComment(comment);
                    }
                }).setNegativeButton("取消", null).show();
    }

    private void deleteComment(final GroupComment comment) {
        BaseHttpTask baseHttpTask = new BaseHttpTask(context, false);
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                // Runs only after the server reports success, so the caller removes the comment
                // only once it is gone on the server.
                if (deleteCallback != null) {
                    deleteCallback.callback(comment);
                }
            }
        });
        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                // On failure the comment stays in the list, and the user can tap it again to
                // retry.
                ToastUtils.displayTextShort(context, "请求失败，请重试");
            }
        });
        // The request names the group, the comment id, the comment share type and the acting user.
        Map<String, String> params = new HashMap<String, String>();
        params.put("groupId", groupId);
        params.put("id", comment.getId());
        params.put("shareType", ShareTypeEnum.COMMENT.getValue() + "");
        params.put("userId", loginedUser.getUserId());
        // Arguments go in this order: the ticket, then the endpoint built from the logged-in
        // user's site address, then the form parameters.
        baseHttpTask.execute(new Params(loginedUser.getTicket()),
                new Params(loginedUser.getWebsiteConfig().getEtohUrl() + "/group/removeGroupShare.htm"), new Params(params));
    }
}
