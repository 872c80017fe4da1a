/*
 * Fills the member grid of a chat settings page. Each user in showUser gets a cell with avatar and
 * display name, and a group chat whose caller allows it gets one more cell at the end that toggles
 * delete mode. Every member cell reads the shared deleteMode flag, so flipping it through
 * notifyDataSetChanged(boolean) rebuilds them all. In delete mode a tap on a removable member goes
 * to the listener set by setdeleteBtnLister; otherwise a tap opens UserInfoActivity. The other two
 * notifyDataSetChanged overloads replace the member list, or every setting, and then redraw.
 */
package com.selmelia.weike.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.UserInfoActivity;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.interfaces.Callback2;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.remarkname.RemarkNameUtil;

import net.quatenex.weixinserver.enums.ToType;

import java.util.ArrayList;

/**
 * 聊天设置页的成员九宫格：头像和名字（自己的名字视图以 userId 为 tag）；群主可切换删除模式，删除模式下点成员回调删除
 */
public class GroupMemberAdapter extends BaseAdapter {

    private final Activity activity;
    private String adminId;
    /** 是否显示"删除"格（群主） */
    private boolean showDelete;
    private boolean hasOpen;
    private ArrayList<EtohUser> showUser;
    private String toId;
    private int toType;
    private String userId;
    private UserType userType;
    private int versionTag;
    /** 是否处于删除模式 */
    private boolean deleteMode;
    private Callback2 deleteBtnLister;

    public GroupMemberAdapter(Activity activity, String adminId, boolean showDelete, boolean hasOpen,
            ArrayList<EtohUser> showUser, String toId, int toType, String userId, UserType userType, int versionTag) {
        this.activity = activity;
        set(adminId, showDelete, hasOpen, showUser, toId, toType, userId, userType, versionTag);
    }

    private void set(String adminId, boolean showDelete, boolean hasOpen, ArrayList<EtohUser> showUser, String toId,
            int toType, String userId, UserType userType, int versionTag) {
        this.adminId = adminId;
        // The extra delete cell is allowed only for group chats; for any other toType the caller's
        // showDelete is dropped.
        this.showDelete = showDelete && toType == ToType.GROUP.getValue();
        this.hasOpen = hasOpen;
        // A null list becomes an empty one, so getCount and getView never need a null check.
        this.showUser = showUser == null ? new ArrayList<EtohUser>() : showUser;
        this.toId = toId;
        this.toType = toType;
        this.userId = userId;
        this.userType = userType;
        this.versionTag = versionTag;
    }

    @Override
    public int getCount() {
        // The delete cell, when present, comes after the last member: 5 members with showDelete
        // gives 6 cells, positions 0 to 4 for members and 5 for the delete cell.
        return showUser.size() + (showDelete ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // The trailing delete cell has no user behind it, so it yields null.
        return position < showUser.size() ? showUser.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is built on each call and convertView is not reused, so no listener or tag
        // from an earlier position carries over. The avatar side is 48dp, turned into pixels by
        // DisplayUtils.getPxByDp.
        int size = (int) DisplayUtils.getPxByDp(activity, 48);
        LinearLayout cell = new LinearLayout(activity);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView head = new ImageView(activity);
        head.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(head, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(activity);
        // 一行省略显示：setSingleLine 的横向滚动文本要在 onPreDraw 滚动后才居中
        name.setMaxLines(1);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setGravity(Gravity.CENTER);
        cell.addView(name);

        // Any position past the last member is the delete cell; with showDelete false, getCount
        // never reaches it.
        if (position >= showUser.size()) {
            // 删除格：切换删除模式
            head.setImageResource(R.drawable.avatar_default_80);
            // The label shows 完成 while delete mode is on and 删除 while it is off.
            name.setText(deleteMode ? "完成" : "删除");
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips delete mode and redraws the whole grid, so every member cell picks up
                    // the new state.
                    notifyDataSetChanged(!deleteMode);
                }
            });
            return cell;
        }

        final EtohUser user = showUser.get(position);
        if (Validators.isEmpty(user.getHeadIconUrl())) {
            head.setImageResource(R.drawable.avatar_default_80);
        } else {
            BitmapUtils.loadImg4Url(activity, head, user.getHeadIconUrl(), ImageEnums.AVATAR_SMALL);
        }
        String showName = null;
        // In a group, the member's group nickname from the local database wins; an empty result
        // falls back to the remark-name lookup.
        if (toType == ToType.GROUP.getValue()) {
            showName = DBManager.getMsgGroupMemberDaoAdapter().getUserNickName(toId, user.getUserId());
        }
        if (Validators.isEmpty(showName)) {
            showName = RemarkNameUtil.getShowName(userId, user.getUserId(), user.getName());
        }
        // The group admin and the current user are never marked for deletion, even in delete mode.
        final boolean canDelete = deleteMode && !user.getUserId().equals(adminId) && !user.getUserId().equals(userId);
        name.setText(canDelete ? "删除 " + showName : showName);
        // Every member's name view carries that member's userId as its tag, not only the current
        // user's.
        name.setTag(user.getUserId());
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: a removable member in delete mode goes to the listener, and nothing
                // happens when none is set; outside delete mode the profile opens; in delete mode
                // a tap on the admin or on the user themselves is ignored.
                if (canDelete) {
                    if (deleteBtnLister != null) {
                        deleteBtnLister.callback(user);
                    }
                } else if (!deleteMode) {
                    Intent intent = new Intent(activity, UserInfoActivity.class);
                    intent.putExtra("userinfo", user);
                    activity.startActivity(intent);
                }
            }
        });
        return cell;
    }

    /**
     * Returns deleteMode, the current toggle state, rather than the showDelete flag.
     */
    public boolean isShowDelete() {
        return deleteMode;
    }

    public void setdeleteBtnLister(Callback2 deleteBtnLister) {
        this.deleteBtnLister = deleteBtnLister;
    }

    /**
     * 展开：显示全部成员
     */
    public void notifyDataSetChanged(ArrayList<EtohUser> showUser, boolean hasOpen) {
        // Only the list and hasOpen change; delete mode and every other setting stay as they were.
        this.showUser = showUser == null ? new ArrayList<EtohUser>() : showUser;
        this.hasOpen = hasOpen;
        super.notifyDataSetChanged();
    }

    public void notifyDataSetChanged(String adminId, boolean showDelete, boolean hasOpen, ArrayList<EtohUser> showUser,
            String toId, int toType, String userId, UserType userType, int versionTag) {
        set(adminId, showDelete, hasOpen, showUser, toId, toType, userId, userType, versionTag);
        // set runs again, so showDelete is still limited to group chats and a null list still
        // becomes empty; deleteMode is left unchanged.
        super.notifyDataSetChanged();
    }

    /**
     * 进入或退出删除模式
     */
    public void notifyDataSetChanged(boolean deleteMode) {
        // All cells are rebuilt because each cell's label and tap handling depend on this flag.
        this.deleteMode = deleteMode;
        super.notifyDataSetChanged();
    }
}
