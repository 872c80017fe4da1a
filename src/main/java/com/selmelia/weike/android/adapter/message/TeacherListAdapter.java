/*
 * Shows teachers as selectable message recipients, using the receiver row layout: name, masked
 * phone, avatar when a URL exists, and a checkbox. The checked state comes from
 * selectedTeacherList, and isAllSelected is consulted only when teacherList is empty. Clicks
 * update that shared list in place before notifying an optional listener.
 * notifyDataSetChanged(List, List) swaps both lists and redraws, and it leaves isAllSelected as
 * the constructor set it.
 */
package com.selmelia.weike.android.adapter.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.SecurityUtils;

import java.util.List;

/**
 * 新建消息---选择收件人类别Adatper
 */
public class TeacherListAdapter extends BaseAdapter {

    private Context context;

    private boolean isAllSelected;

    private List<EtohUser> teacherList;

    /**
     * The same object the caller passed; add and remove here change it directly, and membership
     * uses EtohUser's equals.
     */
    private List<EtohUser> selectedTeacherList;

    private SelectedTeacherNumListener selectedTeacherNumListener;

    //选中状态变化的回调
    public static interface SelectedTeacherNumListener {
        public void changeSelectedTeacherNum(EtohUser user, boolean isSelected);
    }

    public TeacherListAdapter(Context context, boolean isAllSelected, List<EtohUser> teacherList, List<EtohUser> selectedTeacherList, SelectedTeacherNumListener listener) {
        this.context = context;
        this.isAllSelected = isAllSelected;
        this.teacherList = teacherList;
        this.selectedTeacherList = selectedTeacherList;
        this.selectedTeacherNumListener = listener;
    }

    @Override
    public int getCount() {
        return teacherList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is overwritten with a fresh inflation on every call, so nothing from a
        // recycled row carries over.
        convertView = LayoutInflater.from(context).inflate(R.layout.listview_receiver_item, null);
        CheckBox selectTeacherCheckBox = (CheckBox) convertView.findViewById(R.id.selectReceiverCheckBox);

        ImageView portraitImageView = (ImageView) convertView.findViewById(R.id.portraitImageView);
        TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
        TextView phoneText = (TextView) convertView.findViewById(R.id.phoneText);

        final EtohUser teacher = teacherList.get(position);
        nameText.setText(teacher.getName());
        // Uses the same masking as the receiver list: a phone of more than 8 characters keeps
        // characters 0 to 2 and everything from index 8 on, around five asterisks, so "123456789"
        // shows as "123*****9".
        if(teacher.getPhone() != null && teacher.getPhone().length() > 8) {
            phoneText.setText(teacher.getPhone().substring(0, 3) + "*****" + teacher.getPhone().substring(8));
        }
        else {
            phoneText.setText(teacher.getPhone() == null ? "" : teacher.getPhone());
        }

        if(teacher.getHeadIconUrl() != null && !"".equals(teacher.getHeadIconUrl())) {
            BitmapUtils.loadImg4Url(context, portraitImageView, teacher.getHeadIconUrl(), SecurityUtils.encodeByMD5(teacher.getHeadIconUrl()),
                    ImageEnums.AVATAR_SMALL);
        }


        // When teachers are present, the box follows membership in selectedTeacherList; only an
        // empty teacherList falls back to isAllSelected.
        if(teacherList.size() != 0) {//老师列表非空

            if(selectedTeacherList.contains(teacher)) { //之前已经选中了
                selectTeacherCheckBox.setChecked(true);
            }
            else { //之前没有选中
                selectTeacherCheckBox.setChecked(false);
            }
        }else {//老师列表为空
            if(isAllSelected) {
                selectTeacherCheckBox.setChecked(true);
            }
            else {
                selectTeacherCheckBox.setChecked(false);
            }
        }

        selectTeacherCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The selected list is updated only while teacherList is non-empty, but the
                // listener is called in either case with the box's state after the click.
                if(teacherList.size() != 0) {//老师列表非空
                    if(((CheckBox) v).isChecked()) {

                        if(!selectedTeacherList.contains(teacher)) { //当前选中的列表里面不存在该老师
                            selectedTeacherList.add(teacher); //把老师加到当前选中列表里面
                        }

                    }
                    else {
                        if(selectedTeacherList.contains(teacher)) { //当前选中的列表里面存在该老师
                            selectedTeacherList.remove(teacher); //移除当前选中的老师
                        }
                    }
                }


                if(selectedTeacherNumListener != null) {
                    // isChecked reads the state already toggled by the click.
                    selectedTeacherNumListener.changeSelectedTeacherNum(teacher, ((CheckBox) v).isChecked());
                }

            }
        });

        return convertView;
    }


    /**
     * @param teacherList         本次更新数据
     * @param selectedTeacherList 统一勾选的集合
     * @description 列表数据加载调用，用于勾选集合统一性
     */

    public void notifyDataSetChanged(List<EtohUser> teacherList, List<EtohUser> selectedTeacherList) {
        // Both references are replaced before the redraw, so the rows and later clicks use the new
        // lists.
        this.teacherList = teacherList;
        this.selectedTeacherList = selectedTeacherList;
        super.notifyDataSetChanged();
    }
}
