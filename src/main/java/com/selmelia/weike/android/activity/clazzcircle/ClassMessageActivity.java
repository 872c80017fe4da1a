/*
 * Shows a group's messages for the logged-in user, read page by page from local storage and, when
 * the cached unread count for the group is above zero, first fetched from the server. Every load
 * path appends to one list that the adapter displays, runs each entry through the display-name
 * lookup and then notifies the adapter. onCreate reads the groupId and isNew extras before it
 * builds the adapter and widgets. Each page load advances pageNum. On leaving, goBack returns
 * RESULT_OK with a needRefresh flag that is set once a server fetch has started.
 */
package com.selmelia.weike.android.activity.clazzcircle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseTitle2Activity;
import com.selmelia.weike.android.adapter.clazzcircle.NewMessageListAdapter;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.broadcastreceiver.RemarkNameModifyReceiver;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.GroupMessageDaoAdapter;
import com.selmelia.weike.android.entity.GroupMessage;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.MessageStatusEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.model.MediaPlayerModel;
import com.selmelia.weike.android.util.CacheUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.alterdialog.AlterDialogUtils2;
import com.selmelia.weike.android.util.remarkname.RemarkNameUtil;
import com.selmelia.weike.android.view.AutoListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群消息列表
 */
public class ClassMessageActivity extends BaseTitle2Activity {

    private String groupId;
    /**
     * True only when the "isNew" extra is exactly the string "true". In that mode the clear button
     * is hidden, a footer button is added, and a successful server fetch shows only the fetched
     * messages.
     */
    private boolean isNew;

    @InjectView(R.id.messageListView)
    private AutoListView messageListView;
    /**
     * Created only when isNew is true; otherwise it stays null.
     */
    private Button moreBtn;

    private NewMessageListAdapter newMessageListAdapter;

    /**
     * The adapter is given this same list, so it is changed in place and never replaced.
     */
    private final List<GroupMessage> groupMessageList = new ArrayList<GroupMessage>();
    /**
     * Index of the next local page. Callers pass pageNum++, so the current value is used and then
     * advanced: the first load reads page 0 and leaves 1.
     */
    private int pageNum = 0;

    private MediaPlayerModel mediaPlayerModel;

    private final GroupMessageDaoAdapter groupMessageDao = DBManager.getGroupMessageDaoAdapter();

    private Handler handler = new Handler();

    /**
     * Becomes true when a server request is sent, and goBack hands it back to the calling screen.
     */
    private boolean needRefresh = false;

    @Override
    protected TitleBarWraper initTitle() {
        TitleBarWraper titleBarWraper = new TitleBarWraper("消息列表", new OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        }, "清空", new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks for confirmation before wiping this group's messages for the user.
                AlterDialogUtils2.show(ClassMessageActivity.this, new AlterDialogUtils2.OkOnclickListner() {

                    @Override
                    public void onClick(View v, DialogInterface dialog, int which) {
                        // Removes the stored messages and marks their status DELETED for this
                        // group and user. It then empties the in-memory list and sets the list
                        // view's result size to 0.
                        groupMessageDao.removeMessageByOwnerUserId(groupId,
                                getLoginedUser().getUserId());
                        groupMessageDao.updateStatusByOwerUserId(MessageStatusEnum.DELETED
                                .getValue(), groupId, getLoginedUser().getUserId());
                        groupMessageList.clear();
                        messageListView.setResultSize(0);
                        newMessageListAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                }, new AlterDialogUtils2.CancelOnclickListner() {

                    @Override
                    public void onClick(View v, DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, "确定清空全部吗？", "确定", "取消");
            }
        });

        return titleBarWraper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_message_list);
        messageListView.setNoMessageImage("暂无消息");

        mediaPlayerModel = new MediaPlayerModel(this);

        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupId");
        isNew = "true".equals(intent.getStringExtra("isNew"));

        // Built only after groupId is known. It shares groupMessageList and the media player with
        // this activity.
        newMessageListAdapter = new NewMessageListAdapter(this, groupMessageList, groupId,
                mediaPlayerModel, getLoginedUser().getUserId());
        messageListView.setAdapter(newMessageListAdapter);

        // When a remark name changes, every loaded message from that user takes the new name and
        // the list is redrawn. userId must be non-null, since equals is called on it.
        setNameChangeModifyCallBack(new RemarkNameModifyReceiver.ChangeNameInPage() {
            @Override
            public void callBack(String userId, String remarkRealName) {

                for (GroupMessage groupMessage : groupMessageList) {
                    if (userId.equals(groupMessage.getUserId())) {
                        groupMessage.setRealName(remarkRealName);
                    }
                }
                
                newMessageListAdapter.notifyDataSetChanged();
            }
        });

        initWidgits();

