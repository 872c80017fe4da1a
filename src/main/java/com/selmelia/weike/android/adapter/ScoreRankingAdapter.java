/*
 * Shows a score ranking as rows of three equal columns holding rank, name and score; rows are
 * built in code and reused across positions.
 */
package com.selmelia.weike.android.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.weike.android.entity.ScoreRank;
import com.selmelia.weike.android.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 成绩详情：排名列表适配器（名次、姓名、成绩）
 */
public class ScoreRankingAdapter extends BaseAdapter {

    private Activity context;
    private List<ScoreRank> scoreRanks;

    public ScoreRankingAdapter(Activity context, List<ScoreRank> scoreRanks) {
        this.context = context;
        // A null list becomes an empty one.
        this.scoreRanks = scoreRanks == null ? new ArrayList<ScoreRank>() : scoreRanks;
    }

    @Override
    public int getCount() {
        return scoreRanks.size();
    }

    @Override
    public Object getItem(int position) {
        return scoreRanks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is cast directly, so only rows created by this method are expected back;
        // null means a new row is built.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            int pad = DisplayUtils.getRealPx(context, 20);
            row.setPadding(pad, pad, pad, pad);
            // Three equal-weight columns of width 0 split the row width evenly, one third each.
            for (int i = 0; i < 3; i++) {
                TextView tv = new TextView(context);
                tv.setTextSize(16);
                row.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        // Children 0, 1 and 2 hold rank, name and score. The rank is converted to text, because
        // setText with an int would be taken as a resource id.
        ScoreRank rank = scoreRanks.get(position);
        ((TextView) row.getChildAt(0)).setText(String.valueOf(rank.getRank()));
        ((TextView) row.getChildAt(1)).setText(rank.getName());
        ((TextView) row.getChildAt(2)).setText(rank.getScore());
        return row;
    }
}
