/*
 * Shows every SubjectEnum value as a multi-choice list and pre-checks the ones whose codes arrive
 * in selectedIds. On the right-hand button it posts the checked codes through
 * OneFieldEditActivity.post and returns the joined string only after the server succeeds. List
 * positions map one-to-one onto the subjects array, which both onCreate and onRightClick index by
 * position.
 */
package com.selmelia.weike.android.activity.myclass;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.enums.SubjectEnum;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择本人在班级中任教的学科(可多选)，保存后以 subject_str(逗号分隔的学科代码)返回
 */
public class MyClassSubjectChoseActivity extends OneFieldEditActivity {

    @InjectView(R.id.listView)
    private ListView listView;

    /**
     * The array order fixes the list order, so row i always stands for subjects[i] in both the
     * display and the save step.
     */
    private final SubjectEnum[] subjects = SubjectEnum.values();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing null as the value clears any input field the layout has. The non-null right text
        // makes the right button visible and routes its clicks to onRightClick.
        initPage(R.layout.my_class_subject_chose, "任教学科", "保存", null);
        ArrayList<String> selectedIds = getIntent().getStringArrayListExtra("selectedIds");
        List<String> names = new ArrayList<String>();
        for (SubjectEnum subject : subjects) {
            names.add(subject.getNameValue());
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < subjects.length; i++) {
            // Matching compares subject codes (getValue), not display names. When selectedIds is
            // absent, every row starts unchecked.
            listView.setItemChecked(i, selectedIds != null && selectedIds.contains(subjects[i].getValue()));
        }
    }

    @Override
    protected void onRightClick() {
        List<String> codes = new ArrayList<String>();
        // getCheckedItemPositions can return null when the list is not in a choice mode, which is
        // why checked is tested below. A position that was never touched reads as false.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < subjects.length; i++) {
            if (checked != null && checked.get(i)) {
                codes.add(subjects[i].getValue());
            }
        }
        if (codes.isEmpty()) {
            showToastShort("请至少选择一个学科");
            return;
        }
        // For example, if the checked codes are "1" and "3", subject_str becomes "1,3".
        final String subjectStr = StringUtils.join(codes, ",");
        // The result is returned only on success. On failure post shows the server message and the
        // page stays open for another try.
        post("/group/2/modifyGroupSubject.htm", "groupId", getIntent().getStringExtra("group_id"), "subjectCode",
                subjectStr, new Runnable() {
                    @Override
                    public void run() {
                        finishWithResult("subject_str", subjectStr);
                    }
                });
    }
}
