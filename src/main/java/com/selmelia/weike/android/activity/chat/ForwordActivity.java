/*
 * Lets the user pick where to forward the message whose id arrives in PARAM_MSGID, then passes the
 * send on by broadcast. onCreate builds a list: the first row opens the address book, and the
 * other rows are recent chats that loadChats gathers into the ordered chats map. Tapping a chat
 * row decodes its key and calls forwordTo. A pick from the address book comes back through
 * onActivityResult as a list of user ids. Both paths broadcast to MSG_CLIENT_SERVICE_BROADCAST and
 * then call back, which finishes with RESULT_OK and FORWORD_BACK set to true.
 */
package com.selmelia.weike.android.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.AddressBookActivity;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.chat.MsgDetail;
import com.selmelia.weike.android.entity.chat.MsgGroup;
import com.selmelia.weike.android.service.MsgClientService;
import com.selmelia.weike.android.util.remarkname.RemarkNameUtil;

import net.quatenex.weixinserver.enums.ToType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 转发：选择一个最近的会话（或从通讯录选人）把消息 PARAM_MSGID 发过去，由 MsgClientService 发送
 */
public class ForwordActivity extends BaseActivity {

    /**
     * These are intent extra keys. PARAM_MSGID and FORWORD_SINGLE are also passed on to
     * AddressBookActivity, and PARAM_TO_IDS carries the chosen ids in the multi-target broadcast.
     */
    public static final String PARAM_MSGID = "forword.msg.id";
    public static final String PARAM_TO_IDS = "forword.to.ids";
    public static final String FORWORD_SINGLE = "forword.single";
    public static final String FORWORD_BACK = "forword.back";
    /**
     * onActivityResult checks this request code before it reads the address-book result.
     */
    private static final int CHOOSE_CONTACT_CODE = 3001;

    private String msgId;
    /** 会话：key 为 toType + ":" + toId，value 为显示名 */
    private final Map<String, String> chats = new LinkedHashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forword);
        msgId = getIntent().getStringExtra(PARAM_MSGID);
        ((TextView) findViewById(R.id.titleText)).setText("选择聊天");
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Row 0 is the address-book entry, so chat i sits at list position i+1. names and keys are
        // both copied from the same LinkedHashMap after loadChats, so their order matches its
        // insertion order.
        final List<String> names = new ArrayList<String>();
        names.add("从通讯录选择");
        // This must run before the two copies below, because chats is empty until loadChats fills
        // it.
        loadChats();
        names.addAll(chats.values());
        final List<String> keys = new ArrayList<String>(chats.keySet());

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 forwards nothing by itself; the chosen ids come back later through
                // CHOOSE_CONTACT_CODE.
                if (position == 0) {
                    Intent intent = new Intent(ForwordActivity.this, AddressBookActivity.class);
                    intent.putExtra(PARAM_MSGID, msgId);
                    intent.putExtra(FORWORD_SINGLE, true);
                    startActivityForResult(intent, CHOOSE_CONTACT_CODE);
                    return;
                }
                // Subtract 1 to skip the address-book row. The key splits at its first colon, so
                // "2:u42" gives toType 2 and toId "u42".
                String key = keys.get(position - 1);
                int toType = Integer.parseInt(key.substring(0, key.indexOf(':')));
                forwordTo(toType, key.substring(key.indexOf(':') + 1));
            }
        });
    }

    /**
     * 最近的会话（按最后一条消息时间倒序）
     */
    private void loadChats() {
        String userId = getLoginedUser().getUserId();
        List<MsgDetail> details = new ArrayList<MsgDetail>(DBManager.getMsgDetailDaoAdapter().getMsgDetailsByUserId(userId));
        // Sorts newest receiveTime first, and a null time counts as 0. Times 100, null and 300 end
        // up in the order 300, 100, null.
        java.util.Collections.sort(details, new java.util.Comparator<MsgDetail>() {
            @Override
            public int compare(MsgDetail a, MsgDetail b) {
                long ta = a.getReceiveTime() == null ? 0 : a.getReceiveTime().getTime();
                long tb = b.getReceiveTime() == null ? 0 : b.getReceiveTime().getTime();
                return Long.compare(tb, ta);
            }
        });
        // The list is sorted newest first and only the first detail per key is kept, so each
        // conversation is placed by its latest message.
        for (MsgDetail detail : details) {
            int toType = detail.getToType();
            // Skips details whose target is neither a user nor a group, or has an empty toId. It
            // also skips the detail whose id is the message being forwarded, but that chat can
            // still be listed through its other messages.
            if ((toType != ToType.USER.getValue() && toType != ToType.GROUP.getValue()) || Validators.isEmpty(detail.getToId())
                    || detail.getId().equals(msgId)) {
                continue;
            }
            // The key packs type and target together, for example "2:u42"; onItemClick splits it
            // back at the colon.
            String key = toType + ":" + detail.getToId();
            if (chats.containsKey(key)) {
                continue;
            }
            String name;
            // A group name falls back to "群聊" when the group is missing or unnamed. A user name
            // goes through RemarkNameUtil, with "" when there is no local user record.
            if (toType == ToType.GROUP.getValue()) {
                MsgGroup group = DBManager.getMsgGroupDaoAdapter().getGroup(detail.getToId(), userId);
                name = group == null || Validators.isEmpty(group.getName()) ? "群聊" : group.getName();
            } else {
                EtohUser user = DBManager.getEtohUserDaoAdapter().getEtohUser(detail.getToId());
                name = RemarkNameUtil.getShowName(userId, detail.getToId(), user == null ? "" : user.getName());
            }
            chats.put(key, name);
        }
    }

    /**
     * BROADCAST_TYPE 3 carries a single toType and toId pair, together with the message id and the
     * sender's user id.
     */
    private void forwordTo(int toType, String toId) {
        Intent intent = new Intent(Constants.MSG_CLIENT_SERVICE_BROADCAST);
        intent.putExtra(MsgClientService.BROADCAST_TYPE, 3);
        intent.putExtra("msg.id", msgId);
        intent.putExtra("userId", getLoginedUser().getUserId());
        intent.putExtra("toType", toType);
        intent.putExtra("toId", toId);
        sendBroadcast(intent);
        // The screen closes right after the broadcast; the outcome of the send is not awaited
        // here.
        back();
    }

    private void back() {
        Intent data = new Intent();
        data.putExtra(FORWORD_BACK, true);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled pick or missing data leave the screen open with nothing
        // sent.
        if (requestCode != CHOOSE_CONTACT_CODE || resultCode != RESULT_OK || data == null) {
            return;
        }
        // A missing or empty "selectedIds" list also sends nothing and keeps the screen open.
        ArrayList<String> toIds = data.getStringArrayListExtra("selectedIds");
        if (Validators.isEmpty(toIds)) {
            return;
        }
        Intent intent = new Intent(Constants.MSG_CLIENT_SERVICE_BROADCAST);
        // BROADCAST_TYPE 4 carries many targets under PARAM_TO_IDS, and every chosen id is sent as
        // a user target.
        intent.putExtra(MsgClientService.BROADCAST_TYPE, 4);
        intent.putExtra("msg.id", msgId);
        intent.putExtra("userId", getLoginedUser().getUserId());
        intent.putExtra("toType", ToType.USER.getValue());
        intent.putStringArrayListExtra(PARAM_TO_IDS, toIds);
        sendBroadcast(intent);
        back();
    }
}
