package com.selmelia.weike.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.AddressBookSchoolActivity;
import com.selmelia.weike.android.activity.UserInfoActivity;
import com.selmelia.weike.android.activity.chat.ForwordActivity;
import com.selmelia.weike.android.entity.ActivityMenuDto;
import com.selmelia.weike.android.entity.BaseMenuDto;
import com.selmelia.weike.android.entity.Department;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.SchoolContactElement;
import com.selmelia.weike.android.entity.SplitMenuDto;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.interfaces.Callback2;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.remarkname.RemarkNameUtil;
import com.selmelia.weike.android.activity.AddressBookActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 单位通讯录列表：部门（点击进入下级部门）和人员；按字母模式时为字母分组的人员；选择模式下人员可勾选
 */
public class AddressSchoolAdapter extends BaseAdapter {

    private final Activity activity;
    private SchoolContactElement sce;
    private List<BaseMenuDto> letterList;
    private boolean isLetterMode;
    private String schoolId;
    private final String userId;

    private boolean hasCheck;
    private boolean isDeptGo;
    private ArrayList<EtohUser> selectedUserList;
    private ArrayList<String> selectedIds;
    private ArrayList<String> initUser = new ArrayList<String>();
    private String msgGroupId;
    private String msgId;
    private boolean isCircleAdd;
    private String circleId;
    private final boolean isForwordSingle;
    private Callback2 photoAreaLister;

    /** 行：Department、EtohUser、SplitMenuDto 或 ActivityMenuDto */
    private final List<Object> rows = new ArrayList<Object>();

    /**
     * 选择模式的部门页
     */
    public AddressSchoolAdapter(Activity activity, boolean isDeptGo, SchoolContactElement sce,
            ArrayList<EtohUser> selectedUserList, ArrayList<String> selectedIds, String msgGroupId, String msgId,
            String userId, boolean isCircleAdd, String circleId, boolean isForwordSingle) {
        this.activity = activity;
        this.isDeptGo = isDeptGo;
        this.sce = sce;
        this.schoolId = sce.getSchoolId();
        this.selectedUserList = selectedUserList;
        this.selectedIds = selectedIds;
        this.msgGroupId = msgGroupId;
        this.msgId = msgId;
        this.userId = userId;
        this.isCircleAdd = isCircleAdd;
        this.circleId = circleId;
        this.isForwordSingle = isForwordSingle;
        this.hasCheck = true;
        buildRows();
    }

    /**
     * 查看模式的部门页
     */
    public AddressSchoolAdapter(Activity activity, SchoolContactElement sce, String userId, boolean isForwordSingle) {
        this.activity = activity;
        this.sce = sce;
        this.schoolId = sce.getSchoolId();
        this.userId = userId;
        this.isForwordSingle = isForwordSingle;
        buildRows();
    }

    /**
     * 按字母模式的人员列表，hasCheck 为 true 时可勾选
     */
    public AddressSchoolAdapter(Activity activity, List<BaseMenuDto> letterList, String schoolId, String userId,
            ArrayList<String> selectedIds, ArrayList<EtohUser> selectedUserList, boolean isLetterMode, boolean hasCheck,
            boolean isForwordSingle) {
        this.activity = activity;
        this.letterList = letterList;
        this.schoolId = schoolId;
        this.userId = userId;
        this.selectedIds = selectedIds;
        this.selectedUserList = selectedUserList;
        this.isLetterMode = isLetterMode;
        this.hasCheck = hasCheck;
        this.isForwordSingle = isForwordSingle;
        buildRows();
    }

