/*
 * Lists message template texts, one freshly inflated row per item. A row whose position maps to
 * true in itemPosition2IsOnclickMap has its detail button hidden, its text widened to full width
 * with no line limit, and its background tinted.
 */
package com.selmelia.weike.android.adapter.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selmelia.weike.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 短信模板Item适配器
 */
public class TemplateAdapter extends BaseAdapter {

	private Context context;

	private final List<String> list;

	private Map<Integer, Boolean> itemPosition2IsOnclickMap;

	public TemplateAdapter(Context context, List<String> list,Map<Integer, Boolean> itemPosition2IsOnclickMap) {
		// A null list becomes an empty list, so getCount returns 0 and nothing is drawn.
		this.list = list == null ? new ArrayList<String>() : list;
		this.context = context;
		this.itemPosition2IsOnclickMap = itemPosition2IsOnclickMap;
	}

	@Override
	public int getCount() {
		return list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
	
		View view = LayoutInflater.from(context).inflate(R.layout.listview_template_item, null);
		TextView text = (TextView) view.findViewById(R.id.t1);
		ImageButton image = (ImageButton) view.findViewById(R.id.detail);

		// The map must hold an entry for every position: get returns null for a missing key, and
		// unboxing that null in the if throws NullPointerException. Rows mapped to false keep the
		// layout's defaults.
		String temp = list.get(position);

		// 已点击的条目：隐藏详情按钮并展开全文
		if (itemPosition2IsOnclickMap.get(position)) {
			image.setVisibility(View.GONE);
			text.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			text.setMaxLines(Integer.MAX_VALUE);
			view.setBackgroundResource(R.color.color_list_light);
		}
		text.setText(temp);

		return view;
	}

}
