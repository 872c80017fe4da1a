/*
 * Builds one row per friend circle share, each a fresh inflation of the share layout filled from
 * the GroupShare inside a GroupShareMenuDto. drawItem sets the poster's avatar, name and formatted
 * time. It then shows text, the first picture and a sound icon only when those fields are
 * non-empty, and builds the praise and comment lists by adding one TextView or LinearLayout per
 * entry. The praise button adds or removes the local user's nickname at the end of the praise
 * layout and keeps its state only in the button's label. Both notifyDataSetChanged overloads swap
 * the list reference and trigger a redraw.
 */
package com.selmelia.weike.android.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.entity.BaseMenuDto;
import com.selmelia.weike.android.entity.FriendRequest;
import com.selmelia.weike.android.entity.GroupComment;
import com.selmelia.weike.android.entity.GroupShare;
import com.selmelia.weike.android.entity.GroupShareMenuDto;
import com.selmelia.weike.android.entity.GroupSharePraise;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.SecurityUtils;
import com.selmelia.weike.android.util.ToastUtils;

import java.util.List;

/**
 * 好友教育圈
 * Item适配器
 *
 */
public class GroupShareAdapter extends BaseAdapter {
	private final Context context;
	private Activity activity;
	// 所有校群分享数据List，每个元素是GroupShareMenuDto，即分享一条的所有相关信息
	private List<BaseMenuDto> baseMenuDtoList;

	//本地登录用户，点赞时显示其昵称
	private LoginedUser loginUser;


	public GroupShareAdapter(Activity activity, Context context,LoginedUser loginUser, List<BaseMenuDto> baseMenuDtoList) {
		this.activity = activity;
		this.context = context;
		// Read only inside the praise click handler, where getNickName supplies the text of the
		// added praise entry.
		this.loginUser=loginUser;
		this.baseMenuDtoList = baseMenuDtoList;
	}

	@Override
	public int getCount() {
		return baseMenuDtoList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		return drawItem(position, convertView, viewGroup);
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}

