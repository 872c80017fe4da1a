/*
 * Class variant of the receiver picker: it gives the shared base its title, the class-list path
 * and the CLASS notice type, adds a non-selectable header with two check boxes, and turns the
 * picked JSON rows into GraduatedClazz objects. The base calls initHeader during onCreate to set
 * the boxes from the incoming sendUserType. It later reads them back through getOwnerTypes when
 * confirming, so getOwnerTypes relies on initHeader having run first.
 */
package com.selmelia.weike.android.activity.schoolNotice;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.entity.GraduatedClazz;
import com.selmelia.weike.android.enums.NoticeAuthEnum;
import com.selmelia.weike.android.enums.UserType;

import java.util.ArrayList;
import java.util.List;

/**
 * 单位通知按班级发送：/schoolNotice/classList.htm 返回 list[]{id,name}；列表头可勾选发给家长、学生
 * （ownerTypes，传入 sendUserType 为上次所选，默认家长）。所选以 selectClassList（GraduatedClazz）交回。
 */
public class ClassActivity extends ReceiverChooseActivity {

    private CheckBox parentCheckBox;
    private CheckBox studentCheckBox;

    @Override
    protected String getTitleText() {
        return "班级";
    }

    @Override
    protected String getListPath() {
        return "/schoolNotice/classList.htm";
    }

    @Override
    protected void initHeader() {
        String sendUserType = getIntent().getStringExtra("sendUserType");
        String parent = String.valueOf(UserType.PARENT.getValue());
        String student = String.valueOf(UserType.STUDENT.getValue());
        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        parentCheckBox = new CheckBox(this);
        parentCheckBox.setText("发给家长");
        studentCheckBox = new CheckBox(this);
        studentCheckBox.setText("发给学生");
        // With no earlier choice only the parent box is checked; otherwise each box is checked by
        // exact match against the comma-separated list, so a value naming neither type leaves both
        // boxes clear.
        if (sendUserType == null) {
            parentCheckBox.setChecked(true);
        } else {
            List<String> types = java.util.Arrays.asList(sendUserType.split(","));
            parentCheckBox.setChecked(types.contains(parent));
            studentCheckBox.setChecked(types.contains(student));
        }
        header.addView(parentCheckBox);
        header.addView(studentCheckBox);
        // Added with selectable false, so the header takes list position 0 and shifts every item
        // by one, which the base's header offset accounts for.
        listView.addHeaderView(header, null, false);
    }

    @Override
    protected String getNoticeObjectType() {
        return NoticeAuthEnum.CLASS.getValue();
    }

    @Override
    protected String getOwnerTypes() {
        List<String> types = new ArrayList<String>();
        if (parentCheckBox.isChecked()) {
            types.add(String.valueOf(UserType.PARENT.getValue()));
        }
        if (studentCheckBox.isChecked()) {
            types.add(String.valueOf(UserType.STUDENT.getValue()));
        }
        // With both boxes cleared the result is still the parent type alone; with both checked it
        // is the parent value, a comma, then the student value.
        if (types.isEmpty()) {
            types.add(String.valueOf(UserType.PARENT.getValue()));
        }
        return org.apache.commons.lang.StringUtils.join(types, ",");
    }

    @Override
    protected void putSelection(Intent intent, List<JSONObject> selected) {
        ArrayList<GraduatedClazz> clazzes = new ArrayList<GraduatedClazz>();
        // Only id and name are carried over; any other fields the server sent for the row are
        // dropped.
        for (JSONObject item : selected) {
            GraduatedClazz clazz = new GraduatedClazz();
            clazz.setId(item.getString("id"));
            clazz.setName(item.getString("name"));
            clazzes.add(clazz);
        }
        intent.putExtra("selectClassList", clazzes);
    }
}
