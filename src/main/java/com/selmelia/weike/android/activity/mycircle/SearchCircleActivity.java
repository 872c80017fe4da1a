/*
 * Builds a circle search screen on top of SimpleListActivity. The search button checks the trimmed
 * keyword, then passes the user id and keyword to loadList together with the search endpoint and
 * an empty-result text. The overridden hooks decide how a reply becomes MyCircle items (parse),
 * how each row is labelled (labelOf), what a tapped row opens (openItem), and how load results are
 * reported by toast (onLoaded, onFailed).
 */
package com.selmelia.weike.android.activity.mycircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.SimpleListActivity;
import com.selmelia.weike.android.entity.MyCircle;
import com.selmelia.weike.android.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 搜索圈子：按圈子名称或号码查找，点击结果进入圈子资料(可申请加入)
 */
public class SearchCircleActivity extends SimpleListActivity<MyCircle> {

    @InjectView(R.id.rightBtn2)
    private TextView searchBtn;
    @InjectView(R.id.content)
    private EditText keywordEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupList(R.layout.search_circle, R.id.listView, "搜索圈子");
        keywordEt.setHint("输入圈子名称或圈子号");
        searchBtn.setText("搜索");
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a keyword of only spaces count as empty, so it is rejected with a
                // toast and no request is sent.
                String keyword = keywordEt.getText().toString().trim();
                if (keyword.length() == 0) {
                    ToastUtils.displayTextShort(SearchCircleActivity.this, "请输入搜索内容");
                    return;
                }
                Map<String, String> data = new HashMap<String, String>();
                data.put("userId", getLoginedUser().getUserId());
                data.put("keyword", keyword);
                loadList("/circle/search.json", data, "没有找到相关圈子");
            }
        });
    }

    @Override
    protected Object parse(JSONObject jsonObject) {
        // Reads the circleList array of the reply into MyCircle objects, so the key has to match
        // what the search endpoint returns.
        return listOf(jsonObject, "circleList", MyCircle.class);
    }

    @Override
    protected String labelOf(MyCircle circle) {
        return circle.getName();
    }

    @Override
    protected void openItem(MyCircle circle) {
        Intent intent = new Intent(this, CircleInfoActivity.class);
        intent.putExtra("circleId", circle.getId());
        intent.putExtra("circleName", circle.getName());
        intent.putExtra("isFromCircleSearch", true);
        startActivity(intent);
    }

    @Override
    protected void onLoaded(String emptyText) {
        // Only an empty result shows the empty-text toast passed to loadList; a non-empty result
        // shows no message.
        if (items.isEmpty()) {
            ToastUtils.displayTextShort(this, emptyText);
        }
    }

    @Override
    protected void onFailed(String message) {
        ToastUtils.displayTextShort(this, message);
    }
}
