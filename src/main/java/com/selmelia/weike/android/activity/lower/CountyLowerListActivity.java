/*
 * Shows the county-level units under either a city chosen on the previous screen or the user's own
 * school, and opens the school list for whichever county is tapped. initViews reads the CITYID,
 * cityPowerValue and mainPowerValue extras and picks the parentId for getCountyList. If neither
 * flag is set, no request is made. The success callback builds a ListAdapter over the returned
 * Power list, and the fail callback switches between a reload panel and an empty-result panel. The
 * first failure registers a connectivity receiver whose showNetWorkStatus callback rewires the
 * reload button until onDestroy unregisters it.
 */
package com.selmelia.weike.android.activity.lower;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.selmelia.weike.android.view.NetworkBroadcastReceiver.NetworkCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 区县目录
 *
 */
public class CountyLowerListActivity extends BaseActivity {
	/**
	 * Extra key under which the caller passes the parent city id; CityLowerActivity sets it
	 * together with cityPowerValue.
	 */
	public static final String CITYID = "cityId";
	private String cityId;
	/**
	 * Copied from the "cityPowerValue" and "mainPowerValue" extras. When both are set, cityValue
	 * wins in every place that issues a request.
	 */
	private boolean cityValue;
	private boolean mainValue;

	@InjectView(R.id.subscription_list)
	private ListView subscriptionListView;

