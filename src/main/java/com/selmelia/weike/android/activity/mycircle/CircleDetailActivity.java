/*
 * Shows a single circle share on one screen: a header row with the post, then a tab that lists
 * either its comments or the avatars of users who praised it. The share comes from the launching
 * intent or from the server, and the comment and praise lists come from praise_comment_list.json;
 * older comments are paged in by the creation time of the last one held. Praising, un-praising,
 * commenting, replying and deleting each send an HTTP request, and only the success callback
 * changes the shared lists, counters and header texts. When the share is marked as local data, the
 * database copy is updated too. Unsent input text is kept per share or per comment in
 * getNoticeDB(), and an update broadcast goes out when the screen finishes.
 */
package com.selmelia.weike.android.activity.mycircle;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.clipboard.ClipboardUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.ActivityHelper;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.activity.UserInfoActivity;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.adapter.MBaseAdapter;
import com.selmelia.weike.android.adapter.mycircle.CircleImageAdapter;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.broadcastreceiver.RemarkNameModifyReceiver;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.CircleShareDao;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.CircleShare;
import com.selmelia.weike.android.entity.CircleShareComment;
import com.selmelia.weike.android.entity.CircleSharePraise;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.DocumentTypeEnums;
import com.selmelia.weike.android.enums.EventTypeEnum;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.enums.ShareStatusEnum;
import com.selmelia.weike.android.enums.ShareTypeEnum;
import com.selmelia.weike.android.enums.SignStatus;
import com.selmelia.weike.android.inputbox.EmotionEditText;
import com.selmelia.weike.android.inputbox.InputBoxModel;
import com.selmelia.weike.android.inputbox.InputFaceRelativeLayout;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.model.UnknowShareTypeModel;
import com.selmelia.weike.android.resourse.TextResource;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.StringUtil;
import com.selmelia.weike.android.util.TextViewHtmlUtil;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.UrlCheck;
import com.selmelia.weike.android.util.alterdialog.AlterDialogUtils2;
import com.selmelia.weike.android.util.popupwindow.PopupWindowUtils;
import com.selmelia.weike.android.util.remarkname.RemarkNameUtil;
import com.selmelia.weike.android.view.AutoListView;
import com.selmelia.weike.android.view.MyGridView;
import com.selmelia.weike.android.view.dialog.MultiSelDialog;
import com.selmelia.weike.android.view.imageview.ClassCircleImageView;
import com.selmelia.weike.android.view.textview.CanDoubleClickTextView;
import com.selmelia.weike.android.view.textview.CustomURLTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * Every callback and adapter in this activity shares its fields: circleShare, commentList,
 * praiseList, the two counters and the current reply target. Any of these handlers may change
 * them, so the list, the header texts and the database must be updated together after each change.
 */
public class CircleDetailActivity extends BaseActivity{
	/**
	 * Used as the log tag by the mark-as-read callbacks.
	 */
	public String TAG = CircleDetailActivity.class.getSimpleName();
	
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	
	@InjectView(R.id.title)
	private CanDoubleClickTextView title;
	
	@InjectView(R.id.r3)
	private RelativeLayout r3;
	
	/**
	 * Passed to InputBoxModel as the root view that the input box lays itself out against.
	 */
	@InjectView(R.id.sendNoticeRoot)
	private RelativeLayout rootLayout;
	//图片
	private CircleImageAdapter circleImageAdapter;
	
	@InjectView(R.id.faceLayout)
	private RelativeLayout faceLayout;
	
	@InjectView(R.id.shareDetailListView)
	private AutoListView shareDetailListView;
	
	/**
	 * Stays null until initCircleDetail runs after a successful load. The name-change callback
	 * checks for null because of this.
	 */
	private ShareDetailAdapter shareDetailAdapter;
	
	/**
	 * A new adapter is made each time the praise tab's grid row is drawn. It wraps the same
	 * praiseList object the activity holds.
	 */
	private PraiseAdapter praiseAdapter;
	
	// 切换到文字输入按钮
	@InjectView(R.id.toTextBtn)
	private Button toTextBtn;
	
	// 表情/确定按钮
	@InjectView(R.id.emoticonBtn)
	private Button emoticonBtn;
	
	// 录音/更多按钮
	@InjectView(R.id.addBtn)
	private Button addBtn;
	
	// 话筒按钮
	@InjectView(R.id.pressSpeakBtn)
	private Button pressSpeakBtn;
	
	@InjectView(R.id.content)
	private EmotionEditText content;
	
	@InjectView(R.id.sendBtn)
	private Button sendBtn;
	
	@InjectView(R.id.inputBoxLayout)
	private InputFaceRelativeLayout inputBoxLayout;
	
	/********************微信工具全局*************************/
	@InjectView(R.id.weixinTool)
	private View weixinTool;
	
	@InjectView(R.id.weixinToolGridView)
	private GridView weixinToolGridView;
	
	/**
	 * Built in initWidgits. Its send button calls sendComment.
	 */
	private InputBoxModel inputBoxModel;
	
    @InjectView(R.id.comment_praise_layout)//所有的赞和评论布局
	private LinearLayout comment_praise_layout;
    
    @InjectView(R.id.praise_layout)//点赞按钮
private LinearLayout praise_layout;
	
	/**
	 * Reply target fields. When replyName is empty, sendComment posts a top-level comment;
	 * otherwise it posts a reply to replyUserId. They are reset to empty whenever the input is
	 * closed or a plain comment starts.
	 */
	private String replyUserId = "";
	private String replyName = "";
	private String replyShowName = "";
	/**
	 * Used only when circleShare.isLocalData() is true, so that the database copy stays in line
	 * with the counts shown on screen.
	 */
	private CircleShareDao circleShareDao = DBManager.getCircleShareDao();
	/**
	 * Holds the popup shown when the user taps one of their own comments.
	 */
	private Dialog deleteDialog;
	
	/**
	 * Acts as the button that opens the comment box, and shows the saved comment draft as its text
	 * (see setCommentBtnHintText).
	 */
	@InjectView(R.id.comment_layout)
	private TextView comment_layout;
	
	/**
	 * Made visible when the load returns no share, or a share without an id.
	 */
	@InjectView(R.id.no_msg_result)
	private TextView noResult;
	
	/**
	 * Set from the intent extra "circleShare" if present. It is then replaced by the object loaded
	 * in loadCircleDetailData.
	 */
	private CircleShare circleShare;
	
	/**
	 * Id of the comment currently being replied to. It is the key for the reply draft while
	 * commentType is 1.
	 */
	private String curCommentId;
	/**
	 * lastCommentId and lastTopId record the draft target that was last opened. Switching between
	 * commenting and replying first saves the typed text under whichever of them is set. Each
	 * switch sets one of them and clears the other.
	 */
	private String lastCommentId;
	private String lastTopId;
	
    //0: 评论
	//1：回复
	private int commentType = 0;
	/**
	 * The share id taken from the intent extra "topId". It is sent as shareId on loads, keys the
	 * comment draft and selects the database row to update.
	 */
	private String topId;
	//未传入circleShare时为1，由服务端一并返回分享内容
	private int needShare = 0;
	
	/**
	 * Replaced in the load callback by the lists held in the loaded share. The adapter and later
	 * edits work on these same list objects.
	 */
	private List<CircleShareComment> commentList = new ArrayList<CircleShareComment>();
	private List<CircleSharePraise> praiseList = new ArrayList<CircleSharePraise>();
	
	/**
	 * Local counters for praises and comments. They are changed only in success callbacks and
	 * copied into circleShare and the header buttons.
	 */
	private int praiseNum = 0;
	private int commentNum = 0;
	/**
	 * TYPE_COMMENT has no initializer, so it holds the int default 0, and TYPE_PRAISE is 1. These
	 * two values pick which tab the list adapter renders.
	 */
	private static int TYPE_COMMENT;
	private static int TYPE_PRAISE = 1;
	/**
	 * These point to the count labels of the first header row inflated. Async callbacks update
	 * them without redrawing the list; they stay null until that row exists, hence the null
	 * checks.
	 */
	private TextView btnPraise = null;
	private TextView btnComment = null;
	
	/**
	 * The tab currently shown. It starts on comments and is switched only by the two tab listeners
	 * in the header row.
	 */
	private int type = TYPE_COMMENT;

	/**
	 * Intent extra keys read in onCreate.
	 */
	public static final String IS_SPACE = "is_space";
	public static final String SIGNSTATUS = "signStatus";
	/**
	 * When true, requests carry isSpace "1" and names are resolved with the circle-scoped
	 * RemarkNameUtil overload.
	 */
	private     boolean isSpace = false ;

