/*
 * Fetches the points leaderboard for the logged-in user once when the screen opens and shows it in
 * a list. The data callback passes the raw JSON object through untouched. The success callback
 * copies each rankList entry into the rankList field, shows the caller's own rank if the response
 * has one, and refreshes the adapter. The inner adapter reads that shared list directly and draws
 * each entry into the same row layout the point-history screen uses, turning its money icon slot
 * into an avatar.
 */
package com.selmelia.weike.android.activity.integral;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 微币排行：按总微币排名（rankList: rank, realName, totalScore, avatarUrl）
 */
public class IntegralRankActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.me_header)
    private TextView myRankTv;
    @InjectView(R.id.me_list)
    private ListView listView;
    @InjectView(R.id.me_empty)
    private TextView emptyTv;

    /**
     * Holds raw JSON rows as returned; cleared and refilled on each successful load.
     */
    private List<JSONObject> rankList = new ArrayList<JSONObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_rank);
        title.setText("微币排行");
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setAdapter(new RankAdapter());
        loadRank();
    }

    private void loadRank() {
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObj) throws JSONException {
                // Passes the whole response object through so the success callback can read both
                // rankList and myRank.
                return jsonObj;
            }
        });
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                JSONObject obj = (JSONObject) results.getObject();
                // Clearing before refilling keeps a repeated load from doubling the rows.
                rankList.clear();
                JSONArray array = obj.getJSONArray("rankList");
                // A missing rankList leaves the list empty, which then shows the no-ranking text.
                if (array != null) {
                    for (int i = 0; i < array.size(); i++) {
                        rankList.add(array.getJSONObject(i));
                    }
                }
                // Without a myRank key the header is left in whatever state the layout gives it.
                if (obj.containsKey("myRank")) {
                    myRankTv.setText("我的排名：" + obj.getString("myRank"));
                    myRankTv.setVisibility(View.VISIBLE);
                }
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                emptyTv.setText("暂无排行");
                emptyTv.setVisibility(rankList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextShort(IntegralRankActivity.this, results.getMessage());
                // The failure text reuses the empty view, so no separate error view is needed.
                emptyTv.setText("加载失败");
                emptyTv.setVisibility(View.VISIBLE);
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", getLoginedUser().getUserId());
        task.execute(new Params(getLoginedUser().getTicket()),
                new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/score/scoreRank.htm"), new Params(map));
    }

    private class RankAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rankList.size();
        }

        @Override
        public Object getItem(int position) {
            return rankList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row still carries the previous entry's texts and avatar, so each one is
            // reset below.
            if (convertView == null) {
                convertView = LayoutInflater.from(IntegralRankActivity.this).inflate(R.layout.listview_score_item_fa, null);
            }
            JSONObject item = rankList.get(position);
            // Uses the server's rank when given, otherwise the 1-based position: the third row
            // without a rank key shows 3.
            String rank = item.containsKey("rank") ? item.getString("rank") : String.valueOf(position + 1);
            ((TextView) convertView.findViewById(R.id.testName)).setText(rank + ". " + StringUtils.defaultString(item.getString("realName")));
            ((TextView) convertView.findViewById(R.id.testTime)).setText("");
            ((TextView) convertView.findViewById(R.id.testStatus)).setText(StringUtils.defaultString(item.getString("totalScore")));
            ImageView avatar = (ImageView) convertView.findViewById(R.id.testMoney);
            // The default avatar is set first, so a recycled row never keeps the previous person's
            // picture when this entry has no URL.
            avatar.setImageResource(R.drawable.avatar_default_80);
            String avatarUrl = item.getString("avatarUrl");
            if (StringUtils.isNotEmpty(avatarUrl)) {
                BitmapUtils.loadImg4Url(IntegralRankActivity.this, avatar, avatarUrl, ImageEnums.AVATAR_SMALL);
            }
            // The top row hides its divider so the line only separates rows.
            convertView.findViewById(R.id.scoreDivierLine).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }
}
