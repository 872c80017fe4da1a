/*
 * Fetches a list of child units for a parent id and section from the server and shows their level
 * names in a list, where tapping a row opens PersonPowerListActivity for that unit. onCreate calls
 * initViews, which reads the intent extras and starts getDirectlySchoolList. That method builds a
 * BaseHttpTask with three callbacks: the data callback parses the JSON into Power objects, the
 * success callback installs a new adapter, and the failure callback shows a reload or empty panel.
 * After the first failure a connectivity receiver is created and registered, and it re-wires the
 * retry button as the network comes and goes. onDestroy unregisters that receiver.
 */
package com.selmelia.weike.android.activity.lower;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Power;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.ContextUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.ReceiverUtils;
import com.selmelia.weike.android.util.RotateAnimationUtil;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.view.NetworkBroadcastReceiver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DirectlySchoolPowerListActivity extends BaseActivity{
	public static final String SESSIONNAME = "sessionName";
	/**
	 * Its value is the same string as the extra key that initViews reads for the parent id.
	 */
	public static final String PARENTID = "schooId";
	@InjectView(R.id.subscription_list)
	private ListView subscriptionListView;
	private ListAdapter listAdapter = null;
	private Map<String, Object> dataMap = new HashMap<String, Object>();
	private RotateAnimation animation;

	private String schooId;
	private String section;
	@InjectView(R.id.title)
	private TextView title;
	
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	
	@InjectView(R.id.reload)
	private RelativeLayout reload;
	
	@InjectView(R.id.loading)
	private RelativeLayout loading;
	
	@InjectView(R.id.loadIcon)
	private ImageView loadIcon;
	
	@InjectView(R.id.loadAginBtn)
	private Button loadAginBtn;
	
	@InjectView(R.id.no_msg_result)
	private LinearLayout noResult;
	
	 private BroadcastReceiver networkReceiver;
	 private RotateAnimationUtil util;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_circle_list);
		initViews();
	}

	public void initViews() {
		title.setText("选择学校");
		title.setVisibility(View.VISIBLE);
		
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		util=new RotateAnimationUtil();
		// The full 0 to 360 degree turn is attached to the loading icon, which spins while the
		// loading panel is visible.
		animation=util.getRotateAnimation(0f, 360f);
		loadIcon.setAnimation(animation);
		Intent intent = getIntent();
		section = intent.getStringExtra("sectionPowerIdDir");
		schooId =intent.getStringExtra("schooId");
		// Both retry listeners pass the same literal again, so changing the option here alone
		// would leave retries sending the old value.
		String type = "4";
		getDirectlySchoolList(section,type,schooId);
	}

	/**
	 * Each call shows the loading panel and runs a fresh task. section and schooId are final so
	 * the retry listeners created in the failure path can capture them and repeat the same
	 * request.
	 */
	public void getDirectlySchoolList(final String section,String dataOption,final String schooId){
		loading.setVisibility(View.VISIBLE);
		BaseHttpTask task = new BaseHttpTask(this, false);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@SuppressWarnings("unchecked")
			public void successCallback(Results results) {
				// The cast holds only because the data callback below returns the list from
				// JsonEntityUtils.getPowerList. A new adapter replaces any earlier one on each
				// success.
				List<Power> powerResultList = (List<Power>)results.getObject();
				loading.setVisibility(View.GONE);
				listAdapter = new ListAdapter(DirectlySchoolPowerListActivity.this, powerResultList);
				subscriptionListView.setAdapter(listAdapter);
			}
		});
		
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			public void failCallback(Results results) {
				// This reduces to "failure flag set, or no network". For example, a result without
				// the failure flag on a connected device takes the else branch and shows the
				// no-result panel instead of reload.
				if(results.isFailure() ||(!results.isFailure() && !ContextUtils.hasNetwork(DirectlySchoolPowerListActivity.this))){ 
					noResult.setVisibility(View.GONE);
					reload.setVisibility(View.VISIBLE);	
					loading.setVisibility(View.GONE);
					loadAginBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							reload.setVisibility(View.GONE);
							loading.setVisibility(View.VISIBLE);
							getDirectlySchoolList(section, "4", schooId);
						}
					}); 
				}else {
					noResult.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);
				}
				// The null check makes the receiver get created and registered only on the first
				// failure, so repeated failed retries do not register it twice.
				if (networkReceiver == null) {
					initReceiver();
					registerReceiver();
				}
			}
		});
		
		task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			public Object dataCallback(JSONObject jsonObj) throws JSONException {
				return JsonEntityUtils.getPowerList(jsonObj);
			}
		});
		
		// The task receives the login ticket, the full URL (the configured base URL plus the child
		// unit path) and the form fields, in that order.
		Params params = new Params(getLoginedUser().getTicket());
		String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/childUnitList.htm";
		Params urlParams = new Params(url);
		
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("dataOption", dataOption);
		paramsMap.put("parentId", schooId);
		paramsMap.put("section", section);
		Params requestParams = new Params(paramsMap);
		
		task.execute(params, urlParams, requestParams);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initReceiver() {
        networkReceiver = new NetworkBroadcastReceiver(new NetworkBroadcastReceiver.NetworkCallback() {
            @Override
            public void callback(boolean isConnected) {
                showNetWorkStatus(isConnected);
            }
        });
    }
    
    /**
     * When offline, rows already on screen are kept and the reload panel stays hidden. With no
     * rows, reload is shown but its button only displays a toast, because a request could not
     * succeed.
     */
    private void showNetWorkStatus(boolean isConnected) {
        if(!isConnected) { 
     
    		loading.setVisibility(View.GONE);
    		// getChildCount counts the row views currently attached to the list, not the adapter's
    		// items, so an empty or unset adapter gives 0.
    		if(subscriptionListView.getChildCount() > 0 ){ 
    			reload.setVisibility(View.GONE);
    		}else{
    			reload.setVisibility(View.VISIBLE);
    			loadAginBtn.setOnClickListener(new View.OnClickListener(){
    			@Override 
    				public void onClick(View v) {
    					ToastUtils.displayTextShort(DirectlySchoolPowerListActivity.this, "网络不可用，请检查网络设置");
    				}
    			}); 
    				
    		}
    			
        } else {
        	// When the connection returns and nothing is listed, the button goes back to retrying.
        	// This branch does not change the reload panel's visibility.
        	if(subscriptionListView.getChildCount() == 0){
        		loadAginBtn.setOnClickListener(new View.OnClickListener(){
					@Override 
       			public void onClick(View v) {
       				reload.setVisibility(View.GONE);
       				// getDirectlySchoolList shows the loading panel itself, so this listener only
       				// has to hide reload.
       				getDirectlySchoolList(section, "4", schooId);
       			}
       		}); 
        	}
        }
    }
    
    private void registerReceiver(){
        // This is the system broadcast sent when connectivity changes, and it drives
        // showNetWorkStatus through the callback above.
        ReceiverUtils.registerReceiver(this, networkReceiver, "android.net.conn.CONNECTIVITY_CHANGE");
    }
    
    private void unregisterReceiver(){
        ReceiverUtils.unregisterReceiver(this, networkReceiver);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// It runs on every destroy, including when no failure happened and networkReceiver is
		// still null.
		this.unregisterReceiver();
	}
	
	private class ListAdapter extends BaseAdapter {
		private Context context;
		private List<Power> powerList;

		public ListAdapter(Context context, List<Power> powerList) {
			this.context = context;
			this.powerList = powerList;
		}

		/**
		 * A null list from the parser gives zero rows instead of throwing.
		 */
		public int getCount() {
			if(this.powerList == null) {
				return 0;
			}
			return this.powerList.size();
		}

		/**
		 * Rows are bound straight from powerList by position, so nothing here relies on getItem or
		 * getItemId.
		 */
		public Object getItem(int paramInt) {
			return null;
		}

		public long getItemId(int paramInt) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled view is reused only if it carries a holder tag, and otherwise a new row
			// is inflated.
			if ((null != convertView) && (null != convertView.getTag())) {
				holder = (ViewHolder) convertView.getTag();
			}

			if (holder == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_class_circle, null);
				holder = new ViewHolder();
				
				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.itemLayout);
				holder.t1 = (TextView) convertView.findViewById(R.id.nameTitle);
				holder.line = convertView.findViewById(R.id.custom_divider);

				convertView.setTag(holder);
			}
			
			final Power power = powerList.get(position);
			holder.t1.setText(power.getLevelName());
			// The listener is replaced on every bind, so a recycled row opens the Power now at its
			// position and not the one it showed before.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(DirectlySchoolPowerListActivity.this, PersonPowerListActivity.class);
					 
					// The tapped unit's name and id go to the next screen, together with the
					// section this screen was opened with.
					intent.putExtra("schoolName", power.getLevelName());
					intent.putExtra("schoolgo", true);
					intent.putExtra("schoolItemId", power.getLevelId());
					intent.putExtra("sectionItemId1", section);
					
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	private static class ViewHolder {
		TextView t1;
		View line;
		LinearLayout itemLayout;
	}
}