    /**
     * px70 is the size of the comment and praise avatars; px10 is the spacing of the praise grid.
     * Both are computed once in onCreate from 70 and 10 through DisplayUtils.getRealPx.
     */
    private int px70;
    private int px10;
    /**
     * With the default of 1, markReaded sends no request. The caller must pass a different
     * SIGNSTATUS for the share to be marked as read.
     */
    private int signStatus = 1;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_detail);
        Intent intent = getIntent();
        if (intent.hasExtra(IS_SPACE)) {
			isSpace = intent.getBooleanExtra(IS_SPACE, false);
		}
        // The assignment sits inside the test. When no share was passed in, needShare becomes 1,
        // so the server returns the share content along with the lists.
        if ((circleShare = (CircleShare) intent.getSerializableExtra("circleShare")) == null) {
        	needShare = 1;
        }
        if (intent.hasExtra(SIGNSTATUS)) {
        	signStatus = intent.getIntExtra(SIGNSTATUS, 1);
		}

        topId = getIntent().getStringExtra("topId");
    	
        px70 = DisplayUtils.getRealPx(CircleDetailActivity.this, 70);
        px10 = DisplayUtils.getRealPx(CircleDetailActivity.this, 10);
        
		initWidgits();
		
		// 个人昵称被修改的广播
		setNameChangeModifyCallBack(new RemarkNameModifyReceiver.ChangeNameInPage() {
			@Override
			public void callBack(String changeNameUserId, String newName)
			{
				// The broadcast can arrive before the load completes, when there is no share or
				// adapter yet to update.
				if (circleShare == null || shareDetailAdapter == null)
				{
					return;
				}
				// 如果是发布人昵称被修改
				if (changeNameUserId.equals(circleShare.getUserId()))
				{
					circleShare.setRealName(newName);
					shareDetailAdapter.notifyDataSetChanged();
				}
				
				// 如果有评论列表
				List<CircleShareComment> commentList = circleShare.getCommentList();
				if (!Validators.isEmpty(commentList))
				{
					boolean isModified = false;

					// One comment can match on both checks, as the writer and as the reply target.
					// Both are tested independently, and the list is refreshed once at the end
					// only if something changed.
					for (CircleShareComment com : commentList)
					{
						if (changeNameUserId.equals(com.getUserId()))
						{
							com.setShowName(newName);
							isModified = true;
						}
						if (changeNameUserId.equals(com.getToUserId()))
						{
							com.setReplyShowName(newName);
							isModified = true;
						}
					}

					if (isModified)
					{
						// This overload also points the adapter at the given list before
						// redrawing.
						shareDetailAdapter.notifyDataSetChanged(commentList);
					}
				}
			}
		});
		
        loadCircleDetailData();
	}
	
	/**
	 * Wires the title, back button, praise toggle, comment opener and input box. The praise and
	 * comment handlers do nothing until a share with SUCCESS status is loaded.
	 */
	private void initWidgits() {
		title.setText("详情");
		// In space mode, the empty-result label gets different text.
		if (isSpace) {
			noResult.setText("该动态已删除");
		}
		returnBtn.setVisibility(View.VISIBLE);
		// Closes the input box and hides the keyboard before finishing, so the keyboard is not
		// left open over the previous screen.
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (inputBoxLayout.getVisibility() == View.VISIBLE) {
					inputBoxLayout.setVisibility(View.GONE);
					setSoftInputStatus(content, false);
				}
				finish();
			}
		});
		//点赞
		  praise_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The button stays disabled from the tap until the success or failure
						// callback, so a second tap cannot send a duplicate praise or cancel
						// request. getPraise() 0 means the user has not praised yet, so a praise
						// is sent; any other value sends a cancel.
						if (circleShare !=null && circleShare.getStatus() == ShareStatusEnum.SUCCESS.getValue()) {
					    	praise_layout.setEnabled(false);
							if (circleShare.getPraise() == 0) {
								BaseHttpTask praiseTask = new BaseHttpTask(CircleDetailActivity.this, false);
						    	praiseTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
									
									@Override
									public void successCallback(Results results) {
										praise_layout.setEnabled(true);
										// After the server confirms, an entry holding only the
										// user id and avatar is put at index 0, so the new avatar
										// appears first in the praise grid. The counter is
										// incremented, and the share's list, count and praise flag
										// are set to match.
										CircleSharePraise temp = new CircleSharePraise();
										temp.setUserId(getLoginedUser().getUserId());
										temp.setAvatarUrl(getLoginedUser().getHeadIcon());
										praiseList.add(0, temp);
										praiseNum++;
										circleShare.setPraiseList(praiseList);
										circleShare.setPraiseNum(praiseNum);
										circleShare.setPraise(1);
										if (btnPraise != null) {
											btnPraise.setText("赞 " + praiseNum);
										}
										// The database copy is updated only for shares loaded from
										// local data, with the new count and praise flag under
										// topId.
										if (circleShare.isLocalData()) {//本地刷新要更新数据库
											circleShareDao.modifyCirclePraiseNum(topId, praiseNum);
											circleShareDao.modifyCircleShare(topId, circleShare.getPraise(), getLoginedUser().getUserId());
										}
										// showPraiseList swaps the heart icon, and the adapter
										// refresh redraws the header counts and the praise tab.
										showPraiseList();
										shareDetailAdapter.notifyDataSetChanged();
									}
								});
						    	
						    	praiseTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
									
									@Override
									public void failCallback(Results results) {
										praise_layout.setEnabled(true);
										ToastUtils.displayTextLong(CircleDetailActivity.this, results.getMessage());
									}
								});
						    	
						    	// The raw JSON is passed through unchanged; the success callbacks
						    	// here do not read it.
						    	praiseTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
									
									@Override
									public Object dataCallback(JSONObject data) throws JSONException {
										return data;
									}
								});
						        
						    	// Each request in this activity is run with three Params: the
						    	// login ticket, the endpoint URL built from the website config,
						    	// and the form fields.
						    	Params params = new Params(getLoginedUser().getTicket());
								String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/praise.json";
						        Params praiseParams = new Params(url);
						        
						        HashMap<String, String> paramsMap = new HashMap<String, String>();
						        paramsMap.put("userId", getLoginedUser().getUserId());
						        paramsMap.put("shareUserId", circleShare.getUserId());
						        paramsMap.put("shareId", circleShare.getId());
						        paramsMap.put("circleId", circleShare.getCircleId());
						        paramsMap = ifAddIsSpaceParam(paramsMap);
						        
						    	praiseTask.execute(params, praiseParams, new Params(paramsMap));
							} else {
								BaseHttpTask cancelTask = new BaseHttpTask(CircleDetailActivity.this, false);
						    	cancelTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
									
									@Override
									public void successCallback(Results results) {
										praise_layout.setEnabled(true);
										// Removes the first praise by the current user, then
										// stops. The break ends the for-each loop right after the
										// removal, so the loop never advances over the changed
										// list.
										praiseNum = praiseNum - 1;
										
										for (CircleSharePraise praise : praiseList) {
											if (CircleDetailActivity.this.getLoginedUser().getUserId().equals(praise.getUserId())) {
												praiseList.remove(praise);
												break;
											}
										}
										circleShare.setPraiseList(praiseList);
										circleShare.setPraiseNum(praiseNum);
										circleShare.setPraise(0);
										
										if (btnPraise != null) {
											btnPraise.setText("赞 " + praiseNum);
										}
										
										if (circleShare.isLocalData()) {//本地刷新要更新数据库
											circleShareDao.modifyCirclePraiseNum(topId, praiseNum);
											circleShareDao.modifyCircleShare(topId, circleShare.getPraise(), getLoginedUser().getUserId());
										}
										
										showPraiseList();
										shareDetailAdapter.notifyDataSetChanged();
									}
								});
						    	
						    	cancelTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
									
									@Override
									public void failCallback(Results results) {
										praise_layout.setEnabled(true);
										ToastUtils.displayTextLong(CircleDetailActivity.this, results.getMessage());
									}
								});
						    	
						    	cancelTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
									
									@Override
									public Object dataCallback(JSONObject data) throws JSONException {
										return data;
									}
								});
						        
						    	Params params = new Params(getLoginedUser().getTicket());
								String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/praise_cancel.json";
						        Params cancelParams = new Params(url);
						        
						        HashMap<String, String> paramsMap = new HashMap<String, String>();
						        paramsMap.put("userId", getLoginedUser().getUserId());
						        paramsMap.put("shareId", circleShare.getId());
						        paramsMap = ifAddIsSpaceParam(paramsMap);
						        
						    	cancelTask.execute(params, cancelParams, new Params(paramsMap));
							}
						}
					}
				});
		  
		//评论
		  comment_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (circleShare !=null && circleShare.getStatus() == ShareStatusEnum.SUCCESS.getValue()) {
						replyUserId = "";
						replyName = "";
						replyShowName = "";
						content.setHint("");
						inputBoxLayout.setVisibility(View.VISIBLE);
						// With the emoticon panel open, the tag is set to false before the
						// simulated click, so the click opens the keyboard instead of the panel.
						if (faceLayout.getVisibility() == View.VISIBLE){
							emoticonBtn.setTag(false);
							emoticonBtn.performClick();
						}
						
						if (toTextBtn.getVisibility() == View.VISIBLE){
							toTextBtn.performClick();
						}
						comment_praise_layout.setVisibility(View.GONE);
						content.requestFocus();
						setSoftInputStatus(content, true);
						commentType = 0;
						// Saves the current text under whichever previous target is set;
						// insertCacheBySp ignores a null id, so only one of the two calls writes.
						// For example, if the user was replying to comment C and typed "ok", "ok"
						// is stored under reply_circle_detail_C, and then the comment draft for
						// topId is loaded.
						insertCacheBySp(lastTopId, commentType, content.getText().toString().trim());
                        insertCacheBySp(lastCommentId, 1, content.getText().toString().trim());
						lastCommentId = null;
						lastTopId = topId;
						String cacheStr = findCacheBySp(topId, commentType);
						content.setText(cacheStr);
						// Puts the cursor at the end of the restored draft.
						content.setSelection(cacheStr.length());
					}
				}
			});
		  
		//空白处的空点击监听
			r3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
				}
			});
		// The send button of the input box routes to sendComment.
		inputBoxModel = new InputBoxModel(this, 4, rootLayout, inputBoxLayout
				, new InputBoxModel.OnSendBtnClickListener()
			{
				@Override
				public void onSendBtnClick() {
					sendComment();
				}
			});
	}

	/**
	 * Changes the given map in place and returns that same map. For example, with isSpace false,
	 * {"userId": u} becomes {"userId": u, "isSpace": "0"}.
	 */
	private HashMap<String, String> ifAddIsSpaceParam(HashMap<String, String> params) {
		if (isSpace) {
			params.put("isSpace", "1");
		} else {
			params.put("isSpace", "0");
		}
		return params;
	}

	/**
	 * Posts the input text as a top-level comment or, when a reply target is set, as a reply. Both
	 * branches update only on success: they delete the draft, prepend a local comment entry, bump
	 * the count, sync the share and the database, clear the reply target and close the input box.
	 */
	private void sendComment() {

		final String conStr = content.getEditableText().toString().trim();
		final int shareType = ShareTypeEnum.COMMENT.getValue();
		// Empty or whitespace-only text is rejected before any request. The text was trimmed
		// above.
		if (Validators.isEmpty(conStr)) {
			ToastUtils.displayTextLong(this, "亲，写点啥呗");
			return;
		}
		if (StringUtil.getRealLength(conStr) > 1000) {
			ToastUtils.displayTextShort(this, "文字内容不能超过500个汉字");
			return;
		}
		// Send stays disabled until either callback re-enables it, which blocks duplicate posts
		// while the request runs.
		sendBtn.setEnabled(false);

		if (Validators.isEmpty(replyName)) {// 评论
			BaseHttpTask addTask = new BaseHttpTask(this, true);
			addTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

				@SuppressWarnings("unchecked")
				@Override
				public void successCallback(Results results) {
					sendBtn.setEnabled(true);
					// The map comes from the data callback below, which stores id as a String and
					// commentTime as a Long, so these casts match it.
					Map<String, Object> map = (Map<String, Object>) results.getObject();
					String id = (String) map.get("id");
					long commentTime = (Long) map.get("commentTime");
					setSoftInputStatus(content, false);
					// Deletes the draft under the key of the current mode: topId for a comment, or
					// curCommentId for a reply.
					switch (commentType) {
					case 0:
						deleteCacheBySp(topId, commentType);
						break;
					case 1:
						deleteCacheBySp(curCommentId, commentType);
						break;
					}

					// Builds the new entry from the logged-in user and the server's id and time.
					// The empty toUserId marks it as a top-level comment, which the delete popup
					// later uses to choose the comment endpoint.
					CircleShareComment temp = new CircleShareComment();
					temp.setCommentId(id);
					temp.setTopId(circleShare.getId());
					temp.setUserId(getLoginedUser().getUserId());
					temp.setRealName(getLoginedUser().getNickName());
					temp.setAvatarUrl(getLoginedUser().getHeadIcon());
					temp.setShowName(getLoginedUser().getNickName());
					temp.setToUserId("");
					temp.setToUserName("");
					temp.setReplyShowName("");
					temp.setWord(conStr);
					temp.setCreationTime(commentTime);
					// Added at index 0 because the list shows the newest first.
					// setSelectionAfterHeaderView then scrolls to this first comment row.
					commentList.add(0, temp);

					commentNum++;
					circleShare.setCommentList(commentList);
					shareDetailAdapter.notifyDataSetChanged(commentList);
					shareDetailListView.setResultSize(commentList.size());

					circleShare.setCommentNum(commentNum);
					if (btnComment != null) {
						btnComment.setText("评论 " + commentNum);
					}
					// The database copy gets the whole comment list serialized to JSON plus the
					// new count, for locally stored shares only.
					if (circleShare.isLocalData()) {// 本地刷新要更新数据库
						circleShareDao.modifyCircleCommentData(topId, JsonEntityUtils.getJsonByCommentList(commentList));
						circleShareDao.modifyCircleShare(topId, commentNum);
					}
					// Resets the reply target and input UI, so the next send is a top-level
					// comment unless a comment is tapped again.
					replyUserId = "";
					replyName = "";
					replyShowName = "";
					
					content.setText("");
					inputBoxLayout.setVisibility(View.GONE);
					if (toTextBtn.getVisibility() == View.VISIBLE) {
						toTextBtn.performClick();
					}
					if(faceLayout.getVisibility() == View.VISIBLE) {
						faceLayout.setVisibility(View.GONE);
						emoticonBtn.setTag(true);
						emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
					}
					comment_praise_layout.setVisibility(View.VISIBLE);
					// The comment draft was just deleted, so the comment button goes back to the
					// default prompt.
					setCommentBtnHintText();
					shareDetailListView.setSelectionAfterHeaderView();
				}
			});

			addTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

				@Override
				public void failCallback(Results results) {
					sendBtn.setEnabled(true);
					ToastUtils.displayTextShort(CircleDetailActivity.this, results.getMessage());
				}
			});

			addTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

				@Override
				public Object dataCallback(JSONObject data) throws JSONException {

					Map<String, Object> map = new HashMap<String, Object>();

					map.put("id", data.getString("id"));
					map.put("commentTime", data.getLongValue("commentTime"));
					return map;
				}
			});

			Params params = new Params(getLoginedUser().getTicket());
			String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/comment.json";
			Params addParams = new Params(url);

			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("userId", getLoginedUser().getUserId());
			paramsMap.put("words", conStr);
			// A comment request names the share's author in shareUserId; the reply request sends
			// toUserId instead.
			paramsMap.put("shareUserId", circleShare.getUserId());
			paramsMap.put("shareType", String.valueOf(shareType));
			paramsMap.put("shareId", circleShare.getId());
			paramsMap.put("circleId", circleShare.getCircleId());
			paramsMap.put("needForbidden", "true");
			paramsMap = ifAddIsSpaceParam(paramsMap);

			addTask.execute(params, addParams, new Params(paramsMap));
		} else {
			BaseHttpTask addTask = new BaseHttpTask(this, true);
			addTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

				@SuppressWarnings("unchecked")
				@Override
				public void successCallback(Results results) {
					sendBtn.setEnabled(true);
					Map<String, Object> map = (Map<String, Object>) results.getObject();

					String id = (String) map.get("id");
					long replyTime = (Long) map.get("replyTime");
					setSoftInputStatus(content, false);
					switch (commentType) {
					case 0:
						deleteCacheBySp(topId, commentType);
						break;
					case 1:
						deleteCacheBySp(curCommentId, commentType);
						break;
					}

					CircleShareComment temp = new CircleShareComment();
					temp.setCommentId(id);
					temp.setTopId(circleShare.getId());
					temp.setUserId(getLoginedUser().getUserId());
					temp.setRealName(getLoginedUser().getNickName());
					temp.setAvatarUrl(getLoginedUser().getHeadIcon());
					temp.setShowName(getLoginedUser().getNickName());
					temp.setToUserId(replyUserId);
					temp.setToUserName(replyName);
					temp.setReplyShowName(replyShowName);
					temp.setWord(conStr);
					temp.setCreationTime(replyTime);
					commentList.add(0, temp);

					commentNum++;
					circleShare.setCommentList(commentList);
					shareDetailAdapter.notifyDataSetChanged(commentList);
					shareDetailListView.setResultSize(commentList.size());

					circleShare.setCommentNum(commentNum);
					if (btnComment != null) {
						btnComment.setText("评论 " + commentNum);
					}
					if (circleShare.isLocalData()) {// 本地刷新要更新数据库
						circleShareDao.modifyCircleCommentData(topId, JsonEntityUtils.getJsonByCommentList(commentList));
						circleShareDao.modifyCircleShare(topId, commentNum);
					}
					replyUserId = "";
					replyName = "";
					replyShowName = "";
					
					content.setText("");
					inputBoxLayout.setVisibility(View.GONE);
					if (toTextBtn.getVisibility() == View.VISIBLE) {
						toTextBtn.performClick();
					}
					if(faceLayout.getVisibility() == View.VISIBLE){
						faceLayout.setVisibility(View.GONE);
						emoticonBtn.setTag(true);
						emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
					}
					comment_praise_layout.setVisibility(View.VISIBLE);
					setCommentBtnHintText();
					shareDetailListView.setSelectionAfterHeaderView();
				}
			});

			addTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

				@Override
				public void failCallback(Results results) {
					sendBtn.setEnabled(true);
					ToastUtils.displayTextShort(CircleDetailActivity.this, results.getMessage());
				}
			});

			addTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

				@Override
				public Object dataCallback(JSONObject data) throws JSONException {

					Map<String, Object> map = new HashMap<String, Object>();

					map.put("id", data.getString("id"));
					map.put("replyTime", data.getLongValue("replyTime"));
					return map;
				}
			});

			Params params = new Params(getLoginedUser().getTicket());
			String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/reply.json";
			Params addParams = new Params(url);

			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("userId", getLoginedUser().getUserId());
			paramsMap.put("words", conStr);
			paramsMap.put("toUserId", replyUserId);
			paramsMap.put("shareType", String.valueOf(shareType));
			paramsMap.put("shareId", circleShare.getId());
			paramsMap.put("circleId", circleShare.getCircleId());
			paramsMap.put("needForbidden", "true");
			paramsMap = ifAddIsSpaceParam(paramsMap);

			addTask.execute(params, addParams, new Params(paramsMap));
		}
	}

	/**
	 * Loads the first page of comments and praises, and also the share itself when needShare is 1.
	 * The data callback hands the currently held share, which may be null, to JsonEntityUtils
	 * along with topId and the user id.
	 */
	private void loadCircleDetailData() {
		BaseHttpTask dataTask = new BaseHttpTask(this, true);
		dataTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

			@Override
			public void successCallback(Results results) {
				
				// The parsed result replaces any share passed in through the intent.
				circleShare = (CircleShare) results.getObject();
				
				// On a missing share or empty id, the list is left hidden and initCircleDetail is
				// not called, so the praise and comment handlers stay inactive.
				if (circleShare == null) {
					noResult.setVisibility(View.VISIBLE);
					return;
				}
				if (Validators.isEmpty(circleShare.getId())) {
					noResult.setVisibility(View.VISIBLE);
					return;
				}
				
				// The activity's lists and counters are taken from the loaded share, so later
				// edits change the share's data.
				commentList = circleShare.getCommentList();
				praiseList = circleShare.getPraiseList();
				praiseNum = circleShare.getPraiseNum();
				commentNum = circleShare.getCommentNum();
				// The praise flag is worked out on the client: it is 1 only if the current user's
				// id appears in the praise list.
				boolean praise = false;
				if (!Validators.isEmpty(praiseList)) {
					for (CircleSharePraise temp : praiseList) {
						if (getLoginedUser().getUserId().equals(temp.getUserId())) {
							praise = true;
							break;
						}
					}
				}
				
				circleShare.setPraise(praise ? 1 : 0);
				markReaded();
				initCircleDetail();
			}
		});
		// On failure only a toast is shown; the list stays hidden.
		dataTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results results) {
				ToastUtils.displayTextShort(CircleDetailActivity.this, results.getMessage());
			}
		});
		dataTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			@Override
			public Object dataCallback(JSONObject data) throws JSONException {
				return JsonEntityUtils.getPraiseCommentList(data, circleShare, topId, getLoginedUser().getUserId());
			}
		});
		Params params = new Params(getLoginedUser().getTicket());
		String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/praise_comment_list.json";
		Params logParams = new Params(url);
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("shareId", topId);
		paramMap.put("needShare", String.valueOf(needShare));
		paramMap.put("userId", getLoginedUser().getUserId());
		// A salt of "0" asks for the first page. loadMoreComment sends the creation time of the
		// last comment held instead.
		paramMap.put("salt", "0");
		paramMap.put("eventType", String.valueOf(EventTypeEnum.PAGE_DOWN.getValue()));
		dataTask.execute(params, logParams, new Params(paramMap));
	}
	
	/**
	 * Shows the loaded share. It sets the comment bar's visibility by permission, restores the
	 * comment draft into the input and the button, applies display names, builds the adapter, and
	 * installs the touch and load-more listeners.
	 */
	private void initCircleDetail() {
		shareDetailListView.setVisibility(View.VISIBLE);
		if (AreaPackageConfig.canComment(getLoginedUser())) {
			comment_praise_layout.setVisibility(View.VISIBLE);
		} else {
			comment_praise_layout.setVisibility(View.GONE);
		}
		
		setCommentBtnHintText();
		String cacheStr = findCacheBySp(topId, 0);
		content.setText(cacheStr);
		content.setSelection(cacheStr.length());
		
		showPraiseList();
		circleShare.setRealName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), circleShare.getUserId(), circleShare.getRealName()));
		boolean isKeyboardShow = getIntent().getBooleanExtra("isKeyboardShow", false);
		boolean isCommentListEmpty = Validators.isEmpty(commentList);
		// The comment box opens by itself only when the caller asked for the keyboard, the user
		// may comment and there are no comments yet.
		if (AreaPackageConfig.canComment(getLoginedUser()) && isKeyboardShow && isCommentListEmpty) {
			comment_layout.performClick();
		}
		
		// Replaces each commenter's and reply target's name with the display name RemarkNameUtil
		// returns for the current user.
		if (!Validators.isEmpty(commentList)) {
			for (CircleShareComment temp : commentList) {
				String showName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(), temp.getUserId(), temp.getRealName());
				String replyShowName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(), temp.getToUserId(), temp.getToUserName());
				temp.setShowName(showName);
				temp.setReplyShowName(replyShowName);
			}
		}
		
		shareDetailListView.setNoDataMessage("");
		shareDetailListView.setRefreshEnable(false);
		
		shareDetailAdapter = new ShareDetailAdapter(commentList);
		shareDetailListView.setAdapter(shareDetailAdapter);
		shareDetailListView.setResultSize(commentList.size());
		// Any touch on the list closes the input, resets the reply target and saves the draft. It
		// returns false, so the list still scrolls and rows still get clicks. The touch handler
		// runs before a row's click listener, so tapping a comment first clears the reply target,
		// and the click then sets it again.
		shareDetailListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				replyUserId = "";
				replyName = "";
				replyShowName = "";
				
				if (inputBoxLayout.getVisibility() == View.VISIBLE) {
					inputBoxLayout.setVisibility(View.GONE);
				}
				if (toTextBtn.getVisibility() == View.VISIBLE) {
					toTextBtn.performClick();
				}
				if (faceLayout.getVisibility() == View.VISIBLE){
					faceLayout.setVisibility(View.GONE);
					emoticonBtn.setTag(true);
					emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
					
				}
				setSoftInputStatus(content, false);
				
					if (AreaPackageConfig.canComment(getLoginedUser())) {
						comment_praise_layout.setVisibility(View.VISIBLE);
					} else {
						comment_praise_layout.setVisibility(View.GONE);
					}
					
					switch (commentType) {
					case 0:
						insertCacheBySp(topId, commentType, content.getText().toString().trim());
						break;
					case 1:
						insertCacheBySp(curCommentId, commentType, content.getText().toString().trim());
						break;
					}
				setCommentBtnHintText();
				
				return false;
			}
		});
		
		// Shows the footer and then requests the next page of comments.
		shareDetailListView.setOnLoadListener(new AutoListView.OnLoadListener() {
			
			@Override
			public void onLoad() {
				shareDetailListView.showFooter();
				loadMoreComment();
			}
		});		
	}
	
	/**
	 * Fetches the next page of comments older than the last one held, and appends them to
	 * commentList after setting their display names. An empty page passes -1 to setResultSize; a
	 * failure shows the list's load error.
	 */
	public void loadMoreComment() {
		BaseHttpTask dataTask = new BaseHttpTask(this, false);
		dataTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void successCallback(Results results) {
				List<CircleShareComment> temp = (List<CircleShareComment>) results.getObject();
				if (!Validators.isEmpty(temp)) {
					// Each item goes through RemarkNameUtil, as on the first load, so paged
					// comments show the same names.
					for (CircleShareComment item : temp) {
						String showName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(), item.getUserId(), item.getRealName());
						String replyShowName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(), item.getToUserId(), item.getToUserName());
						item.setShowName(showName);
						item.setReplyShowName(replyShowName);
						commentList.add(item);
					}
					shareDetailListView.onLoadComplete();
					shareDetailListView.setResultSize(temp.size());
					shareDetailAdapter.notifyDataSetChanged();
				} else {
					shareDetailListView.onLoadComplete();
					// An empty page passes -1, unlike the page size passed at 872.
					shareDetailListView.setResultSize(0 - 1);
				}
			}
		});
		dataTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results results) {
				shareDetailListView.onLoadComplete();
				shareDetailListView.setLoadError();
			}
		});
		dataTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			@Override
			public Object dataCallback(JSONObject data) throws JSONException {
				return JsonEntityUtils.getCommentList(data, topId);
			}
		});
		Params params = new Params(getLoginedUser().getTicket());
		String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/praise_comment_list.json";
		Params logParams = new Params(url);
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("shareId", topId);
		paramMap.put("needShare", String.valueOf(needShare));
		paramMap.put("userId", getLoginedUser().getUserId());
		// The salt is the creation time of the last comment in the share's list. For example, if
		// that time is 12345, the request carries salt "12345"; with no comments, it sends "0" as
		// on the first load.
		if (circleShare.getCommentList().size() > 0) {
			paramMap.put("salt", String.valueOf(circleShare.getCommentList().get(circleShare.getCommentList().size() - 1).getCreationTime()));
		} else {
			paramMap.put("salt", "0");
		}
		paramMap.put("eventType", String.valueOf(EventTypeEnum.PAGE_UP.getValue()));
		dataTask.execute(params, logParams, new Params(paramMap));
	}
	
	/**
	 * 标记已读
	 */
	private void markReaded() {
		// Called from the load callback, so the share is normally set; the check also covers a
		// direct call.
		if (circleShare == null) {
			return;
		}
		//无标记开关、微课分享来源为自己或已读，直接过
		if (circleShare.getSignSwitch() == 0 || circleShare.getUserId().equals(getLoginedUser().getUserId())
				|| signStatus == 1) {
			return;
		}
		
		// On success, the share is marked SIGNED in memory and in the share table, the message
		// detail row is updated, and a broadcast with the share id in "msgIds" lets other screens
		// update. A failure is only logged.
		BaseHttpTask signTask = new BaseHttpTask(this, false);
		signTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			public void successCallback(Results results) {
				LogUtils.debug(TAG, "signTask successCallback: 标记已读成功");
				circleShare.setSignStatus(SignStatus.SIGNED.getValue());
				DBManager.getCircleShareDao().modifyCircleSignStatus(circleShare.getId(), SignStatus.SIGNED.getValue(), getLoginedUser().getUserId());
				DBManager.getMsgDetailDaoAdapter().modifyMsgContentExt(Integer.toString(1), circleShare.getId(), getLoginedUser().getUserId());
				Intent intent = new Intent(Constants.CIRCLE_DETAIL_SIGN_BROADCAST);
				ArrayList<String> msgIds = new ArrayList<String>();
				msgIds.add(circleShare.getId());
				intent.putExtra("msgIds", msgIds);
				sendBroadcast(intent);
			}
		});
		signTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			public void failCallback(Results results) {
				LogUtils.debug(TAG, "signTask failCallback: 标记已读失败");
			}
		});
		signTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			public Object dataCallback(JSONObject data) throws JSONException {
				return data;
			}
		});
		
		Params params = new Params(getLoginedUser().getTicket());
		String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/sign.json";
		Params sign = new Params(url);
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userId", getLoginedUser().getUserId());
		paramsMap.put("circleId", circleShare.getCircleId());
		paramsMap.put("shareId", circleShare.getId());
		signTask.execute(params, sign, new Params(paramsMap));
	}

	/**
	 * Picks the filled or empty praise icon from getPraise(), where 0 means not praised. It must
	 * be called again after each toggle.
	 */
	private void showPraiseList() {
	    if (circleShare.getPraise() == 0) {
			
			imagePraise.setImageResource(R.drawable.icon_circle_detail_praise);

		} else {
			imagePraise.setImageResource(R.drawable.icon_circle_detail_praise_sel);

		}
	}
	
	/**
	 * Bottom-bar praise icon that showPraiseList switches.
	 */
	@InjectView(R.id.image_praise)
	private ImageView imagePraise;
	
	/**
	 * Fills the header row. It binds author, avatar, time, the delete action for the author and
	 * the body. The body is chosen by share type: picture share, document, web link, or a tip for
	 * any other type.
	 */
	private void showCircleDetail(ShareViewHolder shareViewHolder) {
		// One listener serves both the avatar and the name. It opens UserInfoActivity with only
		// the author's id and name set.
		View.OnClickListener userInfoListener = new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				EtohUser user = new EtohUser();
				user.setUserId(circleShare.getUserId());
				user.setName(circleShare.getRealName());
				
				Intent intent = new Intent();
				intent.setClass(CircleDetailActivity.this, UserInfoActivity.class);
				intent.putExtra("userinfo", user);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intent);
			}
		};
		
		shareViewHolder.headPortraitImage.setOnClickListener(userInfoListener);
		shareViewHolder.realName.setOnClickListener(userInfoListener);
		
		if (Validators.isEmpty(circleShare.getHeadIconUrl())) {
			shareViewHolder.headPortraitImage.setImageResource(R.drawable.avatar_default_80);
		} else {
			BitmapUtils.loadImg4Url(this, shareViewHolder.headPortraitImage, circleShare.getHeadIconUrl(), ImageEnums.AVATAR_SMALL);
		}
		// In space mode, the name comes from the circle-scoped RemarkNameUtil overload instead of
		// the name stored on the share.
		if (!isSpace) {
			shareViewHolder.realName.setText(circleShare.getRealName());
		} else {
			shareViewHolder.realName	.setText(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), circleShare.getUserId(), circleShare.getCircleId(),
							circleShare.getRealName()));
		}		
		shareViewHolder.time.setText(DateUtils.getClassDateString(circleShare.getCreationTime()));
		
		//删除按钮
		if (getLoginedUser().getUserId().equals(circleShare.getUserId())) {
			shareViewHolder.deleteText.setVisibility(View.VISIBLE);
			shareViewHolder.deleteText.setText("删除");
		} else {
			shareViewHolder.deleteText.setVisibility(View.GONE);
		}
		
		// After confirmation, the dialog is dismissed right away while the request runs. On
		// success, a broadcast with isDelete true goes out and the screen finishes; on failure,
		// only a toast is shown.
		shareViewHolder.deleteText.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				AlterDialogUtils2.show(CircleDetailActivity.this, new AlterDialogUtils2.OkOnclickListner(){
					
					@Override
					public void onClick(View v, DialogInterface dialog, int which) {
						
						BaseHttpTask deleteTask = new BaseHttpTask(CircleDetailActivity.this, false);
						deleteTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback(){
							
							@Override
							public void successCallback(Results results) {
								ToastUtils.displayTextShort(CircleDetailActivity.this, "删除成功");
								sendUpdateBroadcast(circleShare, true);
								finish();
							}
						});
						deleteTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
							
							@Override
							public void failCallback(Results results) {
								ToastUtils.displayTextShort(CircleDetailActivity.this, results.getMessage());
							}
						});
						
						deleteTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
							@Override
							public Object dataCallback(JSONObject data) throws JSONException {
								return data;
							}
						});
						Params params = new Params(getLoginedUser().getTicket());
						String url = getLoginedUser().getWebsiteConfig().getEtohUrl() +"/circle/share_remove.json";
						Params deleteParams = new Params(url);
						
						Map<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("shareId", circleShare.getId());
						deleteTask.execute(params, deleteParams, new Params(paramMap));
						dialog.dismiss();
					}
				}, new AlterDialogUtils2.CancelOnclickListner(){

					@Override
					public void onClick(View v, DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
					
				}, "确定删除吗？", "确定", "取消");
				
				
			}
		});
		
		if (ShareTypeEnum.SHARE.getValue() == circleShare.getShareType()) {
			initShare(shareViewHolder);
		} else if (circleShare.getShareType() == ShareTypeEnum.DOC.getValue()) {
			initDoc(shareViewHolder);
		} else if (circleShare.getShareType() == ShareTypeEnum.WEB.getValue()){
			initWeb(shareViewHolder);
		} else {
			initUnknow(shareViewHolder);
		}
	}
	
	/**
	 * Picture share: shows the optional text, then one large picture or a grid of pictures. The
	 * top margin of the image block is 15dp without text and 7.5dp with text.
	 */
	private void initShare(ShareViewHolder shareViewHolder) {
		shareViewHolder.imageLayout.setVisibility(View.VISIBLE);
		shareViewHolder.documentLayout.setVisibility(View.GONE);
		shareViewHolder.shareLayout.setVisibility(View.GONE);
		//词句
		if (!Validators.isEmpty(circleShare.getWords())) {
			shareViewHolder.content.setVisibility(View.VISIBLE);
			TextViewHtmlUtil.setTextFinalVersion(this, shareViewHolder.content, circleShare.getWords(), true);
			// Long-pressing the text offers a copy action that puts the share's words on the
			// clipboard.
			showDialogForLongPressed(shareViewHolder.content, new String[]{"复制"}, circleShare);
		}
		if (Validators.isEmpty(circleShare.getWords())) {
			RelativeLayout.LayoutParams imageLayout = (RelativeLayout.LayoutParams) shareViewHolder.imageLayout.getLayoutParams();
			imageLayout.setMargins(0, (int) DisplayUtils.getPxByDp(this,15f), 0, 0);
		} else {
			RelativeLayout.LayoutParams imageLayout = (RelativeLayout.LayoutParams) shareViewHolder.imageLayout.getLayoutParams();
			imageLayout.setMargins(0, (int) DisplayUtils.getPxByDp(this, 7.5f), 0, 0);
		}
		//图片
		String[] pics = StringUtils.split(circleShare.getPics(), ",");
		// A single picture shows the middle-size ("m") variant. Both branches load the same image;
		// they pass 3 or 2 to gotoViewImageActivity depending on whether the path contains "http".
		if (pics.length == 1) {
			shareViewHolder.singleImage.setVisibility(View.VISIBLE);
			shareViewHolder.imageGridView.setVisibility(View.GONE);
			shareViewHolder.singleImage.setImageMode(1, circleShare.getPicsTip());
			final String imagePathMiddle = ImageUtils.getImageForType(pics[0], "m");
			if(pics[0].indexOf("http") == -1){
				BitmapUtils.loadImg4Url(this, shareViewHolder.singleImage, imagePathMiddle, ImageEnums.IMAGE_N);
				
				shareViewHolder.singleImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityHelper.gotoViewImageActivity(CircleDetailActivity.this, 3, 0, imagePathMiddle);
					}
				});
				
			}else{
				BitmapUtils.loadImg4Url(this, shareViewHolder.singleImage, imagePathMiddle, ImageEnums.IMAGE_N);
				
				shareViewHolder.singleImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityHelper.gotoViewImageActivity(CircleDetailActivity.this, 2, 0, imagePathMiddle);
					}
				});
			}
			
		} else {
			shareViewHolder.singleImage.setVisibility(View.GONE);
			shareViewHolder.imageGridView.setVisibility(View.VISIBLE);
            
			// Two or more pictures go into a grid backed by a new CircleImageAdapter.
			circleImageAdapter = new CircleImageAdapter(CircleDetailActivity.this, pics, circleShare);
			shareViewHolder.imageGridView.setAdapter(circleImageAdapter);
			
			//根据图片数量设置gridView高度
			int getDimen = (int) getResources().getDimension(R.dimen.classShareImages);
			// The grid is kept square. With R.dimen.classShareImages at 100px, four pictures give
			// 2 columns at 2*100+10 = 210px, and any other count gives 3 columns at 3*100+15 =
			// 315px.
			if (pics.length == 4) {
				shareViewHolder.imageGridView.setNumColumns(2);
				RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) shareViewHolder.imageGridView.getLayoutParams();
				layout.width = 2 * getDimen +10;
				layout.height = 2 * getDimen +10;
				shareViewHolder.imageGridView.setLayoutParams(layout);
			} else {
				shareViewHolder.imageGridView.setNumColumns(3);
				RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) shareViewHolder.imageGridView.getLayoutParams();
				layout.width = 3 * getDimen +15;
				layout.height = 3 * getDimen +15;
				shareViewHolder.imageGridView.setLayoutParams(layout);
			}
		}
	}
	
	/**
	 * Document share: shows the optional text and a document card. An empty docId shows the
	 * deleted label and no click handler.
	 */
	private void initDoc(ShareViewHolder shareViewHolder) {
		shareViewHolder.imageLayout.setVisibility(View.GONE);
		shareViewHolder.documentLayout.setVisibility(View.VISIBLE);
		shareViewHolder.shareLayout.setVisibility(View.GONE);
		//词句
		if (!Validators.isEmpty(circleShare.getWords())) {
			shareViewHolder.content.setVisibility(View.VISIBLE);
			TextViewHtmlUtil.setTextFinalVersion(this, shareViewHolder.content, circleShare.getWords(), true);
			showDialogForLongPressed(shareViewHolder.content, new String[]{"复制"}, circleShare);
		}
		//文档
		if (org.apache.commons.lang.StringUtils.isEmpty(circleShare.getDocId())) {
			shareViewHolder.docAlreadyDel.setVisibility(View.VISIBLE);
			shareViewHolder.documentImageType.setVisibility(View.GONE);
			shareViewHolder.documentName.setVisibility(View.GONE);
			shareViewHolder.documentSize.setVisibility(View.GONE);
		} else {
			shareViewHolder.documentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the card opens the document using the name, path and type stored on
					// the share.
					FileUtils.openDocument(CircleDetailActivity.this, circleShare.getDocName(), circleShare.getDocPath(), circleShare.getDocType());
				}
			});
			shareViewHolder.documentImageType.setImageResource(DocumentTypeEnums.getTypeImage(circleShare.getDocType()));
			shareViewHolder.documentName.setText(circleShare.getDocName());
			shareViewHolder.documentSize.setText(circleShare.getDocSize());
		}
	}
	
	/**
	 * Web link share: shows the optional text and a card with title and square picture. Tapping it
	 * opens CommonWebViewActivity.
	 */
	private void initWeb(ShareViewHolder shareViewHolder) {
		shareViewHolder.imageLayout.setVisibility(View.GONE);
		shareViewHolder.documentLayout.setVisibility(View.GONE);
		shareViewHolder.shareLayout.setVisibility(View.VISIBLE);
		//词句
		if (!Validators.isEmpty(circleShare.getWords())) {
			shareViewHolder.content.setVisibility(View.VISIBLE);
			TextViewHtmlUtil.setTextFinalVersion(this, shareViewHolder.content, circleShare.getWords(), true);
			showDialogForLongPressed(shareViewHolder.content, new String[]{"复制"}, circleShare);
		}
		// When the square picture equals this fixed path, it is blanked, so the bundled share icon
		// below is used instead.
		if("http://files.example/mnt/sdcard/weike/share_icon.png".equals(circleShare.getSquarePic())){
			circleShare.setSquarePic("");
        }
		shareViewHolder.shareTitle.setVisibility(View.VISIBLE);
		shareViewHolder.shareTitle.setText(circleShare.getTitle());
		if (!Validators.isEmpty(circleShare.getSquarePic())) {
			BitmapUtils.loadImg4Url(CircleDetailActivity.this, shareViewHolder.shareImg, circleShare.getSquarePic(), ImageEnums.IMAGE_N);
		} else {
			shareViewHolder.shareImg.setImageResource(R.drawable.share_icon);
		}
		shareViewHolder.shareLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)	{
				// A share with a publicId opens the web view with its title, summary, image,
				// publicId and link as extras. Otherwise only the link URL is passed.
				if(!Validators.isEmpty(circleShare.getPublicId())){
					Intent intent = new Intent(CircleDetailActivity.this, CommonWebViewActivity.class);
					intent.putExtra("isPublic", true);
					intent.putExtra("shareTitle", circleShare.getTitle().trim());
					intent.putExtra("shareSummary", circleShare.getRemark().trim());
					intent.putExtra("shareImagUrl", circleShare.getSquarePic());			
					intent.putExtra("publicId", circleShare.getPublicId());
					intent.putExtra("content.url", circleShare.getLinkUrl());	
					startActivity(intent);		
				} else {
					CommonWebViewActivity.showWebViewPageByUrl(CircleDetailActivity.this, circleShare.getLinkUrl());
				}				
			}
		});
	}
	
	/**
	 * Any other share type reuses the document card to show a tip text from UnknowShareTypeModel.
	 * The card is clickable only when that model gives a URL for the type.
	 */
	private void initUnknow(ShareViewHolder shareViewHolder) {
		String firstText = UnknowShareTypeModel.getUnknowTypeTip(circleShare.getShareType());
		final String url = UnknowShareTypeModel.getUnknowTypeUrl(circleShare.getShareType());
		shareViewHolder.imageLayout.setVisibility(View.GONE);
		shareViewHolder.documentLayout.setVisibility(View.VISIBLE);
		shareViewHolder.shareLayout.setVisibility(View.GONE);
		shareViewHolder.documentName.setSingleLine(false);
		int pxValue = (int) DisplayUtils.getPxByDp(this, 8f);
		shareViewHolder.documentName.setPadding(pxValue, 0, pxValue, 0);
		shareViewHolder.documentName.setText(firstText);
		shareViewHolder.documentImageType.setVisibility(View.GONE);
		shareViewHolder.documentSize.setVisibility(View.GONE);
		if (url != null) {
			shareViewHolder.documentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonWebViewActivity.showWebViewPageByUrl(CircleDetailActivity.this, url);
				}
			});
		}
	}
	
	/**
	 * Saves the text being typed under the current target on every pause. When finishing, it
	 * broadcasts the current share with isDelete false, so receivers can pick up changed counts.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		switch (commentType) {
		case 0:
			insertCacheBySp(topId, commentType, content.getText().toString().trim());
			break;
		case 1:
			insertCacheBySp(curCommentId, commentType, content.getText().toString().trim());
			break;
		}
		if(isFinishing()){
			sendUpdateBroadcast(circleShare, false);
		}
	}
	
	/**
	 * Resets the input UI and reply target just as a touch on the list does, so a return to this
	 * screen starts with the box closed.
	 */
	@Override
	protected void onStop()
	{
		// 隐藏软键盘
		replyUserId = "";
		replyName = "";
		replyShowName = "";
		
		if (inputBoxLayout.getVisibility() == View.VISIBLE) {
			inputBoxLayout.setVisibility(View.GONE);
		}
		if (toTextBtn.getVisibility() == View.VISIBLE) {
			toTextBtn.performClick();
		}
		if(faceLayout.getVisibility() == View.VISIBLE){
			faceLayout.setVisibility(View.GONE);
			emoticonBtn.setTag(true);
			emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
		}
		setSoftInputStatus(content, false);
		
		if (AreaPackageConfig.canComment(getLoginedUser())) {
			comment_praise_layout.setVisibility(View.VISIBLE);
		} else {
			comment_praise_layout.setVisibility(View.GONE);
		}
		setCommentBtnHintText();
		super.onStop();
	}
	
	/**
	 * Stores or clears a draft under a key built from the type and id. For example, id "abc" with
	 * type 0 gives "comment_circle_detail_abc", and with type 1 gives "reply_circle_detail_abc".
	 * An empty id does nothing. Empty content removes the key, and only when it already holds a
	 * value.
	 */
	private void insertCacheBySp(String id, int commentType, String content) {
		if (Validators.isEmpty(id)) {
			return;
		}
		
		String key = "";
		switch (commentType) {
		case 0:
			key = "comment_circle_detail_" + id;
			break;
		case 1:
			key = "reply_circle_detail_" + id;
			break;
		}
		
		if (!Validators.isEmpty(content)) {
			getNoticeDB().setStringValue(key, content);
		} else if (!Validators.isEmpty(getNoticeDB().getStringValue(key))) {
			getNoticeDB().removeKey(key);
		}
	}
	
	/**
	 * Removes the draft for an id and type after a successful send. An empty id does nothing.
	 */
	private void deleteCacheBySp(String id, int commentType) {
		if (Validators.isEmpty(id)) {
			return;
		}
		
		String key = "";
		switch (commentType) {
		case 0:
			key = "comment_circle_detail_" + id;
			break;
		case 1:
			key = "reply_circle_detail_" + id;
			break;
		}
		getNoticeDB().removeKey(key);
	}
	
	/**
	 * Reads the draft for an id and type. An empty id returns "" without reading storage.
	 */
	private String findCacheBySp(String id, int commentType) {
		if (Validators.isEmpty(id)) {
			return "";
		}
		
		String key = "";
		switch (commentType) {
		case 0:
			key = "comment_circle_detail_" + id;
			break;
		case 1:
			key = "reply_circle_detail_" + id;
			break;
		}
		return getNoticeDB().getStringValue(key);
	}
	
	/**
	 * The broadcast carries the whole share object and a flag telling receivers whether it was
	 * deleted.
	 */
	private void sendUpdateBroadcast(CircleShare share, boolean isDelete) {
		Intent broadIntent = new Intent(Constants.CIRCLE_DETAIL_UPDATE);
		broadIntent.putExtra("circleShare", share);
		broadIntent.putExtra("isDelete", isDelete);
		sendBroadcast(broadIntent);
	}
	
	/**
	 * Attaches a long-press menu built from messages. Picking the copy entry copies the share's
	 * words. The listener returns true, so the long press is consumed and no click follows it.
	 */
	private void showDialogForLongPressed(View view, final String[] messages, final CircleShare share) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(v instanceof TextView){
					v.setTag(false);
				}
				MultiSelDialog dialog = new MultiSelDialog(CircleDetailActivity.this);
				dialog.setItems(messages, new MultiSelDialog.OnClickListener() {
					@Override
					public void onClick(MultiSelDialog dialog, int position, String message) {
						if ("复制".equals(message)) {
							ClipboardUtils.copyText(CircleDetailActivity.this, share.getWords());
						}
					}
				});
				dialog.show();
				return true;
			}
		});
	}
	
	/**
	 * Shows the same copy menu for a single comment and copies that comment's word text.
	 */
	private void showDialogForLongPressed2(final String[] messages, final CircleShareComment comment) {
		
		MultiSelDialog dialog = new MultiSelDialog(CircleDetailActivity.this);
		dialog.setItems(messages, new MultiSelDialog.OnClickListener() {
			@Override
			public void onClick(MultiSelDialog dialog, int position, String message) {
				if ("复制".equals(message)) {
					ClipboardUtils.copyText(CircleDetailActivity.this, comment.getWord());
				}
			}
		});
		dialog.show();
			
		
	}
	
	/**
	 * Only the top-level comment draft is checked, not reply drafts. The button shows that draft,
	 * or the default prompt when it is empty.
	 */
	public void setCommentBtnHintText(){
		//设置说点什么的hint文字
		String commontCache = findCacheBySp(topId, 0);
		String defaultStr = Validators.isEmpty(commontCache) ? "来说一句吧..." : commontCache;
		comment_layout.setText(defaultStr);
		
	}
	
	/**
	 * Deletes one of the user's own comments: isComment true posts commentId to
	 * comment_remove.json, false posts replyId to reply_remove.json. The value sent is
	 * getCommentId() in both cases. Only a success removes the entry locally and syncs the count,
	 * the header and the database.
	 */
	private void deleteCommentOrReply(boolean isComment, final CircleShareComment comment) {
		String url = "";
		String key = "";
		if (!isComment) {
			url = "/circle/reply_remove.json";
			key = "replyId";
		} else {
			url = "/circle/comment_remove.json";
			key = "commentId";
		}
		
		BaseHttpTask deleteTask = new BaseHttpTask(CircleDetailActivity.this, false);
		deleteTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback(){
			@Override
			public void successCallback(Results results) {
				// Removes by List.remove(Object), so the matching entry is the one passed in from
				// the tapped row.
				commentList.remove(comment);
				commentNum--;
				shareDetailAdapter.notifyDataSetChanged(commentList);
				shareDetailListView.setResultSize(commentList.size());
				shareDetailListView.setHiddenFooter();
				circleShare.setCommentList(commentList);
				circleShare.setCommentNum(commentNum);
				if (btnComment != null) {
					btnComment.setText("评论 " + commentNum);
				}
				if (circleShare.isLocalData()) {//本地刷新要更新数据库
					circleShareDao.modifyCircleCommentData(topId, JsonEntityUtils.getJsonByCommentList(commentList));
					circleShareDao.modifyCircleShare(topId, commentNum);
				}
			}
		});
		deleteTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results results) {
				ToastUtils.displayTextLong(CircleDetailActivity.this, results.getMessage());
			}
		});
		deleteTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback(){
			@Override
			public Object dataCallback(JSONObject data) throws JSONException {
				return JsonEntityUtils.deleteLearningCircleItem(data);
			}
		});
		
		Params params = new Params(getLoginedUser().getTicket());
		String deleteUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + url;
		Params deleteParams = new Params(deleteUrl);
		
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put(key, comment.getCommentId());
		
		deleteTask.execute(params, deleteParams, new Params(paramsMap));
	}
	
	/**
	 * Row 0 is always the share header. In the comment tab, each following row is one comment, or
	 * one placeholder when there are none; the praise tab has one row, either the avatar grid or a
	 * placeholder.
	 */
	private class ShareDetailAdapter extends MBaseAdapter {
		
		private List<CircleShareComment> commentList;
		
		public ShareDetailAdapter(List<CircleShareComment> commentList) {
			this.commentList = commentList;
		}
		
		public void notifyDataSetChanged(List<CircleShareComment> commentList) {
			this.commentList = commentList;
			notifyDataSetChanged();
		}
		
		/**
		 * For example, 3 comments give 4 rows, and 0 comments or a null list give 2 (header plus
		 * placeholder). The praise tab always gives 2.
		 */
		@Override
		public int getCount() {
			if (type == TYPE_COMMENT) {
				if (commentList == null) {
					return 1 + 1;
				}
				if (commentList.size() <= 0) {
					return 1 + 1;
				}
				return 1 + commentList.size();
			} else if (type == TYPE_PRAISE){
				return 1 + 1;
			} else {
				return 0;
			}
		}
		
		/**
		 * convertView is not reused: each call inflates a new layout and a new holder, so each row
		 * is drawn from current data.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup arg2)
		{
			View rootView = convertView;
			if (position == 0) {//详情头
				 final ShareViewHolder   holder = new ShareViewHolder(); 
				rootView = LayoutInflater.from(CircleDetailActivity.this).inflate(R.layout.circle_detail_up, null);
				holder.headPortraitImage = (ImageView) rootView.findViewById(R.id.headPortraitImage);
				holder.realName = (TextView) rootView.findViewById(R.id.name);
				holder.time = (TextView) rootView.findViewById(R.id.time);
				holder.deleteText = (TextView) rootView.findViewById(R.id.deleteText);
				holder.content = (TextView) rootView.findViewById(R.id.content);
				holder.imageLayout = (RelativeLayout) rootView.findViewById(R.id.imageLayout);
				holder.imageGridView = (MyGridView) rootView.findViewById(R.id.imageGridView);
				holder.singleImage = (ClassCircleImageView) rootView.findViewById(R.id.singleImage);
				holder.documentLayout = (RelativeLayout) rootView.findViewById(R.id.documentLayout);
				holder.documentImageType = (ImageView) rootView.findViewById(R.id.documentImageType);
				holder.documentName = (TextView) rootView.findViewById(R.id.documentName);
				holder.documentSize = (TextView) rootView.findViewById(R.id.documentSize);
				holder.docAlreadyDel = (TextView) rootView.findViewById(R.id.docAlreadyDel);
				holder.shareLayout = (RelativeLayout) rootView.findViewById(R.id.shareLayout);
				holder.shareImg = (ImageView) rootView.findViewById(R.id.shareImg);
				holder.shareTitle = (TextView) rootView.findViewById(R.id.shareTitle);
				holder.commentTabLayout = (LinearLayout) rootView.findViewById(R.id.comment_tab_layout);
				holder.BtnComment = (TextView) rootView.findViewById(R.id.Btn_comment);
				holder.praiseTabLayout = (LinearLayout) rootView.findViewById(R.id.praise_tab_layout);
				holder.BtnPraise = (TextView) rootView.findViewById(R.id.Btn_praise);
				//保存点赞和评论按钮
				if (btnComment == null) {
					btnComment = holder.BtnComment;
				}
				if (btnPraise == null) {
					btnPraise = holder.BtnPraise;
				}
				//底下的选中标记
				holder.commentTab = rootView.findViewById(R.id.comment_tab);
				holder.praiseTab = rootView.findViewById(R.id.praise_tab);
				
				//选中标记显示在哪
				if (type == TYPE_COMMENT) {
					holder.BtnComment.setTextColor(Color.parseColor("#333333"));
					holder.BtnPraise.setTextColor(Color.parseColor("#9b9b9b"));
					holder.commentTab.setVisibility(View.VISIBLE);
					holder.praiseTab.setVisibility(View.INVISIBLE);
				} else if (type == TYPE_PRAISE) {
					holder.BtnComment.setTextColor(Color.parseColor("#9b9b9b"));
					holder.BtnPraise.setTextColor(Color.parseColor("#333333"));
					holder.commentTab.setVisibility(View.INVISIBLE);
					holder.praiseTab.setVisibility(View.VISIBLE);
				} 
				holder.BtnComment.setText("评论 " + commentNum);
				holder.BtnPraise.setText("赞 " + praiseNum);
				showCircleDetail(holder);
				
				//赞和评论两个tab按钮的处理
				View.OnClickListener tabListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
							shareDetailListView.setLoadFull(false);
							shareDetailListView.setResultSize(commentList.size());
							
												setSoftInputStatus(content, false);
												inputBoxLayout.setVisibility(View.GONE);
												if (toTextBtn.getVisibility() == View.VISIBLE) {
													toTextBtn.performClick();
												}
												if(faceLayout.getVisibility() == View.VISIBLE){
													faceLayout.setVisibility(View.GONE);
													emoticonBtn.setTag(true);
													emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
												}
												switch (commentType) {
												case 0:
													insertCacheBySp(topId, commentType, content.getText().toString().trim());
													break;
												case 1:
													insertCacheBySp(curCommentId, commentType, content.getText().toString().trim());
													break;
												}
												if (AreaPackageConfig.canComment(getLoginedUser())) {
													comment_praise_layout.setVisibility(View.VISIBLE);
												} else {
													comment_praise_layout.setVisibility(View.GONE);
												}
												
												setCommentBtnHintText();
							
												type = TYPE_COMMENT;
												shareDetailAdapter.notifyDataSetChanged();
					}
				};
				//评论tab
				holder.commentTabLayout.setOnClickListener(tabListener);
				
				// Praise tab handler. It does the same input cleanup, then switches type to show
				// the praise grid row.
				tabListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							shareDetailListView.setLoadFull(true);
            				
							setSoftInputStatus(content, false);
							inputBoxLayout.setVisibility(View.GONE);
							if (toTextBtn.getVisibility() == View.VISIBLE) {
								toTextBtn.performClick();
							}
							if(faceLayout.getVisibility() == View.VISIBLE){
								faceLayout.setVisibility(View.GONE);
								emoticonBtn.setTag(true);
								emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
							}
							switch (commentType) {
							case 0:
								insertCacheBySp(topId, commentType, content.getText().toString().trim());
								break;
							case 1:
								insertCacheBySp(curCommentId, commentType, content.getText().toString().trim());
								break;
							}
							if (AreaPackageConfig.canComment(getLoginedUser())) {
								comment_praise_layout.setVisibility(View.VISIBLE);
							} else {
								comment_praise_layout.setVisibility(View.GONE);
							}
							
							setCommentBtnHintText();
							
							type = TYPE_PRAISE;
							shareDetailAdapter.notifyDataSetChanged();
					}
				};
				//赞tab
				holder.praiseTabLayout.setOnClickListener(tabListener);
			}
			else if (type == TYPE_COMMENT) {
				// Shows one placeholder row when the comment list is empty.
				if (commentList.size() <= 0) {
					rootView = LayoutInflater.from(CircleDetailActivity.this).inflate(R.layout.circle_no_data_item, null);
					TextView noDataView = (TextView) rootView.findViewById(R.id.no_data);
					noDataView.setText("还没有评论");
				} else {
					// Row positions are shifted by one for the header, so row 1 shows
					// commentList.get(0), the newest comment.
					final CircleShareComment comment = commentList.get(position - 1);
					//评论头：头像+名字+时间+词句
						final CommentViewHolder holder = new CommentViewHolder();
					rootView = LayoutInflater.from(CircleDetailActivity.this).inflate(R.layout.listview_circle_comment_item, null);
					holder.commentListLayout = (RelativeLayout) rootView.findViewById(R.id.commentListLayout);
					holder.headPortraitView = (ImageView) rootView.findViewById(R.id.headPortraitView);
					holder.realNameText = (TextView) rootView.findViewById(R.id.realNameText);
					holder.commentTimeText = (TextView) rootView.findViewById(R.id.commentTimeText);
					holder.contentText = (CustomURLTextView) rootView.findViewById(R.id.contentText);
					
					//设置头像大小
					RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) holder.headPortraitView.getLayoutParams();
					layout.width = px70;
					layout.height = px70;
					holder.headPortraitView.setLayoutParams(layout);
					
					//图片
					if (!Validators.isEmpty(comment.getAvatarUrl())) {
						BitmapUtils.loadImg4Url(CircleDetailActivity.this, holder.headPortraitView, comment.getAvatarUrl(), ImageEnums.AVATAR_SMALL);
					} else {
						holder.headPortraitView.setImageResource(R.drawable.avatar_default_80);
					}
					holder.headPortraitView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v)
						{
							EtohUser user = new EtohUser();
							user.setUserId(comment.getUserId());
							user.setName(comment.getRealName());
							
							Intent intent = new Intent();
							intent.setClass(CircleDetailActivity.this, UserInfoActivity.class);
							intent.putExtra("userinfo", user);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							startActivity(intent);
						}
					});
					
					//名字
					if (!isSpace) {
						holder.realNameText.setText(comment.getShowName());
					} else {
						holder.realNameText.setText(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), comment.getUserId(),
								circleShare.getCircleId(), comment.getShowName()));
					}
					
					//时间
					holder.commentTimeText.setText(DateUtils.getClassDateString(comment.getCreationTime()));
					
					String result = comment.getWord();
					//评论和回复支持文字颜色
					boolean con = UrlCheck.checkUrl(new SpannableString(result), 15);
					TextResource.setLearningCommentWords(holder.contentText, "", comment.getToUserId(),
							comment.getReplyShowName(), comment.getWord(),
							SkinResourcesUtils.getColor(R.color.skin_text2), con);
					
					//词句和回复评论的监听事件
					View.OnClickListener contentListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
								replyUserId = comment.getUserId();
								if (replyUserId
										.equals(CircleDetailActivity.this.getLoginedUser().getUserId())) {// 自己的评论+回复
									List<PopupWindowUtils.OnPopupItemClick> listeners = new ArrayList<PopupWindowUtils.OnPopupItemClick>();
									
									listeners.add(new PopupWindowUtils.OnPopupItemClick() {
										@Override
										public void onClick() {
											// An empty toUserId marks a top-level comment, which
											// is deleted through the comment endpoint; any other
											// comment goes through the reply endpoint.
											if (Validators.isEmpty(comment.getToUserId())) {
												deleteCommentOrReply(true, comment);
											} else {
												deleteCommentOrReply(false, comment);
											}
										}
									});
									
									deleteDialog = PopupWindowUtils.show(CircleDetailActivity.this,
											new String[] { "删除" }, new String[] { "#ff3e3e" },
											listeners, "删除我的评论", null, true);
									deleteDialog.show();
								}else if (AreaPackageConfig.canComment(CircleDetailActivity.this.getLoginedUser())) {
									inputBoxLayout.setVisibility(View.VISIBLE);
									if (faceLayout.getVisibility() == View.VISIBLE) {
										emoticonBtn.setTag(false);//动作是弹出键盘
										emoticonBtn.performClick();
									}
									
									if (toTextBtn.getVisibility() == View.VISIBLE) {
										toTextBtn.performClick();
									}
									comment_praise_layout.setVisibility(View.GONE);
									
									// In space mode, both names are resolved through the
									// circle-scoped RemarkNameUtil overload before they are stored
									// as the reply target.
									if (isSpace) {
										replyName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(), comment.getUserId(), circleShare.getCircleId(),
												comment.getRealName());
										replyShowName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(), comment.getUserId(), circleShare.getCircleId(),
												comment.getShowName());
									} else {
										replyName = comment.getRealName();
										replyShowName = comment.getShowName();
									}
									
									content.setHint("回复"
											+ replyShowName
											+ ":");
									
									content.setFocusableInTouchMode(true);
									content.requestFocus();
									
									setSoftInputStatus(content, true);
									// The draft switch mirrors the comment opener. For example,
									// with comment text "hi" pending for topId, "hi" is saved
									// under comment_circle_detail_topId, then the reply draft for
									// this comment id is loaded. curCommentId keys where this
									// reply's draft is saved and deleted.
									commentType = 1;
									insertCacheBySp(lastCommentId, commentType, content.getText().toString().trim());
									insertCacheBySp(lastTopId, 0, content.getText().toString().trim());
									lastTopId = null;
									lastCommentId = comment.getCommentId();
									curCommentId = comment.getCommentId();
									String cacheStr = findCacheBySp(comment.getCommentId(), commentType);
									content.setText(cacheStr);
									content.setSelection(cacheStr.length());
								}
						}
					};
					
					// A long press on the text or the row opens the copy menu for this comment. It
					// returns true, so the tap listener does not also fire.
					View.OnLongClickListener contentOnLonglxClickListener = new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View view) {
							if(view instanceof TextView){
								view.setTag(false);
							}
							showDialogForLongPressed2(new String[]{"复制"}, comment);

							return true;
						}
					};
					
					holder.contentText.setOnClickListener(contentListener);
					holder.contentText.setOnLongClickListener(contentOnLonglxClickListener);
					holder.commentListLayout.setOnClickListener(contentListener);
					holder.commentListLayout.setOnLongClickListener(contentOnLonglxClickListener);
				}
			} else if (type == TYPE_PRAISE) {
				// The praise tab shows a placeholder row when no one has praised, and otherwise
				// one grid row holding every avatar.
				if (praiseList.size() <= 0) {
					rootView = LayoutInflater.from(CircleDetailActivity.this).inflate(R.layout.circle_no_data_item, null);
					TextView noDataView = (TextView) rootView.findViewById(R.id.no_data);
					noDataView.setText("还没有赞");
				} else {
					rootView = LayoutInflater.from(CircleDetailActivity.this).inflate(R.layout.circle_detail_praise, null);
					MyGridView praiseListGrid = (MyGridView) rootView.findViewById(R.id.praiseListGrid);
					praiseAdapter = new PraiseAdapter(CircleDetailActivity.this, praiseList);
					praiseListGrid.setHorizontalSpacing(px10);
					praiseListGrid.setVerticalSpacing(px10);
					praiseListGrid.setAdapter(praiseAdapter);
					praiseListGrid.setVisibility(View.VISIBLE);
				}
			}
			return rootView;
		}
	}
	
	/**
	 * Grid adapter for the praise tab. Each cell is a px70-square avatar that opens
	 * UserInfoActivity with only the user id set.
	 */
	public class PraiseAdapter extends BaseAdapter {
		
		private Context context;
		private List<CircleSharePraise> praiseList;
		
		public PraiseAdapter(Context context, List<CircleSharePraise> praiseList) {
			this.context = context;
			this.praiseList = praiseList;
		}
		
		public void refresh(List<CircleSharePraise> praiseList) {
			this.praiseList = praiseList;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// A null list gives an empty grid instead of a crash.
			if (praiseList != null) {
				return praiseList.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return praiseList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each cell is a new ImageView sized px70 by px70; convertView is not reused.
			AbsListView.LayoutParams layout = new AbsListView.LayoutParams(
					px70, px70);
			final CircleSharePraise praise = praiseList.get(position);
			ImageView circleDetailPraiseImgView = new ImageView(context);

			circleDetailPraiseImgView.setLayoutParams(layout);
			String url = praise.getAvatarUrl();
			if (Validators.isEmpty(url)) {
				circleDetailPraiseImgView.setImageResource(R.drawable.avatar_default_80);
			} else {
				BitmapUtils.loadImg4Url(CircleDetailActivity.this, circleDetailPraiseImgView, url, ImageEnums.AVATAR_SMALL);
			}
			
			circleDetailPraiseImgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EtohUser user = new EtohUser();
					user.setUserId(praise.getUserId());
					
					Intent intent = new Intent();
					intent.setClass(CircleDetailActivity.this, UserInfoActivity.class);
					intent.putExtra("userinfo", user);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);					
				}
			}); 	
			
			return circleDetailPraiseImgView;
		}

	}
	
	/**
	 * View references for one comment row, filled each time getView inflates the row.
	 */
	public static class CommentViewHolder {
		RelativeLayout commentListLayout;
		ImageView headPortraitView;
		TextView realNameText;
		TextView commentTimeText;
		CustomURLTextView contentText;
	}
	
	/**
	 * View references for the header row, covering all three body layouts and both tab buttons.
	 * The share-type init methods show one layout and hide the others.
	 */
	public static class ShareViewHolder {
		ImageView headPortraitImage;
		TextView realName;
		TextView time;
		TextView deleteText;
		TextView content;
		RelativeLayout imageLayout;
		MyGridView imageGridView;
		ClassCircleImageView singleImage;
		RelativeLayout documentLayout;
		ImageView documentImageType;
	    TextView documentName;
		TextView documentSize;
		TextView docAlreadyDel;
		RelativeLayout shareLayout;
		ImageView shareImg;
		TextView shareTitle;
		LinearLayout commentTabLayout;
		TextView BtnComment;
		View commentTab;
		LinearLayout praiseTabLayout;
		TextView BtnPraise;
		View praiseTab;
	}
	
	
}