    private void buildRows() {
        rows.clear();
        if (isLetterMode && letterList != null) {
            rows.addAll(letterList);
        } else if (sce != null) {
            if (sce.getDeptList() != null) {
                rows.addAll(sce.getDeptList());
            }
            if (sce.getUserList() != null) {
                rows.addAll(sce.getUserList());
            }
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = rows.get(position);
        if (row instanceof SplitMenuDto) {
            TextView split = (TextView) LayoutInflater.from(activity).inflate(R.layout.listview_item_split, null);
            split.setText(((SplitMenuDto) row).getName());
            return split;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.listview_txl_item, null);
        ImageView portrait = (ImageView) view.findViewById(R.id.portraitImageView);
        TextView nameText = (TextView) view.findViewById(R.id.nameText);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.selectCheckBox);
        checkBox.setVisibility(View.GONE);

        if (row instanceof Department) {
            final Department dept = (Department) row;
            portrait.setImageResource(R.drawable.class_list_logo);
            nameText.setText(dept.getDeptName());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDept(dept);
                }
            });
            return view;
        }

        final EtohUser user = row instanceof ActivityMenuDto ? ((ActivityMenuDto) row).getUser() : (EtohUser) row;
        if (Validators.isEmpty(user.getHeadIconUrl())) {
            portrait.setImageResource(R.drawable.avatar_default_80);
        } else {
            BitmapUtils.loadImg4Url(activity, portrait, user.getHeadIconUrl(), ImageEnums.AVATAR_SMALL);
        }
        nameText.setText(RemarkNameUtil.getShowName(userId, user.getUserId(), user.getName()));
        if (hasCheck) {
            bindCheck(view, checkBox, user);
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, UserInfoActivity.class);
                    intent.putExtra("userinfo", user);
                    activity.startActivity(intent);
                }
            });
        }
        return view;
    }

    private void openDept(Department dept) {
        Intent intent = new Intent(activity, AddressBookSchoolActivity.class);
        intent.putExtra(AddressBookSchoolActivity.SCHOOLID, schoolId);
        intent.putExtra(AddressBookSchoolActivity.DEPTID, dept.getDeptId());
        intent.putExtra(AddressBookSchoolActivity.DEPTNAME, dept.getDeptName());
        intent.putExtra(ForwordActivity.FORWORD_SINGLE, isForwordSingle);
        if (!hasCheck) {
            activity.startActivity(intent);
            return;
        }
        intent.putExtra(AddressBookSchoolActivity.ISADD, true);
        intent.putExtra("isDeptGo", isDeptGo);
        intent.putExtra(AddressBookSchoolActivity.IS_CIRCLE_ADD, isCircleAdd);
        intent.putExtra(AddressBookSchoolActivity.CIRCLE_ID, circleId);
        intent.putExtra("msgGroupId", msgGroupId);
        intent.putExtra("msgId", msgId);
        intent.putStringArrayListExtra("selectedIds", selectedIds);
        intent.putStringArrayListExtra("initIds", initUser);
        intent.putExtra("selectedUserList", selectedUserList);
        activity.startActivityForResult(intent, AddressBookActivity.SCHOOL_MEMBER_CODE);
    }

    private void bindCheck(View view, final CheckBox checkBox, final EtohUser user) {
        checkBox.setVisibility(View.VISIBLE);
        boolean fixed = initUser.contains(user.getUserId()) || user.getUserId().equals(userId);
        checkBox.setChecked(fixed || selectedIds.contains(user.getUserId()));
        if (fixed) {
            checkBox.setEnabled(false);
            return;
        }
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String isAdd = "";
                if (checkBox.isChecked()) {
                    if (!selectedIds.contains(user.getUserId())) {
                        selectedIds.add(user.getUserId());
                        selectedUserList.add(user);
                        isAdd = "1";
                    }
                } else if (selectedIds.contains(user.getUserId())) {
                    selectedIds.remove(user.getUserId());
                    for (int i = selectedUserList.size() - 1; i >= 0; i--) {
                        if (user.getUserId().equals(selectedUserList.get(i).getUserId())) {
                            selectedUserList.remove(i);
                        }
                    }
                    isAdd = "0";
                }
                if (photoAreaLister != null) {
                    photoAreaLister.callback(user, isAdd, selectedIds.size());
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.performClick();
            }
        });
    }

    /**
     * 当前列表中显示的人员（全选用）
     */
    public List<EtohUser> getShowUsers() {
        List<EtohUser> users = new ArrayList<EtohUser>();
        for (Object row : rows) {
            if (row instanceof EtohUser) {
                users.add((EtohUser) row);
            } else if (row instanceof ActivityMenuDto) {
                users.add(((ActivityMenuDto) row).getUser());
            }
        }
        return users;
    }

    public void setInitUser(ArrayList<String> initUser) {
        this.initUser = initUser == null ? new ArrayList<String>() : initUser;
    }

    public void setPhotoAreaLister(Callback2 photoAreaLister) {
        this.photoAreaLister = photoAreaLister;
    }

    public void notifyDataSetChanged(SchoolContactElement sce, List<BaseMenuDto> letterList, boolean isLetterMode) {
        this.sce = sce;
        this.letterList = letterList;
        this.isLetterMode = isLetterMode;
        buildRows();
        super.notifyDataSetChanged();
    }

    public void notifyDataSetChanged(SchoolContactElement sce, boolean isLetterMode) {
        this.sce = sce;
        this.isLetterMode = isLetterMode;
        buildRows();
        super.notifyDataSetChanged();
    }

    public void notifyDataSetChanged(SchoolContactElement sce) {
        notifyDataSetChanged(sce, false);
    }

    public void notifyDataSetChanged(ArrayList<EtohUser> selectedUserList, ArrayList<String> selectedIds) {
        this.selectedUserList = selectedUserList;
        this.selectedIds = selectedIds;
        super.notifyDataSetChanged();
    }
}
