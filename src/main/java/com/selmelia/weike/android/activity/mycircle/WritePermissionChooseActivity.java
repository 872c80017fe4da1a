/*
 * Shows the other members of a circle or group as a multi-choice list, pre-checked from the local
 * database, and saves the selection to the server as one comma-joined id list. The type extra
 * chooses the data source, endpoint and local update: group chat forbidding uses group members'
 * chatForbidden flag, the topic types use circle members' canWriteTopic flag. loadMembers fills
 * userIds, and circleMembers for the topic types, in row order, which getCheckedIds relies on to
 * map positions back to ids. After a successful save, saveLocal mirrors the choice locally and a
 * broadcast carries the new checked count.
 */
package com.selmelia.weike.android.activity.mycircle;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.CircleMemberDao;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.chat.MsgGroupMemberDaoAdapter;
import com.selmelia.weike.android.entity.CircleMember;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.chat.MsgGroupMember;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.remarkname.RemarkNameUtil;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择成员权限。param.type：0 圈子发话题权限，1 群动态发布权限，2 群聊禁言。
 * 保存后更新本地成员表，并以 WRITE_TOPIC_NUMBER_CHANGE 广播新的人数
 */
public class WritePermissionChooseActivity extends BaseActivity {

    /**
     * Values of the param.type extra, which defaults to TYPE_CIRCLE_TOPIC when absent.
     */
    public static final int TYPE_CIRCLE_TOPIC = 0, TYPE_GROUP_TOPIC = 1, TYPE_GROUP_FORBIDDEN = 2;

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private TextView returnBtn;
    @InjectView(R.id.rightBtn2)
    private TextView doneBtn;
    @InjectView(R.id.listView)
    private ListView listView;

    private String circleId;
    private int type;
    /**
     * userIds holds one id per list row, position for position; circleMembers is filled only for
     * the topic types and runs parallel to userIds there.
     */
    private final List<String> userIds = new ArrayList<String>();
    private final List<CircleMember> circleMembers = new ArrayList<CircleMember>();
    private final CircleMemberDao circleMemberDao = DBManager.getCircleMemberDao();
    private final MsgGroupMemberDaoAdapter msgGroupMemberDao = DBManager.getMsgGroupMemberDaoAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_permission_choose);
        circleId = getIntent().getStringExtra("circleId");
        type = getIntent().getIntExtra("param.type", TYPE_CIRCLE_TOPIC);
        title.setText(type == TYPE_GROUP_FORBIDDEN ? "选择禁言成员" : (type == TYPE_GROUP_TOPIC ? "发动态权限" : "发话题权限"));
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        doneBtn.setText("完成");
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // The choice mode has to be set before loadMembers calls setItemChecked, because ListView
        // only records checks while a choice mode is active.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        loadMembers();
    }

    private void loadMembers() {
        String myId = getLoginedUser().getUserId();
        List<String> names = new ArrayList<String>();
        List<Boolean> checked = new ArrayList<Boolean>();
        if (type == TYPE_GROUP_FORBIDDEN) {
            for (MsgGroupMember member : msgGroupMemberDao.getGroupMembers(circleId)) {
                // The logged-in user is skipped, so they never appear in the list or in userIds
                // and cannot change their own flag here.
                if (myId.equals(member.getUserId())) {
                    continue;
                }
                userIds.add(member.getUserId());
                EtohUser user = DBManager.getEtohUserDaoAdapter().getEtohUser(member.getUserId());
                // Prefers the member's remark name; otherwise RemarkNameUtil.getShowName gets the
                // viewer id, member id and the stored user's name, or the member id when no user
                // record exists.
                names.add(Validators.isEmpty(member.getRemarkName()) ? RemarkNameUtil.getShowName(myId, member.getUserId(),
                        user == null ? member.getUserId() : user.getName()) : member.getRemarkName());
                // A stored flag of 1 starts the row checked; any other value leaves it unchecked.
                checked.add(member.getChatForbidden() == 1);
            }
        } else {
            List<CircleMember> list = circleMemberDao.findMemberListById(circleId);
            if (list != null) {
                for (CircleMember member : list) {
                    if (myId.equals(member.getUserId())) {
                        continue;
                    }
                    circleMembers.add(member);
                    userIds.add(member.getUserId());
                    names.add(Validators.isEmpty(member.getShowName()) ? member.getRealName() : member.getShowName());
                    checked.add(member.getCanWriteTopic() == 1);
                }
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Checks are applied by position after setAdapter, so checked[i] matches row i; with flags
        // 1,0,1 rows 0 and 2 start checked.
        for (int i = 0; i < checked.size(); i++) {
            listView.setItemChecked(i, checked.get(i));
        }
    }

    private List<String> getCheckedIds() {
        List<String> ids = new ArrayList<String>();
        SparseBooleanArray positions = listView.getCheckedItemPositions();
        // Loops over userIds instead of the sparse array, so positions never set read as false; a
        // null array yields no ids.
        for (int i = 0; i < userIds.size(); i++) {
            if (positions != null && positions.get(i)) {
                ids.add(userIds.get(i));
            }
        }
        return ids;
    }

    private void save() {
        // Captured before the request so the success callback and saveLocal use exactly the list
        // that was sent.
        final List<String> checkedIds = getCheckedIds();
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return jsonObject;
            }
        });
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                saveLocal(checkedIds);
                Intent intent = new Intent(Constants.WRITE_TOPIC_NUMBER_CHANGE);
                // The type extra tells receivers whether the count is for group chat forbidding or
                // for write-topic permission; newNumber is the checked count, e.g. 3 checked rows
                // send 3.
                intent.putExtra(CircleSettingActivity.TYPE, type == TYPE_GROUP_FORBIDDEN
                        ? CircleSettingActivity.TYPE_GROUP_TALK : CircleSettingActivity.TYPE_WRITE_TOPIC);
                intent.putExtra("newNumber", checkedIds.size());
                sendBroadcast(intent);
                finish();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextShort(WritePermissionChooseActivity.this, results.getMessage());
            }
        });
        Map<String, String> data = new HashMap<String, String>();
        data.put("userId", getLoginedUser().getUserId());
        // With nothing checked an empty string is sent, and on success saveLocal sets every listed
        // member's flag to 0.
        data.put("memberIds", StringUtils.join(checkedIds, ","));
        String path;
        // Only type 0 sends the id as circleId; every other type sends it as groupId and picks the
        // group topic endpoint for type 1 and the chat-forbidden endpoint otherwise.
        if (type == TYPE_CIRCLE_TOPIC) {
            data.put("circleId", circleId);
            path = "/circle/topic_permission.json";
        } else {
            data.put("groupId", circleId);
            path = type == TYPE_GROUP_TOPIC ? "/chat/group/topic_permission.json" : "/chat/group/chat_forbidden.json";
        }
        task.execute(new Params(getLoginedUser().getTicket()),
                new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + path), new Params(data));
    }

    private void saveLocal(List<String> checkedIds) {
        if (type == TYPE_GROUP_FORBIDDEN) {
            // Every listed member is written, not just the checked ones, so unchecked members are
            // reset to 0.
            for (String userId : userIds) {
                msgGroupMemberDao.updateChatForbidden(circleId, userId, checkedIds.contains(userId) ? 1 : 0);
            }
        } else {
            for (CircleMember member : circleMembers) {
                // circleId is set on each member before addMember stores it with the new flag.
                member.setCircleId(circleId);
                member.setCanWriteTopic(checkedIds.contains(member.getUserId()) ? 1 : 0);
                circleMemberDao.addMember(member);
            }
        }
    }
}
