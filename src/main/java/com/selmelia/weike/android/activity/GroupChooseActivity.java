/*
 * Lets the user pick one or several classes and returns their ids and names as the activity
 * result. initTitle reads isMulSel and, in multi mode, adds a confirm button that gathers the
 * checked rows. onCreate builds clazzList, shows it with the matching choice mode and pre-checks
 * the ids passed in. Row positions match clazzList indexes, which both the confirm handler and the
 * single-mode tap handler rely on. Both paths end in returnResult, which sets RESULT_OK and
 * finishes.
 */
package com.selmelia.weike.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.Clazz;
import com.selmelia.weike.android.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 选择班级（发通知、发视频用）。传入 groupId（多个以“,”分隔）为当前已选，isMulSel 是否多选；
 * 返回 groupId、groupName（多选时以“,”分隔）。单选点一下即返回，多选点“确定”返回。
 */
public class GroupChooseActivity extends BaseTitle2Activity {

    public static final String GROUP_ID = "groupId";
    public static final String GROUP_NAME = "groupName";
    public static final String IS_MUL_SEL = "isMulSel";

    private ListView listView;
    private final List<Clazz> clazzList = new ArrayList<Clazz>();
    private boolean isMulSel;

    @Override
    protected TitleBarWraper initTitle() {
        // isMulSel is set here and read in onCreate for the choice mode and row layout, so this
        // method must run before that code.
        isMulSel = getIntent().getBooleanExtra(IS_MUL_SEL, false);
        if (!isMulSel) {
            return new TitleBarWraper("选择班级", null);
        }
        return new TitleBarWraper("选择班级", null, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> ids = new ArrayList<String>();
                List<String> names = new ArrayList<String>();
                // Checked rows are collected in list order; e.g. if rows 0 and 2 are checked for
                // classes c1, c2, c3, the result is ids "c1,c3" with the names joined the same
                // way.
                for (int i = 0; i < clazzList.size(); i++) {
                    if (listView.isItemChecked(i)) {
                        ids.add(clazzList.get(i).getId());
                        names.add(clazzList.get(i).getName());
                    }
                }
                // An empty selection keeps the page open with a hint rather than returning
                // nothing.
                if (ids.isEmpty()) {
                    ToastUtils.displayTextShort(GroupChooseActivity.this, "请选择班级");
                    return;
                }
                returnResult(StringUtils.join(ids, ","), StringUtils.join(names, ","));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_list);
        listView = (ListView) findViewById(R.id.listView);

        // The logged-in user's class list is used when present; otherwise this user's classes are
        // loaded from the local database.
        List<Clazz> list = getLoginedUser().getClassList();
        if (Validators.isEmpty(list)) {
            list = DBManager.getHomePageMsgListDaoAdapter().getAllClazzLists(getLoginedUser().getUserId(),
                    getLoginedUser().isJxhdEnable());
        }
        if (list != null) {
            for (Clazz clazz : list) {
                // Null entries and classes without an id are dropped, so every row has an id to
                // return.
                if (clazz != null && !Validators.isEmpty(clazz.getId())) {
                    clazzList.add(clazz);
                }
            }
        }
        List<String> names = new ArrayList<String>();
        for (Clazz clazz : clazzList) {
            names.add(clazz.getName());
        }
        listView.setChoiceMode(isMulSel ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(this, isMulSel ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, names));

        String groupId = getIntent().getStringExtra(GROUP_ID);
        // StringUtils.split skips empty tokens, so "a,,b" and "a,b" pre-check the same classes. An
        // empty or missing groupId checks nothing.
        List<String> selectedIds = Validators.isEmpty(groupId) ? new ArrayList<String>()
                : Arrays.asList(StringUtils.split(groupId, ","));
        for (int i = 0; i < clazzList.size(); i++) {
            if (selectedIds.contains(clazzList.get(i).getId())) {
                listView.setItemChecked(i, true);
            }
        }

        // Only single mode returns on a tap. In multi mode a tap toggles the check, and the
        // confirm button returns the result.
        if (!isMulSel) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Clazz clazz = clazzList.get(position);
                    returnResult(clazz.getId(), clazz.getName());
                }
            });
        }
    }

    private void returnResult(String ids, String names) {
        Intent data = new Intent();
        data.putExtra(GROUP_ID, ids);
        data.putExtra(GROUP_NAME, names);
        setResult(RESULT_OK, data);
        finish();
    }
}