	// 自己draw自定义Item
	private View drawItem(int position, View convertView, ViewGroup viewGroup) {
        
		// 加载Item布局框架
		View itemView = LayoutInflater.from(context).inflate(R.layout.listview_clazzshare_item, null);
		// 需要修改字体的地方通过findViewById找到引用
		ImageView beforeImageView = (ImageView) itemView.findViewById(R.id.beforeImageView);
		TextView beforeNameText = (TextView) itemView.findViewById(R.id.beforeNameText);
		TextView beforeTimeText = (TextView) itemView.findViewById(R.id.beforeTimeText);
		TextView conterContentText = (TextView) itemView.findViewById(R.id.conterContentText);
		ImageView conterImageView = (ImageView) itemView.findViewById(R.id.conterImageView);
		ImageView conterMp3View = (ImageView) itemView.findViewById(R.id.conterMp3View);
		RelativeLayout commentsLayout=(RelativeLayout)itemView.findViewById(R.id.commentsLayout);
		final Button btnPraise = (Button) itemView.findViewById(R.id.btnPraise);
		Button btnComments = (Button) itemView.findViewById(R.id.btnComments);
		final LinearLayout praiseLayout=(LinearLayout)itemView.findViewById(R.id.praiseLayout);
		RelativeLayout commentLayout=(RelativeLayout)itemView.findViewById(R.id.commentLayout);

		// 绑定对应的数据源:用循环动态增加TextView的方式处理“赞”用户列表和“评论”列表
		BaseMenuDto tempDto = baseMenuDtoList.get(position);
		// Every element must be a GroupShareMenuDto; any other BaseMenuDto subtype makes this cast
		// throw ClassCastException.
		GroupShareMenuDto tempRealObj = (GroupShareMenuDto)tempDto;
		GroupShare tempShare = tempRealObj.getGroupShare();
		
		String beforeName = tempShare.getRealName();
		if(Validators.isEmpty(tempShare.getHeadIconUrl()))
		{
			// Both avatar branches set the same size tag, DisplayUtils.getRealPx(activity, 60).
			// Only the image source differs: a bundled default when the URL is empty, otherwise a
			// URL load keyed by the URL's MD5.
			beforeImageView.setTag(DisplayUtils.getRealPx(activity, 60));
			beforeImageView.setImageResource(R.drawable.avatar_default_80);
		}
		else
		{
		    beforeImageView.setTag(DisplayUtils.getRealPx(activity, 60));
			BitmapUtils.loadImg4Url(context, beforeImageView, tempShare.getHeadIconUrl(), SecurityUtils.encodeByMD5(tempShare.getHeadIconUrl()), ImageEnums.AVATAR_SMALL);
		}
		beforeNameText.setText(beforeName);
		String time = DateUtils.getWeikeTime(tempShare.getCreationTime());		
		beforeTimeText.setText(time);
		if(!Validators.isEmpty(tempShare.getWords())){
			conterContentText.setVisibility(View.VISIBLE);
			conterContentText.setText(tempShare.getWords());
		}
		if(!Validators.isEmpty(tempShare.getPics())){
			conterImageView.setVisibility(View.VISIBLE);
			// Pics holds comma-separated URLs and only the first is shown, so "a.jpg,b.jpg" yields
			// "a.jpg"; a value with no comma is used whole.
			String firstPic = tempShare.getPics().split(",")[0];
			BitmapUtils.loadImg4Url(context, conterImageView, firstPic, SecurityUtils.encodeByMD5(firstPic), ImageEnums.AVATAR_SMALL);
			conterImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(context).setTitle("555"); 
				}
			});
		}
		if(!Validators.isEmpty(tempShare.getSounds())){
			conterMp3View.setVisibility(View.VISIBLE);
			BitmapUtils.loadImg4Url(context,conterMp3View, tempShare.getHeadIconUrl(), SecurityUtils.encodeByMD5(tempShare.getHeadIconUrl()), ImageEnums.AVATAR_SMALL);
			conterMp3View.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(context).setTitle("555"); 
				}
			});
		}

		// Only share type 1 reveals the comments section; other types leave it as the layout
		// defines.
		if(tempShare.getShareType()==1){
			commentsLayout.setVisibility(View.VISIBLE);
		}
		// Each praise adds one TextView holding the praiser's real name, in list order. The layout
		// is made visible only when the list is non-empty.
		if(!Validators.isEmpty(tempShare.getPraiseList())){
			praiseLayout.setVisibility(View.VISIBLE);
			for(GroupSharePraise praise : tempShare.getPraiseList()){
				TextView praiseText=new TextView(context);
				praiseText.setText(praise.getRealName());
				praiseLayout.addView(praiseText);
			}
		}
		if(!Validators.isEmpty(tempShare.getCommentList())){
			commentLayout.setVisibility(View.VISIBLE);
			// Each comment becomes a LinearLayout, horizontal by default, holding the commenter's
			// name followed by the comment words, and is appended to commentLayout.
			for(GroupComment comment : tempShare.getCommentList()){
				LinearLayout ll=new LinearLayout(context);
				TextView realName=new TextView(context);
				realName.setText(comment.getRealName());
				ll.addView(realName);
				TextView commentComtent=new TextView(context);
				commentComtent.setText(comment.getWords());
				ll.addView(commentComtent);
				commentLayout.addView(ll);
			}
		}

		// Each redraw inflates a fresh row, so a praise toggled here and the name it added are
		// gone after the list refreshes.
		btnPraise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label is the toggle state: "赞" means not yet praised. Praising appends a
				// TextView with the nickname plus " , ", and cancelling removes the last child.
				// With two existing praisers the added view sits at index 2 and the next tap
				// removes index 2, so this relies on nothing else being appended in between.
				if(btnPraise.getText().equals("赞"))
				{	
					btnPraise.setText("取消");
					TextView praiseName=new TextView(context);
					praiseName.setText(loginUser.getNickName()+" , ");
					praiseLayout.addView(praiseName);
				}
				else
				{
					btnPraise.setText("赞");
					int praiseCount=praiseLayout.getChildCount();
					praiseLayout.removeViewAt(praiseCount-1);
				}
			}
		});


		btnComments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtils.displayTextShort(context, "弹出层出来吧");
			}
		});

		return itemView;
	}

	/**
	 * @description 重新加载List数据，用于更新List数据
	 * @param baseMenuDtoList
	 */
	public void notifyDataSetChanged(List<BaseMenuDto> baseMenuDtoList) {
		// The list reference is replaced before the redraw so getCount and drawItem read the new
		// data.
		this.baseMenuDtoList = baseMenuDtoList;
		super.notifyDataSetChanged();
	}

	/**
	 * @description 重新加载List数据，用于更新List数据
	 * @param baseMenuDtoList
	 * @param requestList 未使用
	 */
	public void notifyDataSetChanged(List<BaseMenuDto> baseMenuDtoList, List<FriendRequest> requestList) {
		this.baseMenuDtoList = baseMenuDtoList;
		super.notifyDataSetChanged();
	}
}