        sendOppoBroadcast();
    }

    @Override
    protected void onBackPress() {
        goBack();
    }

    public void goBack() {
        Intent intent = new Intent();
        intent.putExtra("needRefresh", needRefresh);
        this.setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    private void initWidgits() {
        // In new-message mode the clear button stays hidden until the user asks for older
        // messages.
        if (isNew) {
            rightBtn.setVisibility(View.GONE);
        } else {
            rightBtn.setVisibility(View.VISIBLE);
        }
        if (isNew) {
            moreBtn = new Button(this);
            moreBtn.setText("查看更多消息");
            moreBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            moreBtn.setGravity(Gravity.CENTER);
            moreBtn.setTextColor(Color.parseColor("#9b9b9b"));
            moreBtn.setBackgroundColor(getResources().getColor(R.color.color_white));

            moreBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Switches to full history: the footer button goes away, the clear button
                    // returns, and paging restarts at page 0. The list is then rebuilt from local
                    // storage instead of showing the fetched messages.
                    messageListView.removeFooterView(moreBtn);
                    rightBtn.setVisibility(View.VISIBLE);
                    groupMessageList.clear();
                    pageNum = 0;
                    messageListView.setShowFooter();
                    // Loads page 0 and leaves pageNum at 1 for the next scroll load.
                    loadLocalDataAndRefresh(pageNum++);
                }
            });

            messageListView.addFooterView(moreBtn);
            messageListView.setHiddenFooter();
        }
        messageListView.setDividerHeight(0);
        // Each scroll-triggered load reads the next local page.
        messageListView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                loadLocalDataAndRefresh(pageNum++);
            }
        });

        
        // Chooses between a server fetch and a local page for the first load.
        loadDataIfHasUnreadNumAndRefresh();
    }

    private void loadDataIfHasUnreadNumAndRefresh() {
        // The cached unread count is expected to be an Integer; any other type fails the cast
        // below.
        Object cacheNumObj = CacheUtils.getHomePageCache("noread_num" + groupId);

        if (cacheNumObj != null) {
            int num = (Integer)cacheNumObj;
            // Example: a cached count of 3 sends a request for 3 messages. A count of 0, or no
            // cache entry, goes straight to local page 0.
            if (num > 0) {
                needRefresh = true;
                sendRequestTask(cacheNumObj);
            } else {
                loadLocalDataAndRefresh(pageNum++);
            }
        } else {
            loadLocalDataAndRefresh(pageNum++);
        }

    }

    @SuppressWarnings({ "rawtypes" })
    private void sendRequestTask(Object cacheNumObj) {
        // The unread count is sent as both page size and notice count, so the server is asked for
        // exactly that many messages.
        final String num = String.valueOf(((Integer) cacheNumObj).intValue());

        BaseHttpTask basehttpTask = new BaseHttpTask(this, false);
        basehttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            public void successCallback(Results results) {

                // In new-message mode only the fetched messages are shown and pageNum is not
                // advanced. Otherwise the fetch is followed by a normal local page load.
                if (isNew) {
                    List groupMessageList = (List) results.getObject();
                    ClassMessageActivity.this.groupMessageList
                            .addAll(getGroupMessageList(groupMessageList));
                    messageListView.setResultSize(-1);
                    newMessageListAdapter.notifyDataSetChanged();
                } else {
                    loadLocalDataAndRefresh(pageNum++);
                }
            }
        });

        basehttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            public void failCallback(Results results) {
                // On failure the user sees a toast, and the screen still falls back to the next
                // local page.
                ToastUtils.displayTextShort(ClassMessageActivity.this, "新消息加载失败");
                loadLocalDataAndRefresh(pageNum++);
            }
        });

        basehttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                // Turns the JSON response into the result object, using the group and the
                // logged-in user. successCallback later reads it through results.getObject().
                return JsonEntityUtils.getClassMessage(jsonObject, groupId, getLoginedUser());
            }
        });
        Params params = new Params(getLoginedUser().getTicket());
        // 请求的地址
        String messageListURL = getLoginedUser().getWebsiteConfig().getEtohUrl()
                + "/group/getMessage4Me.htm";
        Params urlParams = new Params(messageListURL);

        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("groupId", groupId);
        requestParams.put("userId", getLoginedUser().getUserId());
        requestParams.put("pageSize", num);
        requestParams.put("isNew", "1");
        requestParams.put("noticeCount", num);

        // The arguments go in this order: ticket, URL, then request parameters.
        basehttpTask.execute(params, urlParams, new Params(requestParams));

        LogUtils.info("info.out", "已经执行了");
    }

    /**
     * 加载本地数据
     * 
     * @param pageNum
     * @return 返回加载的数据
     */
    private List<GroupMessage> loadLocalDataAndRefresh(int pageNum) {
        // Reads one page of this user's stored messages for the group.
        List<GroupMessage> groupMessageList = groupMessageDao.getMessageListByOwerUserId(groupId,
                getLoginedUser().getUserId(), pageNum);
        this.groupMessageList.addAll(getGroupMessageList(groupMessageList));
        newMessageListAdapter.notifyDataSetChanged();
        // The size given to the list view is the size of this page alone, not the running total.
        messageListView.setResultSize(groupMessageList.size());
        // onLoadComplete is posted, not called directly, so it runs on a later pass of the main
        // loop after this load has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                messageListView.onLoadComplete();
            }
        });

        return groupMessageList;
    }

    /**
     * 获取显示备注名字的消息列表
     * 
     * @param groupMessageList
     * @return
     */
    private List<GroupMessage> getGroupMessageList(List<GroupMessage> groupMessageList) {

        // Null or empty input gives an immutable empty list, which is still a valid argument to
        // addAll.
        if (Validators.isEmpty(groupMessageList)) {
            return Collections.emptyList();
        } else {
            // Names are replaced on the same message objects, and the same list is returned.
            for (GroupMessage groupMessage : groupMessageList) {
                String name = RemarkNameUtil.getShowName(this.getLoginedUser().getUserId(), groupMessage.getUserId(), groupMessage.getRealName());
                groupMessage.setRealName(name);
            }

            return groupMessageList;
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playback when the screen is left.
        if(mediaPlayerModel != null) {
            mediaPlayerModel.stopPlaying();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player when the activity is destroyed.
        if(mediaPlayerModel != null) {
            mediaPlayerModel.release();
        }
    }
}
