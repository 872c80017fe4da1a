/*
 * Builds the home-screen shortcut list for a logged-in user: getModuleList reads the stored
 * shortcut JSON, drops entries that hasModule rejects, orders the rest with sortList and caps the
 * result at eight. The string constants are the module codes hasModule compares against. A null
 * user or an empty stored list yields an immutable empty list.
 */
package com.selmelia.weike.android.common;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.Clazz;
import com.selmelia.weike.android.entity.IndexFast;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.util.JsonEntityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IndexCodeConstants {
	/**
	 * 我的班级
	 */
	public static final String WDBJ = "wdbj";
	public static final String BJTZ = "bjtz";
	public static final String WDHZ = "wdhz";
	public static final String BJJNC = "bjjnc";
	/**
	 * 课程表 kcb
	 */
	public static final String KCB = "kcb";
	public static final String CJD = "cjd";
	/**
	 * 单位通知 dwtz
	 */
	public static final String DWTZ = "dwtz";
	/**
	 * 校讯通知 xxtz
	 */
	public static final String XXTZ = "xxtz";
	public static final String FCJ = "fcj";
	/**
	 * 一点缘源 ydyy
	 */
	public static final String YDYY = "ydyy";
	/**
	 * 同学录 txl
	 */
	public static final String TXL = "txl";

	public static List<IndexFast> getModuleList(Context ct, LoginedUser user) {
		if (user == null) {
			return Collections.emptyList();
		}
		NoticeDB nd = new NoticeDB(ct, user.getUserId());
		// Shortcuts come from JSON saved under "index_fast_module" in a NoticeDB opened for this
		// user's id.
		List<IndexFast> list = JsonEntityUtils.getIndexModuleList(nd.getStringValue("index_fast_module"));
		if (Validators.isEmpty(list)) {
			return Collections.emptyList();
		}
		// Removals go to a copy so the loop over the original list can't hit a
		// ConcurrentModificationException.
		List<IndexFast> newList = new ArrayList<IndexFast>(list);
		for (IndexFast quickRemind : list) {
			if (!hasModule(user, quickRemind.getCode())) {
				newList.remove(quickRemind);
			}
		}
		sortList(newList);
		// 最多显示8个快捷方式
		while (newList.size() > 8) {
			return newList.subList(0, 8);
		}
		return newList;
	}

	/**
	 * 是否有快捷方式权限
	 */
	private static boolean hasModule(LoginedUser user, String code) {
		if (BJTZ.equals(code)) {
			ArrayList<Clazz> classList = user.getClassList();
			// Class notices pass if either the user's own class list or the class list from the
			// home-page DAO is non-empty.
			List<Clazz> AllClazzLists = DBManager.getHomePageMsgListDaoAdapter().getAllClazzLists(user.getUserId(),
					user.isJxhdEnable());
			if (Validators.isEmpty(classList) && Validators.isEmpty(AllClazzLists)) {
				return false;
			} else {
				return true;
			}
		} else if (DWTZ.equals(code)) {
			return true;
		} else if (XXTZ.equals(code)) {
			return true;
		} else if (FCJ.equals(code)) {
			return true;
		} else if (CJD.equals(code)) {
			return true;
		} else if (WDBJ.equals(code)) {
			return true;
		} else if (WDHZ.equals(code)) {
			return true;
		} else if (TXL.equals(code)) {
			return true;
		} else if (KCB.equals(code)) {
			// The timetable needs at least one class on the user.
			if (Validators.isEmpty(user.getClassList())) {
				return false;
			}
			return true;
		} else if (BJJNC.equals(code)) {
			// Parents need at least one child; every other user type passes.
			if (user.getUserType() == UserType.PARENT) {
				if (Validators.isEmpty(user.getChildList())) {
					return false;
				} else {
					return true;
				}
			} else {
				return true;
			}
		} else if (YDYY.equals(code)) {
		}
		// Any code not matched above, YDYY included, is allowed.
		return true;
	}

	// 按显示顺序升序排列
	private static void sortList(List<IndexFast> newList) {
		Collections.sort(newList, new Comparator<IndexFast>() {
			@Override
			public int compare(IndexFast object1, IndexFast object2) {
				// Ascending by display order; Collections.sort is stable, so equal orders keep
				// their stored sequence.
				if (object1.getDisplayOrder() > object2.getDisplayOrder())
					return 1;
				if (object1.getDisplayOrder() < object2.getDisplayOrder())
					return -1;
				return 0;
			}
		});
	}
}
