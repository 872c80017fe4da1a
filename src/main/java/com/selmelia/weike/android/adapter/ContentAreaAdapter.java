package com.selmelia.weike.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.weike.android.activity.NoticeCategoryActivity;
import com.selmelia.weike.android.activity.ScoreManageActivity;
import com.selmelia.weike.android.activity.chat.ChatActivity;
import com.selmelia.weike.android.activity.clazzcircle.ClassCircleActivity;
import com.selmelia.weike.android.activity.subscription.SubscriptionMsgListActivity;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.EtohUserDaoAdapter;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.HomePageMsg;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.chat.MsgDetail;
import com.selmelia.weike.android.entity.chat.MsgGroup;
import com.selmelia.weike.android.enums.NewMsgTypeEnum;
import com.selmelia.weike.android.util.CacheUtils;
import com.selmelia.weike.android.util.ChatUtils;
import com.selmelia.weike.android.util.DateUtils;

import net.quatenex.weixinserver.enums.MsgType;

import java.util.List;

/**
 * 消息页的会话列表：标题、最新内容、时间、未读数，置顶的排在前面；
 * 点击进入对应页面，长按可置顶/取消置顶、删除
 */
public class ContentAreaAdapter extends BaseAdapter {

    public interface DelMshListener {
        void deleteMsg(HomePageMsg msg);
    }

    public interface SetTopListener {
        /** isTop为该消息当前是否置顶 */
        void setTop(boolean isTop, HomePageMsg msg);
    }

    private final Context context;
    private List<HomePageMsg> msgList;
    private final DelMshListener delMshListener;
    private final SetTopListener setTopListener;
    private LoginedUser loginedUser;
    private NoticeDB db;
    private final EtohUserDaoAdapter etohUserDaoAdapter;

    public ContentAreaAdapter(Context context, List<HomePageMsg> msgList, DelMshListener delMshListener,
            SetTopListener setTopListener, LoginedUser loginedUser, EtohUserDaoAdapter etohUserDaoAdapter,
            NoticeDB db, PreferenceModel preferenceModel) {
        this.context = context;
        this.msgList = msgList;
        this.delMshListener = delMshListener;
        this.setTopListener = setTopListener;
        this.loginedUser = loginedUser;
        this.db = db;
        this.etohUserDaoAdapter = etohUserDaoAdapter;
    }

    public void setDb(NoticeDB db) {
        this.db = db;
    }

    public void notifyDataSetChanged(List<HomePageMsg> msgList, LoginedUser loginedUser) {
        this.msgList = msgList;
        this.loginedUser = loginedUser;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return msgList == null ? 0 : msgList.size();
    }

