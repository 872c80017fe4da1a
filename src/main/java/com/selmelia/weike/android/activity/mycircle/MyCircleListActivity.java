/*
 * Lists the logged-in user's circles, first from the local circle table and then from the server's
 * my_circle endpoint, whose reply replaces the shown rows. Four broadcast receivers update that
 * table when a circle is created, joined, renamed or disbanded, then reload the list from it and
 * scroll to the top. For teachers the title's right button toggles a join/create popup; other
 * users go straight to the search screen. The Boolean tag on rightBtn records whether the popup is
 * open and is read by both the click handler and the dismiss listener. onCreate must build the
 * popup and title before the list so those views are ready.
 */
package com.selmelia.weike.android.activity.mycircle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.CircleListDao;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.MyCircle;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.EventTypeEnum;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.SkinChooseUtil;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.view.textview.CanDoubleClickTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class MyCircleListActivity extends BaseActivity{
	
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@InjectView(R.id.title)
	private CanDoubleClickTextView title;
	@InjectView(R.id.rightBtnArea)
    private LinearLayout rightBtnArea;
	@InjectView(R.id.rightBtn)
	private ImageView rightBtn;
	@InjectView(R.id.rootLayout)
	private RelativeLayout rootLayout;
	@InjectView(R.id.circleListView)
	private ListView circleListView;
	@InjectView(R.id.empty_view)
	private RelativeLayout emptyView;
	@InjectView(R.id.foreground)
	private View foreGround;
	/**
	 * Holds the rows the adapter shows; the receivers replace this reference with a new list, and
	 * the adapter is always handed the same object so the two stay shared.
	 */
	private List<MyCircle> myCircleList = new ArrayList<MyCircle>();
	private CircleListDao circleListDao = DBManager.getCircleListDao();
	private MyCircleAdapter myCirlceAdapter;
    private BroadcastReceiver createCircleReceiver;
    private BroadcastReceiver modifyNameIconReceiver;
    private BroadcastReceiver disbandCircleReceiver;
    private BroadcastReceiver addCircleReceiver;
    
    /**
     * Status bar height in pixels; added to dp50 so the popup opens just below the title bar.
     */
    private int barHeight;
    private int dp50;
    
    /**
     * Rotates the add icon 45 degrees about its own centre to mark the popup as open;
     * closeAnimation turns it back from 45 to 0.
     */
    private final Animation openAnimation = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF, 0.5f,
			Animation.RELATIVE_TO_SELF, 0.5f);
	private final Animation closeAnimation = new RotateAnimation(45, 0, Animation.RELATIVE_TO_SELF, 0.5f,
			Animation.RELATIVE_TO_SELF, 0.5f);
    
	private PopupWindow topPopupWindow = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_circle_list);

        // Must run before initPopupWindow and popupWindwShow, which use the animations, dp50 and
        // barHeight set here.
        initData();
        
        initBroadCast();
        
        initPopupWindow();
        
        initTitle();
        
        initList();
    }
    
    private void initData(){
    	// fillAfter keeps the icon at its end angle after the 250 ms rotation instead of snapping
    	// back to 0.
    	openAnimation.setFillAfter(true);
		openAnimation.setDuration(250);
		closeAnimation.setFillAfter(true);
		closeAnimation.setDuration(250);
		
		// Partly transparent overlay shown behind the popup to dim the list; its visibility is
		// switched in popupWindwShow and dismissPopWindow.
		foreGround.setAlpha(0.3f);
		
		dp50 = (int) DisplayUtils.getPxByDp(this, 50);
		barHeight = DisplayUtils.getStatusBarHeight(this);
    }
    
    private void initBroadCast(){
    	 // Receivers registered here run on the main thread, so none can fire before onCreate
    	 // returns and initList has created myCirlceAdapter.
    	 createCircleReceiver = new BroadcastReceiver()
         {
             @Override
             public void onReceive(Context context, Intent intent)
             {
                 // 收到Intent
                 if (intent != null)
                 {
                     MyCircle myCircle = (MyCircle) intent.getSerializableExtra("newCircle");
                     if (myCircle != null)
                     {
                    	 // The flag is set to 0 before saving so the row is stored with that
                    	 // value, then the whole list is read back from the table rather than
                    	 // inserting the one item in memory.
                    	 myCircle.setIsSpace(0);
                         // 收到有新圈子产生后更新列表
                         circleListDao.addCircle(myCircle);
                         myCircleList.clear();
                         // The DAO returns a new list, so the adapter must be given it through
                         // notifyDataSetChanged(List); the no-argument call would keep showing the
                         // old cleared list.
                         myCircleList = circleListDao.getCircleListOnlySpaceOrNotByUserId(getLoginedUser().getUserId(), false);
                         myCirlceAdapter.notifyDataSetChanged(myCircleList);
                         circleListView.setSelection(0);
                     }
                 }
             }

         };
         registerAppReceiver(createCircleReceiver, Constants.CREATE_CIRCLE_BROADCAST);
         modifyNameIconReceiver = new BroadcastReceiver()
         {
             @Override
             public void onReceive(Context context, Intent intent)
             {
                 // 收到Intent
                 if (intent != null)
                 {
                     String circleId = intent.getStringExtra("circleId");
                     String name = intent.getStringExtra("name");
                     // 如果修改了头像，则头像不会为空
                     if (intent.hasExtra("icon"))
                     {
                         String icon = intent.getStringExtra("icon");
                         circleListDao.updateCircle(name, icon, circleId,
                                 getLoginedUser().getUserId());
                     }
                     else
                     {
                         circleListDao.updateCircleName(name, circleId, getLoginedUser().getUserId());
                     }
                     myCircleList.clear();
                     myCircleList = circleListDao.getCircleListOnlySpaceOrNotByUserId(getLoginedUser().getUserId(), false);
                    myCirlceAdapter.notifyDataSetChanged(myCircleList);
                    circleListView.setSelection(0);
                 }
             }

         };
         registerAppReceiver(modifyNameIconReceiver, Constants.MODIFY_NAME_ICON_BROADCAST);
         disbandCircleReceiver = new BroadcastReceiver()
         {
             @Override
             public void onReceive(Context context, Intent intent)
             {
                 if (intent != null)
                 {
                     String circleId = intent.getStringExtra("circleId");
                     // 收到圈子解散后更新列表
                     circleListDao.removeCircleByCircleId(getLoginedUser().getUserId(), circleId);
                     myCircleList.clear();
                     myCircleList = circleListDao.getCircleListOnlySpaceOrNotByUserId(getLoginedUser().getUserId(), false);
                     myCirlceAdapter.notifyDataSetChanged(myCircleList);
                     circleListView.setSelection(0);
                 }
             }
         };
         registerAppReceiver(disbandCircleReceiver, Constants.DISBAND_CIRCLE_BROADCAST);
    	 // Same steps as createCircleReceiver, but the circle arrives under the "circle" extra and
    	 // the action is ADD_CIRCLE_BROADCAST.
    	 addCircleReceiver = new BroadcastReceiver()
         {
             @Override
             public void onReceive(Context context, Intent intent)
             {
                 // 收到Intent
                 if (intent != null)
                 {
                     MyCircle myCircle = (MyCircle) intent.getSerializableExtra("circle");
                     if (myCircle != null)
                     {
                         myCircle.setIsSpace(0);
                         // 收到有新圈子产生后更新列表
                         circleListDao.addCircle(myCircle);
                         myCircleList.clear();
                         myCircleList = circleListDao.getCircleListOnlySpaceOrNotByUserId(getLoginedUser().getUserId(), false);
                         myCirlceAdapter.notifyDataSetChanged(myCircleList);
                         circleListView.setSelection(0);
                     }
                 }
             }

         };
         registerAppReceiver(addCircleReceiver, Constants.ADD_CIRCLE_BROADCAST);
    }

    /**
     * On API 33 and later the overload with flags is used; RECEIVER_NOT_EXPORTED keeps other apps
     * from sending these actions to the receiver. Older releases fall back to the two-argument
     * call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, String action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter(action));
        }
    }
    
    private void initPopupWindow() {
    	LinearLayout content = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.create_join_circle_popup, null);
    	TextView joinCircleView = (TextView) content.findViewById(R.id.join_circle);
    	// Applies the skin-aware top drawable to the join entry only; the create entry keeps what
    	// its layout defines.
    	SkinChooseUtil.setDrawableTop(joinCircleView,  R.drawable.join_circle);
    	TextView ceateCircleView = (TextView) content.findViewById(R.id.create_circle);
    	
    	joinCircleView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyCircleListActivity.this, SearchCircleActivity.class);
                startActivity(intent);
                // Each entry closes the popup after starting its screen, which also fires the
                // dismiss listener and rotates the icon back.
                topPopupWindow.dismiss();
				
			}
		});
    	
    	ceateCircleView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyCircleListActivity.this, CreateCircleActivity.class);
                startActivity(intent);
                topPopupWindow.dismiss();
			}
		});
    	
    	// The last argument makes the popup focusable, so it takes touches and the back key while
    	// shown.
    	topPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    	topPopupWindow.setOutsideTouchable(true);
    	topPopupWindow.setTouchable(true);
    	topPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				dismissPopWindow();
				
			}
		});
    	
    	// A non-null background lets outside touches close the window on older platform releases;
    	// setOutsideTouchable alone does not.
    	topPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    	topPopupWindow.setAnimationStyle(R.style.circle_popupwindow_anim);
    }
    
    /**
     * Example: if getPxByDp returns 150 and the status bar is 72 px, the popup is placed 222 px
     * from the top of the window. clearAnimation first stops any close rotation still running so
     * the open rotation starts from a clean state.
     */
    public void popupWindwShow() {
		rightBtn.clearAnimation();
		rightBtn.setAnimation(openAnimation);
		openAnimation.startNow();
		// Marks the popup as open; the click handler in initTitle and dismissPopWindow both read
		// this tag.
		rightBtn.setTag(Boolean.valueOf(true));
		topPopupWindow.showAtLocation(rootLayout, Gravity.TOP, 0, dp50 + barHeight);
		foreGround.setVisibility(View.VISIBLE);
	}
    
    private void initTitle(){
    	returnBtn.setVisibility(View.VISIBLE);
    	returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});

    	title.setText("我的圈子");
    	
    	rightBtnArea.setVisibility(View.VISIBLE);
    	// Sets the tag before any click can arrive; dismissPopWindow and the click handler unbox
    	// it without a null check.
    	rightBtn.setTag(Boolean.valueOf(false));
        rightBtn.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.add_selector));
    	rightBtnArea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Teachers toggle the popup using the tag; every other user type skips the popup
				// and opens the circle search screen.
				if(getLoginedUser().getUserType() == UserType.TEACHER){
					if((Boolean) rightBtn.getTag()){
						topPopupWindow.dismiss();
					}else {
						popupWindwShow();
					}
				}else {
					Intent intent = new Intent(MyCircleListActivity.this, SearchCircleActivity.class);
					startActivity(intent);
				}
				
			}
		});
    	
    }
    
    private void initList(){
    	// Shows cached rows right away; refreshCircleList then asks the server and overwrites them
    	// when the reply arrives.
    	myCircleList = circleListDao.getCircleListOnlySpaceOrNotByUserId(getLoginedUser().getUserId(), false);
    	// The adapter receives the same list object as myCircleList, which is why
    	// refreshCircleList can edit that list and call the plain notifyDataSetChanged().
    	myCirlceAdapter = new MyCircleAdapter(this, myCircleList);
    	circleListView.setAdapter(myCirlceAdapter);
    	if(getLoginedUser().getUserType() == UserType.TEACHER){
    		circleListView.setEmptyView(emptyView);
    	}else {
    	    circleListView.setEmptyView(emptyView);
    	}
    	refreshCircleList();
    	
    }
    
    private void refreshCircleList() {
        // 获取圈子列表
        BaseHttpTask baseHttpTask = new BaseHttpTask(this, false);
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results result) {
                // The object here is what dataCallback returned, the list built by
                // JsonEntityUtils.getCircleList.
                List<MyCircle> circleList = (List<MyCircle>) result.getObject();

                // A null list leaves the screen unchanged. An empty list clears this user's rows
                // in the circle table and the detail rows for each shown circle. A non-empty list
                // only replaces the in-memory rows.
                if (circleList != null) {
                    if(circleList.size() == 0){
                        circleListDao.removeAllNotSpaceCircle(getLoginedUser().getUserId());
                        // The ids come from the rows still shown, so this loop must run before
                        // myCircleList.clear(); once cleared there is nothing to iterate.
                        for(MyCircle myCircle : myCircleList){
                        	DBManager.getCircleInfoDao().removeDetailByOwnerId(getLoginedUser().getUserId(), myCircle.getId());
                        }
                        myCircleList.clear();
                        myCirlceAdapter.notifyDataSetChanged();
                    }else {
                    	// The contents are replaced in place, not the reference, so the adapter,
                    	// which shares this list, sees the change.
                    	myCircleList.clear();               
                    	for(MyCircle circle : circleList)
                    	{
                    		myCircleList.add(circle);
                    	}
                    	myCirlceAdapter.notifyDataSetChanged();
                    }
                    
                }

            }
        });

        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
                // Any failure only shows the server message; the cached rows stay on screen.
                ToastUtils.displayTextShort(MyCircleListActivity.this, result.getMessage());
            }
        });

        baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getCircleList(jsonObject, getLoginedUser().getUserId(),
                        EventTypeEnum.PAGE_DOWN.getValue());
            }
        });

        // Three Params are passed to execute in a fixed order: the login ticket, the request URL,
        // then the form fields.
        Params params = new Params(getLoginedUser().getTicket());
        StringBuilder urlSb = new StringBuilder();
        urlSb.append(getLoginedUser().getWebsiteConfig().getEtohUrl());
        urlSb.append("/circle/my_circle.json");

        Params otherParams = new Params(urlSb.toString());
        long updatestamp = 0;
        Map<String, String> nameValuePairs = new HashMap<String, String>();
        nameValuePairs.put("userId", getLoginedUser().getUserId());

        String updatestampStr = String.valueOf(updatestamp);
        // The stamp sent is that of the last row in the current list, or "0" when the list is
        // empty. Example: three rows whose last stamp is 12345 send updatestamp=12345; no rows
        // send updatestamp=0.
        if (myCircleList.size() > 0)
        {
            updatestamp = myCircleList.get(myCircleList.size() - 1).getUpdatestamp();
            updatestampStr = String.valueOf(updatestamp);
        }
        nameValuePairs.put("updatestamp", updatestampStr);
        Params httpParams = new Params(nameValuePairs);

        baseHttpTask.execute(params, otherParams, httpParams);
    }

	
	/**
     * 关闭浮动窗口
     */
    private void dismissPopWindow()
    {

        // Acts only when the tag says the popup is open, so a repeated dismiss does not replay the
        // close rotation or touch the overlay again.
        if ((Boolean) rightBtn.getTag())
        {
        	rightBtn.clearAnimation();
    		rightBtn.setAnimation(closeAnimation);
    		closeAnimation.startNow();
    		rightBtn.setTag(Boolean.valueOf(false));
    		// Hides the dimming overlay shown by popupWindwShow.
    		foreGround.setVisibility(View.GONE);
        }
    }	
    
    @Override
    protected void onDestroy(){
        super.onDestroy();

        // Each receiver is unregistered once; the null checks cover receivers that were never
        // assigned.
        if (null != createCircleReceiver)
        {
            unregisterReceiver(createCircleReceiver);

        }
        if (null != modifyNameIconReceiver)
        {
            unregisterReceiver(modifyNameIconReceiver);

        }
        if (null != disbandCircleReceiver)
        {
            unregisterReceiver(disbandCircleReceiver);

        }
        if (null != addCircleReceiver)
        {
            unregisterReceiver(addCircleReceiver);

        }
    }
    
    /**
     * Binds each circle to a row with its name and icon and opens CircleInfoActivity when a row is
     * tapped.
     */
    public class MyCircleAdapter extends BaseAdapter{
    	
        /**
         * Shadows the activity field of the same name; this is the list the adapter actually draws
         * from.
         */
        private List<MyCircle> myCircleList;
        private Context context;
        
        public MyCircleAdapter(Context context, List<MyCircle> myCircleList){
        	this.context = context;
            this.myCircleList = myCircleList;
		}
        /**
         * Swaps in a list that replaced the activity's old one and then redraws.
         */
        public void notifyDataSetChanged(List<MyCircle> myCircleList){
        	this.myCircleList = myCircleList;
        	notifyDataSetChanged();
        }
		@Override
		public int getCount() {
	        // A null list is shown as no rows, which lets the list view show its empty view.
	        if (myCircleList == null)
            {
                return 0;
            }
            return myCircleList.size();
		}

		@Override
		public Object getItem(int position) {
			return myCircleList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MyCircle circleItem = myCircleList.get(position);
			ViewHolder viewHolder;
            if (convertView == null)
            {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.my_circle_list_item, null);
                viewHolder.itemtLayout = (RelativeLayout) convertView
                        .findViewById(R.id.itemLayout);
                viewHolder.headIcon = (ImageView) convertView.findViewById(R.id.headIcon);
                viewHolder.circleName = (TextView) convertView.findViewById(R.id.circleName);
                viewHolder.dividerLine = convertView.findViewById(R.id.dividerLine);
                viewHolder.endLine = convertView.findViewById(R.id.endLine);

                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            viewHolder.dividerLine.setVisibility(View.VISIBLE);
            // Only the last row hides its divider and shows the closing line. Example: with 3
            // rows, position 2 gets endLine and positions 0 and 1 get dividerLine. Both views are
            // set on every call because recycled rows keep their old visibility.
            if(position==myCircleList.size()-1){
            	viewHolder.dividerLine.setVisibility(View.GONE);
            	viewHolder.endLine.setVisibility(View.VISIBLE);
            }else {
            	viewHolder.dividerLine.setVisibility(View.VISIBLE);
            	viewHolder.endLine.setVisibility(View.GONE);
			}
            
            viewHolder.circleName.setText(circleItem.getName());
            
            Drawable drawable = SkinResourcesUtils.getDrawable(R.drawable.icon_my_circle_list);
            // A missing icon or one not starting with "http", such as "/img/a.png", shows the
            // skin's default circle icon. Otherwise Glide loads the URL with that same icon as
            // placeholder and error image.
            if(Validators.isEmpty(circleItem.getHeadIcon()) || !circleItem.getHeadIcon().startsWith("http")){
            	 viewHolder.headIcon.setImageDrawable(drawable);
            }else {
            	Glide.with(context).load(circleItem.getHeadIcon()).placeholder(drawable).error(drawable)
				 .dontAnimate().centerCrop().into(viewHolder.headIcon);
			}
            
            // The listener is set again on every bind so a recycled row opens the circle at its
            // current position, not the one it first showed.
            viewHolder.itemtLayout
            .setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(MyCircleListActivity.this, CircleInfoActivity.class);
                    intent.putExtra("circleId", circleItem.getId());
                    // Every listed circle is one the user belongs to, so the detail screen is told
                    // the user has already joined.
                    intent.putExtra("hasJoined", true);
                    startActivity(intent);
                }
            });
			return convertView;
		}
    }
    
    /**
     * Caches the row's child views in the row's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder{
    	RelativeLayout itemtLayout;
    	ImageView headIcon;
    	TextView circleName;
    	View dividerLine;
    	View endLine;
    }

}
