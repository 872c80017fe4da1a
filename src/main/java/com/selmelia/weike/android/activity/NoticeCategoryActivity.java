package com.selmelia.weike.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.sysandappnotice.NoticeCategoryDaoAdapter;
import com.selmelia.weike.android.entity.sysandappnotice.NoticeCategory;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.enums.NewMsgTypeEnum;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.DelDialogUtils;
import com.selmelia.weike.android.view.pulltorefresh.PullToRefreshBase;
import com.selmelia.weike.android.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**消息
 * 
 */
public class NoticeCategoryActivity extends BaseActivity {
    private static final String TAG = "NoticeCategoryActivity";
    public static final String     NOTICE_SUPER_TYPE = "notice_super_type";
    private int type;
    private NoticeCategoryAdapter categoryAdapter;
    
    @InjectView(R.id.returnBtn)
    private RelativeLayout         returnBtn;
    @InjectView(R.id.title)
    private TextView               title;
    @InjectView(R.id.contentArea)
    private PullToRefreshListView  contentArea;
    @InjectView(R.id.no_msg_result)
    private RelativeLayout no_msg_result;
    
    @InjectView(R.id.noticeContent)
    private TextView               noticeContent;
    @InjectView(R.id.noticeImage)
    private ImageView              noticeImage;
    private NoticeCategoryDaoAdapter noticeCategoryDaoAdapter = DBManager.getNoticeCategoryDaoAdapter();
    
    private List<NoticeCategory> categories = new ArrayList<NoticeCategory>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_category);
        init();
    }
    
    
    private void init(){
        noticeImage.setBackgroundResource(R.drawable.not_available_message);
        noticeContent.setText("暂无消息");
        // Defaults to -1 when the extra is missing. The same value feeds both the title and the
        // DAO query on resume.
        type = getIntent().getIntExtra(NOTICE_SUPER_TYPE, -1);
        title.setText(NewMsgTypeEnum.getNameValue(type));
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        categoryAdapter = new NoticeCategoryAdapter();
        // Pull-to-refresh is switched off; fresh data comes from onResume instead.
        contentArea.setMode(PullToRefreshBase.Mode.DISABLED);
        contentArea.getRefreshableView().setAdapter(categoryAdapter);
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so counts changed on the message list screen show up when
        // returning. The adapter reads this field directly, so swapping the list reference is
        // enough before notifyDataSetChanged().
        categories = noticeCategoryDaoAdapter.getNoticeCategories(getLoginedUser().getUserId(), type);
        if (categories.size()== 0) {
   		   contentArea.setVisibility(View.GONE);
           no_msg_result.setVisibility(View.VISIBLE);
   	    } else {
   	    	contentArea.setVisibility(View.VISIBLE);
           no_msg_result.setVisibility(View.GONE);
       }
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Caches child views on the row's tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        RelativeLayout itemLayout;
        ImageView      leftIcon;
        TextView       t1;
        TextView       t2;
        TextView       t3;
        ImageView      unReadDongtai;
        ImageView      group_alert;
        TextView       unReadText;
    }

    /**
     * Reads the outer categories field on every call rather than keeping its own copy.
     */
    private class NoticeCategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parentView) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(NoticeCategoryActivity.this).inflate(R.layout.listview_weixin_item, null);
                holder = new ViewHolder();
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
                holder.leftIcon = (ImageView) convertView.findViewById(R.id.leftIcon);
                holder.unReadText = (TextView) convertView.findViewById(R.id.unReadText);
                holder.unReadDongtai = (ImageView) convertView.findViewById(R.id.unReadDongtai);
                holder.group_alert = (ImageView) convertView.findViewById(R.id.group_alert);
                holder.t1 = (TextView) convertView.findViewById(R.id.t1);
                holder.t2 = (TextView) convertView.findViewById(R.id.t2);
                holder.t3 = (TextView) convertView.findViewById(R.id.t3);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            RelativeLayout itemLayout = holder.itemLayout;
            ImageView leftIcon = holder.leftIcon;
            TextView unReadText = holder.unReadText;
            ImageView unReadDongtai = holder.unReadDongtai;
            ImageView group_alert = holder.group_alert;
            TextView  t1 = holder.t1;
            TextView  t2 = holder.t2;
            TextView  t3 = holder.t3;
            
            // Declared final because both click listeners below capture it.
            final NoticeCategory category = categories.get(position);
            String iconUrl = category.getIconUrl();
            if (!Validators.isEmpty(iconUrl)) {
                BitmapUtils.loadImg4Url(NoticeCategoryActivity.this, leftIcon, iconUrl, ImageEnums.IMAGE_S);
            } else {
                leftIcon.setBackgroundResource(R.drawable.icon_app_notice);
            }
            
            t1.setText(category.getName());
            t2.setText(category.getLastMsg());
            Date lastMsgTime = category.getLastMsgTime();
            // A time of 0 epoch ms is treated like no time, and the time column is left empty.
            if(lastMsgTime != null && lastMsgTime.getTime() != 0){
                t3.setText(DateUtils.getChatDateString2(lastMsgTime));
            }else{
                t3.setText("");
            }
            
           int msgUnread = category.getMsgUnread();
           // A value of 0 shows the red count badge. Any other value hides the badge, shows the
           // alert icon and the dot, and puts the count in front of the preview text. For example,
           // 5 unread gives "(5条)" followed by the last message.
           if (category.getIsSlient() == 0) {
	           if (msgUnread > 0) {
	        	   unReadText.setVisibility(View.VISIBLE);
	        	   // The badge is capped: 100 or 120 unread both display "99+".
	        	   if (msgUnread > 99) {
		                unReadText.setText("99+");
		            } else {
		                unReadText.setText(Integer.toString(msgUnread));
		            }
	           } else {
	        	   unReadText.setVisibility(View.GONE);
	           }
	    } else {
	    	group_alert.setVisibility(View.VISIBLE);
	    	unReadText.setVisibility(View.GONE);
	        if(msgUnread > 0){
	    		unReadDongtai.setVisibility(View.VISIBLE);
	            t2.setText("(" + msgUnread + "条)" + category.getLastMsg());
    		} 
	    }
            
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(NoticeCategoryActivity.this, NoticeCategoryMsgListActivity.class);
                    intent.putExtra("notice_id", category.getId());
                    intent.putExtra("notice_name", category.getName());
                    startActivity(intent);
                }
            });
            itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DelDialogUtils.show(NoticeCategoryActivity.this, "删除",new DelDialogUtils.OkOnclickListner() {
                    	@Override
    					public void onClick(View v, DialogInterface dialog, int which){
                    		// Order on delete: update the stored count, tell the server, drop the
                    		// row from memory, show the empty view if it was the last row, redraw,
                    		// then broadcast.
                    		noticeCategoryDaoAdapter.updateNoticeCategoryMsgCount(category.getId(), category.getUserId());
                            updateServerStatus(getLoginedUser().getUserId(), category.getId());
                            // List.remove(Object) matches by equals, removing the same instance
                            // captured for this row.
                            categories.remove(category);
                            if (categories.size() == 0) {
                            	 no_msg_result.setVisibility(View.VISIBLE);
                            }
                            categoryAdapter.notifyDataSetChanged();
                            sendOppoBroadcast();
                            dialog.dismiss();
                    	}
					});
                    return false;
                }
            });
            return convertView;
        }
        
    }
    
}
