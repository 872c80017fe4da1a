/*
 * Shows selectable message recipients, one row per EtohUser, with a name, a partly masked phone
 * number, an avatar when a URL is given, and a checkbox. The checkbox reflects membership in
 * selectedUserList. Clicking it adds or removes that user in the same list object the caller
 * passed, then tells the optional listener. The refresh methods replace both lists, so later
 * selections land in whichever list was passed in last.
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
 * 新建消息---选择收件人列表Adatper
 */
public class ReceiverListAdapter extends BaseAdapter {

    private Context context;

    private boolean isAllSelected;

    private List<EtohUser> userList;

    /**
     * Held by reference and changed in place by the checkbox handler, so the caller's list sees
     * each change. Membership tests rely on EtohUser's equals.
     */
    private List<EtohUser> selectedUserList;

    /**
     * May be null; the click handler checks it before calling.
     */
    private SelectedUserNumChangeListener selectedUserNumChangeListener;

    // 选中状态变化的回调
    public static interface SelectedUserNumChangeListener {
        /**
         * Receives the user whose box was clicked and the box's state after the click.
         */
        public void changeSelectedUserNum(EtohUser temp, boolean isSelected);
    }

    public ReceiverListAdapter(Context context, boolean isAllSelected, List<EtohUser> userList, List<EtohUser> selectedUserList, SelectedUserNumChangeListener selectedUserNumChangeListener) {
        this.isAllSelected = isAllSelected;
        this.context = context;
        this.userList = userList;
        this.selectedUserList = selectedUserList;
        this.selectedUserNumChangeListener = selectedUserNumChangeListener;
    }

    /**
     * Leaves isAllSelected at its default of false.
     */
    public ReceiverListAdapter(Context context, List<EtohUser> userList, List<EtohUser> selectedUserList, SelectedUserNumChangeListener selectedUserNumChangeListener) {
        this.context = context;
        this.userList = userList;
        this.selectedUserList = selectedUserList;
        this.selectedUserNumChangeListener = selectedUserNumChangeListener;
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 加载Item布局框架
        View view = LayoutInflater.from(context).inflate(R.layout.listview_receiver_item, null);

        CheckBox selectReceiverCheckBox = (CheckBox) view.findViewById(R.id.selectReceiverCheckBox);
        ImageView portraitImageView = (ImageView) view.findViewById(R.id.portraitImageView);
        TextView nameText = (TextView) view.findViewById(R.id.nameText);
        TextView phoneText = (TextView) view.findViewById(R.id.phoneText);

        final EtohUser user = userList.get(position);
        nameText.setText(user.getName());
        // 处理电话号码
        if(user.getPhone() != null && user.getPhone().length() > 8) {
            // A phone longer than 8 characters keeps the first 3 characters and everything from
            // index 8 on, with five asterisks in between: "12345678901" becomes "123*****901".
            // Shorter phones appear whole, and null shows an empty string.
            phoneText.setText(user.getPhone().substring(0, 3) + "*****" + user.getPhone().substring(8));
        }
        else {
            phoneText.setText(user.getPhone() == null ? "" : user.getPhone());
        }

        // With no URL, no image is loaded and the view keeps what the layout gives it.
        if(user.getHeadIconUrl() != null && !"".equals(user.getHeadIconUrl())) {
            BitmapUtils.loadImg4Url(context, portraitImageView, user.getHeadIconUrl(), SecurityUtils.encodeByMD5(user.getHeadIconUrl()),
                    ImageEnums.AVATAR_SMALL);
        }

        // 处理是否选中状态
        if(selectedUserList.contains(user)){
            selectReceiverCheckBox.setChecked(true);
        }else{
            selectReceiverCheckBox.setChecked(false);
        }

        selectReceiverCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // isChecked here is the state after the click has toggled the box. The contains
                 // checks keep the list free of duplicates and skip removing a user who is absent.
                 if(((CheckBox) v).isChecked()) {
                     if(!selectedUserList.contains(user)) {
                         selectedUserList.add(user);
                     }
                 } else {
                     if(selectedUserList.contains(user)) {
                         selectedUserList.remove(user);
                     }
                }

                if(selectedUserNumChangeListener != null) {
                    selectedUserNumChangeListener.changeSelectedUserNum(user, ((CheckBox) v).isChecked());
                }
            }
        });

        return view;
    }
    /**
     * @description 列表数据刷新调用，用于勾选集合统一性
     *
     * @param isAllSelected
     * @param userList
     * @param selectedUserList
     */
    public void notifyDataSetChanged(boolean isAllSelected, List<EtohUser> userList, List<EtohUser> selectedUserList) {
        // Both lists are replaced before the redraw, so rows read the new selection and later
        // clicks change the new selectedUserList.
        this.isAllSelected = isAllSelected;
        this.userList = userList;
        this.selectedUserList = selectedUserList;
        super.notifyDataSetChanged();
    }
    /**
     * @description 列表数据刷新调用，用于勾选集合统一性
     * @param userList 本次更新数据
     * @param selectedUserList 统一勾选的集合
     */
    public void notifyDataSetChanged(List<EtohUser> userList, List<EtohUser> selectedUserList) {
        this.userList = userList;
        this.selectedUserList = selectedUserList;
        super.notifyDataSetChanged();
    }
}
