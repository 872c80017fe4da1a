/*
 * Binds class-circle share entries to list rows, choosing one of several row layouts from each
 * item's cache type and filling it through a matching view holder. getView inflates or reuses a
 * row, then calls initCommonWidiget for the header and the delete/failure controls,
 * initContentText for the collapsible text, a type-specific initializer (images and voice,
 * document, web link, video, vote), and initPraiseAndCommentList for likes and comments. All rows
 * share layoutStatus and isChu, which track the single open operation panel, and paramWraper,
 * which carries the tab, graduation flag, user type and the shared voice and video player models.
 * Delete, praise, send-now and vote requests run through BaseHttpTask and report back by
 * broadcast, local storage writes or notifyDataSetChanged.
 */
package com.selmelia.weike.android.adapter.clazzcircle;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.ActivityHelper;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.activity.UserInfoActivity;
import com.selmelia.weike.android.activity.clazzcircle.ClassCircleHelper;
import com.selmelia.weike.android.activity.clazzcircle.ClassMessageActivity;
import com.selmelia.weike.android.activity.clazzcircle.ClassShareSignActivity;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.activity.common.FullScreenActivity;
import com.selmelia.weike.android.adapter.MBaseAdapter;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.CollectShareDao;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.GroupShareDaoAdapter;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.CollectShare;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.GroupShare;
import com.selmelia.weike.android.entity.GroupSharePraise;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.MyVoteList;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.VoteProgress;
import com.selmelia.weike.android.enums.DocumentTypeEnums;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.enums.ShareStatusEnum;
import com.selmelia.weike.android.enums.ShareTypeEnum;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.Callback2;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.model.GroupShareModel;
import com.selmelia.weike.android.model.UnknowShareTypeModel;
import com.selmelia.weike.android.service.clazzcircle.NewShareService;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.CacheUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.TextViewHtmlUtil;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.alterdialog.AlterDialogUtils2;
import com.selmelia.weike.android.video.VideoPlayerView;
import com.selmelia.weike.android.view.MyGridView;
import com.selmelia.weike.android.view.MyListView;
import com.selmelia.weike.android.view.imageview.ClassCircleImageView;
import com.selmelia.weike.android.view.textview.CollapsibleTextView;
import com.selmelia.weike.android.activity.clazzcircle.ClassCircleActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class GroupShareAdapter extends MBaseAdapter{

    //分享的内容
    public static final int COLLECT_TEXT = 1;
    /**
     * Together with COLLECT_TEXT above, these resource-type codes go to getCollectObj as resType
     * and to ClassCircleHelper.showDialogForLongPressed, so the long-press menu and the favourite
     * record know which part of a share (text, picture, voice, link, video or document) is being
     * acted on.
     */
    public static final int COLLECT_PIC = 2;
    public static final int COLLECT_VOICE = 3;
    public static final int COLLECT_LINK = 4;//外链
    public static final int COLLECT_VIDEO  = 5;//视频
    public static final int COLLECT_DOC  = 6;//文档

    // 当前展开的操作按钮布局
    private RelativeLayout layoutStatus;
    /**
     * layoutStatus holds the commentsLayout of the row whose operation panel was last toggled, and
     * isChu is true when the next tap on an operate button should open that row's panel and false
     * when it should close it. Both are shared by every row: a touch anywhere on a row hides the
     * remembered panel and resets isChu to true, so only one panel is open at a time.
     */
    private boolean isChu = true;

    /**
     * These codes are compared with getItemViewType, which comes from
     * ClassCircleItem.getCacheType, so they must fall in the range 0 to getViewTypeCount() - 1 for
     * ListView recycling to work. TYPE_SHARE, TYPE_NOTICE and TYPE_IMAGE_AND_VOICE share one
     * layout and ShareHolder. Any value not listed here falls to the default branch and gets the
     * unknown-type layout.
     */
    public final int TYPE_OPERATION = 0;        // 每行顶部的布局，有新消息通知
    public final int TYPE_SHARE = 1;            // 文字分享
    public final int TYPE_NOTICE = 2;           // 老师的通知
    public final int TYPE_IMAGE_AND_VOICE = 3;  // 图片和语音
    public final int TYPE_DOCUMENT = 4;         // 文档
    public final int TYPE_ELSE = 5;             // 未知类型的分享
    public final int TYPE_WEB = 6;              // 公众号转来的分享
    public final int TYPE_VIDEO = 7;            // 视频
    public final int TYPE_VOTE = 8;             //投票

    /**
     * The favourites store is not used directly in this adapter. It is handed to every long-press
     * menu and to GridImageAdapter so their "收藏" (collect) action can save the item.
     */
    private CollectShareDao collectShareDao;
    /**
     * The backing rows, indexed directly by getView and getItemViewType. getCount tolerates null
     * and returns 0, which keeps ListView from asking for any position while no list is set.
     */
    private List<ClassCircleItem> classCircleItemList;
    private ParamWraper paramWraper;
    private Callback2 commentListener;//回复评论
    private Callback2 deleteCommentListener;//删除评论
    private Context context;
    /**
     * The Handler is created on the thread that builds the adapter, normally the UI thread, and is
     * used only to delay voice and video start by 200 ms after the previous player has been
     * stopped.
     */
    private Handler handler = new Handler();
    /**
     * A per-user key-value store. The keys "classCircle_" + shareId hold each text's collapsed or
     * expanded state, and "isOnClick" + shareId record that this device has already voted on a
     * share.
     */
    private NoticeDB noticeDB;
    private int dp10;
    /**
     * This DAO is taken from DBManager when the adapter is created. After a vote succeeds it saves
     * the updated vote data, so the new counts survive a reload from the local database.
     */
    private GroupShareDaoAdapter groupShareDao = DBManager.getGroupShareDaoAdapter();

    /**
     * Callers pass in the list, the DAO and the callbacks, and the adapter keeps them by
     * reference. paramWraper.loginedUser must be non-null here, because NoticeDB is opened with
     * its user id. After construction the list and paramWraper change only through
     * notifyDataSetChanged(ParamWraper, List).
     */
    public GroupShareAdapter(Context context, ParamWraper paramWraper, List<ClassCircleItem> classCircleItemList, CollectShareDao collectShareDao, Callback2 commentListener, Callback2 deleteCommentListener){
        this.context = context;
        this.paramWraper = paramWraper;
        this.classCircleItemList = classCircleItemList;
        this.collectShareDao = collectShareDao;
        this.commentListener = commentListener;
        this.deleteCommentListener = deleteCommentListener;
        noticeDB = new NoticeDB(context, paramWraper.loginedUser.getUserId());

        dp10 = context.getResources().getDimensionPixelOffset(R.dimen.dimen10dp);
    }


    @Override
    public int getCount(){
        // A null list is reported as zero rows rather than failing. An empty list gives 0 as well.
        if(classCircleItemList != null){
            return classCircleItemList.size();
        }
        return 0;
    }

    /**
     * 更新数据
     * @param paramWraper
     * @param classCircleItemList
     */
    public void notifyDataSetChanged(ParamWraper paramWraper, List<ClassCircleItem> classCircleItemList){
        // Only the references are swapped, not copied. If the caller later edits the same list,
        // the edits show on the next redraw, and the plain notifyDataSetChanged call then makes
        // ListView rebind every visible row with the new tab and user settings.
        this.paramWraper = paramWraper;
        this.classCircleItemList = classCircleItemList;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        View view;
        // The share is read for every position, including the top operation row, which never uses
        // it. Every share-based branch below depends on this value.
        GroupShare groupShare = classCircleItemList.get(position).getGroupShare();
        int viewType = getItemViewType(position);

        // After the create-or-reuse switch, only the holder matching viewType is non-null. The
        // binding switch further down dereferences exactly that one, so the three switches must
        // list the same type groups in the same way.
        ShareHolder shareHolder = null;
        DocumentHolder documentHolder = null;
        OperationHolder operationHolder = null;
        WebHolder webHolder = null;
        VideoHolder videoHolder = null;
        VoteHolder voteHolder = null;
        UnknowHolder unknowHolder = null;
        // Reuse is safe because ListView only hands back a convertView that was built for the same
        // view type, as declared by getViewTypeCount and getItemViewType. That keeps each tag cast
        // in the else branch consistent with the layout that was inflated for it.
        if(convertView == null){
            // 根据布局类型选择布局
            switch(viewType){
                case TYPE_SHARE:
                case TYPE_NOTICE:
                case TYPE_IMAGE_AND_VOICE:
                    // Inflating with a null parent drops the layout root's own layout params, and
                    // ListView then supplies its defaults. Each share layout is expected to
                    // contain every id looked up below. The three share types reuse one XML and
                    // leave unused parts hidden at bind time.
                    view = LayoutInflater.from(context).inflate(R.layout.listview_class_notice_item, null);
                    shareHolder = new ShareHolder();

                    shareHolder.headPortraitImage = (ImageView)view.findViewById(R.id.headPortraitImage);
                    shareHolder.shareSource = (TextView)view.findViewById(R.id.shareSource);
                    shareHolder.name = (TextView)view.findViewById(R.id.name);
                    shareHolder.time = (TextView)view.findViewById(R.id.time);

                    shareHolder.failureMessageLayout = (RelativeLayout)view.findViewById(R.id.failureMessageLayout);
                    shareHolder.failureText = (TextView)view.findViewById(R.id.failureText);
                    shareHolder.deleteText = (TextView)view.findViewById(R.id.deleteText);

                    shareHolder.signBtn = (Button)view.findViewById(R.id.signBtn);
                    shareHolder.sendBtn = (TextView)view.findViewById(R.id.sendBtn);

                    shareHolder.content = (CollapsibleTextView)view.findViewById(R.id.content);
                    shareHolder.imageGridView = (MyGridView)view.findViewById(R.id.imageGridView);
                    shareHolder.singleImageView = (ClassCircleImageView)view.findViewById(R.id.singleImage);
                    shareHolder.voiceLayout = (LinearLayout)view.findViewById(R.id.voiceLayout);
                    shareHolder.voiceBtn = (ImageButton)view.findViewById(R.id.voiceBtn);
                    shareHolder.voiceLength = (TextView)view.findViewById(R.id.voiceLength);

                    shareHolder.operateLayout = (LinearLayout)view.findViewById(R.id.operateLayout);
                    shareHolder.commentsLayout = (RelativeLayout)view.findViewById(R.id.commentsLayout);
                    shareHolder.praiseLayout = (LinearLayout)view.findViewById(R.id.praiseLayout);
                    shareHolder.praiseText = (TextView)view.findViewById(R.id.praiseText);
                    shareHolder.praiseNumView = (TextView)view.findViewById(R.id.praiseNumView);
                    shareHolder.downLayout = (RelativeLayout)view.findViewById(R.id.downLayout);
                    shareHolder.lineView = view.findViewById(R.id.comment_line);

                    shareHolder.praiseListLayout = (LinearLayout)view.findViewById(R.id.praiseListLayout);
                    shareHolder.commentLayout = view.findViewById(R.id.commentLayout);
                    view.setTag(shareHolder);
                    break;
                case TYPE_DOCUMENT:
                    view = LayoutInflater.from(context).inflate(R.layout.listview_class_document_item, null);
                    documentHolder = new DocumentHolder();

                    documentHolder.headPortraitImage = (ImageView)view.findViewById(R.id.headPortraitImage);
                    documentHolder.shareSource = (TextView)view.findViewById(R.id.shareSource);
                    documentHolder.name = (TextView)view.findViewById(R.id.name);
                    documentHolder.time = (TextView)view.findViewById(R.id.time);

                    documentHolder.failureMessageLayout = (RelativeLayout)view.findViewById(R.id.failureMessageLayout);
                    documentHolder.failureText = (TextView)view.findViewById(R.id.failureText);
                    documentHolder.deleteText = (TextView)view.findViewById(R.id.deleteText);

                    documentHolder.content = (CollapsibleTextView)view.findViewById(R.id.content);
                    documentHolder.documentLayout = (RelativeLayout)view.findViewById(R.id.documentLayout);

                    documentHolder.docImageType = (ImageView)view.findViewById(R.id.documentImageType);
                    documentHolder.docName = (TextView)view.findViewById(R.id.documentName);
                    documentHolder.docSize = (TextView)view.findViewById(R.id.documentSize);
                    documentHolder.docAlreadyDel = (TextView)view.findViewById(R.id.docAlreadyDel);

                    documentHolder.operateLayout = (LinearLayout)view.findViewById(R.id.operateLayout);
                    documentHolder.commentsLayout = (RelativeLayout)view.findViewById(R.id.commentsLayout);
                    documentHolder.praiseLayout = (LinearLayout)view.findViewById(R.id.praiseLayout);
                    documentHolder.praiseText = (TextView)view.findViewById(R.id.praiseText);
                    documentHolder.praiseNumView = (TextView)view.findViewById(R.id.praiseNumView);
                    documentHolder.downLayout = (RelativeLayout)view.findViewById(R.id.downLayout);
                    documentHolder.lineView = view.findViewById(R.id.comment_line);

                    documentHolder.praiseListLayout = (LinearLayout)view.findViewById(R.id.praiseListLayout);
                    documentHolder.commentLayout = view.findViewById(R.id.commentLayout);
                    view.setTag(documentHolder);
                    break;
                case TYPE_WEB:
                    view = LayoutInflater.from(context).inflate(R.layout.listview_class_web_item, null);
                    webHolder = new WebHolder();

                    webHolder.headPortraitImage = (ImageView)view.findViewById(R.id.headPortraitImage);
                    webHolder.shareSource = (TextView)view.findViewById(R.id.shareSource);
                    webHolder.name = (TextView)view.findViewById(R.id.name);
                    webHolder.time = (TextView)view.findViewById(R.id.time);

                    webHolder.failureMessageLayout = (RelativeLayout)view.findViewById(R.id.failureMessageLayout);
                    webHolder.failureText = (TextView)view.findViewById(R.id.failureText);
                    webHolder.deleteText = (TextView)view.findViewById(R.id.deleteText);

                    webHolder.content = (CollapsibleTextView)view.findViewById(R.id.content);

                    webHolder.subShareLayout = (RelativeLayout)view.findViewById(R.id.shareLayout);
                    webHolder.subShareImg = (ImageView)view.findViewById(R.id.shareImg);
                    webHolder.shareTitile = (TextView)view.findViewById(R.id.shareTitle);

                    webHolder.operateLayout = (LinearLayout)view.findViewById(R.id.operateLayout);
                    webHolder.commentsLayout = (RelativeLayout)view.findViewById(R.id.commentsLayout);
                    webHolder.praiseLayout = (LinearLayout)view.findViewById(R.id.praiseLayout);
                    webHolder.praiseText = (TextView)view.findViewById(R.id.praiseText);
                    webHolder.praiseNumView = (TextView)view.findViewById(R.id.praiseNumView);
                    webHolder.downLayout = (RelativeLayout)view.findViewById(R.id.downLayout);
                    webHolder.lineView = view.findViewById(R.id.comment_line);

                    webHolder.praiseListLayout = (LinearLayout)view.findViewById(R.id.praiseListLayout);
                    webHolder.commentLayout = view.findViewById(R.id.commentLayout);
                    view.setTag(webHolder);
                    break;
                case TYPE_VIDEO:
                    view = LayoutInflater.from(context).inflate(R.layout.listview_class_video_item, null);
                    videoHolder = new VideoHolder();

                    videoHolder.headPortraitImage = (ImageView)view.findViewById(R.id.headPortraitImage);
                    videoHolder.shareSource = (TextView)view.findViewById(R.id.shareSource);
                    videoHolder.name = (TextView)view.findViewById(R.id.name);
                    videoHolder.time = (TextView)view.findViewById(R.id.time);

                    videoHolder.failureMessageLayout = (RelativeLayout)view.findViewById(R.id.failureMessageLayout);
                    videoHolder.failureText = (TextView)view.findViewById(R.id.failureText);
                    videoHolder.deleteText = (TextView)view.findViewById(R.id.deleteText);

                    videoHolder.content = (CollapsibleTextView)view.findViewById(R.id.content);
                    videoHolder.videoPlayerView = (VideoPlayerView)view.findViewById(R.id.videoPlayerView);

                    videoHolder.operateLayout = (LinearLayout)view.findViewById(R.id.operateLayout);
                    videoHolder.commentsLayout = (RelativeLayout)view.findViewById(R.id.commentsLayout);
                    videoHolder.praiseLayout = (LinearLayout)view.findViewById(R.id.praiseLayout);
                    videoHolder.praiseText = (TextView)view.findViewById(R.id.praiseText);
                    videoHolder.praiseNumView = (TextView)view.findViewById(R.id.praiseNumView);
                    videoHolder.downLayout = (RelativeLayout)view.findViewById(R.id.downLayout);
                    videoHolder.lineView = view.findViewById(R.id.comment_line);

                    videoHolder.praiseListLayout = (LinearLayout)view.findViewById(R.id.praiseListLayout);
                    videoHolder.commentLayout = view.findViewById(R.id.commentLayout);
                    view.setTag(videoHolder);
                    break;
                case TYPE_VOTE:
                    view = LayoutInflater.from(context).inflate(R.layout.listview_class_vote_item, null);
                    voteHolder = new VoteHolder();

                    voteHolder.headPortraitImage = (ImageView)view.findViewById(R.id.headPortraitImage);
                    voteHolder.shareSource = (TextView)view.findViewById(R.id.shareSource);
                    voteHolder.name = (TextView)view.findViewById(R.id.name);
                    voteHolder.time = (TextView)view.findViewById(R.id.time);
                    voteHolder.failureMessageLayout = (RelativeLayout)view.findViewById(R.id.failureMessageLayout);
                    voteHolder.failureText = (TextView)view.findViewById(R.id.failureText);
                    voteHolder.deleteText = (TextView)view.findViewById(R.id.deleteText);
                    voteHolder.content = (CollapsibleTextView)view.findViewById(R.id.content);
                    voteHolder.voteOptionListView = (MyListView)view.findViewById(R.id.voteOptionListView);
                    // The divider of the inner option list is cleared once, when the row is
                    // created. Reused rows keep this setting, so it is not repeated on bind.
                    voteHolder.voteOptionListView.setDivider(null);
                    voteHolder.voteProgressBarListView = (LinearLayout)view.findViewById(R.id.voteProgressBarListView);
                    voteHolder.operateLayout = (LinearLayout)view.findViewById(R.id.operateLayout);
                    voteHolder.commentsLayout = (RelativeLayout)view.findViewById(R.id.commentsLayout);
                    voteHolder.praiseLayout = (LinearLayout)view.findViewById(R.id.praiseLayout);
                    voteHolder.praiseText = (TextView)view.findViewById(R.id.praiseText);
                    voteHolder.praiseNumView = (TextView)view.findViewById(R.id.praiseNumView);
                    voteHolder.downLayout = (RelativeLayout)view.findViewById(R.id.downLayout);
                    voteHolder.lineView = view.findViewById(R.id.comment_line);
                    voteHolder.praiseListLayout = (LinearLayout)view.findViewById(R.id.praiseListLayout);
                    voteHolder.commentLayout = view.findViewById(R.id.commentLayout);
                    view.setTag(voteHolder);
                    break;
                case TYPE_OPERATION:
                    // The top row of the list uses a small layout that has only the new-message
                    // bar and its count, so its holder is not a Holder subclass.
                    view = LayoutInflater.from(context).inflate(R.layout.class_circle_top, null);
                    operationHolder = new OperationHolder();
                    operationHolder.newMessageLayout = (LinearLayout)view.findViewById(R.id.newMessage);
                    operationHolder.commentCount = (TextView)view.findViewById(R.id.comment_count);
                    view.setTag(operationHolder);
                    break;
                default:
                    // Every unrecognised cache type lands here. It still gets the common header
                    // and praise/comment widgets, plus a tip text instead of content.
                    view = LayoutInflater.from(context).inflate(R.layout.listview_class_unknow_item, null);
                    unknowHolder = new UnknowHolder();

                    unknowHolder.headPortraitImage = (ImageView)view.findViewById(R.id.headPortraitImage);
                    unknowHolder.shareSource = (TextView)view.findViewById(R.id.shareSource);
                    unknowHolder.name = (TextView)view.findViewById(R.id.name);
                    unknowHolder.time = (TextView)view.findViewById(R.id.time);

                    unknowHolder.failureMessageLayout = (RelativeLayout)view.findViewById(R.id.failureMessageLayout);
                    unknowHolder.failureText = (TextView)view.findViewById(R.id.failureText);
                    unknowHolder.deleteText = (TextView)view.findViewById(R.id.deleteText);

                    unknowHolder.unknowTip = (TextView)view.findViewById(R.id.unknowTip);

                    unknowHolder.operateLayout = (LinearLayout)view.findViewById(R.id.operateLayout);
                    unknowHolder.commentsLayout = (RelativeLayout)view.findViewById(R.id.commentsLayout);
                    unknowHolder.praiseLayout = (LinearLayout)view.findViewById(R.id.praiseLayout);
                    unknowHolder.praiseText = (TextView)view.findViewById(R.id.praiseText);
                    unknowHolder.praiseNumView = (TextView)view.findViewById(R.id.praiseNumView);
                    unknowHolder.downLayout = (RelativeLayout)view.findViewById(R.id.downLayout);
                    unknowHolder.lineView = view.findViewById(R.id.comment_line);

                    unknowHolder.praiseListLayout = (LinearLayout)view.findViewById(R.id.praiseListLayout);
                    unknowHolder.commentLayout = view.findViewById(R.id.commentLayout);
                    view.setTag(unknowHolder);
            }
        }else{
            // 赋值给对应的布局
            view = convertView;
            // A recycled row already carries the holder built for its type in its tag, so only the
            // cast is needed and no findViewById runs again.
            switch(viewType){
                case TYPE_SHARE:
                case TYPE_NOTICE:
                case TYPE_IMAGE_AND_VOICE:
                    shareHolder = (ShareHolder)view.getTag();
                    break;
                case TYPE_DOCUMENT:
                    documentHolder = (DocumentHolder)view.getTag();
                    break;
                case TYPE_WEB:
                    webHolder = (WebHolder)view.getTag();
                    break;
                case TYPE_VIDEO:
                    videoHolder = (VideoHolder)view.getTag();
                    break;
                case TYPE_VOTE:
                    voteHolder = (VoteHolder)view.getTag();
                    break;
                case TYPE_OPERATION:
                    operationHolder = (OperationHolder)view.getTag();
                    break;
                default:
                    unknowHolder = (UnknowHolder)view.getTag();
            }
        }
        // 更新数据
        switch(viewType){
            // Each share type binds the same way: common header and status first, then the text,
            // then the type-specific body, and finally the praise and comment area.
            // initCommonWidiget must run first because it installs the row touch listener that
            // closes an open operation panel.
            case TYPE_SHARE:
            case TYPE_NOTICE:
            case TYPE_IMAGE_AND_VOICE:
                initCommonWidiget(view, shareHolder, groupShare);

                initContentText(shareHolder, groupShare);

                // 当 普通老师界面隐藏或者在以前班级圈界面老师收到的消息，学生看到的是：无已读未读显示
                if((paramWraper.isGraduation && !paramWraper.isLeader) || paramWraper.currentTab != 0){
                    // The read-count button is hidden in graduated classes unless the viewer is a
                    // leader, and on any tab other than 0. On tab 0 it is visible only to
                    // teachers, and is hidden again while the share is sending, has failed, or
                    // holds sensitive words. For example, a teacher on tab 0 looking at a SUCCESS
                    // share sees it; a teacher looking at a FAILURE share does not.
                    shareHolder.signBtn.setVisibility(View.GONE);
                }else{
                    if(paramWraper.userType == UserType.TEACHER.getValue()){
                        shareHolder.signBtn.setVisibility(View.VISIBLE);
                    }else{
                        shareHolder.signBtn.setVisibility(View.GONE);
                    }

                    if(ShareStatusEnum.ING.getValue() == groupShare.getStatus() || ShareStatusEnum.FAILURE.getValue() == groupShare.getStatus()
                            || ShareStatusEnum.SENSITIVE.getValue() == groupShare.getStatus()){
                        shareHolder.signBtn.setVisibility(View.GONE);
                    }

                    if(paramWraper.userType == UserType.TEACHER.getValue()){
                        // The label is the sign count followed by "人已读" (people have read), so a
                        // count of 12 reads "12人已读". A tap opens ClassShareSignActivity with the
                        // group id, the share id and its author, and the share's text, pictures
                        // and sounds, so that screen can show the share beside the list of
                        // readers.
                        shareHolder.signBtn.setText(groupShare.getSignCount() + "人已读");
                        // 注册事件
                        shareHolder.signBtn.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View view){
                                Intent intent = new Intent();
                                intent.setClass(context, ClassShareSignActivity.class);
                                intent.putExtra("param.groupid", paramWraper.groupId);
                                intent.putExtra("param.shareid", groupShare.getId());
                                intent.putExtra("param.userid", groupShare.getUserId());
                                intent.putExtra("param.words", groupShare.getWords());
                                intent.putExtra("param.pics", groupShare.getPics());
                                intent.putExtra("param.sounds", groupShare.getSounds());
                                context.startActivity(intent);
                            }
                        });
                    }
                }

                // Images are bound before voice because initVoice picks its top margin from
                // whether the share has pictures and words. The praise and comment area comes last
                // for every type.
                initImage(shareHolder, groupShare);

                initVoice(shareHolder, groupShare);

                initPraiseAndCommentList(view, shareHolder, groupShare, position);
                break;
            case TYPE_DOCUMENT:
                initCommonWidiget(view, documentHolder, groupShare);

                initContentText(documentHolder, groupShare);//内容

                initDocument(documentHolder, groupShare);

                initPraiseAndCommentList(view, documentHolder, groupShare, position);

                break;
            case TYPE_WEB:
                initCommonWidiget(view, webHolder, groupShare);

                initContentText(webHolder, groupShare);

                initSubscriptionShare(webHolder, groupShare);

                initPraiseAndCommentList(view, webHolder, groupShare, position);
                break;
            case TYPE_VIDEO:
                initCommonWidiget(view, videoHolder, groupShare);

                initContentText(videoHolder, groupShare);

                initVideoShare(videoHolder, groupShare);

                initPraiseAndCommentList(view, videoHolder, groupShare, position);
                break;
            case TYPE_VOTE:
                initCommonWidiget(view, voteHolder, groupShare);

                initContentText(voteHolder, groupShare);

                initVote(voteHolder, groupShare);

                initPraiseAndCommentList(view, voteHolder, groupShare, position);
                break;
            case TYPE_OPERATION:
                // The bar is hidden first so that a recycled top row never keeps a stale count. It
                // reappears only on tab 0 of a class that is not graduated, and only when there
                // are unread messages.
                operationHolder.newMessageLayout.setVisibility(View.GONE);
                // 目前仅在最新的布局有显示
                if(!paramWraper.isGraduation && (paramWraper.currentTab == 0)){
                    // The unread count is read from the home-page cache under "noread_num" plus
                    // the group id. A missing entry counts as 0. The stored value must be an
                    // Integer, or the cast fails.
                    Object classCircleObj = CacheUtils.getHomePageCache("noread_num" + paramWraper.groupId);

                    int noReadCount = 0;
                    if(classCircleObj != null){
                        noReadCount = ((Integer)classCircleObj).intValue();
                    }
                    // For example, a cached 5 shows the bar with "5条新消息" (5 new messages), while 0
                    // keeps it hidden.
                    if(noReadCount > 0){
                        operationHolder.newMessageLayout.setVisibility(View.VISIBLE);
                        operationHolder.commentCount.setText(noReadCount + "条新消息");
                    }
                    // The anonymous listener needs a final reference to this row's holder so it
                    // can hide the bar once it has been tapped.
                    final OperationHolder finalOperationHolder = operationHolder;
                    operationHolder.newMessageLayout.setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View arg0){
                            Intent intent = new Intent();
                            intent.putExtra("groupId", paramWraper.groupId);
                            intent.putExtra("groupName", paramWraper.groupName);
                            intent.putExtra("isNew", "true");
                            intent.setClass(context, ClassMessageActivity.class);
                            ((Activity)context).startActivityForResult(intent, ClassCircleActivity.REQUEST_MESSAGE);
                            // The message screen is started for a result with
                            // ClassCircleActivity.REQUEST_MESSAGE, so context must be an Activity.
                            // The bar is hidden straight away instead of waiting for the cache to
                            // be refreshed.
                            finalOperationHolder.newMessageLayout.setVisibility(View.GONE);
                        }
                    });
                }
                break;
            default:
                initCommonWidiget(view, unknowHolder, groupShare);

                // Both the tip text and an optional help URL come from UnknowShareTypeModel, keyed
                // by the raw share type. When the URL is null the click listener is cleared, so a
                // recycled row cannot open a link that belonged to another share.
                unknowHolder.unknowTip.setText(UnknowShareTypeModel.getUnknowTypeTip(groupShare.getShareType()));
                final String url = UnknowShareTypeModel.getUnknowTypeUrl(groupShare.getShareType());
                if(url == null){
                    unknowHolder.unknowTip.setOnClickListener(null);
                }else{
                    unknowHolder.unknowTip.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view){
                            CommonWebViewActivity.showWebViewPageByUrl(context, url);
                        }
                    });
                }

                initPraiseAndCommentList(view, unknowHolder, groupShare, position);
        }
        return view;
    }

    /**
     * 初始化通用的控件
     * @param classCircleContext
     * @param holder
     * @param groupShare
     */
    private void initCommonWidiget(View classCircleContext, final Holder holder, final GroupShare groupShare){
        // This touch listener sits on the whole row. It hides whatever operation panel is open
        // anywhere in the list, and resets isChu when that panel was visible so the next operate
        // tap opens a panel. It returns false so the touch still reaches child views and list
        // scrolling.
        classCircleContext.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event){
                if(layoutStatus != null){
                    if(layoutStatus.getVisibility() == View.VISIBLE){
                        isChu = true;
                    }
                    layoutStatus.setVisibility(View.INVISIBLE);
                }
                return false;
            }
        });

        // One listener is shared by the avatar and the name. It opens UserInfoActivity with an
        // EtohUser that carries only the author's id and real name. FLAG_ACTIVITY_NO_USER_ACTION
        // stops the current activity from receiving its user-leave hint for this launch.
        View.OnClickListener userClickListener = new View.OnClickListener(){

            @Override
            public void onClick(View arg0){
                EtohUser etohuser = new EtohUser();
                etohuser.setUserId(groupShare.getUserId());
                etohuser.setName(groupShare.getRealName());
                Intent intent = new Intent();
                intent.setClass(context, UserInfoActivity.class);
                intent.putExtra("userinfo", etohuser);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                context.startActivity(intent);
            }
        };

        //================================第一行==================================================//
        if(!Validators.isEmpty(groupShare.getHeadIconUrl())){
            // An empty avatar URL falls back to the bundled default image, so a recycled row never
            // keeps the previous author's picture.
            BitmapUtils.loadImg4Url(context, holder.headPortraitImage, groupShare.getHeadIconUrl(), ImageEnums.AVATAR_SMALL);
        }else{
            holder.headPortraitImage.setImageResource(R.drawable.avatar_default_80);
        }
        //点击可查看用户详细信息
        holder.headPortraitImage.setOnClickListener(userClickListener);

        //承载单位
        if(Validators.isEmpty(groupShare.getShareSource())){
            // The source label is hidden when it is empty and shown with its text otherwise, so
            // both paths reset what a recycled row displayed before.
            holder.shareSource.setVisibility(View.GONE);
        }else{
            holder.shareSource.setVisibility(View.VISIBLE);
            holder.shareSource.setText(groupShare.getShareSource());
        }

        holder.name.setText(groupShare.getRealName());
        //点击可查看用户详细信息
        holder.name.setOnClickListener(userClickListener);
        // 发送时间
        if(paramWraper.currentTab == 0){
            // Tab 0 formats the send time with the class-circle date style, and every other tab
            // uses the send-time style. DateUtils decides the exact wording.
            holder.time.setText(DateUtils.getClassDateString(groupShare.getSendTime()));
        }else{
            holder.time.setText(DateUtils.getSendTimeString(groupShare.getSendTime()));
        }

        //================================第二行==================================================//
        if(holder instanceof ShareHolder){
            // Only the shared text, notice and image/voice layout has a send button. It stays
            // hidden on tab 0. On other tabs, a NoDoubleClickListener opens a confirm dialog
            // ("确定发送吗？", send now?), and its OK button calls sendNotice for this share.
            ShareHolder shareHolder = (ShareHolder)holder;
            // 发送按钮仅在非最新页签显示
            if(paramWraper.currentTab == 0){
                shareHolder.sendBtn.setVisibility(View.GONE);
            }else{
                shareHolder.sendBtn.setVisibility(View.VISIBLE);
                shareHolder.sendBtn.setOnClickListener(new NoDoubleClickListener(){
                    @Override
                    public void onNoDoubleClick(View view){
                        AlterDialogUtils2.show((Activity)context, new AlterDialogUtils2.OkOnclickListner(){
                            @Override
                            public void onClick(View v, DialogInterface dialog, int which){
                                sendNotice(groupShare);
                                dialog.dismiss();
                            }
                        }, new AlterDialogUtils2.CancelOnclickListner(){
                            @Override
                            public void onClick(View v, DialogInterface dialog, int which){
                                dialog.dismiss();
                            }
                        }, "确定发送吗？", "确定", "取消");
                    }
                });
            }
        }

        // 自己的分享根据发送状态显示删除按钮和失败提示
        if(!paramWraper.isGraduation){
            // Delete and failure controls appear only on the current user's own shares in a class
            // that is not graduated. For each status the block sets the delete text, whether it is
            // enabled, its click action and the failure banner, so a recycled row shows the state
            // of its new share.
            if(groupShare.getUserId().equals(paramWraper.loginedUser.getUserId())){
                // 成功的状态
                if(ShareStatusEnum.SUCCESS.getValue() == groupShare.getStatus()){
                    // A successful share is deleted on the server first. deleteNotice sends the
                    // delete broadcast only after the request succeeds, and the confirm dialog
                    // asks "确定删除吗？" (delete?).
                    holder.failureMessageLayout.setVisibility(View.GONE);
                    holder.deleteText.setVisibility(View.VISIBLE);
                    holder.deleteText.setEnabled(true);
                    holder.deleteText.setText("删除");
                    holder.deleteText.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View arg0){
                            AlterDialogUtils2.show((Activity)context, new AlterDialogUtils2.OkOnclickListner(){
                                @Override
                                public void onClick(View v, DialogInterface dialog, int which){
                                    deleteNotice(paramWraper.loginedUser, groupShare);
                                    dialog.dismiss();
                                }
                            }, new AlterDialogUtils2.CancelOnclickListner(){
                                @Override
                                public void onClick(View v, DialogInterface dialog, int which){
                                    dialog.dismiss();
                                }
                            }, "确定删除吗？", "确定", "取消");
                        }
                    });
                    // 正在发送的状态
                }else if(ShareStatusEnum.ING.getValue() == groupShare.getStatus()){
                    // While a share is sending, the delete text is disabled and reads "发送中"
                    // (sending). The failure banner is hidden.
                    holder.failureMessageLayout.setVisibility(View.GONE);
                    holder.deleteText.setVisibility(View.VISIBLE);
                    holder.deleteText.setEnabled(false);
                    holder.deleteText.setText("发送中");
                    // 包含敏感词无法发送的状态
                }else if(ShareStatusEnum.SENSITIVE.getValue() == groupShare.getStatus()){
                    // A share blocked for sensitive words is cleared with only the local delete
                    // broadcast, and no server request is made, unlike the success case. The
                    // dialog asks "确定清除吗？" (clear?).
                    holder.deleteText.setVisibility(View.VISIBLE);
                    holder.deleteText.setEnabled(true);
                    holder.deleteText.setText("删除");
                    holder.deleteText.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View arg0){
                            AlterDialogUtils2.show((Activity)context, new AlterDialogUtils2.OkOnclickListner(){
                                @Override
                                public void onClick(View v, DialogInterface dialog, int which){
                                    sendDeleteBroadCast(groupShare);
                                    dialog.dismiss();
                                }
                            }, new AlterDialogUtils2.CancelOnclickListner(){
                                @Override
                                public void onClick(View v, DialogInterface dialog, int which){
                                    dialog.dismiss();
                                }
                            }, "确定清除吗？", "确定", "取消");
                        }
                    });
                    holder.failureMessageLayout.setVisibility(View.VISIBLE);
                    holder.failureText.setText("文字中含有敏感词，禁止发送");
                    // The sensitive-word banner is shown, but its click listener is cleared so a
                    // recycled banner cannot trigger a resend.
                    holder.failureMessageLayout.setOnClickListener(null);
                    // 发送失败的状态
                }else if(ShareStatusEnum.FAILURE.getValue() == groupShare.getStatus()){
                    // A failed share can be cleared locally, just like the sensitive case, or
                    // resent by tapping the banner below.
                    holder.deleteText.setVisibility(View.VISIBLE);
                    holder.deleteText.setEnabled(true);
                    holder.deleteText.setText("删除");
                    holder.deleteText.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View arg0){
                            AlterDialogUtils2.show((Activity)context, new AlterDialogUtils2.OkOnclickListner(){
                                @Override
                                public void onClick(View v, DialogInterface dialog, int which){
                                    sendDeleteBroadCast(groupShare);
                                    dialog.dismiss();
                                }
                            }, new AlterDialogUtils2.CancelOnclickListner(){
                                @Override
                                public void onClick(View v, DialogInterface dialog, int which){
                                    dialog.dismiss();
                                }
                            }, "确定清除吗？", "确定", "取消");
                        }
                    });
                    holder.failureMessageLayout.setVisibility(View.VISIBLE);
                    holder.failureText.setText("发送失败，请点击重新发送");
                    holder.failureMessageLayout.setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v){
                            // The resend reloads the share by id, the user's id and the share's
                            // type. When nothing is found the tap does nothing. The status is set
                            // to ING on the reloaded copy before it is handed to the service.
                            GroupShare oldGroupShare = ClassCircleHelper.getSingleGroupShareJsonStr(groupShare.getId(), paramWraper.loginedUser.getUserId(), groupShare.getType());
                            if(oldGroupShare == null){
                                return;
                            }
                            oldGroupShare.setStatus(ShareStatusEnum.ING.getValue());

                            // 文字和通知类分享不在此重发
                            if(ShareTypeEnum.TEW.getValue() != oldGroupShare.getShareType() && ShareTypeEnum.NOTICE.getValue() != oldGroupShare.getShareType()){
                                if(ShareTypeEnum.VIDEO.getValue() == oldGroupShare.getShareType()){
                                    Intent intent = new Intent(context, NewShareService.class);
                                    intent.putExtra("share", oldGroupShare);
                                    intent.putExtra("loginedUser", paramWraper.loginedUser);
                                    context.startService(intent);
                                }else if(ShareTypeEnum.VOTE.getValue() == oldGroupShare.getShareType()){
                                    Intent intent = new Intent(context, NewShareService.class);
                                    intent.putExtra("share", oldGroupShare);
                                    intent.putExtra("loginedUser", paramWraper.loginedUser);
                                    context.startService(intent);
                                }else{
                                    Intent intent = new Intent(context, NewShareService.class);
                                    intent.putExtra("share", oldGroupShare);
                                    intent.putExtra("loginedUser", paramWraper.loginedUser);
                                    context.startService(intent);
                                }
                                // Once the service has been started, the row switches to its
                                // sending look at once: no banner, and the delete text disabled
                                // with "发送中".
                                holder.failureMessageLayout.setVisibility(View.GONE);
                                holder.deleteText.setEnabled(false);
                                holder.deleteText.setText("发送中");
                            }
                        }
                    });
                }
            }else{
                // Other users' shares never show delete or failure controls. The next branch hides
                // them for every share in a graduated class.
                holder.failureMessageLayout.setVisibility(View.GONE);
                holder.deleteText.setVisibility(View.GONE);
            }
        }else{
            holder.failureMessageLayout.setVisibility(View.GONE);
            holder.deleteText.setVisibility(View.GONE);
        }

    }

    /**
     * Sends a remove request to removeGroupShare.htm. The ticket header, the URL and the form map
     * are passed in that order, as every request in this adapter does. On success the delete
     * broadcast lets the screen that owns the list remove the row, since the adapter itself does
     * not. On failure a toast says "请求失败，请重试" (request failed, retry).
     */
    private void deleteNotice(LoginedUser loginedUser, final GroupShare groupShare){
        final BaseHttpTask baseHttpTask = new BaseHttpTask(context, false);
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback(){
            @Override
            public void successCallback(Results result){
                sendDeleteBroadCast(groupShare);
            }
        });
        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback(){
            @Override
            public void failCallback(Results result){
                ToastUtils.displayTextShort(context, "请求失败，请重试");
            }
        });
        Params header = new Params(loginedUser.getTicket());
        String urlStr = loginedUser.getWebsiteConfig().getEtohUrl() + "/group/removeGroupShare.htm";
        Params url = new Params(urlStr);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("groupId", groupShare.getGroupId());
        params.put("id", groupShare.getId());
        // shareType is sent as its decimal string form, for example 3 becomes "3", while the other
        // values are put into the map as they are.
        params.put("shareType", groupShare.getShareType() + "");
        params.put("userId", loginedUser.getUserId());
        Params paramsWrapper = new Params(params);
        baseHttpTask.execute(header, url, paramsWrapper);
    }

    //===========================================内容====================================================//
    //内容区的初始
    private void initContentText(final Holder holder, final GroupShare groupShare){
        // Empty words hide the text view, but the long-press menu further down is still attached
        // to its inner text.
        String words = groupShare.getWords();
        //处理通知的文本
        if(Validators.isEmpty(words)){
            holder.content.setVisibility(View.GONE);
        }else{
            // The extra 3 dp line spacing is reapplied on every bind. The multiplier of 1.0 leaves
            // the normal line height unchanged.
            holder.content.getmText().setLineSpacing(DisplayUtils.getPxByDp((Activity)context, 3f), 1.0f);
            holder.content.setVisibility(View.VISIBLE);
            // The collapsed state is stored per share under "classCircle_" + id and defaults to
            // true, which selects state 2. A stored false selects state 1. The callback writes
            // state 1 as false and state 2 as true, so the user's choice survives row recycling
            // and app restarts.
            if(noticeDB.getBooleanValue("classCircle_" + groupShare.getId(), true)){
                holder.content.setmState(2);
            }else{
                holder.content.setmState(1);
            }

            holder.content.setChangeStateCallBack(new CollapsibleTextView.changeState(){

                @Override
                public void changeFlag(View view){
                    if(holder.content.getmState() == 1){
                        noticeDB.setBooleanValue("classCircle_" + groupShare.getId(), false);
                    }else if(holder.content.getmState() == 2){
                        noticeDB.setBooleanValue("classCircle_" + groupShare.getId(), true);
                    }

                }
            });
            // The text is set only after the state and the callback are in place, so
            // TextViewHtmlUtil lays it out in the chosen collapsed or expanded form.
            TextViewHtmlUtil.setTextFinalVersion(context, holder.content, holder.content.getmText(), words, true);
        }
        //设置文本内容监听
        if(paramWraper.isGraduation){ //是否是毕业后的条线
            // The long-press menu depends on context. A graduated class offers only "复制" (copy).
            // Other users' shares offer "收藏" (collect), copy and "匿名举报" (anonymous report). Your
            // own shares offer collect and copy.
            ClassCircleHelper.showDialogForLongPressed(context, holder.content.getmText(), paramWraper.loginedUser, groupShare, collectShareDao, new String[]{"复制"}, COLLECT_TEXT, null);
        }else{
            if(!groupShare.getUserId().equals(paramWraper.loginedUser.getUserId())){
                ClassCircleHelper.showDialogForLongPressed(context, holder.content.getmText(), paramWraper.loginedUser, groupShare, collectShareDao, new String[]{"收藏", "复制",
                        "匿名举报"}, COLLECT_TEXT, null);
            }else{
                ClassCircleHelper.showDialogForLongPressed(context, holder.content.getmText(), paramWraper.loginedUser, groupShare, collectShareDao, new String[]{"收藏", "复制"}, COLLECT_TEXT, null);
            }
        }

    }

    /**
     * 图片类展示
     * @param holder
     * @param groupShare
     */
    private void initImage(ShareHolder holder, final GroupShare groupShare){
        // The image mode and the pictures tip are applied before any visibility decision, so the
        // single-image view is configured even when it ends up hidden.
        holder.singleImageView.setImageMode(1, groupShare.getPicsTip());
        // 有图片数据的情况
        if(!Validators.isEmpty(groupShare.getPics())){
            // pics is a comma-separated list of addresses. "a.png" gives one entry and the
            // single-image layout. "a.png,b.png" gives two and the grid. Java's split drops
            // trailing empty parts, so "a.png," still counts as one picture.
            final String pics[] = groupShare.getPics().split(",");
            // 单张图片布局
            if(pics.length == 1){
                holder.singleImageView.setVisibility(View.VISIBLE);
                holder.imageGridView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.singleImageView.getLayoutParams();
                // With no text above it, the image gets a 9 dp top margin. With text, the margin
                // is 0 so the image sits directly under the words.
                if(Validators.isEmpty(groupShare.getWords())){
                    layoutParams.setMargins(0, (int)DisplayUtils.getPxByDp((Activity)context, 9f), 0, 0);
                }else{
                    layoutParams.setMargins(0, 0, 0, 0);
                }
                String groupShareImgUrl = pics[0];
                // The "m" size variant is used both for display and as the path handed to the
                // image viewer and the long-press menu.
                final String imagePathMiddle = ImageUtils.getImageForType(groupShareImgUrl, "m");

                //为了收藏方便，将相关属性放入CollectShare中
                final CollectShare collectShareFile = getCollectObj(groupShare, COLLECT_PIC);
                //离线文件首地址不是http
                if(groupShareImgUrl.indexOf("http") == -1){
                    // An address without "http" is treated as a local file. Both branches load the
                    // image the same way and differ only in the mode passed to the viewer: 3 for
                    // local and 2 for remote, with index 0 and the prepared CollectShare.
                    BitmapUtils.loadImg4Url(context, holder.singleImageView, imagePathMiddle, ImageEnums.IMAGE_N);
                    holder.singleImageView.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v){

                            ActivityHelper.gotoViewImageActivity(context, 3, 0, collectShareFile, imagePathMiddle);
                        }
                    });

                }else{
                    BitmapUtils.loadImg4Url(context, holder.singleImageView, imagePathMiddle, ImageEnums.IMAGE_N);

                    holder.singleImageView.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v){
                            ActivityHelper.gotoViewImageActivity(context, 2, 0, collectShareFile, imagePathMiddle);
                        }
                    });
                }

                // Picture long-press is bound only outside graduated classes. Other users'
                // pictures add "匿名举报" to "收藏".
                if(!paramWraper.isGraduation){
                    if(!groupShare.getUserId().equals(paramWraper.loginedUser.getUserId())){
                        ClassCircleHelper.showDialogForLongPressed(context, holder.singleImageView, paramWraper.loginedUser, groupShare, collectShareDao, new String[]{"收藏", "匿名举报"}, COLLECT_PIC,
                                imagePathMiddle);
                    }else{
                        ClassCircleHelper.showDialogForLongPressed(context, holder.singleImageView, paramWraper.loginedUser, groupShare, collectShareDao, new String[]{"收藏"}, COLLECT_PIC,
                                imagePathMiddle);
                    }
                }
                //多张图片布局
            }else{
                // The grid's top margin is 6 dp without text and -6 dp with text, which pulls the
                // grid up towards the words above it.
                holder.singleImageView.setVisibility(View.GONE);
                holder.imageGridView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.imageGridView.getLayoutParams();
                if(Validators.isEmpty(groupShare.getWords())){
                    layoutParams.setMargins(0, (int)DisplayUtils.getPxByDp((Activity)context, 6f), 0, 0);
                }else{
                    layoutParams.setMargins(0, (int)DisplayUtils.getPxByDp((Activity)context, -6f), 0, 0);
                }
                // A new GridImageAdapter is built on every bind. It gets the full pics array and
                // the same user, graduation and DAO values, so it can offer its own per-image
                // menus.
                GridImageAdapter gridImageAdapter = new GridImageAdapter(context, pics, groupShare, paramWraper.loginedUser.getUserId(), paramWraper.isGraduation, paramWraper, collectShareDao);

                holder.imageGridView.setAdapter(gridImageAdapter);

                // The grid is sized as a square. Four pictures give 2 columns and a side of 2 ×
                // size + 10, and any other count gives 3 columns and 3 × size + 15. For example,
                // with size 100 px, four pictures make a 210 px square and five make a 315 px
                // square; the extra 5 px per column leaves room for spacing.
                int gridImageSize = (int)context.getResources().getDimension(R.dimen.classShareImages);
                if(pics.length == 4){
                    holder.imageGridView.setNumColumns(2);
                    RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams)holder.imageGridView.getLayoutParams();
                    //限制大小，加上分隔符的宽度
                    linearParams.height = linearParams.width = gridImageSize * 2 + 10;
                    holder.imageGridView.setLayoutParams(linearParams);
                }else{
                    holder.imageGridView.setNumColumns(3);
                    RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams)holder.imageGridView.getLayoutParams();
                    //限制大小，加上分隔符的宽度
                    linearParams.height = linearParams.width = gridImageSize * 3 + 15;
                    holder.imageGridView.setLayoutParams(linearParams);
                }
            }
            //无图片时的操作处理
        }else{
            holder.singleImageView.setVisibility(View.GONE);
            holder.imageGridView.setVisibility(View.GONE);
        }
    }


    /**
     * 投票类
     * @param holder
     * @param groupShare
     */
    private void initVote(final VoteHolder holder, final GroupShare groupShare){
        // Without vote data the row falls back to showing only the words, and both option and
        // result lists are hidden, so a recycled vote row shows nothing from an earlier share.
        if(groupShare.getVote() == null){
            TextViewHtmlUtil.setTextFinalVersion(context, holder.content, holder.content.getmText(), groupShare.getWords(), true);
            holder.voteProgressBarListView.setVisibility(View.GONE);
            holder.voteOptionListView.setVisibility(View.GONE);
            return;
        }

        // 获取voteList 投票选项
        final List<VoteProgress> voteSelects = groupShare.getVote().getOptionList() == null ? new ArrayList<VoteProgress>() : (List<VoteProgress>)groupShare.getVote().getOptionList();

        // A null option list is replaced by an empty one, so the option adapter and addLinerlayout
        // run zero times. Both are rebuilt on every bind from the share's current vote.
        VoteSelectAdpater votaSelectAdp = new VoteSelectAdpater(voteSelects, groupShare, holder);
        holder.voteOptionListView.setAdapter(votaSelectAdp);

        //讲图标和人数写入linerlayout
        addLinerlayout(holder, voteSelects, groupShare);

        // Parents see the clickable options only while the vote is open (state 1), voting is
        // enabled and checkOptionSeq is "0", meaning nothing has been chosen. Everyone else sees
        // the result bars. checkOptionSeq must be non-null here.
        if(!Validators.isEmpty(groupShare.getVote().getOptionList())){
            // 家长在投票进行中且尚未选择时显示选项列表
            if(paramWraper.userType == UserType.PARENT.getValue() && groupShare.getVote().getState() == 1 && groupShare.getVote().getVoteEnable()
                    && groupShare.getVote().getCheckOptionSeq().equals("0")){
                holder.voteOptionListView.setVisibility(View.VISIBLE);

                // Even when the server still reports nothing chosen, a stored "isOnClick" + id
                // flag from a successful vote on this device switches to the result bars. For
                // example, a parent who has just voted sees the bars, not the buttons, when the
                // row is rebound.
                if(!noticeDB.getBooleanValue("isOnClick" + groupShare.getId()))
                {
                    holder.voteProgressBarListView.setVisibility(View.GONE);
                    holder.voteOptionListView.setVisibility(View.VISIBLE);
                } else
                {
                    holder.voteProgressBarListView.setVisibility(View.VISIBLE);
                    holder.voteOptionListView.setVisibility(View.GONE);
                }
            }else{
                holder.voteProgressBarListView.setVisibility(View.VISIBLE);
                holder.voteOptionListView.setVisibility(View.GONE);
            }
        }

        // 投票过期处理
        if(!Validators.isEmpty(groupShare.getVote().getState() + "") && groupShare.getVote().getState() == 2){

            // State 2 marks the vote as expired. The words are then prefixed with "[投票已过期]" (vote
            // expired) and laid out with the vote-specific helper. The string form of the state is
            // never empty, so only the comparison with 2 decides. Either way this call replaces
            // the text set by initContentText.
            TextViewHtmlUtil.setTextFinalVersionVote(context, holder.content, holder.content.getmText(), "[投票已过期]" + groupShare.getWords(), true);
        }else{
            TextViewHtmlUtil.setTextFinalVersion(context, holder.content, holder.content.getmText(), groupShare.getWords(), true);
        }

    }

    /**
     * 语音类
     * @param shareHolder
     * @param groupShare
     */
    private void initVoice(final ShareHolder shareHolder, final GroupShare groupShare){
        //语音重置
        shareHolder.voiceLayout.setVisibility(View.GONE);
        //语音类的操作
        if(!Validators.isEmpty(groupShare.getSounds())){
            // The voice bar was hidden just before this check, so a recycled row without sounds
            // never shows an old voice bar. It is made visible again only when the share has
            // sounds.
            shareHolder.voiceLayout.setVisibility(View.VISIBLE);
            // The top margin depends on what sits above the voice bar. With no text and no
            // pictures it is 9 dp, with text only it is 0, and with pictures, with or without
            // text, it is 10 dp.
            final boolean hasText = !Validators.isEmpty(groupShare.getWords()); //有文字
            final boolean hasPic = !Validators.isEmpty(groupShare.getPics()); //有图片
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)shareHolder.voiceLayout.getLayoutParams();
            if(!hasText && !hasPic){
                layoutParams.setMargins(0, (int)DisplayUtils.getPxByDp((Activity)context, 9f), 0, 0);
            }else if(hasText && !hasPic){
                layoutParams.setMargins(0, 0, 0, 0);
            }else{
                layoutParams.setMargins(0, (int)DisplayUtils.getPxByDp((Activity)context, 10f), 0, 0);
            }
            // The stored length is in seconds and is converted to milliseconds for the formatter,
            // so 15 becomes 15000L.
            shareHolder.voiceLength.setText(ClassCircleHelper.getTimeLength(groupShare.getTimeLength() * 1000L));
            // Tapping the voice bar first stops any video held by the shared player model and
            // restores that video's play button and background. The voice starts 200 ms later
            // through the handler, with this row's button passed so the player can show playing
            // state on it.
            shareHolder.voiceLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0){
                    if(paramWraper.videoPlayerModel.getPlayerView() != null){
                        paramWraper.videoPlayerModel.setPlayBtnVisible(View.VISIBLE);
                        paramWraper.videoPlayerModel.setBackGroundVisible(View.VISIBLE);
                        paramWraper.videoPlayerModel.getPlayerView().getProgressBar().setVisibility(View.INVISIBLE);
                        paramWraper.videoPlayerModel.stopVideo();
                        paramWraper.videoPlayerModel.getPlayerView().setIsCanceled(true);
                    }
                    handler.postDelayed(new Runnable(){

                        @Override
                        public void run(){
                            paramWraper.mediaPlayerModel.playVoiceByUrl(context, groupShare.getSounds(), shareHolder.voiceBtn);
                        }
                    }, 200);

                }
            });

            // Voice long-press is bound only outside graduated classes, with "匿名举报" added for
            // other users' shares. In a graduated class any earlier long-click listener is
            // removed.
            if(!paramWraper.isGraduation){
                if(!groupShare.getUserId().equals(paramWraper.loginedUser.getUserId())){
                    ClassCircleHelper.showDialogForLongPressed(context, shareHolder.voiceLayout, paramWraper.loginedUser, groupShare, collectShareDao, new String[]{"收藏", "匿名举报"}, COLLECT_VOICE,
                            null);
                }else{
                    ClassCircleHelper.showDialogForLongPressed(context, shareHolder.voiceLayout, paramWraper.loginedUser, groupShare, collectShareDao, new String[]{"收藏"}, COLLECT_VOICE, null);
                }
            }else{
                shareHolder.voiceLayout.setOnLongClickListener(null);
            }

        }
    }

    /**
     * 文档类
     * @param holder
     * @param groupShare
     */
    private void initDocument(final DocumentHolder holder, final GroupShare groupShare){
        //文档类的操作
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.documentLayout.getLayoutParams();
        // The document card gets a 9 dp top margin when there is no text, and 0 when text sits
        // above it.
        if(Validators.isEmpty(groupShare.getWords())){
            layoutParams.setMargins(0, (int)DisplayUtils.getPxByDp((Activity)context, 9f), 0, 0);
        }else{
            layoutParams.setMargins(0, 0, 0, 0);
        }

        //文档id为空，提示文档被删除
        if(!StringUtils.isEmpty(groupShare.getDocId())){
            // A non-empty document id means the file still exists. Icon, name and size are shown,
            // and the "already deleted" label is hidden. The icon is looked up from the document
            // type through DocumentTypeEnums.
            holder.docAlreadyDel.setVisibility(View.GONE);
            holder.docImageType.setVisibility(View.VISIBLE);
            holder.docName.setVisibility(View.VISIBLE);
            holder.docSize.setVisibility(View.VISIBLE);
            holder.documentLayout.setVisibility(View.VISIBLE);
            holder.docImageType.setImageResource(DocumentTypeEnums.getTypeImage(groupShare.getDocType()));
            holder.docName.setText(groupShare.getDocName());
            holder.docSize.setText(groupShare.getDocSize());
            holder.documentLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0){
                    openDoc(groupShare);
                }
            });
            // Outside graduated classes, other users' documents offer "添加到文档" (add to documents)
            // and "匿名举报" on long press. For your own documents, and in graduated classes, the
            // long-click listener is removed.
            if(!paramWraper.isGraduation){
                if(!paramWraper.loginedUser.getUserId().equals(groupShare.getUserId())){
                    ClassCircleHelper.showDialogForLongPressed(context, holder.documentLayout, paramWraper.loginedUser, groupShare, collectShareDao, new String[]{"添加到文档", "匿名举报"}, COLLECT_DOC,
                            null);
                }else{
                    holder.documentLayout.setOnLongClickListener(null);
                }
            }else{
                holder.documentLayout.setOnLongClickListener(null);
            }

        }else{
            // An empty document id shows the "already deleted" label in place of the file details
            // and clears the click listener, so the card can no longer open a file.
            holder.docImageType.setVisibility(View.GONE);
            holder.docName.setVisibility(View.GONE);
            holder.docSize.setVisibility(View.GONE);
            holder.documentLayout.setVisibility(View.VISIBLE);
            holder.docAlreadyDel.setVisibility(View.VISIBLE);
            holder.documentLayout.setOnClickListener(null);

            // For a deleted document only "匿名举报" is offered, on both the card and the name view,
            // and only for other users' shares outside graduated classes.
            if(!paramWraper.isGraduation){
                if(!paramWraper.loginedUser.getUserId().equals(groupShare.getUserId())){
                    ClassCircleHelper.showDialogForLongPressed(context, holder.docName, paramWraper.loginedUser, groupShare, collectShareDao, new String[]{"匿名举报"}, COLLECT_DOC, null);
                    ClassCircleHelper.showDialogForLongPressed(context, holder.documentLayout, paramWraper.loginedUser, groupShare, collectShareDao, new String[]{"匿名举报"}, COLLECT_DOC, null);
                }else{
                    holder.documentLayout.setOnLongClickListener(null);
                }
            }else{
                holder.documentLayout.setOnLongClickListener(null);
            }
        }
    }

    /**
     * 公众号类分享
     * @param holder
     * @param groupShare
     */
    private void initSubscriptionShare(WebHolder holder, final GroupShare groupShare){
        // The three link-card views are made visible on every bind. The top margin is 9 dp when
        // there is no text and 0 otherwise.
        holder.subShareImg.setVisibility(View.VISIBLE);
        holder.shareTitile.setVisibility(View.VISIBLE);
        holder.subShareLayout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.subShareLayout.getLayoutParams();
        if(Validators.isEmpty(groupShare.getWords())){//没有讯息
            layoutParams.setMargins(0, (int)DisplayUtils.getPxByDp((Activity)context, 9f), 0, 0);
        }else{
            layoutParams.setMargins(0, 0, 0, 0);
        }

        String squarePic = groupShare.getSquarePic();
        // This one fixed address is treated as if no square picture were set. It is cleared on the
        // share object too, so later binds and any screen reading the share see an empty value and
        // the bundled share_icon is used.
        if("http://files.example/mnt/sdcard/app/share_icon.png".equals(squarePic)){
            squarePic = "";
            groupShare.setSquarePic(squarePic);
        }
        if(!Validators.isEmpty(groupShare.getSquarePic())){
            BitmapUtils.loadImg4Url(context, holder.subShareImg, groupShare.getSquarePic(), ImageEnums.IMAGE_S);
        }else{
            holder.subShareImg.setImageResource(R.drawable.share_icon);
        }
        holder.shareTitile.setText(groupShare.getTitle());

        // Shares that carry a public id open CommonWebViewActivity in public mode, with title,
        // summary, image, source and link as extras. Title and remark are trimmed, so both must be
        // non-null there. Shares without a public id simply open the link URL.
        holder.subShareLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                if(!Validators.isEmpty(groupShare.getPublicId())){//可以显示公众号的信息对话框
                    Intent intent = new Intent(context, CommonWebViewActivity.class);
                    intent.putExtra("isPublic", true);
                    intent.putExtra("publicId", groupShare.getPublicId());
                    intent.putExtra("shareTitle", groupShare.getTitle().trim());
                    intent.putExtra("shareSummary", groupShare.getRemark().trim());
                    intent.putExtra("shareImagUrl", groupShare.getSquarePic());
                    intent.putExtra("shareSource", groupShare.getShareSource());
                    intent.putExtra("content.url", groupShare.getLinkUrl());

                    context.startActivity(intent);
                }else{
                    CommonWebViewActivity.showWebViewPageByUrl(context, groupShare.getLinkUrl());
                }
            }
        });

        // Link long-press is bound even in graduated classes. Other users' links add "匿名举报" to
        // "收藏".
        if(!groupShare.getUserId().equals(paramWraper.loginedUser.getUserId())){
            ClassCircleHelper.showDialogForLongPressed(context, holder.subShareLayout, paramWraper.loginedUser, groupShare, collectShareDao, new String[]{"收藏", "匿名举报"}, COLLECT_LINK, null);
        }else{
            ClassCircleHelper.showDialogForLongPressed(context, holder.subShareLayout, paramWraper.loginedUser, groupShare, collectShareDao, new String[]{"收藏"}, COLLECT_LINK, null);
        }

    }

    /**
     * 视频类分享
     * @param videoHolder
     * @param groupShare
     */
    private void initVideoShare(final VideoHolder videoHolder, final GroupShare groupShare){
        //视频类的操作
        if(!Validators.isEmpty(groupShare.getSounds())){

            // The sounds field holds the video address and the pics field holds its thumbnail, as
            // setVideoPath below shows. A share without sounds hides the player entirely.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)videoHolder.videoPlayerView.getLayoutParams();
            if(Validators.isEmpty(groupShare.getWords())){
                layoutParams.setMargins(0, (int)DisplayUtils.getPxByDp((Activity)context, 9f), 0, 0);
            }else{
                layoutParams.setMargins(0, 0, 0, 0);
            }

            // Every bind resets the player to its idle look: play button and background shown,
            // video surface invisible, and any playback in this recycled view stopped, so a
            // scrolled-away video does not keep playing in another share's row.
            videoHolder.videoPlayerView.setVisibility(View.VISIBLE);
            videoHolder.videoPlayerView.setPlayBtnVisible(View.VISIBLE);
            videoHolder.videoPlayerView.setBackgroundVisible(View.VISIBLE);
            videoHolder.videoPlayerView.getVideoView().setVisibility(View.INVISIBLE);//把播放界面隐藏
            if(videoHolder.videoPlayerView.getVideoView().isPlaying()){
                videoHolder.videoPlayerView.getVideoView().stopPlayback();
            }
            videoHolder.videoPlayerView.setVideoPath(groupShare.getPics(), groupShare.getSounds());//设置缩略图和视频地址
            // Play first stops whichever video the shared player model holds and any voice
            // playing, then makes this view the model's current player, clears its cancel flag and
            // hides its play button. Actual playback starts 200 ms later, after the other player
            // has stopped.
            videoHolder.videoPlayerView.getPlayBtn().setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0){
                    if(paramWraper.videoPlayerModel.getPlayerView() != null){
                        paramWraper.videoPlayerModel.setPlayBtnVisible(View.VISIBLE);
                        paramWraper.videoPlayerModel.setBackGroundVisible(View.VISIBLE);
                        paramWraper.videoPlayerModel.getPlayerView().getProgressBar().setVisibility(View.INVISIBLE);
                        paramWraper.videoPlayerModel.stopVideo();
                        paramWraper.videoPlayerModel.getPlayerView().setIsCanceled(true);
                    }
                    if(paramWraper.mediaPlayerModel != null){
                        paramWraper.mediaPlayerModel.stopPlaying();
                    }

                    paramWraper.videoPlayerModel.setPlayerView(videoHolder.videoPlayerView);
                    paramWraper.videoPlayerModel.getPlayerView().setIsCanceled(false);
                    videoHolder.videoPlayerView.setPlayBtnVisible(View.GONE);
                    handler.postDelayed(new Runnable(){

                        @Override
                        public void run(){
                            videoHolder.videoPlayerView.playVideo();
                        }
                    }, 200);

                }
            });

            // 点击进入全屏界面操作方式
            videoHolder.videoPlayerView.setOnClickListener(new View.OnClickListener(){
                // A tap on the player acts as play while the play button is showing. Once the
                // video is playing and not loading (progress bar not visible), the inline video is
                // stopped and FullScreenActivity opens with the thumbnail, video path, favourite
                // object and share. from = 0 marks the class circle as the source.
                @Override
                public void onClick(View arg0){
                    if(videoHolder.videoPlayerView.getPlayBtn().getVisibility() == View.VISIBLE){
                        videoHolder.videoPlayerView.getPlayBtn().performClick();
                    }else{
                        if(videoHolder.videoPlayerView.getProgressBar().getVisibility() != View.VISIBLE){
                            videoHolder.videoPlayerView.stopVideo();
                            Intent intent = new Intent(context, FullScreenActivity.class);
                            intent.putExtra("videoThumbnailPath", groupShare.getPics());
                            intent.putExtra("videoPath", groupShare.getSounds());
                            intent.putExtra("collectShare", ClassCircleHelper.getCollectFullVideoObj(paramWraper.loginedUser, groupShare, COLLECT_VIDEO, ""));
                            intent.putExtra("groupShare", groupShare);
                            intent.putExtra("from", 0);//表示班级圈
                            ((Activity)context).startActivity(intent);
                        }
                    }
                }
            });
            //添加视频的尺寸
            RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams)videoHolder.videoPlayerView.getLayoutParams();
            // The player is given a fixed size of 430 by 310 scaled units, converted to pixels by
            // DisplayUtils.getRealPx on every bind.
            videoLayoutParams.width = DisplayUtils.getRealPx(430f);
            videoLayoutParams.height = DisplayUtils.getRealPx(310f);
            videoHolder.videoPlayerView.setLayoutParams(videoLayoutParams);
            // The video long-press always offers "保存" (save) and "收藏", plus "匿名举报" for other
            // users' videos, regardless of graduation.
            if(!groupShare.getUserId().equals(paramWraper.loginedUser.getUserId())){
                ClassCircleHelper.showDialogForLongPressed(context, videoHolder.videoPlayerView, paramWraper.loginedUser, groupShare, collectShareDao, new String[]{"保存", "收藏", "匿名举报"},
                        COLLECT_VIDEO, null);
            }else{
                ClassCircleHelper.showDialogForLongPressed(context, videoHolder.videoPlayerView, paramWraper.loginedUser, groupShare, collectShareDao, new String[]{"保存", "收藏"}, COLLECT_VIDEO,
                        null);
            }
        }else{
            videoHolder.videoPlayerView.setVisibility(View.GONE);
        }
    }

    /**
     * 通用的设置CollectShare的参数
     * @return 班级圈来源的收藏对象
     */
    private CollectShare getCollectObj(GroupShare groupShare, int resType){
        // Only the author and owner fields are filled: avatar, fromType 1, the resource type, the
        // author as source and the current user as owner. The image viewer and the favourites code
        // supply the rest.
        CollectShare collectShare = new CollectShare();
        collectShare.setAvatarUrl(groupShare.getHeadIconUrl());//提取头像
        collectShare.setFromType(1);
        collectShare.setResType(resType); // 提取资源类型
        collectShare.setSourceId(groupShare.getUserId());
        collectShare.setSourceName(groupShare.getRealName());
        collectShare.setUserId(paramWraper.loginedUser.getUserId());

        return collectShare;
    }

    /**
     * 开启文档
     * @param groupShare
     */
    private void openDoc(GroupShare groupShare){
        // Opening is delegated entirely to FileUtils, using the document's name, path and type.
        FileUtils.openDocument(context, groupShare.getDocName(), groupShare.getDocPath(), groupShare.getDocType());
    }

    /**
     * 评论和赞的列表数据显示处理
     * @param classCircleContext
     * @param holder
     * @param groupShare
     */
    private void initPraiseAndCommentList(View classCircleContext, final Holder holder, final GroupShare groupShare, final int position){
        // Both emptiness flags are computed once and decide the whole lower area. It is shown only
        // on tab 0 and only when there is at least one praise or comment.
        boolean praiseIsEmpty = Validators.isEmpty(groupShare.getPraiseList());
        boolean commentIsEmpty = Validators.isEmpty(groupShare.getCommentList());

        //有赞或评论且在最新页签时才显示
        if((praiseIsEmpty && commentIsEmpty) || paramWraper.currentTab != 0){//这里默认隐藏，必须有赞或者评论才显示
            holder.downLayout.setVisibility(View.GONE);
        }else{
            holder.downLayout.setVisibility(View.VISIBLE);
        }

        //操作的显示
        if(paramWraper.isGraduation || paramWraper.currentTab == 1){//毕业没有操作哦亲
            // On tab 1 or in a graduated class, the operate button and its panel are made
            // INVISIBLE rather than GONE, so they keep their space in the layout and cannot be
            // tapped.
            holder.operateLayout.setVisibility(View.INVISIBLE);
            holder.commentsLayout.setVisibility(View.INVISIBLE);
        }else{
            holder.operateLayout.setVisibility(View.VISIBLE);
            //自己的分享仅在发送成功后可操作
            if(groupShare.getUserId().equals(paramWraper.loginedUser.getUserId())){
                // The current user's own shares can be praised or commented only after a
                // successful send. While sending or after failure the operate button is disabled
                // and removed from the layout.
                if(ShareStatusEnum.SUCCESS.getValue() == groupShare.getStatus()){
                    holder.operateLayout.setEnabled(true);
                    holder.operateLayout.setVisibility(View.VISIBLE);
                }else if(ShareStatusEnum.ING.getValue() == groupShare.getStatus()){
                    holder.operateLayout.setEnabled(false);
                    holder.operateLayout.setVisibility(View.GONE);
                }else if(ShareStatusEnum.FAILURE.getValue() == groupShare.getStatus()){
                    holder.operateLayout.setEnabled(false);
                    holder.operateLayout.setVisibility(View.GONE);
                }
            }

            // The comment entry in the panel appears only when AreaPackageConfig allows the
            // logged-in user to comment. Praise is always offered.
            if(AreaPackageConfig.canComment(paramWraper.loginedUser)){
                holder.commentLayout.setVisibility(View.VISIBLE);
            } else {
                holder.commentLayout.setVisibility(View.GONE);
            }

            // Toggling is shared across rows. For example, if row A's panel is open and row B's
            // button is tapped, A is hidden and isChu is reset, so B opens and becomes
            // layoutStatus. Tapping B again finds isChu false and closes B.
            holder.operateLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View paramAnonymousView){
                    if(layoutStatus != null && layoutStatus != holder.commentsLayout){//控制一下互斥出现效果
                        isChu = true;
                        layoutStatus.setVisibility(View.INVISIBLE);
                    }

                    if(isChu){
                        holder.commentsLayout.setVisibility(View.VISIBLE);
                        isChu = false;
                        layoutStatus = holder.commentsLayout;
                    }else{
                        holder.commentsLayout.setVisibility(View.INVISIBLE);
                        isChu = true;
                        layoutStatus = holder.commentsLayout;
                    }
                }
            });

            //点赞的监听
            holder.praiseLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    // Without a network connection the praise tap only shows a toast
                    // ("请先连接Wifi或蜂窝网络", connect to Wi-Fi or mobile data) and no request is sent.
                    if(!ContextUtils.hasNetwork(context)){
                        ToastUtils.displayTextShort(context, "请先连接Wifi或蜂窝网络");//提示一下有无网络权限
                        return;
                    }
                    // The praise button is disabled until praiseTask's success or failure callback
                    // turns it back on, so repeated taps cannot send overlapping requests.
                    holder.praiseLayout.setEnabled(false);//点赞按钮设置一次性，点一下，等收到网络数据后才释放使用
                    praiseTask(groupShare.getId(), groupShare, holder);
                }
            });
            //评论的监听
            holder.commentLayout.setOnClickListener(new View.OnClickListener(){
                // The comment tap hands COMMENT_TO_SHARE, the share id and the row position to the
                // screen's listener, which opens the input, and then closes this row's panel and
                // resets isChu.
                @Override
                public void onClick(View paramAnonymousView){
                    if(commentListener != null){
                        commentListener.callback(BaseActivity.COMMENT_TO_SHARE, groupShare.getId(), position);
                    }
                    isChu = true;
                    holder.commentsLayout.setVisibility(View.INVISIBLE);
                }
            });
        }

        List<GroupSharePraise> praiseList = groupShare.getPraiseList();

        // ======================点赞区域显示点赞和取消====================//
        // 判断是否已经点赞
        if(!Validators.isEmpty(praiseList)){
            // The praise button reads "取消" (cancel) when the current user's id is among the
            // praisers, and "赞" (praise) otherwise, so the label matches the server data after
            // every rebind.
            List<String> praiseUserIds = new ArrayList<String>();
            for(GroupSharePraise tmp : praiseList){
                praiseUserIds.add(tmp.getUserId());
            }
            //操作的显示文本和后台数据同步
            if(praiseUserIds.contains(paramWraper.loginedUser.getUserId())){
                holder.praiseText.setText("取消");//已经点过赞的显示取消
            }else{
                holder.praiseText.setText("赞");
            }
        }else{
            holder.praiseText.setText("赞");
        }

        // ===================点赞者显示区域==========================//
        if(!Validators.isEmpty(praiseList)){
            // At most three names are shown. Beyond three, a suffix " 等N人赞" (N people in total
            // praised) follows; otherwise a single space does. For example, four praisers A, Bob,
            // Cy and D read "A,Bob,Cy 等4人赞".
            int praiseNum = praiseList.size();
            String s = "";
            if(praiseNum > 3){
                s = " 等" + praiseNum + "人赞";
            }else{
                s = " ";
            }
            StringBuffer sb = new StringBuffer();
            if(praiseNum > 3){
                praiseNum = 3;
            }

            // 特定文本属性显示
            ForegroundColorSpan userForegroundColorSpan = new ForegroundColorSpan(Color.parseColor("#9b9b9b"));
            // Each of the first names is appended with a trailing comma. Names come from
            // getRemakName, which praiseTask fills with the nickname.
            for(int i = 0; i < praiseNum; i++){//只显示三个而已
                sb.append(praiseList.get(i).getRemakName() + ",");
            }
            // Dropping the last character removes the final trailing comma before the suffix is
            // appended.
            String praiseName = sb.substring(0, sb.length() - 1) + s;
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(praiseName);
            // 设置颜色
            int length = 0;
            ForegroundColorSpan namesForegroundColorSpan;
            // The loop walks the name lengths to find each separating comma. For A, Bob and Cy:
            // after A the position is 1, so the comma at [1,2) gets #333333 and the position moves
            // to 2. After Bob it is 5, so the comma at [5,6) is colored and it moves to 6. After
            // Cy it is 8, the last name, so no comma is colored.
            for(int i = 0; i < praiseNum; i++){
                length = length + (praiseList.get(i).getRemakName()).length();
                if(i != praiseNum - 1){ // 名字之间的逗号设置为深色
                    namesForegroundColorSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
                    spannableStringBuilder.setSpan(namesForegroundColorSpan, length, length + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    length = length + 1;
                }
            }
            // Everything from the end of the last name to the end of the text, that is the suffix
            // " 等4人赞" in the example, is drawn in #9b9b9b. The names themselves get no span and
            // keep the TextView's own color.
            spannableStringBuilder.setSpan(userForegroundColorSpan, length, spannableStringBuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            holder.praiseNumView.setText(spannableStringBuilder);
        }else{
            holder.praiseText.setText("赞");
        }

        // ======================评论区域显示=====================

        MyListView commentListView = (MyListView)classCircleContext.findViewById(R.id.commentListView);
        // The comment list view is found in the row on every bind, and a fresh CommentListAdapter
        // is attached only when there are comments. A reply tap calls back with REPLY_TO_COMMENT,
        // the reply id, the position and the share id, and only when commenting is allowed. A
        // delete tap calls back with the position and the comment reference.
        if(!Validators.isEmpty(groupShare.getCommentList())){
            commentListView.setAdapter(new CommentListAdapter(context, paramWraper.loginedUser, paramWraper.isGraduation, groupShare.getGroupId(), groupShare.getCommentList(), new Callback2(){
                @Override
                public void callback(Object... params){//回复的回掉
                    if(commentListener != null){
                        if(AreaPackageConfig.canComment(paramWraper.loginedUser)){
                            commentListener.callback(BaseActivity.REPLY_TO_COMMENT, params[0], position, groupShare.getId());//传过去的是回复的ID
                        }

                    }

                }
            }, new Callback2(){
                @Override
                public void callback(Object... params){
                    if(deleteCommentListener != null){
                        deleteCommentListener.callback(position, params[0]);
                    }
                }
            }, paramWraper.mediaPlayerModel, paramWraper.videoPlayerModel));
        }

        // 优化显示样式
        if(!Validators.isEmpty(praiseList)){ // 点赞列表数据非空
            // The divider between praises and comments shows only when both exist. With praises
            // only, the comment list is hidden; with comments only, the praise area and divider
            // are hidden.
            holder.praiseListLayout.setVisibility(View.VISIBLE); // 点赞列表数据区域显示
            if(!Validators.isEmpty(groupShare.getCommentList())){
                commentListView.setVisibility(View.VISIBLE); // 评论列表数据显示
                holder.lineView.setVisibility(View.VISIBLE); // 点赞列表和评论列表中间的分割线显示
            }else{
                commentListView.setVisibility(View.GONE); // 评论列表的数据区域显示隐藏
                holder.lineView.setVisibility(View.GONE);
            }

        }else{ // 点赞数据区域不显示
            holder.praiseListLayout.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.GONE);
            if(!Validators.isEmpty(groupShare.getCommentList())){
                commentListView.setVisibility(View.VISIBLE);
            }else{
                commentListView.setVisibility(View.GONE);
            }

        }

    }

    /**
     * 执行点赞
     * @param id
     * @param groupShare
     * @param holder
     */
    private void praiseTask(final String id, final GroupShare groupShare, final Holder holder){
        // Praising and un-praising use the same request: the server toggles, and the success
        // callback mirrors that change locally instead of reloading the share.
        final BaseHttpTask praiseBaseTask = new BaseHttpTask(context, false);
        praiseBaseTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback(){
            @Override
            public void successCallback(Results result){
                holder.praiseLayout.setEnabled(true);//网络数据返回成功，设置点赞可点击
                isChu = true;//返回刷新数据，设置状态锁为初始化隐藏操作按钮
                //刷新数据
                GroupSharePraise groupSharePraisePosi = new GroupSharePraise();
                // A praise entry for the current user is built from their id, nickname, sequence,
                // avatar and the time of the reply. getSequence must be a decimal integer string,
                // or Integer.parseInt throws.
                groupSharePraisePosi.setUserId(paramWraper.loginedUser.getUserId());
                groupSharePraisePosi.setRealName(paramWraper.loginedUser.getNickName());
                groupSharePraisePosi.setSequence(Integer.parseInt(paramWraper.loginedUser.getSequence()));
                groupSharePraisePosi.setCreationTime(new Date().getTime());
                groupSharePraisePosi.setHeadIconUrl(paramWraper.loginedUser.getHeadIcon());
                groupSharePraisePosi.setGroupId(groupShare.getGroupId());
                groupSharePraisePosi.setTopId(groupShare.getId());
                // 存储点赞名一般为昵称
                groupSharePraisePosi.setRemakName(paramWraper.loginedUser.getNickName());//remarkName将放入remarkName做为显示的点赞者名称

                //判断是否点过赞

                List<GroupSharePraise> groupSharePraiseList = groupShare.getPraiseList();
                // An empty or null praise list is replaced by a new one before toggling, so the
                // first praise on a share has a list to be added to.
                if(Validators.isEmpty(groupSharePraiseList)){
                    groupSharePraiseList = new ArrayList<GroupSharePraise>();
                }
                // 取消操作
                if(groupSharePraiseList.contains(groupSharePraisePosi)){
                    // Whether this is an undo depends on GroupSharePraise.equals matching the new
                    // entry against an existing one. A match is removed and the label goes back to
                    // "赞". Otherwise the entry is added at index 0, so the newest praiser appears
                    // among the first three names shown.
                    groupSharePraiseList.remove(groupSharePraisePosi);
                    holder.praiseText.setText("赞");
                    // 添加点赞操作
                }else{
                    holder.praiseText.setText("取消");//显示状态文本同步
                    groupSharePraiseList.add(0, groupSharePraisePosi); // 点赞时添加到第一个
                }
                groupShare.setPraiseList(groupSharePraiseList);
                // The new list is set on the share object and saved through GroupShareModel under
                // the share id, user and type, so a reload from storage keeps the change.
                GroupShareModel.modifySharePraiseList(groupShare.getId(), paramWraper.loginedUser.getUserId(), groupShare.getType(), groupSharePraiseList);
                //关闭隐藏按钮
                holder.commentsLayout.setVisibility(View.INVISIBLE);//评论按钮设置
                // Rebinding all rows redraws the name line and the button label from the updated
                // list. The panel was hidden just before, and isChu was reset earlier in this
                // callback.
                notifyDataSetChanged();
            }
        });
        praiseBaseTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback(){
            @Override
            public void failCallback(Results result){
                holder.praiseLayout.setEnabled(true);
                // A failed praise re-enables the button and shows "发送失败：" (send failed) followed
                // by the server message. The praise list is left unchanged.
                ToastUtils.displayTextShort(context, "发送失败：" + result.getMessage());
            }
        });
        praiseBaseTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback(){
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException{
                return JsonEntityUtils.getClassAddPraise(jsonObject);
            }
        });
        Params header = new Params(paramWraper.loginedUser.getTicket());
        String urlStr = paramWraper.loginedUser.getWebsiteConfig().getEtohUrl() + "/group/praise.htm";
        Params url = new Params(urlStr);
        Map<String, Object> params = new HashMap<String, Object>();
        // topId is the share being praised, and shareUserId its author. The group id comes from
        // paramWraper rather than from the share itself.
        params.put("topId", id);
        params.put("userId", paramWraper.loginedUser.getUserId());
        params.put("groupId", paramWraper.groupId);
        params.put("shareUserId", groupShare.getUserId());

        Params paramsWrapper = new Params(params);
        praiseBaseTask.execute(header, url, paramsWrapper);
    }

    /**
     * 发送通知
     * @param groupShare
     */
    private void sendNotice(final GroupShare groupShare){
        // Asks the server to send this share now. On success sendNotice4NowBroadCast lets other
        // screens update the share; on failure a toast appears only when the server sent a
        // message.
        final BaseHttpTask baseHttpTask = new BaseHttpTask(context, false);
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback(){
            @Override
            public void successCallback(Results result){
                sendNotice4NowBroadCast(groupShare);
            }
        });
        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback(){
            @Override
            public void failCallback(Results result){
                if(!Validators.isEmpty(result.getMessage())){
                    ToastUtils.displayTextShort(context, result.getMessage());
                }
            }
        });
        Params header = new Params(paramWraper.loginedUser.getTicket());
        String urlStr = paramWraper.loginedUser.getWebsiteConfig().getEtohUrl() + "/group/sendGroupShare4Now.htm";
        Params url = new Params(urlStr);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", paramWraper.loginedUser.getUserId());
        params.put("shareId", groupShare.getId());
        Params paramsWrapper = new Params(params);
        baseHttpTask.execute(header, url, paramsWrapper);
    }

    /**
     * The list's owner is expected to remove the share on receiving CLAZZ_SHARE_DELETE. Both the
     * server delete path and the local clear of unsent shares end here.
     */
    private void sendDeleteBroadCast(GroupShare groupShare){
        Intent intent = new Intent(Constants.CLAZZ_SHARE_DELETE);
        intent.putExtra("groupShare", groupShare);
        context.sendBroadcast(intent);
    }

    /**
     * CLASS_CIRCLE_SHARE_CHANGE with isSend4Now set to true tells receivers that this share was
     * just sent now, as opposed to some other change.
     */
    private void sendNotice4NowBroadCast(GroupShare groupShare){
        Intent intent = new Intent(Constants.CLASS_CIRCLE_SHARE_CHANGE);
        intent.putExtra("groupShare", groupShare);
        intent.putExtra("isSend4Now", true);
        context.sendBroadcast(intent);
    }

    /**
     * The count comes from ClassCircleItem and must be greater than every cache type returned by
     * getItemViewType, or ListView's recycler fails on an out-of-range type.
     */
    @Override
    public int getViewTypeCount(){
        return ClassCircleItem.getCacheTypeCount();
    }

    /**
     * The row type is the item's cache type, so the TYPE_ constants above must match the values
     * ClassCircleItem produces.
     */
    @Override
    public int getItemViewType(int position){
        return classCircleItemList.get(position).getCacheType();
    }

    /**
     * The top row holds only the new-message bar and its count label, so it has its own holder
     * that does not extend Holder.
     */
    private static class OperationHolder{
        LinearLayout newMessageLayout;
        TextView commentCount;
    }

    /**
     * Holder has the widgets shared by every share layout (header, text, status, praise and
     * comment area), so initCommonWidiget, initContentText and initPraiseAndCommentList can work
     * on any of the subclasses.
     */
    private static class Holder{
        ImageView headPortraitImage;
        TextView shareSource;
        TextView name;
        TextView time;
        CollapsibleTextView content;

        RelativeLayout commentsLayout;
        LinearLayout operateLayout;
        LinearLayout praiseLayout;
        TextView praiseText;
        TextView praiseNumView;
        RelativeLayout downLayout;
        LinearLayout praiseListLayout;

        View commentLayout;
        View lineView;
        RelativeLayout failureMessageLayout;
        TextView failureText;
        TextView deleteText;
    }

    /**
     * ShareHolder is used by text, notice and image/voice rows. It adds the read-count and send
     * buttons, the picture views and the voice controls.
     */
    private static class ShareHolder extends Holder{
        Button signBtn;
        TextView sendBtn;
        MyGridView imageGridView;
        ClassCircleImageView singleImageView;
        LinearLayout voiceLayout;
        ImageButton voiceBtn;
        TextView voiceLength;
    }

    /**
     * Document rows add the file card and a label shown when the document id is empty.
     */
    private static class DocumentHolder extends Holder{
        RelativeLayout documentLayout;
        ImageView docImageType;
        TextView docName;
        TextView docSize;
        TextView docAlreadyDel;
    }

    /**
     * Unknown-type rows add only the tip text.
     */
    private static class UnknowHolder extends Holder{
        TextView unknowTip;
    }

    /**
     * Link rows add the card with its square picture and title.
     */
    private static class WebHolder extends Holder{
        RelativeLayout subShareLayout;
        ImageView subShareImg;
        TextView shareTitile;
    }

    /**
     * Video rows add the player view. Its play state is shared with the adapter-wide video player
     * model.
     */
    private static class VideoHolder extends Holder{
        VideoPlayerView videoPlayerView;
    }

    /**
     * Vote rows keep both an option list for parents who have not voted and a bar list for
     * results. The binding shows exactly one of the two.
     */
    private static class VoteHolder extends Holder{
        MyListView voteOptionListView;//投票项
        LinearLayout voteProgressBarListView;//投票进度条
    }

    /**
     * 初始化投票进度条
     * @param voteHolder
     * @param voteProgressBars
     * @param groupShare
     */
    private void addLinerlayout(VoteHolder voteHolder, List<VoteProgress> voteProgressBars, GroupShare groupShare){
        // The bar list is cleared and rebuilt, one inflated row per option. Both callers pass a
        // list that is, or has just been set as, the share's option list, so index i reads the
        // matching option's vote count.
        voteHolder.voteProgressBarListView.removeAllViews();
        for(int i = 0; i < voteProgressBars.size(); i++){

            //投票总票数
            float num = groupShare.getVote().getVoteUserNum();
            //当前选项票数
            float optionNum = ((VoteProgress)groupShare.getVote().getOptionList().get(i)).getVoteNum();

            // Each bar's maximum is the number of voters and its progress the option's votes. Both
            // are truncated from float to int for the ProgressBar.
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_vote_progressbar, null);
            TextView optionTX = (TextView)view.findViewById(R.id.tx_progress_option);
            optionTX.setText(voteProgressBars.get(i).getContent());
            ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.voterProgressBar);
            progressBar.setMax((int)num);
            progressBar.setProgress((int)optionNum);
            TextView progressNum = (TextView)view.findViewById(R.id.progressNum);
            // The percentage is rounded down. For example, 7 votes out of 9 voters gives 77.7…,
            // shown as "77%". With no voters the text is fixed at "0%" instead of dividing by
            // zero.
            if(groupShare.getVote().getVoteUserNum() >= 1){
                progressNum.setText(((int)Math.floor((optionNum / num) * 100)) + "%");
            }else{
                progressNum.setText("0%");
            }
            // 家长已选的选项显示为绿色
            if(paramWraper.userType == UserType.PARENT.getValue() && groupShare.getVote().getCheckOptionSeq().equals(((VoteProgress)groupShare.getVote().getOptionList().get(i)).getOptionSeq())){
                // For a parent, the option whose sequence equals checkOptionSeq is drawn with the
                // skin's green color and progress drawable. Every other row, and every row for
                // other user types, uses the plain gray resources.
                progressNum.setTextColor(SkinResourcesUtils.getColor(R.color.gressbar_green));
                progressBar.setProgressDrawable(SkinResourcesUtils.getDrawable(R.drawable.progressbar_vote_green));
                // 未选择时仍显示灰色
                if(groupShare.getVote().getCheckOptionSeq().equals("0")){
                    // When the matched sequence is "0" the just-applied green is replaced by gray
                    // again, so nothing is highlighted while no choice exists.
                    progressNum.setTextColor(context.getResources().getColor(R.color.gressbar_gray));
                    progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_vote_gray));
                }
            }else{
                progressNum.setTextColor(context.getResources().getColor(R.color.gressbar_gray));
                progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_vote_gray));
            }
            voteHolder.voteProgressBarListView.addView(view);
        }
    }

    /**
     * 投票选项按钮适配器
     *
     */
    private class VoteSelectAdpater extends BaseAdapter{

        /**
         * voteSelects is the list shown by this adapter, share the vote being answered, and
         * voteHolder the row that owns the list, so a click can switch that row from options to
         * result bars.
         */
        private List<VoteProgress> voteSelects;
        private GroupShare share;
        private VoteHolder voteHolder;

        /**
         * A new instance is built for every bind of a vote row, so these references always point
         * at the share currently shown in that row.
         */
        public VoteSelectAdpater(List<VoteProgress> voteSelects, GroupShare share, VoteHolder voteHolder){
            super();
            this.voteSelects = voteSelects;
            this.share = share;
            this.voteHolder = voteHolder;
        }

        @Override
        public int getCount(){
            return voteSelects.size();
        }

        @Override
        public Object getItem(int position){
            return voteSelects.get(position);
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent){
            // Option rows are reused through their tag just as the outer list's rows are.
            SelectViewHolder selectViewHolder;
            if(convertView != null){
                selectViewHolder = (SelectViewHolder)convertView.getTag();
            }else{
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_vote_select, null);
                selectViewHolder = new SelectViewHolder();
                selectViewHolder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.itemLayout);
                selectViewHolder.txVoteOption = (TextView)convertView.findViewById(R.id.tx_vote_option);
                convertView.setTag(selectViewHolder);
            }
            // The label is read from the share's option list at the same position. This matches
            // voteSelects, which initVote took from that same list.
            selectViewHolder.txVoteOption.setText(((VoteProgress)this.share.getVote().getOptionList().get(position)).getContent());
            selectViewHolder.itemLayout.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v){
                    // The row switches to the result bars at once, before the server replies. If
                    // the request fails, only a toast appears and the bars stay visible.
                    voteHolder.voteOptionListView.setVisibility(View.GONE);//选完就消失在列表，显示进度条
                    voteHolder.voteProgressBarListView.setVisibility(View.VISIBLE);

                    final VoteProgress option = voteSelects.get(position);
                    final BaseHttpTask baseHttpTask = new BaseHttpTask(context, false);
                    baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback(){
                        @Override
                        public void successCallback(Results result){

                            //缓冲投票数据
                            noticeDB.setBooleanValue("isOnClick" + share.getId(), true);

                            // The parsed result is expected as an array of [updated option list,
                            // voter count], as built by JsonEntityUtils.getVoteCheckOption. The
                            // "voted" flag is stored before this check, so an empty result still
                            // keeps the bars on later binds.
                            Object[] obj = (Object[])result.getObject();
                            List<VoteProgress> listTmp = new ArrayList<VoteProgress>();

                            if(Validators.isEmpty(obj)){
                                return;
                            }
                            // The chosen sequence, the voter count and the fresh option list are
                            // written into the share's vote, so later binds and the redrawn bars
                            // use the server's counts.
                            listTmp.addAll((List<VoteProgress>)obj[0]);
                            int voteUserNum = (Integer)obj[1];
                            MyVoteList vote = share.getVote();
                            vote.setCheckOptionSeq(option.getOptionSeq());
                            vote.setVoteUserNum(voteUserNum);
                            vote.setOptionList(listTmp);
                            share.setVote(vote);
                            //修改界面
                            addLinerlayout(voteHolder, listTmp, share);
                            // The updated share is saved to the local database for the current
                            // user, with 0 as the batch mode argument, so the vote survives a
                            // reload.
                            groupShareDao.modifyShareDataBatch(share, paramWraper.loginedUser.getUserId(), 0);
                        }
                    });
                    baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback(){
                        @Override
                        public void failCallback(Results result){
                            ToastUtils.displayTextShort(context, result.getMessage());
                        }
                    });

                    baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback(){
                        @Override
                        public Object dataCallback(JSONObject jsonObject) throws JSONException{
                            return JsonEntityUtils.getVoteCheckOption(jsonObject);
                        }
                    });
                    Params header = new Params(paramWraper.loginedUser.getTicket());
                    // The request sends the chosen option's sequence with the group, the share id
                    // and the voting user's id.
                    String urlStr = paramWraper.loginedUser.getWebsiteConfig().getEtohUrl() + "/group/2/addVoteCheckOption.htm";
                    Params url = new Params(urlStr);
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("checkOptionSeq", option.getOptionSeq());
                    params.put("groupId", share.getGroupId());
                    params.put("id", share.getId());
                    params.put("userId", paramWraper.loginedUser.getUserId());//加入了用户的id，
                    Params paramsWrapper = new Params(params);
                    baseHttpTask.execute(header, url, paramsWrapper);
                }
            });
            return convertView;
        }
    }

    /**
     * 投票选项按钮适配器ViewHolder
     *
     */
    private class SelectViewHolder{

        /**
         * SelectViewHolder holds the clickable row container and its option label for one vote
         * option row.
         */
        RelativeLayout itemLayout;
        TextView txVoteOption;
    }

}
