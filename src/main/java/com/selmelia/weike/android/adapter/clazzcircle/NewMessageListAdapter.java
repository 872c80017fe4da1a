/*
 * Lists a group's messages, one reusable NewMessageListItem per row, with all drawing and
 * behaviour left to the item's bind. Each bind receives the group id, the shared MediaPlayerModel,
 * the full message list and this adapter. A null list counts as zero rows.
 */
package com.selmelia.weike.android.adapter.clazzcircle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.selmelia.weike.android.adapter.MBaseAdapter;
import com.selmelia.weike.android.adapter.clazzcircle.item.NewMessageListItem;
import com.selmelia.weike.android.entity.GroupMessage;
import com.selmelia.weike.android.model.MediaPlayerModel;

import java.util.List;

public class NewMessageListAdapter extends MBaseAdapter
{
    private List<GroupMessage> groupMessageList;
    private Context context;
    private String groupId;
    private MediaPlayerModel mediaPlayerModel;

    public NewMessageListAdapter(Context context, List<GroupMessage> groupMessageList, String groupId, MediaPlayerModel mediaPlayerModel, String lastTimestamp)
    {
        this.context = context;
        this.groupMessageList = groupMessageList;
        this.groupId = groupId;
        this.mediaPlayerModel = mediaPlayerModel;
    }

    @Override
    public int getCount()
    {
        return groupMessageList == null ? 0 : groupMessageList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new item is made only when there is no view to recycle; otherwise the recycled item is
        // bound again with the new position's message.
        if (convertView == null)
        {
            convertView = new NewMessageListItem(context);
        }

        GroupMessage groupMessage = groupMessageList.get(position);

        // The instanceof check leaves any view that is not a NewMessageListItem unbound and
        // returns it unchanged.
        if (convertView instanceof NewMessageListItem)
        {
            ((NewMessageListItem) convertView).bind(groupMessage, position, groupId, mediaPlayerModel, groupMessageList, this);
        }

        return convertView;
    }

}
