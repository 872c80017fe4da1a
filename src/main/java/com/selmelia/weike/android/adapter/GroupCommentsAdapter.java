/*
 * Turns a list of group comment entries into list rows, one new row per call to getView through
 * drawItem. Each row shows the commenter's name, a formatted time, and an avatar loaded from a URL
 * or a default drawable. The comment text and a play icon for a sound appear only when those
 * fields are present. The list is held by reference and replaced as a whole through
 * notifyDataSetChanged(List), which stores the new list before asking the base adapter to redraw.
 */
package com.selmelia.weike.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.entity.BaseMenuDto;
import com.selmelia.weike.android.entity.GroupCommentMenuDto;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.SecurityUtils;

import java.util.List;

/**
 * 校群互动处评论Item适配器
 */
public class GroupCommentsAdapter extends BaseAdapter {

    private final Context context;

    private Activity activity;

    private List<BaseMenuDto> commentList;

    public GroupCommentsAdapter(Context context, Activity activity, List<BaseMenuDto> commentList) {

        this.context = context;
        this.activity = activity;
        this.commentList = commentList;
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        return drawItem(i, convertView, viewGroup);
    }

    /**
     * getItem and getItemId return fixed values for every position and do not read the list.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // 自己draw自定义Item
    private View drawItem(int i, View convertView, ViewGroup viewGroup) {

        // 加载Item布局框架
        View itemView = LayoutInflater.from(context).inflate(R.layout.listview_comment_item, null);

        // 需要修改字体的地方通过findViewById找到引用
        RelativeLayout commentListLayout = (RelativeLayout)itemView.findViewById(R.id.commentListLayout);
        ImageView headPortraitView = (ImageView)itemView.findViewById(R.id.headPortraitView);
        TextView realNameText = (TextView)itemView.findViewById(R.id.realNameText);
        TextView commentTimeText = (TextView)itemView.findViewById(R.id.commentTimeText);
        TextView contentText = (TextView)itemView.findViewById(R.id.contentText);
        ImageButton counterCommentMp3View = (ImageButton)itemView.findViewById(R.id.conterCommentMp3View);

        BaseMenuDto temp = commentList.get(i);
        // Only GroupCommentMenuDto entries are filled in and made visible; for any other subtype
        // the inflated row is returned with the layout's own visibility and empty views.
        if(temp instanceof GroupCommentMenuDto) {
            commentListLayout.setVisibility(View.VISIBLE);
            GroupCommentMenuDto tempRealObj = (GroupCommentMenuDto)temp;
            realNameText.setText(tempRealObj.getComment().getRealName());
            commentTimeText.setText(DateUtils.getWeikeTime(tempRealObj.getComment().getCreationTime()));
            if(!Validators.isEmpty(tempRealObj.getComment().getHeadIconUrl())) {
                // The tag carries the target size, DisplayUtils.getRealPx(activity, 60), next to
                // the image load, and the MD5 of the URL is passed as the cache key, so the same
                // URL gives the same key in every row.
                headPortraitView.setTag(DisplayUtils.getRealPx(activity, 60));
                BitmapUtils.loadImg4Url(context, headPortraitView, tempRealObj.getComment().getHeadIconUrl(), SecurityUtils.encodeByMD5(tempRealObj.getComment().getHeadIconUrl()), ImageEnums.AVATAR_SMALL);
            }else{
                headPortraitView.setImageResource(R.drawable.avatar_default_80);
            }
            // 评论的文字显示
            if(!Validators.isEmpty(tempRealObj.getComment().getWords())){
                // The text and sound views become visible only when their field is non-empty, so a
                // sound-only comment shows just the play button.
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(tempRealObj.getComment().getWords());
            }
            // 评论的语音显示（采用通常文件显示样式）
            if(!Validators.isEmpty(tempRealObj.getComment().getSounds())) {
                counterCommentMp3View.setVisibility(View.VISIBLE);
                counterCommentMp3View.setImageResource(android.R.drawable.ic_media_play);
            }

        }

        // A new view is inflated on every call and convertView is ignored, so no visibility or
        // text from an earlier row can leak into this one.
        return itemView;
    }

    /**
     * @description 重新加载List数据，用于动态刷新内容
     *
     * @param commentList
     */
    public void notifyDataSetChanged(List<BaseMenuDto> commentList) {
        // The new list replaces the old reference before super.notifyDataSetChanged, so getCount
        // and the redraw read the new data.
        this.commentList = commentList;
        super.notifyDataSetChanged();
    }
}
