/*
 * Builds each row of a contact list from a mixed BaseMenuDto list, choosing layout and click
 * action by the item's runtime type: split headers, a new-friends entry, lower units, schools,
 * classes and user rows. One constructor serves viewing, the other carries selection state. In
 * selection mode, user rows get a check box bound by bindCheck, which keeps selectedIds and
 * selectedUserList in step and reports each change through photoAreaLister. School and class rows
 * then open for a result through startForChoose, with the current selection attached. The
 * notifyDataSetChanged overloads swap in new lists or counts before redrawing.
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
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.AddressBookActivity;
import com.selmelia.weike.android.activity.AddressBookSchoolActivity;
import com.selmelia.weike.android.activity.AddressBookaddFriendActivity;
import com.selmelia.weike.android.activity.Classes;
import com.selmelia.weike.android.activity.SchoolLower;
import com.selmelia.weike.android.activity.chat.ForwordActivity;
import com.selmelia.weike.android.activity.lower.CityLowerActivity;
import com.selmelia.weike.android.entity.ActivityClazzMenuDto;
import com.selmelia.weike.android.entity.ActivityMenuDto;
import com.selmelia.weike.android.entity.BaseMenuDto;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.OtherMenuDto;
import com.selmelia.weike.android.entity.SchoolContactElement;
import com.selmelia.weike.android.entity.SelectionMenuDto;
import com.selmelia.weike.android.entity.SplitMenuDto;
import com.selmelia.weike.android.entity.UintTXL;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.interfaces.Callback2;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.remarkname.RemarkNameUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录列表（通讯录页和选择联系人页）：新的朋友、单位、下级单位、班级、好友；选择模式下好友可勾选
 */
