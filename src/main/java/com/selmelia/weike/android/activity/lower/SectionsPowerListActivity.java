/*
 * Lists the school sections under one parent unit and opens the school list for a tapped section.
 * The parent is chosen from the intent flags, or falls back to the logged-in user's school. It is
 * kept in parentId so that openItem can pass it on along with the chosen section's id.
 */
package com.selmelia.weike.android.activity.lower;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.entity.Power;

import org.apache.commons.lang.StringUtils;

/**
 * 学段列表：某市直属（dirCityId, cityGo）、某区县（countryItemId, countryGo）或本单位（无参数，“我”页数据查看）下的学段，
 * 点击学段进入该学段的学校列表
 */
public class SectionsPowerListActivity extends PowerListActivity {

    @InjectView(R.id.me_header)
    private TextView header;

    private String parentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupList(R.layout.activity_sections_power_list, R.id.me_list, "选择学段");

        Intent intent = getIntent();
        // cityGo wins when both flags are set. With neither flag set, the logged-in user's own
        // school id becomes the parent.
        if (intent.getBooleanExtra("cityGo", false)) {
            parentId = intent.getStringExtra("dirCityId");
        } else if (intent.getBooleanExtra("countryGo", false)) {
            parentId = intent.getStringExtra("countryItemId");
        } else {
            parentId = getLoginedUser().getSchoolId();
        }
        // The header stays hidden unless the countryItemName extra is non-empty, whichever branch
        // chose the parent.
        String parentName = intent.getStringExtra("countryItemName");
        if (StringUtils.isNotEmpty(parentName)) {
            header.setText(parentName);
            header.setVisibility(View.VISIBLE);
        }

        loadPowers("3", parentId, null, "暂无数据");
    }

    @Override
    protected void openItem(Power power) {
        Intent next = new Intent(this, DirectlySchoolPowerListActivity.class);
        next.putExtra("sectionPowerIdDir", power.getLevelId());
        // parentId is whichever unit onCreate chose, so it may be a city or a district rather than
        // a school.
        next.putExtra("schooId", parentId);
        startActivity(next);
    }
}
