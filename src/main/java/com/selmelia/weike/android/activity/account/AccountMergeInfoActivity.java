/*
 * Builds a confirm-and-merge screen for parent accounts. init reads a JSON list of selected
 * identities from system preferences. getParentList keeps the synced parent entries, draws one row
 * per entry into addArea and gathers the IDs to merge into sourceIds. The merge button opens a
 * confirmation dialog whose OK button calls startMerge, which posts the logged-in user as targetId
 * together with sourceIds to the merge endpoint. On success a dialog asks the user to log in
 * again, and closing it logs out and finishes every activity; on failure a dialog leaves sourceIds
 * in place for another attempt.
 */
package com.selmelia.weike.android.activity.account;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.SelectUserDto;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.model.ActivityManager;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.alterdialog.AlterDialogUtils2;
import com.selmelia.weike.android.util.alterdialog.AlterDialogUtils2.CancelOnclickListner;
import com.selmelia.weike.android.util.alterdialog.AlterDialogUtils2.OkOnclickListner;
import com.selmelia.weike.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.weike.android.util.alterdialog.CommonDialogUtils.NeutralOnclickListner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class AccountMergeInfoActivity extends BaseActivity {

	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@InjectView(R.id.dialog_item_area)
	private LinearLayout addArea;
	@InjectView(R.id.now_hebin)
	private Button nowHebin;

	/**
	 * Starts empty and is replaced by the list parsed from preferences in init.
	 */
	private List<SelectUserDto> mergeUsers = new ArrayList<SelectUserDto>();
	/**
	 * Rows in display order, built by getParentList; index 0 is the logged-in account when it is
	 * among the synced parents.
	 */
	List<SelectUserDto> newList;
	/**
	 * Shared cursor for both loops in getParentList; after the first loop it holds the last entry
	 * of mergeUsers, whatever its type.
	 */
	SelectUserDto userDto;

	/**
	 * IDs of the accounts to merge, each followed by a comma. getParentList fills it once and
	 * startMerge trims it in place, so every later attempt sends the same string.
	 */
	private StringBuilder sourceIds = new StringBuilder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_merge_info);
		init();
	}

	private void init() {
		title.setText("合并多账号");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});

		// With no stored value the default "" skips the list entirely, but the merge button is
		// still wired below.
		String json = (String) getPreferenceModel().getSystemProperties("weike.selectedIdentity", "", Types.STRING);
		if (!Validators.isEmpty(json)) {
			mergeUsers = JSON.parseObject(json, new TypeReference<ArrayList<SelectUserDto>>() {
			});
			LogUtils.info("AccountMergeInfoActivity=========", "合并账号列表数：" + mergeUsers.size());
			// An empty parsed list returns here, before the merge button gets its click listener,
			// so no rows are drawn and the button does nothing.
			if (Validators.isEmpty(mergeUsers)) {
				return;
			}
			getParentList();
		}

		nowHebin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only the OK button goes on to startMerge; the cancel button just dismisses the
				// dialog.
				AlterDialogUtils2.show(AccountMergeInfoActivity.this, new OkOnclickListner() {
					@Override
					public void onClick(View arg0, DialogInterface arg1, int arg2) {
						startMerge();
					}
				}, new CancelOnclickListner() {
					@Override
					public void onClick(View arg0, DialogInterface dialog, int arg2) {
						dialog.dismiss();
					}
				}, "将被合并的账号将不能再继续使用，且无法恢复使用，请确认", "继续合并", "取消");
			}

		});

	}

	/**
	 * Filters mergeUsers into newList and sourceIds, then inflates one list_dialog_item per
	 * newList entry into addArea. The logged-in account is never appended to sourceIds, so it
	 * cannot be both target and source.
	 */
	private void getParentList() {

		newList = new ArrayList<SelectUserDto>();
		for (int i = 0; i < mergeUsers.size(); i++) {
			userDto = mergeUsers.get(i);
			// 只合并已同步的家长账号，当前登录账号排在首位
			if (userDto.getUserType() == UserType.PARENT && userDto.getIsSync()==1) {
				if (userDto.getUserId().equals(getLoginedUser().getUserId())) {
					// Row 0 is drawn as the merge target only when it is the logged-in account.
					// If the logged-in account is not in the list, the first other account takes
					// that row and is drawn as one to be merged.
					newList.add(0, mergeUsers.get(i));
				} else {
					// For two other synced parents with IDs 12 and 34 this yields "12,34,";
					// startMerge removes the trailing comma.
					sourceIds.append(userDto.getUserId()).append(",");
					newList.add(mergeUsers.get(i));
				}

			} 
		}
		
		
		// Logs the sync flag of the last entry of mergeUsers, not of the last row kept.
		LogUtils.info("AccountMergeInfoActivity", "isSync============"+userDto.getIsSync());
		
		for (int i = 0; i < newList.size(); i++) {
			userDto = newList.get(i);

			LinearLayout listItems = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_dialog_item, null);
			ImageView imageView = (ImageView) listItems.findViewById(R.id.dialog_item_icon);
			TextView nameText = (TextView) listItems.findViewById(R.id.dialog_item_name);
			TextView hebinTip = (TextView) listItems.findViewById(R.id.dialog_item_hebin);
			listItems.setPadding(10, 10, 10, 10);

			nameText.setText(userDto.getRealName());

			if (Validators.isEmpty(userDto.getIconUrl())) {
				imageView.setImageResource(R.drawable.avatar_circle);
			} else {
				BitmapUtils.loadImg4Url(this, imageView, userDto.getIconUrl(), ImageEnums.AVATAR_SMALL_C);
			}

			// The last row hides its divider so the list ends without a separator.
			if (i == newList.size() - 1) {
				listItems.findViewById(R.id.dialog_item_line).setVisibility(View.GONE);
			}
			// The first row gets the target tip when it is the logged-in account, and every
			// other row gets the "will be merged" tip.
			if (i == 0 && userDto.getUserId().equals(getLoginedUser().getUserId())) {
				TextView dialog_item_tip = (TextView) listItems.findViewById(R.id.dialog_item_tip);
				dialog_item_tip.setVisibility(View.VISIBLE);
				hebinTip.setVisibility(View.GONE);
			} else {
				hebinTip.setVisibility(View.VISIBLE);
			}
			addArea.addView(listItems);
		}

	}

	/**
	 * Sends the merge request. With no source IDs it returns before any request or dialog;
	 * otherwise it trims sourceIds and runs a BaseHttpTask whose two callbacks handle the outcome.
	 */
	private void startMerge() {
		if (sourceIds.length() == 0) {
			return;
		}
		// 去掉末尾的逗号（重试时已去掉，不再删除）
		if (sourceIds.charAt(sourceIds.length() - 1) == ',') {
			sourceIds.deleteCharAt(sourceIds.length() - 1);
		}
		BaseHttpTask task = new BaseHttpTask(this, true, "合并中");
		task.setCancelable(false);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Results result) {
				// The header colour comes from the current skin, and the message names the
				// logged-in user's phone as the account to log in with.
				int color = SkinResourcesUtils.getColor(R.color.color_head_bg);
				TextView midText = new TextView(AccountMergeInfoActivity.this);
				midText.setTextAppearance(AccountMergeInfoActivity.this, R.style.common_popup_top_text);
				midText.setGravity(Gravity.CENTER);
				midText.setText("请使用账号" + getLoginedUser().getPhone() + "重新登录");
				// The single button only dismisses the dialog; the logout is done by the
				// OnDismissListener passed last.
				CommonDialogUtils.show(AccountMergeInfoActivity.this, false, "合并成功", color, midText, "", null, "", null, "确定",
						new NeutralOnclickListner() {

							@Override
							public void onClick(View arg0, DialogInterface arg1, int arg2) {
								arg1.dismiss();
							}
						}, new OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {
								// Runs on any dismissal of the success dialog, so the logout and
								// the finishing of every activity happen however the dialog
								// closes.
								doLogout();
								ActivityManager.finishAllActivity();
							}
						});
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results result) {
				// Only dismisses; sourceIds is kept, so tapping the merge button again repeats the
				// request with the same IDs.
				CommonDialogUtils.show(AccountMergeInfoActivity.this, "合并失败，请重试", null, "", null, "", null, "确定",
						new NeutralOnclickListner() {

							@Override
							public void onClick(View arg0, DialogInterface arg1, int arg2) {
								arg1.dismiss();
							}
						});
			}

		});
		// The three Params go to execute in the order ticket, URL, request map.
		Params params = new Params(getLoginedUser().getTicket());
		String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/2/merge.json";
		Params urlParams = new Params(url);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// The target is always the logged-in account, even when it was not in the stored list.
		paramMap.put("targetId", getLoginedUser().getUserId());
		paramMap.put("sourceIds", sourceIds.toString());
		Params jsonParams = new Params(paramMap);
		task.execute(params, urlParams, jsonParams);
	}
}
