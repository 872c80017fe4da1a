/*
 * Lists the units under one school, taken from the schoolItemId and sectionItemId1 extras, and
 * opens the class circle for a tapped unit. setupList prepares the view, loadPowers fetches the
 * units with data option 5, and openItem handles the chosen Power.
 */
package com.selmelia.weike.android.activity.lower;

import android.content.Intent;
import android.os.Bundle;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.clazzcircle.ClassCircleActivity;
import com.selmelia.weike.android.entity.Power;

import org.apache.commons.lang.StringUtils;

/**
 * 学校下的班级列表（schoolItemId、sectionItemId1），点击查看该班的班级圈
 */
public class PersonPowerListActivity extends PowerListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String schoolName = intent.getStringExtra("schoolName");
        // The title falls back to the fixed text when the schoolName extra is missing or empty.
        setupList(R.layout.activity_person_power_list, R.id.me_list, StringUtils.isEmpty(schoolName) ? "选择班级" : schoolName);
        loadPowers("5", intent.getStringExtra("schoolItemId"), intent.getStringExtra("sectionItemId1"), "暂无班级");
    }

    @Override
    protected void openItem(Power power) {
        Intent next = new Intent(this, ClassCircleActivity.class);
        // The unit's level id and level name become the circle's group id and group name.
        next.putExtra(ClassCircleActivity.PRARM_GROUPID, power.getLevelId());
        next.putExtra(ClassCircleActivity.PRARM_GROUPNAME, power.getLevelName());
        startActivity(next);
    }
}
