/*
 * Turns a list of BaseMenuDto rows into views for a class address book. An ActivityMenuDto row
 * shows a contact and opens an activity with class extras when tapped. A SelectionMenuDto row
 * shows a checkbox that edits the shared selectedIds and selectedUserList. The first constructor
 * sets the graduation state and hides the checkboxes, while the second switches on selection mode.
 * Callers refresh the data through the two notifyDataSetChanged overloads, and the mark-as-initial
 * list from setInitUser is read each time a row is drawn.
 */
package com.selmelia.weike.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.entity.ActivityMenuDto;
import com.selmelia.weike.android.entity.BaseMenuDto;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.SelectionMenuDto;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.enums.UserOwnerTypeEnum;
import com.selmelia.weike.android.interfaces.Callback2;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.remarkname.RemarkNameUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddressClassAdapter extends BaseAdapter {
    private static final String TAG = AddressClassAdapter.class.getSimpleName();

    private List<BaseMenuDto> baseMenuDtoList;
    private final Context context;

    /**
     * Only the selection constructor sets this to true, and drawItem uses it to decide whether the
     * checkbox is shown or gone.
     */
    private boolean hasCheck = false;
    /**
     * This list and selectedIds are stored as the caller passed them, so the checkbox listener's
     * additions and removals land in the caller's own lists and are kept in step.
     */
    private List<EtohUser> selectedUserList;
    private ArrayList<String> selectedIds;

    /**
     * Holds 20 dp converted to pixels once at construction, and drawItem uses it as the portrait's
     * top margin on every row.
     */
    private int dp20;

    private String loginedUserUserId;
    private ArrayList<String> initUser;
    private String classId;

    /**
     * Only the first constructor can set this, so in selection mode it stays false and the sub
     * info line is always shown.
     */
    private boolean isGraduated = false;

    /**
     * Stays null until the first notifyDataSetChanged(list, map) call. It maps a user id to the
     * value that DateUtils.getClassLoginTimeStr formats.
     */
    private Map<String, Long> timeMap = null;
    /**
     * Invoked after each checkbox click with the row's dto, the change flag and the new selection
     * count.
     */
    private Callback2 photoAreaLister;

    public AddressClassAdapter(Context context, List<BaseMenuDto> baseMenuDtoList, String loginedUserUserId,
            String classId, boolean isGraduated) {
        this.context = context;
        // The context is cast to Activity, so passing any other Context throws ClassCastException
        // here.
        dp20 = (int)DisplayUtils.getPxByDp((Activity)context, 20);
        this.baseMenuDtoList = baseMenuDtoList;
        this.loginedUserUserId = loginedUserUserId;
        this.classId = classId;
        this.isGraduated = isGraduated;
    }

    public AddressClassAdapter(Context context, List<BaseMenuDto> baseMenuDtoList, List<EtohUser> selectedUserList,
            ArrayList<String> selectedIds, String userId, String classId) {
        this.context = context;
        dp20 = (int)DisplayUtils.getPxByDp((Activity)context, 20);
        this.baseMenuDtoList = baseMenuDtoList;
        this.selectedUserList = selectedUserList;
        this.selectedIds = selectedIds;
        this.loginedUserUserId = userId;
        this.hasCheck = true;
        this.classId = classId;
    }

    @Override
    public int getCount() {
        return baseMenuDtoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null, so callers must read row data through getBaseMenuDtoList rather than
        // through the adapter's item accessors.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        return drawItem(position, convertView, parent);
    }

    private View drawItem(final int position, View convertView, ViewGroup parent) {
        long startTime = System.currentTimeMillis();

        ViewHolder viewHolder = new ViewHolder();

        // A new row is inflated on every call and convertView is ignored, so no listener or
        // checked state carries over from a recycled row.
        convertView = LayoutInflater.from(context).inflate(R.layout.listview_txl_item, null);

        viewHolder.portraitImageView = (ImageView)convertView.findViewById(R.id.portraitImageView);
        viewHolder.nameText = (TextView)convertView.findViewById(R.id.nameText);
        viewHolder.sunInfo = (TextView)convertView.findViewById(R.id.subText);
        viewHolder.logTimeTV = (TextView)convertView.findViewById(R.id.logTimeTV);
        viewHolder.bzrIcon = (ImageView)convertView.findViewById(R.id.BZRIcon);
        viewHolder.selectCheckBox = (CheckBox)convertView.findViewById(R.id.selectCheckBox);
        viewHolder.line = convertView.findViewById(R.id.custom_divider);

        // Only the last row's divider gets a zero left margin so it spans the full width. The
        // other rows keep the margin from the layout because each row is freshly inflated.
        if (position == (getCount() - 1)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewHolder.line.getLayoutParams();
            params.leftMargin = 0;
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)viewHolder.portraitImageView.getLayoutParams();
        lp.topMargin = dp20;

        if (hasCheck) {
            viewHolder.selectCheckBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectCheckBox.setVisibility(View.GONE);
        }

        // A row that is neither subtype gets only the common layout setup, with no text, image or
        // click listener.
        Object object = baseMenuDtoList.get(position);

        if (object instanceof ActivityMenuDto) {
            final ActivityMenuDto dto = (ActivityMenuDto)object;

            setShowHead(viewHolder, dto.getUser().getHeadIconUrl());

            String realName = dto.getUser().getName();
            viewHolder.nameText.setText(RemarkNameUtil.getShowName(loginedUserUserId, dto.getUser().getUserId(), realName));

            setSubInfo(dto.getUser(), viewHolder.sunInfo, viewHolder.bzrIcon, isGraduated);

            //最后登录时间，已毕业时不展示
            if (isGraduated) {
                viewHolder.logTimeTV.setVisibility(View.GONE);
            } else {
                // The last login time is shown only when timeMap has been supplied and contains
                // this user's id. Otherwise the view stays gone.
                if (timeMap != null && timeMap.containsKey(dto.getUser().getUserId())) {
                    viewHolder.logTimeTV.setVisibility(View.VISIBLE);
                    viewHolder.logTimeTV
                            .setText(DateUtils.getClassLoginTimeStr(timeMap.get(dto.getUser().getUserId())));
                } else {
                    viewHolder.logTimeTV.setVisibility(View.GONE);
                }
            }

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // setFlags replaces any existing flags. The dto's bundle is added after the
                    // fixed extras, so a bundle key with the same name overrides
                    // "is_contact_class_in" or "class_in_id".
                    intent.setClass(context, dto.getActivityClass());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.putExtra("is_contact_class_in", true);
                    intent.putExtra("class_in_id", classId);
                    if (dto.getBundle() != null) {
                        intent.putExtras(dto.getBundle());
                    }
                    context.startActivity(intent);
                }
            });

        } else if (object instanceof SelectionMenuDto) {// 选择好友
            // Caps the name width at 450 in the units DisplayUtils.getRealPx converts for this
            // Activity, leaving room for the checkbox.
            viewHolder.nameText.setMaxWidth(DisplayUtils.getRealPx((Activity)context, 450));
            final SelectionMenuDto dto = (SelectionMenuDto)object;

            setShowHead(viewHolder, dto.getUser().getHeadIconUrl());

            String realName = dto.getUser().getName();

            viewHolder.nameText.setText(RemarkNameUtil.getShowName(loginedUserUserId, dto.getUser().getUserId(), realName));

            setSubInfo(dto.getUser(), viewHolder.sunInfo, viewHolder.bzrIcon, isGraduated);

            // The checked state is rebuilt from selectedIds on every draw, so the lists, not the
            // view, are the source of truth.
            if (dto.getUser() != null && selectedIds.contains(dto.getUser().getUserId())) {
                viewHolder.selectCheckBox.setChecked(true);
            } else {
                viewHolder.selectCheckBox.setChecked(false);
            }

            boolean isInit = (initUser != null && initUser.contains(dto.getUser().getUserId())) ? true : false;
            // Users in initUser are locked: the checkbox is disabled and both click listeners are
            // cleared, but the checked state still comes from selectedIds.
            if (isInit) {
                viewHolder.selectCheckBox.setEnabled(false);
                viewHolder.selectCheckBox.setOnClickListener(null);
                convertView.setOnClickListener(null);
            } else if (loginedUserUserId.equals(dto.getUser().getUserId())) {
                viewHolder.selectCheckBox.setChecked(true);
                viewHolder.selectCheckBox.setEnabled(false);
                viewHolder.selectCheckBox.setOnClickListener(null);
                convertView.setOnClickListener(null);
            } else {
                viewHolder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A CheckBox flips its own state before onClick runs, so this reads the
                        // state after the tap.
                        boolean ischeck = ((CheckBox)v).isChecked();
                        // Stays empty when a tap changes nothing, for example when checking an id
                        // that is already selected. The callback still fires with "" in that case.
                        String isChecked = "";
                        if (ischeck) {
                            if (!selectedIds.contains(dto.getUser().getUserId())) {
                                // The guard on selectedIds keeps both lists free of duplicates. On
                                // uncheck, remove(Object) drops the first match from each list.
                                selectedUserList.add(dto.getUser());
                                selectedIds.add(dto.getUser().getUserId());
                                isChecked = "1";
                            }
                        } else {
                            if (selectedIds.contains(dto.getUser().getUserId())) {
                                selectedUserList.remove(dto.getUser());
                                selectedIds.remove(dto.getUser().getUserId());
                                isChecked = "0";
                            }
                        }

                        if (photoAreaLister != null) {
                            photoAreaLister.callback(dto, isChecked, selectedIds.size());
                        }
                    }
                });

                final boolean isInnerInit = isInit;
                final CheckBox checkBox = viewHolder.selectCheckBox;
                // Tapping anywhere on the row forwards to performClick, which toggles the checkbox
                // and runs the listener above.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isInnerInit) {
                            checkBox.performClick();
                        }
                    }
                });
            }

        }
        // Logs how long this row took to build, in milliseconds.
        LogUtils.debug(TAG, "好友列表:position." + position + "耗时:" + (System.currentTimeMillis() - startTime) + "毫秒");

        return convertView;
    }

    /**
     * The holder is never attached to the row as a tag. It only groups the view lookups for a
     * single drawItem call.
     */
    private static class ViewHolder {

        ImageView portraitImageView;
        TextView nameText;
        TextView sunInfo;
        TextView logTimeTV;
        ImageView bzrIcon;

        CheckBox selectCheckBox;

        View line;
    }

    private void setShowHead(ViewHolder viewHolder, String headIconUrl) {
        // An empty or null URL falls back to the bundled default avatar. Otherwise the image is
        // loaded from the URL at small avatar size.
        if (Validators.isEmpty(headIconUrl)) {
            viewHolder.portraitImageView.setImageResource(R.drawable.avatar_default_80);
        } else {
            BitmapUtils.loadImg4Url(context, viewHolder.portraitImageView, headIconUrl, ImageEnums.AVATAR_SMALL);
        }
    }

    /**
     * The isGraduated parameter shadows the field. A null user hides both the sub info and the
     * head-master icon and skips the rest.
     */
    private void setSubInfo(EtohUser user, TextView sunInfo, View bzrIcon, boolean isGraduated) {
        if (user == null) {
            sunInfo.setVisibility(View.GONE);
            bzrIcon.setVisibility(View.GONE);
            return;
        }

        if (isGraduated) {
            sunInfo.setVisibility(View.GONE);
        } else {
            sunInfo.setVisibility(View.VISIBLE);
            String ownerTypeSubStr = user.getSubInfo();
            String subPre = UserOwnerTypeEnum.getSubInfoPre(user.getOwnerType());

            // The literal string "null" counts as empty. With a prefix P, an empty value shows
            // "没有P", and a value V shows "P:V".
            if (Validators.isEmpty(ownerTypeSubStr) || ownerTypeSubStr.equals("null")) {
                sunInfo.setText("没有" + subPre);
            } else {
                sunInfo.setText(subPre + ":" + ownerTypeSubStr);
            }
        }

        // A head-master flag of 1 shows the icon, and any other value hides it.
        if (user.getIsHeadMaster() == 1) {
            bzrIcon.setVisibility(View.VISIBLE);
        } else {
            bzrIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces both the rows and the login-time map, then asks the list to redraw. A null timeMap
     * hides every login time.
     */
    public void notifyDataSetChanged(List<BaseMenuDto> baseMenuDtoList, Map<String, Long> timeMap) {
        this.baseMenuDtoList = baseMenuDtoList;
        this.timeMap = timeMap;

        super.notifyDataSetChanged();
    }

    /**
     * Swaps in new selection lists, so later checkbox clicks edit these lists instead of the ones
     * passed to the constructor.
     */
    public void notifyDataSetChanged(ArrayList<String> selectedIds, ArrayList<EtohUser> selectedUserList) {
        this.selectedIds = selectedIds;
        this.selectedUserList = selectedUserList;

        super.notifyDataSetChanged();
    }

    public void setPhotoAreaLister(Callback2 photoAreaLister) {
        this.photoAreaLister = photoAreaLister;
    }

    public void setInitUser(ArrayList<String> initUser) {
        this.initUser = initUser;
    }

    public List<BaseMenuDto> getBaseMenuDtoList() {
        // Never returns null. An unset list yields a new empty list, and additions to that list
        // are not kept by the adapter.
        return baseMenuDtoList == null ? new ArrayList<BaseMenuDto>() : baseMenuDtoList;
    }

}