public class AddressContactAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Replaced wholesale by the notifyDataSetChanged overloads; a null list shows as zero rows.
     */
    private List<BaseMenuDto> baseMenuDtoList;
    /**
     * The viewer's id: used for remark names and passed on to the new-friends page; in selection
     * mode it also marks the viewer's own row as fixed.
     */
    private String userId;
    /**
     * Shown under the new-friends row only when above zero.
     */
    private int newFriendNum;

    /** 选择模式（发起群聊、群聊加人、转发、圈子加成员） */
    private boolean hasCheck;
    private ArrayList<EtohUser> selectedUserList;
    /**
     * User ids checked so far, kept in step with selectedUserList; both lists are the caller's own
     * objects and are changed in place on each click.
     */
    private ArrayList<String> selectedIds;
    /**
     * Ids that were already members; their rows show checked and cannot be changed.
     */
    private ArrayList<String> initUser;
    private String msgGroupId;
    private String msgId;
    private boolean isCircleAdd;
    private String circleId;
    private boolean isForwordSingle;
    private String searchKey;
    private Callback2 photoAreaLister;

    /**
     * 通讯录页（查看）
     */
    public AddressContactAdapter(Context context, LoginedUser loginedUser, List<BaseMenuDto> baseMenuDtoList,
            int newFriendNum, String userId) {
        // This constructor leaves hasCheck false and the selection lists null; bindCheck and the
        // selection path of startForChoose only run when hasCheck is true, so those nulls are
        // never read here.
        this.context = context;
        this.baseMenuDtoList = baseMenuDtoList;
        this.newFriendNum = newFriendNum;
        this.userId = userId;
    }

    /**
     * 选择联系人页
     */
    public AddressContactAdapter(Activity context, List<BaseMenuDto> baseMenuDtoList, ArrayList<EtohUser> selectedUserList,
            ArrayList<String> selectedIds, ArrayList<String> initUser, String msgGroupId, String msgId, String userId,
            boolean hasCheck, boolean isCircleAdd, String circleId, boolean isForwordSingle) {
        this.context = context;
        this.baseMenuDtoList = baseMenuDtoList;
        this.selectedUserList = selectedUserList;
        this.selectedIds = selectedIds;
        // A null initUser becomes an empty list so that bindCheck can call contains on it.
        this.initUser = initUser == null ? new ArrayList<String>() : initUser;
        this.msgGroupId = msgGroupId;
        this.msgId = msgId;
        this.userId = userId;
        this.hasCheck = hasCheck;
        this.isCircleAdd = isCircleAdd;
        this.circleId = circleId;
        this.isForwordSingle = isForwordSingle;
    }

    @Override
    public int getCount() {
        return baseMenuDtoList == null ? 0 : baseMenuDtoList.size();
    }

    @Override
    public Object getItem(int position) {
        return baseMenuDtoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseMenuDto dto = baseMenuDtoList.get(position);
        // Header types return a plain split row and skip the item layout entirely.
        if (dto instanceof SplitMenuDto) {
            return split(((SplitMenuDto) dto).getName());
        } else if (dto instanceof UintTXL) {
            return split("单位通讯录");
        } else if (dto instanceof Classes) {
            return split("班级");
        }

        // Every other type inflates the item layout with the check box hidden; only bindCheck
        // shows it.
        View view = LayoutInflater.from(context).inflate(R.layout.listview_txl_item, null);
        ImageView portrait = (ImageView) view.findViewById(R.id.portraitImageView);
        TextView nameText = (TextView) view.findViewById(R.id.nameText);
        TextView subText = (TextView) view.findViewById(R.id.subText);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.selectCheckBox);
        checkBox.setVisibility(View.GONE);

        if (dto instanceof OtherMenuDto) {
            portrait.setImageResource(R.drawable.btn_add_friend_sel);
            nameText.setText("新的朋友");
            // For example, a count of 3 shows 3个新的好友请求; zero leaves the sub text as the layout set
            // it.
            if (newFriendNum > 0) {
                subText.setVisibility(View.VISIBLE);
                subText.setText(newFriendNum + "个新的好友请求");
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AddressBookaddFriendActivity.class);
                    intent.putExtra("userId", userId);
                    context.startActivity(intent);
                }
            });
        } else if (dto instanceof SchoolLower) {
            portrait.setImageResource(R.drawable.class_list_logo);
            nameText.setText("下级单位");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, CityLowerActivity.class));
                }
            });
        } else if (dto instanceof SchoolContactElement) {
            final SchoolContactElement school = (SchoolContactElement) dto;
            portrait.setImageResource(R.drawable.class_list_logo);
            nameText.setText(school.getViewName());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AddressBookSchoolActivity.class);
                    intent.putExtra(AddressBookSchoolActivity.SCHOOLID, school.getSchoolId());
                    intent.putExtra(AddressBookSchoolActivity.DEPTNAME, school.getViewName());
                    intent.putExtra(AddressBookSchoolActivity.ISFIRST, true);
                    // In selection mode this opens the school for a result, so that picks made
                    // there merge into the current selection; otherwise it is a plain launch.
                    startForChoose(intent, AddressBookActivity.SCHOOL_MEMBER_CODE);
                }
            });
        } else if (dto instanceof ActivityClazzMenuDto) {
            final ActivityClazzMenuDto clazzDto = (ActivityClazzMenuDto) dto;
            // Falls back to the class logo when the class has no icon URL.
            showHead(portrait, clazzDto.getClazz().getClazzIconUrl(), R.drawable.class_list_logo);
            nameText.setText(clazzDto.getClazz().getName());
            if (!Validators.isEmpty(clazzDto.getClazz().getSchoolName())) {
                subText.setVisibility(View.VISIBLE);
                subText.setText(clazzDto.getClazz().getSchoolName());
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, clazzDto.getActivityClass());
                    if (clazzDto.getBundle() != null) {
                        intent.putExtras(clazzDto.getBundle());
                    }
                    startForChoose(intent, AddressBookActivity.CLASS_MEMBER_CODE);
                }
            });
        } else if (dto instanceof ActivityMenuDto || dto instanceof SelectionMenuDto) {
            // Both user row types read their EtohUser the same way, but only ActivityMenuDto rows
            // open a page when not selecting, so a SelectionMenuDto row outside selection mode has
            // no click action.
            final EtohUser user = dto instanceof ActivityMenuDto ? ((ActivityMenuDto) dto).getUser()
                    : ((SelectionMenuDto) dto).getUser();
            showHead(portrait, user.getHeadIconUrl(), R.drawable.avatar_default_80);
            // The display name comes from RemarkNameUtil, given the viewer's id, the user's id and
            // the plain name.
            nameText.setText(RemarkNameUtil.getShowName(userId, user.getUserId(), user.getName()));
            if (hasCheck) {
                bindCheck(view, checkBox, user);
            } else if (dto instanceof ActivityMenuDto) {
                final ActivityMenuDto menuDto = (ActivityMenuDto) dto;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, menuDto.getActivityClass());
                        if (menuDto.getBundle() != null) {
                            intent.putExtras(menuDto.getBundle());
                        }
                        context.startActivity(intent);
                    }
                });
            }
        }
        return view;
    }

    private View split(String name) {
        // The split layout's root must be a TextView for this cast to hold.
        TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.listview_item_split, null);
        view.setText(name);
        return view;
    }

    private void showHead(ImageView imageView, String url, int defaultRes) {
        // An empty URL uses the given placeholder; otherwise the image loads by URL at the small
        // avatar size.
        if (Validators.isEmpty(url)) {
            imageView.setImageResource(defaultRes);
        } else {
            BitmapUtils.loadImg4Url(context, imageView, url, ImageEnums.AVATAR_SMALL);
        }
    }

    /**
     * 选择模式下进入学校/班级选人，带上已选的人，结果回到 AddressBookActivity.onActivityResult
     */
    private void startForChoose(Intent intent, int requestCode) {
        // Outside selection mode, or with a non-Activity context that cannot receive results, the
        // page just opens with no selection extras.
        if (!hasCheck || !(context instanceof Activity)) {
            context.startActivity(intent);
            return;
        }
        // The add flag is set under both the constant key and the literal isAdd key, and the
        // selection lists go along so the next page can show them as checked.
        intent.putExtra(AddressBookSchoolActivity.ISADD, true);
        intent.putExtra("isAdd", true);
        intent.putExtra(AddressBookSchoolActivity.IS_CIRCLE_ADD, isCircleAdd);
        intent.putExtra(AddressBookSchoolActivity.CIRCLE_ID, circleId);
        intent.putExtra("msgGroupId", msgGroupId);
        intent.putExtra("msgId", msgId);
        intent.putExtra(ForwordActivity.FORWORD_SINGLE, isForwordSingle);
        intent.putStringArrayListExtra("selectedIds", selectedIds);
        intent.putStringArrayListExtra("initIds", initUser);
        intent.putExtra("selectedUserList", selectedUserList);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void bindCheck(View view, final CheckBox checkBox, final EtohUser user) {
        checkBox.setVisibility(View.VISIBLE);
        // A row is fixed when it was an initial member or is the viewer; for example, the viewer's
        // own row shows checked and disabled and gets no listener, so it can never be toggled off.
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
                // The check box has already toggled when this runs, so isChecked gives the new
                // state.
                if (checkBox.isChecked()) {
                    // Checking an id that is already present changes nothing and leaves isAdd
                    // empty, as does unchecking an id that is absent.
                    if (!selectedIds.contains(user.getUserId())) {
                        selectedIds.add(user.getUserId());
                        selectedUserList.add(user);
                        isAdd = "1";
                    }
                } else if (selectedIds.contains(user.getUserId())) {
                    selectedIds.remove(user.getUserId());
                    removeUser(user.getUserId());
                    isAdd = "0";
                }
                // The listener receives the row's user with its new checked state; isAdd is 1 for
                // added, 0 for removed or empty for no change, followed by the new total count.
                if (photoAreaLister != null) {
                    photoAreaLister.callback(new SelectionMenuDto(user, checkBox.isChecked()), isAdd,
                            selectedIds.size());
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the row acts as a tap on the box, toggling it and running the
                // same listener.
                checkBox.performClick();
            }
        });
    }

    private void removeUser(String id) {
        // Runs backwards so that removing an entry doesn't shift the next one past the loop, and
        // removes every entry with this id.
        for (int i = selectedUserList.size() - 1; i >= 0; i--) {
            if (id.equals(selectedUserList.get(i).getUserId())) {
                selectedUserList.remove(i);
            }
        }
    }

    public void setPhotoAreaLister(Callback2 photoAreaLister) {
        this.photoAreaLister = photoAreaLister;
    }

    public void notifyDataSetChanged(List<BaseMenuDto> baseMenuDtoList) {
        this.baseMenuDtoList = baseMenuDtoList;
        // Replacing the list through this overload also clears any search key.
        this.searchKey = null;
        super.notifyDataSetChanged();
    }

    public void notifyDataSetChanged(List<BaseMenuDto> baseMenuDtoList, boolean isSearch, String searchKey) {
        this.baseMenuDtoList = baseMenuDtoList;
        // The key is kept only when isSearch is true; otherwise it is cleared.
        this.searchKey = isSearch ? searchKey : null;
        super.notifyDataSetChanged();
    }

    public void notifyDataSetChanged(List<BaseMenuDto> baseMenuDtoList, int newFriendNum) {
        this.baseMenuDtoList = baseMenuDtoList;
        this.newFriendNum = newFriendNum;
        super.notifyDataSetChanged();
    }

    public void notifyDataSetChanged(int newFriendNum) {
        this.newFriendNum = newFriendNum;
        super.notifyDataSetChanged();
    }

    public void notifyDataSetChanged(ArrayList<String> selectedIds, ArrayList<EtohUser> selectedUserList) {
        // Stores the given lists themselves, so later clicks change the caller's objects directly.
        this.selectedIds = selectedIds;
        this.selectedUserList = selectedUserList;
        super.notifyDataSetChanged();
    }
}