	/**
	 * Null until the first successful load; each later success replaces it with a new adapter.
	 */
	private ListAdapter listAdapter = null;

	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.no_msg_result)
	private LinearLayout noResult;
	@InjectView(R.id.loadIcon)
	private ImageView loadIcon;
	@InjectView(R.id.loading)
	private RelativeLayout loading;
	@InjectView(R.id.reload)
	private RelativeLayout reload;
	@InjectView(R.id.loadAginBtn)
	private Button loadAginBtn;
	private RotateAnimationUtil util;
	private RotateAnimation animation;

	/**
	 * Null until the first failed request, so the fail callback creates and registers it at most
	 * once.
	 */
	private BroadcastReceiver networkReceiver;

	private Map<String, Object> dataMap = new HashMap<String, Object>();

	/**
	 * Caches a row's child views in its tag so recycled rows skip lookups; no_msg_result is looked
	 * up from the row layout.
	 */
	private static class ViewHolder {
		LinearLayout itemLayout;
		TextView nameTitle;
		View divider;
		LinearLayout no_msg_result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews touches the injected views.
		setContentView(R.layout.class_circle_list);

		initViews();
	}

	public void initViews() {
		title.setText("选择区县/直属");
		title.setVisibility(View.VISIBLE);

		// 设置返回按钮
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		util = new RotateAnimationUtil();
		// Spins loadIcon from 0 to 360 degrees while the loading panel shows.
		animation = util.getRotateAnimation(0, 360);
		loadIcon.setAnimation(animation);

		Intent intent = getIntent();
		cityId = intent.getStringExtra(CITYID);
		cityValue = intent.getBooleanExtra("cityPowerValue", false);
		mainValue = intent.getBooleanExtra("mainPowerValue", false);

		// For example, arriving from CityLowerActivity with cityPowerValue true queries dataOption
		// "2" with the passed city id as parentId. Arriving with only mainPowerValue uses the
		// logged-in user's school id instead.
		if (cityValue) {
			getCountyList("2", cityId);
		}
		else if (mainValue) {
			getCountyList("2", getLoginedUser().getSchoolId());
		}

	}

	/**
	 * Shows the loading panel and runs one BaseHttpTask with three Params in order: the login
	 * ticket, the child-unit URL, and a map of dataOption and parentId. The data callback parses
	 * the JSON response into a Power list for the success callback. Every reload starts a fresh
	 * task.
	 */
	public void getCountyList(String dataOption, String parentId) {
		loading.setVisibility(View.VISIBLE);
		BaseHttpTask task = new BaseHttpTask(this, false);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Results results) {
				@SuppressWarnings("unchecked")
				List<Power> powerList = (List<Power>) results.getObject();
				loading.setVisibility(View.GONE);
				listAdapter = new ListAdapter(CountyLowerListActivity.this, powerList);
				subscriptionListView.setAdapter(listAdapter);

			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results results) {
				// The reload panel appears for a flagged failure or missing network; any other
				// failure reveals the empty-result panel instead.
				if (results.isFailure() || !ContextUtils.hasNetwork(CountyLowerListActivity.this)) {
					reload.setVisibility(View.VISIBLE);
					noResult.setVisibility(View.GONE);
					loading.setVisibility(View.GONE);
					// Repeats the same flag-based choice of parentId as initViews, so a retry
					// queries the same parent as the first attempt.
					loadAginBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							reload.setVisibility(View.GONE);
							loading.setVisibility(View.VISIBLE);
							if (cityValue) {
								getCountyList("2", cityId);
							}
							else if (mainValue) {
								getCountyList("2", getLoginedUser().getSchoolId());
							}

						}
					});
				}
				else {
					noResult.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);
				}
				// Runs on the first failed request, so the receiver in networkReceiver only exists
				// after a failure.
				if (networkReceiver == null) {
					initReceiver();
					registerReceiver();
				}
			}
		});
		task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			@Override
			public Object dataCallback(JSONObject jsonObject) throws JSONException {
				return JsonEntityUtils.getPowerList(jsonObject);
			}
		});
		Params params1 = new Params(getLoginedUser().getTicket());
		// Same endpoint as the city screen; only dataOption "2" and the parentId differ.
		String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/childUnitList.htm";
		Params params2 = new Params(url);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("dataOption", dataOption);
		dataMap.put("parentId", parentId);
		Params params3 = new Params(dataMap);
		task.execute(params1, params2, params3);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Forwards each connectivity change to showNetWorkStatus.
	 */
	private void initReceiver() {
		networkReceiver = new NetworkBroadcastReceiver(new NetworkCallback() {

			@Override
			public void callback(boolean networkEnable) {
				showNetWorkStatus(networkEnable);
			}
		});
	}

	/**
	 * Uses the list's child count to tell whether rows are shown. With the network off and no
	 * rows, the reload panel shows and its button only shows a toast. With rows present, the panel
	 * is hidden. When the network returns and there are no rows, the button is rewired to hide the
	 * panel and request again with the same flag-based parentId; the panel stays visible until
	 * tapped.
	 */
	private void showNetWorkStatus(boolean networkEnable) {
		if (!networkEnable) {
			loading.setVisibility(View.GONE);
			if (subscriptionListView.getChildCount() > 0) {
				reload.setVisibility(View.GONE);
			}
			else {
				reload.setVisibility(View.VISIBLE);
				loadAginBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ToastUtils.displayTextShort(CountyLowerListActivity.this, "网络不可用，请检查网络设置");
					}
				});
			}
		}
		else {
			if (subscriptionListView.getChildCount() == 0) {
				loadAginBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						reload.setVisibility(View.GONE);
						if (cityValue) {
							getCountyList("2", cityId);
						}
						else if (mainValue) {
							getCountyList("2", getLoginedUser().getSchoolId());
						}

					}
				});
			}
		}
	}

	private void registerReceiver() {
		// Listens for the system connectivity-change broadcast.
		ReceiverUtils.registerReceiver(this, networkReceiver, ConnectivityManager.CONNECTIVITY_ACTION);
	}

	private void unregisterReceiver() {
		ReceiverUtils.unregisterReceiver(this, networkReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in the fail callback.
		unregisterReceiver();
	}

	/**
	 * getItem and getItemId return fixed values, so getView reads each row straight from
	 * powerList.
	 */
	private class ListAdapter extends BaseAdapter {

		private Context context;
		private List<Power> powerList;

		public ListAdapter(Context context, List<Power> powerList) {
			this.context = context;
			this.powerList = powerList;
		}

		@Override
		public int getCount() {

			// A null list gives zero rows, so getView never indexes into it.
			if (powerList == null) {
				return 0;
			}
			else {
				return powerList.size();
			}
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
		public View getView(int position, View convertView, ViewGroup arg2) {
			// Reuses a recycled row only when it carries a ViewHolder tag; otherwise a new row is
			// inflated.
			ViewHolder viewHolder = convertView != null ? (ViewHolder)convertView.getTag() : null;
			if (viewHolder == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_class_circle, null);
				viewHolder = new ViewHolder();

				viewHolder.itemLayout = (LinearLayout)convertView.findViewById(R.id.itemLayout);
				viewHolder.nameTitle = (TextView)convertView.findViewById(R.id.nameTitle);
				viewHolder.divider = convertView.findViewById(R.id.custom_divider);
				viewHolder.no_msg_result = (LinearLayout)convertView.findViewById(R.id.no_msg_result);
				convertView.setTag(viewHolder);
			}

			final Power power = powerList.get(position);
			viewHolder.nameTitle.setText(power.getLevelName());

			// Reset on every bind so a recycled row opens the county now bound to it. Every row
			// opens SectionsPowerListActivity with countryGo set, passing the level id, the level
			// name and the user's data option.
			viewHolder.itemLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//跳转到区县下属学校列表
					Intent intent = new Intent();
					intent.setClass(CountyLowerListActivity.this, SectionsPowerListActivity.class);
					intent.putExtra("countryItemId", power.getLevelId());
					intent.putExtra("countryItemName", power.getLevelName());
					intent.putExtra("classDataOpition", getLoginedUser().getDataOption());
					intent.putExtra("countryGo", true);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
