/*
 * Lists a share's comments, one reusable ShareDetailCommentListItem per row, and leaves all
 * drawing and click handling to the item's bind. Each bind receives the comment, its position, the
 * user id, the shared MediaPlayerModel and VideoPlayerView, and the click callback given to the
 * constructor. A caller with a new list replaces it through notifyDataSetChanged(List), which
 * swaps the reference and then redraws.
 */
package com.selmelia.weike.android.adapter.clazzcircle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selmelia.weike.android.adapter.MBaseAdapter;
import com.selmelia.weike.android.adapter.clazzcircle.item.ShareDetailCommentListItem;
import com.selmelia.weike.android.entity.GroupComment;
import com.selmelia.weike.android.model.MediaPlayerModel;
import com.selmelia.weike.android.video.VideoPlayerView;

import java.util.List;

public class ShareDetailCommentListAdapter extends MBaseAdapter
{
    /**
     * Passed unchanged to every item's bind, so a single callback receives clicks from all comment
     * rows.
     */
    private ShareDetailCommentListItem.OnItemClickCallback onItemClickCallback;
    private final Context                                  context;
    private List<GroupComment>                             commentList;
    private String                                         userId;
    private MediaPlayerModel                               mediaPlayerModel;
    private VideoPlayerView videoPlayerView;

    public ShareDetailCommentListAdapter(Context context, List<GroupComment> commentList, String userId, MediaPlayerModel mediaPlayerModel, VideoPlayerView videoPlayerView,
            ShareDetailCommentListItem.OnItemClickCallback onItemClickCallback)
    {
        this.context = context;
        this.commentList = commentList;
        this.userId = userId;
        this.onItemClickCallback = onItemClickCallback;
        this.mediaPlayerModel = mediaPlayerModel;
        this.videoPlayerView = videoPlayerView;
    }

    @Override
    public int getCount()
    {
        // A null list yields zero rows, so the adapter can be built before comments are loaded.
        return commentList == null ? 0 : commentList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // A new item is built only when there is no view to recycle; recycled items are bound
            // again below with the comment at the new position.
            convertView = new ShareDetailCommentListItem(context);
        }

        GroupComment groupComment = commentList.get(position);

        if (convertView instanceof ShareDetailCommentListItem)
        {
            ((ShareDetailCommentListItem) convertView).bind(groupComment, position, userId, mediaPlayerModel, videoPlayerView, onItemClickCallback);
        }

        return convertView;
    }

    /**
     * Replaces the stored reference before refreshing; the plain notifyDataSetChanged would redraw
     * from the old list if the caller has built a new one.
     */
    public void notifyDataSetChanged(List<GroupComment> commentList)
    {
        this.commentList = commentList;
        super.notifyDataSetChanged();
    }
}