    @Override
    public HomePageMsg getItem(int position) {
        return msgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null || !(convertView.getTag() instanceof Holder)) {
            holder = new Holder();
            convertView = holder.create(context);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final HomePageMsg msg = getItem(position);
        final boolean isTop = msg.getTopTime() > 0;
        fill(msg);
        holder.title.setText(msg.getTitle());
        holder.content.setText(msg.getContent() == null ? "" : String.valueOf(msg.getContent()));
        holder.time.setText(msg.getModifyTime() == null ? "" : DateUtils.date2String(msg.getModifyTime(), "MM-dd HH:mm"));
        int unread = ChatUtils.getUnreadNum(db, msg);
        holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
        convertView.setBackgroundColor(isTop ? Color.parseColor("#f4f4f4") : Color.WHITE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(msg);
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showOperateDialog(msg, isTop);
                return true;
            }
        });
        return convertView;
    }

    private void showOperateDialog(final HomePageMsg msg, final boolean isTop) {
        String[] items = new String[] { isTop ? "取消置顶" : "置顶", "删除" };
        new AlertDialog.Builder(context).setTitle(msg.getTitle()).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    if (setTopListener != null) {
                        setTopListener.setTop(isTop, msg);
                    }
                } else if (delMshListener != null) {
                    delMshListener.deleteMsg(msg);
                }
            }
        }).show();
    }

    /**
     * 聊天会话补上对方（群）名称和最后一条消息，其他无标题的显示类型名称
     */
    public void fill(HomePageMsg msg) {
        String userId = loginedUser.getUserId();
        if (msg.getType() == NewMsgTypeEnum.PERSON || msg.getType() == NewMsgTypeEnum.GROUP) {
            EtohUser user = msg.getType() == NewMsgTypeEnum.PERSON ? etohUserDaoAdapter.getEtohUser(msg.getContentId()) : null;
            MsgGroup group = msg.getType() == NewMsgTypeEnum.GROUP ? DBManager.getMsgGroupDaoAdapter().getGroup(msg.getContentId(), userId) : null;
            msg.setTitle(user != null ? user.getName() : (group != null ? group.getName() : msg.getTitle()));
            List<MsgDetail> details = DBManager.getMsgDetailDaoAdapter().getMsgDetails(userId, msg.getType().getValue(), msg.getContentId());
            if (!details.isEmpty()) {
                MsgDetail last = details.get(details.size() - 1);
                MsgType msgType = MsgType.valueOf(last.getMsgType());
                msg.setContent(msgType == MsgType.TEXT ? last.getContent() : "[" + msgType + "]");
            }
        } else if (msg.getTitle() == null && msg.getType() != null) {
            msg.setTitle(msg.getType().getNameValue());
        }
    }

    /**
     * 按消息类型打开对应页面
     */
    public void open(HomePageMsg msg) {
        NewMsgTypeEnum type = msg.getType();
        Intent intent = null;
        if (type == NewMsgTypeEnum.SUBSCRIPTION) {
            intent = new Intent(context, SubscriptionMsgListActivity.class);
            intent.putExtra("publicId", String.valueOf(msg.getContentId()));
        } else if (type == NewMsgTypeEnum.SYS_NOTICE || type == NewMsgTypeEnum.APP_NOTICE) {
            intent = new Intent(context, NoticeCategoryActivity.class);
            intent.putExtra(NoticeCategoryActivity.NOTICE_SUPER_TYPE, type.getValue());
        } else if (type == NewMsgTypeEnum.BANJIQUAN) {
            intent = new Intent(context, ClassCircleActivity.class);
            intent.putExtra(ClassCircleActivity.PRARM_GROUPID, String.valueOf(msg.getContentId()));
            intent.putExtra(ClassCircleActivity.PRARM_GROUPNAME, msg.getTitle());
            intent.putExtra("isFromHomePage", true);
        } else if (type == NewMsgTypeEnum.PERSON || type == NewMsgTypeEnum.GROUP) {
            intent = new Intent(context, ChatActivity.class);
            intent.putExtra("toType", type.getValue());
            intent.putExtra("toId", msg.getContentId());
            intent.putExtra("toName", msg.getTitle());
        } else if (type == NewMsgTypeEnum.REPORT) {
            intent = new Intent(context, ScoreManageActivity.class);
            intent.putExtra(ScoreManageActivity.PARAM_TO_ID,
                    (String) CacheUtils.getObjectFromCache("report.lastest.child.id" + loginedUser.getUserId()));
        }
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    private static class Holder {
        TextView title;
        TextView content;
        TextView time;
        TextView unread;

        View create(Context context) {
            float density = context.getResources().getDisplayMetrics().density;
            int padding = (int) (density * 12);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            title = new TextView(context);
            title.setTextColor(Color.parseColor("#333333"));
            title.setTextSize(16);
            title.setSingleLine(true);
            content = new TextView(context);
            content.setTextColor(Color.GRAY);
            content.setSingleLine(true);
            texts.addView(title);
            texts.addView(content);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            LinearLayout right = new LinearLayout(context);
            right.setOrientation(LinearLayout.VERTICAL);
            right.setGravity(Gravity.END);
            time = new TextView(context);
            time.setTextColor(Color.GRAY);
            time.setTextSize(12);
            unread = new TextView(context);
            unread.setTextColor(Color.WHITE);
            unread.setBackgroundColor(Color.RED);
            unread.setTextSize(11);
            unread.setPadding(padding / 3, 0, padding / 3, 0);
            right.addView(time);
            right.addView(unread);
            row.addView(right);
            row.setTag(this);
            return row;
        }
    }
}
