/*
 * Shows the city-level units under the logged-in user's school, fetched from the server, and opens
 * the next screen for whichever row is tapped. initViews starts the first request through
 * getCityList. Its success callback builds a ListAdapter over the returned Power list, and its
 * fail callback switches between a reload panel and an empty-result panel. The first failure also
 * creates and registers a connectivity receiver, which then drives showNetWorkStatus until
 * onDestroy unregisters it. Each row opens either SectionsPowerListActivity or
 * CountyLowerListActivity, chosen by the row's level name.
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
 * 市级权限列表
 *
 */

public class CityLowerActivity extends BaseActivity {
	/**
	 * The injected view fields are first used in initViews, which onCreate calls only after
	 * setContentView.
	 */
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
	 * Null until the first failed request; the null check in the fail callback relies on this to
	 * create and register the receiver at most once.
	 */
	private BroadcastReceiver networkReceiver;

	private Map<String, Object> dataMap = new HashMap<String, Object>();

	/**
	 * Stores one row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		LinearLayout itemLayout;
		TextView nameTitle;
		View divider;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because initViews works on the injected views.
		setContentView(R.layout.class_circle_list);

		initViews();
	}

	public void initViews() {
		title.setText("选择市");
		title.setVisibility(View.VISIBLE);

		// 设置返回按钮
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Spins loadIcon from 0 to 360 degrees, giving the loading panel a turning icon.
		util = new RotateAnimationUtil();
		animation = util.getRotateAnimation(0, 360);
		loadIcon.setAnimation(animation);

		// The city list is queried with dataOption "1"; CountyLowerListActivity sends "2" to the
		// same endpoint for its county list.
		getCityList("1");
	}

	/**
	 * Shows the loading panel, then runs one BaseHttpTask with three Params in this order: the
	 * login ticket, the child-unit URL, and a map holding dataOption and the user's school id as
	 * parentId. The data callback turns the JSON response into a Power list, which the success
	 * callback passes to a new adapter. The first load and every reload tap each start a new task.
	 */
	public void getCityList(String dataOption) {
		loading.setVisibility(View.VISIBLE);

		BaseHttpTask task = new BaseHttpTask(this, false);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Results results) {
				@SuppressWarnings("unchecked")
				List<Power> powerList = (List<Power>) results.getObject();
				loading.setVisibility(View.GONE);
				listAdapter = new ListAdapter(CityLowerActivity.this, powerList);
				subscriptionListView.setAdapter(listAdapter);

			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results results) {
				// The reload panel appears when the result is flagged as a failure or the device
				// has no network. Any other failure is treated as "nothing to show" and reveals
				// the empty-result panel. For example, with the network off, hasNetwork is false,
				// so the reload panel appears whatever isFailure returns.
				if (results.isFailure() || !ContextUtils.hasNetwork(CityLowerActivity.this)) {
					noResult.setVisibility(View.GONE);
					reload.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);
					// Repeats the same "1" query. showNetWorkStatus may later replace this
					// listener with its own.
					loadAginBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							reload.setVisibility(View.GONE);
							loading.setVisibility(View.VISIBLE);
							getCityList("1");
						}
					});
				}
				else {
					noResult.setVisibility(View.VISIBLE);
					loading.setVisibility(View.GONE);
				}
				// Runs on the first failed request, so the network receiver only exists after a
				// failure.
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
		// Built from the base URL in the user's website config plus a fixed path, the same path
		// the county screen uses; the two screens differ only in the map parameters.
		String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/childUnitList.htm";
		Params params2 = new Params(url);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("dataOption", dataOption);
		dataMap.put("parentId", getLoginedUser().getSchoolId());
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
	 * Uses the list's child count to tell whether rows are already shown. With the network off and
	 * rows present, the reload panel is hidden and the list stays. With the network off and no
	 * rows, the reload panel shows and its button only shows a toast. When the network comes back
	 * and there are no rows, the button is rewired to hide the panel and request again; the panel
	 * itself stays visible until tapped.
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
						ToastUtils.displayTextShort(CityLowerActivity.this, "网络不可用，请检查网络设置");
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
						getCityList("1");
					}
				});
			}
		}
	}

	private void registerReceiver() {
		// Listens for the system connectivity-change broadcast, which delivers the state that
		// showNetWorkStatus receives.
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
	 * getItem and getItemId return fixed values, so getView reads each row straight from powerList
	 * by position.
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

			// A null list gives zero rows, so getView is never called against it.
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
				convertView.setTag(viewHolder);
			}

			// The click listener is set on every bind, because a recycled row may still hold the
			// listener from the other branch.
			final Power power = powerList.get(position);
			viewHolder.nameTitle.setText(power.getLevelName());
			// Rows named "直属学校" open SectionsPowerListActivity with cityGo set, passing the level
			// id as dirCityId. Every other row opens CountyLowerListActivity with the id under
			// CITYID and cityPowerValue true; that is the flag which makes that screen query by
			// this id.
			if (power.getLevelName().equals("直属学校")) {
				viewHolder.itemLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//跳往市属学校
						Intent intent = new Intent();
						intent.setClass(CityLowerActivity.this, SectionsPowerListActivity.class);
						intent.putExtra("countryItemName", power.getLevelName());
						intent.putExtra("dirCityId", power.getLevelId());
						intent.putExtra("cityGo", true);
						startActivity(intent);
					}
				});
			}
			else {
				viewHolder.itemLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//跳到区列表
						Intent intent = new Intent();
						intent.setClass(CityLowerActivity.this, CountyLowerListActivity.class);
						intent.putExtra(CountyLowerListActivity.CITYID, power.getLevelId());
						intent.putExtra("classDataOpition", getLoginedUser().getDataOption());
						intent.putExtra("cityPowerValue", true);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
	}

}
