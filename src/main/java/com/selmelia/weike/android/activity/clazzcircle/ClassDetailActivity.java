/*
 * Shows one share from a group's feed in full and lets the viewer praise it, comment or reply by
 * text or recorded voice, delete their own comments and vote. onCreate reads the group and share
 * ids from the intent and wires the input box. It then starts requestDetail, whose success
 * callback rewrites display names, renders the header and the body chosen by share type, and
 * builds the praise grid and comment list. Praise, comment, delete and vote requests all change
 * the in-memory resultShare and its lists directly and redraw from them instead of reloading; most
 * of them also write a local cache and broadcast the share id. Unsent text is kept per target in a
 * key-value store under "comment_" or "reply_" keys and is swapped whenever the reply target
 * changes.
 */
package com.selmelia.weike.android.activity.clazzcircle;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.ActivityHelper;
import com.selmelia.weike.android.activity.BaseTitle2Activity;
import com.selmelia.weike.android.activity.UserInfoActivity;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.activity.common.FullScreenActivity;
import com.selmelia.weike.android.adapter.clazzcircle.ShareDetailCommentListAdapter;
import com.selmelia.weike.android.adapter.clazzcircle.ShareDetailImageDridAdapter;
import com.selmelia.weike.android.adapter.clazzcircle.item.ShareDetailCommentListItem;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.broadcastreceiver.RemarkNameModifyReceiver;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.CollectShareDao;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.GroupShareDaoAdapter;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.GroupComment;
import com.selmelia.weike.android.entity.GroupShare;
import com.selmelia.weike.android.entity.GroupSharePraise;
import com.selmelia.weike.android.entity.MyVoteList;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.VoteProgress;
import com.selmelia.weike.android.enums.DocumentTypeEnums;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.enums.ReportSourceEnum;
import com.selmelia.weike.android.enums.ShareTypeEnum;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.inputbox.EmotionEditText;
import com.selmelia.weike.android.inputbox.InputBoxModel;
import com.selmelia.weike.android.inputbox.InputFaceRelativeLayout;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.CommonCallback;
import com.selmelia.weike.android.model.FileUploadModel;
import com.selmelia.weike.android.model.GroupShareModel;
import com.selmelia.weike.android.model.MediaPlayerModel;
import com.selmelia.weike.android.model.UnknowShareTypeModel;
import com.selmelia.weike.android.model.clazzcircle.ForbiddenWordsModel;
import com.selmelia.weike.android.permission.callback.CheckRequestPermissionsListener;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.DelDialogUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.PermissionManager;
import com.selmelia.weike.android.util.StringUtil;
import com.selmelia.weike.android.util.TextViewHtmlUtil;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.remarkname.RemarkNameUtil;
import com.selmelia.weike.android.video.VideoPlayerView;
import com.selmelia.weike.android.view.MyGridView;
import com.selmelia.weike.android.view.MyListView;
import com.selmelia.weike.android.view.NewProgressDialog;
import com.selmelia.weike.android.view.dialog.MultiSelDialog;
import com.selmelia.weike.android.view.imageview.ClassCircleImageView;
import com.selmelia.weike.android.view.pack.DocLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 班级详情
 */
public class ClassDetailActivity extends BaseTitle2Activity {

  /**
   * Created in onCreate. Its player is handed to InputBoxModel and to the comment adapter, so
   * share voice, comment voice and recording share one player. Playback stops when recording
   * starts, when a video starts and in onPause, and the model is released in onDestroy.
   */
  private MediaPlayerModel mediaPlayerModel;

  /**
   * Read from the "groupId" intent extra and sent with praise, delete and comment requests. A vote
   * request uses the share's own group id instead.
   */
  private String groupId;

  /**
   * Shown by initShareDetail. The success and failure callbacks of requestDetail both dismiss it,
   * so it closes whatever the outcome.
   */
  private NewProgressDialog newProgressDialog;

  @InjectView(R.id.unknowTip)
  private TextView unknowTip;

  @InjectView(R.id.contentTextView)
  private TextView contentTextView;

  @InjectView(R.id.imageGridView)
  private MyGridView imageGridView;

  // 输入框
  @InjectView(R.id.inputBoxLayout)
  private InputFaceRelativeLayout inputBoxLayout;

  @InjectView(R.id.videoLayout)
  private VideoPlayerView videoPlayerView;

  @InjectView(R.id.content)
  private EmotionEditText content;

  @InjectView(R.id.emoticonBtn)
  private Button emoticonBtn;

  @InjectView(R.id.sendBtn)
  private Button sendBtn;

  @InjectView(R.id.addBtn)
  private Button addBtn;

  @InjectView(R.id.pressSpeakBtn)
  private Button pressSpeakBtn;

  @InjectView(R.id.toTextBtn)
  private Button toTextBtn;

  @InjectView(R.id.toVoiceBtn)
  private Button toVoiceBtn;

  @InjectView(R.id.headPortraitView)
  private ImageView headPortraitView;

  @InjectView(R.id.realNameView)
  private TextView realNameView;

  @InjectView(R.id.timeView)
  private TextView timeView;

  @InjectView(R.id.commentListView)
  private MyListView commentListView;

  @InjectView(R.id.no_msg_result)
  private TextView noMsgResult;

  /**
   * Passed to InputBoxModel as the layout that hosts the input box.
   */
  @InjectView(R.id.sendNoticeRoot)
  private RelativeLayout rootLayout;

  @InjectView(R.id.praiseLayout)
  private LinearLayout praiseLayout;

  @InjectView(R.id.commentLineView)
  private View commentLineView;

  private ShareDetailCommentListAdapter shareDetailCommentListAdapter;

  @InjectView(R.id.comment_list_layout)
  private LinearLayout commentListLayout;

  private InputBoxModel inputBoxModel;

  private ShareDetailImageDridAdapter shareDetailImageDridAdapter;

  @InjectView(R.id.faceLayout)
  private RelativeLayout faceLayout;

  @InjectView(R.id.docLayout)
  private DocLayout docLayout;

  @InjectView(R.id.singleImage)
  private ClassCircleImageView singleImageView;

  @InjectView(R.id.voiceLayout)
  private LinearLayout voiceLayout;

  @InjectView(R.id.voiceLength)
  private TextView voiceLength;

  @InjectView(R.id.weixinToolGridView)
  private GridView weixinToolGridView;

  @InjectView(R.id.weixinTool)
  private View weixinTool;

  @InjectView(R.id.voicePlayBtn)
  private ImageButton voicePlayBtn;

  /**
   * Holds the praise grid and the comment list. showPraiseList, deleteComment and sendCommentTask
   * hide it whenever there is nothing to show in either.
   */
  @InjectView(R.id.commentLayout)
  private RelativeLayout commentLayout;

  @InjectView(R.id.praiseListGrid)
  private MyGridView praiseListGrid;

  @InjectView(R.id.btnPraise)
  private LinearLayout btnPraise;

  @InjectView(R.id.btnComments)
  private LinearLayout btnComments;

  /**
   * Toggled by taps on operateLayout. It is hidden again by a scroll touch, a successful praise,
   * opening the input and tapping a comment, and hidden by the title button before finishing.
   */
  @InjectView(R.id.commentsLayout)
  private RelativeLayout commentsLayout;

  @InjectView(R.id.praiseText)
  private TextView praiseText;

  @InjectView(R.id.shareDetailScroll)
  private ScrollView shareDetailScroll;

  @InjectView(R.id.r3)
  private RelativeLayout r3;

  @InjectView(R.id.operateLayout)
  private LinearLayout operateLayout;

  @InjectView(R.id.shareSource)
  private TextView shareSource;

  /**
   * Choices a parent can still tap. initVote and the vote click leave only one of this list and
   * voteProgressBarListView visible.
   */
  @InjectView(R.id.voteOptionListView)
  private MyListView voteOptionListView;

  @InjectView(R.id.voteProgressBarListView)
  private LinearLayout voteProgressBarListView;

  /**
   * Store opened under the logged-in user's id. It keeps the "isOnClick" + share id flag that
   * switches a vote from choices to results.
   */
  private NoticeDB noticeDB;

  /**
   * Set from the second element of the vote response and then copied into the share's vote, which
   * addLinerlayout reads as the total.
   */
  private int voteUserNum;// 投票总人数

  /**
   * Created in onCreate over the still-empty placeholder share's praise list. showPraiseList hands
   * it each new list.
   */
  private PraiseAdapter praiseAdapter;

  /**
   * Empty means a top-level comment. It is set to the author of a tapped comment and cleared by
   * the comments button, by tapping one's own comment and after a successful send. It is read both
   * when building the request and again in the success callback.
   */
  private String replyUserId = "";

  private String replyName = "";

  /**
   * Side length of each praise avatar cell, from DisplayUtils.getRealPx(this, 68).
   */
  private int px68;

  /**
   * Id returned by the recorder. It names the local voice file to upload and the file recorded on
   * the local copy of a sent comment.
   */
  private String lastVoiceId = "";

  private long lastVoiceTimeLength = 0;

  /**
   * Path the upload returns. A non-empty value puts sendComment into voice mode, where the typed
   * text is ignored. It is cleared when a new recording arrives and after a successful send.
   */
  private String lastVoicePath = "";

  private List<MyVoteList> voteList = new ArrayList<MyVoteList>();

  /**
   * Used only after a vote, to store the share with its updated vote.
   */
  private final GroupShareDaoAdapter groupShareDao = DBManager.getGroupShareDaoAdapter();

  /**
   * Id of the shown share from the "topId" intent extra. It keys the detail and praise requests,
   * the comment's topId parameter and the draft for top-level comments.
   */
  private String topId;

  /**
   * Holds the same list object as resultShare's comment list once requestDetail succeeds. Sending
   * appends to it and deleting removes from it, so both change the share's list too.
   */
  private List<GroupComment> comList = new ArrayList<GroupComment>();

  /**
   * Passed to every long-press menu built through ClassCircleHelper.
   */
  private CollectShareDao collectShareDao = DBManager.getCollectShareDao();

  /**
   * Created on the thread that builds the activity. It delays video start by 200 ms and posts the
   * scroll to the bottom after a new comment.
   */
  private final Handler handler = new Handler();

  /**
   * Text of the comment being sent, captured by sendComment. sendCommentTask reads it both for the
   * "words" parameter and for the local copy, so sendComment must set it first. It stays empty for
   * a voice comment.
   */
  private String conStr;
  /**
   * Starts as an empty share so onResume, onPause and onDestroy can read its type before the
   * detail arrives. The detail result replaces it.
   */
  private GroupShare resultShare = new GroupShare();
  /**
   * 2 dp in pixels, used as the side margins of emoticonBtn when the input is reset.
   */
  private int dp2;
  /**
   * Separate store opened under the fixed name "upYun". Its "yunMode" integer is sent as storeType
   * with each comment.
   */
  private NoticeDB yunDb;
  /**
   * Id of the comment being replied to. It keys the reply draft whenever commentType is 1.
   */
  private String curCommentId;
  // 评论类型：0--班圈动态评论；1--评论回复
  private int commentType = 0;
  /**
   * At most one of these two is non-null after a target switch. The switch saves the current text
   * under whichever is set before loading the draft for the new target.
   */
  private String lastTopId;// 记录上一条数据ID
  private String lastCommentId;// 记录上一条数据ID
  
  /**
   * The title button first hides the operation panel and the input box, with the keyboard, and
   * only then finishes.
   */
  @Override
  protected BaseTitle2Activity.TitleBarWraper initTitle() {
    return new BaseTitle2Activity.TitleBarWraper("详情", new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (commentsLayout.getVisibility() == View.VISIBLE) {
          commentsLayout.setVisibility(View.GONE);
        }
        
        if (inputBoxLayout.getVisibility() == View.VISIBLE) {
          inputBoxLayout.setVisibility(View.GONE);
          setSoftInputStatus(content, false);
        }
        finish();
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // setContentView runs before any injected view is touched here. noticeDB and yunDb are created
    // before initWidgits and initShareDetail, whose listeners and callbacks use them.
    super.onCreate(savedInstanceState);
    LayoutInflater inflater = LayoutInflater.from(this);
    RelativeLayout content = (RelativeLayout) inflater.inflate(R.layout.class_share_detail, null);
    setContentView(content);
    rootLayout.getRootView().setBackgroundColor(getResources().getColor(R.color.color_transparent));
    mediaPlayerModel = new MediaPlayerModel(this);
    groupId = getIntent().getStringExtra("groupId");
    topId = getIntent().getStringExtra("topId");
    // Spacing for the praise grid, computed from 10 units by getRealPx.
    int px20 = DisplayUtils.getRealPx(this, 10);
    px68 = DisplayUtils.getRealPx(this, 68);
    dp2 = (int) DisplayUtils.getPxByDp(this, 2.0f);
    praiseAdapter = new PraiseAdapter(this, resultShare.getPraiseList());
    praiseListGrid.setHorizontalSpacing(px20);
    praiseListGrid.setVerticalSpacing(px20);
    praiseListGrid.setAdapter(praiseAdapter);
    initInputBox(rootLayout);
    // When a remark name changes, this updates the owner's name in the header and the author or
    // reply-target names in the comments. The adapter is refreshed only if a comment matched.
    // Praise names are not touched here.
    setNameChangeModifyCallBack(new RemarkNameModifyReceiver.ChangeNameInPage() {
      @Override
      public void callBack(String userId, String changeName) {
        if (userId.equals(resultShare.getUserId())) {
          resultShare.setRealName(changeName);
          realNameView.setText(resultShare.getRealName());
        }
        List<GroupComment> comList = resultShare.getCommentList();
        if (!Validators.isEmpty(comList)) {
          boolean isShared = false;
          for (GroupComment gc : comList) {
            if (userId.equals(gc.getUserId())) {
              gc.setCommentRemarkName(changeName);
              isShared = true;
            }
            if (userId.equals(gc.getReplyUserId())) {
              gc.setReplyRemarkName(changeName);
              isShared = true;
            }
          }
          if (isShared) {
            shareDetailCommentListAdapter.notifyDataSetChanged(comList);
          }
        }
      }
    });
    // 初始化数据读取
    noticeDB = new NoticeDB(this, getLoginedUser().getUserId());
    yunDb = new NoticeDB(this, "upYun");
    initWidgits();
    initShareDetail();
  }

  /**
   * 初始化输入框
   * 
   * @param rl
   */
  private void initInputBox(RelativeLayout rl) {
    // The empty listener makes r3 clickable, so taps on it are consumed instead of reaching the
    // views behind it.
    r3.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {

      }
    });
    // The input box reports to this activity through four callbacks: send goes to sendComment, a
    // finished recording uploads and then sends, recording start stops playback, and the
    // permission check asks for the microphone.
    inputBoxModel = new InputBoxModel(ClassDetailActivity.this, mediaPlayerModel.getMediaPlayer(), rl, inputBoxLayout,
        new InputBoxModel.OnSendBtnClickListener() {
          @Override
          public void onSendBtnClick() {
            sendComment();
          }
        }, new InputBoxModel.OnVoiceRecorderSuccessListener() {

          @Override
          public void onVoiceRecorderSuccess(String lastVoiceId, long timeLength, String voiceUrl) {
            // The path is cleared at once so that a send before the upload finishes cannot reuse
            // an earlier recording's path.
            ClassDetailActivity.this.lastVoiceId = lastVoiceId;
            lastVoiceTimeLength = timeLength;
            lastVoicePath = "";

            final String voiceFilePath = FileUtils.getVoiceFile(lastVoiceId);
            // Server path is "/upload/class/" + getIndexName() + id + ".amr". With an index name X
            // and id "abc" it becomes "/upload/class/Xabc.amr".
            final String uploadPath = "/upload/class/" + DateUtils.getIndexName() + lastVoiceId + ".amr";
            final String etohum = getLoginedUser().getUserId();
            String webSite = getLoginedUser().getWebsiteConfig().getEtohUrl();
            // The login ticket goes in the query string of the upload URL. The user id goes in the
            // form parameters.
            final String url = webSite + "/uploadSound.htm?ticket=" + getLoginedUser().getTicket();
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", etohum);

            FileUploadModel.uploadFile(new WeakReference<Context>(ClassDetailActivity.this), getLoginedUser(),
                voiceFilePath, uploadPath, params, url, new CommonCallback() {
                  @Override
                  public void onFailed(Results results) {
                    // On failure only a toast appears, and only when the message is non-empty.
                    // lastVoicePath stays empty, so no comment is sent.
                    if (!Validators.isEmpty(results.getMessage())) {
                      ToastUtils.displayTextShort(ClassDetailActivity.this, results.getMessage());
                    }
                  }

                  @Override
                  public void onSuccess(Results results) {
                    // The returned path makes the following sendComment take the voice branch. The
                    // text field is neither read nor cleared.
                    lastVoicePath = (String) results.getObject();
                    sendComment();
                  }
                });
          }
        }, new InputBoxModel.OnVoiceRecorderStartListener() {
          @Override
          public void onVoiceRecorderStart() {
            if(mediaPlayerModel!=null){
              mediaPlayerModel.stop();
            }
          }
        }, new InputBoxModel.OnVoicePermissionListener() {
          
          @Override
          public void onCheckPermission() {
            // Only a denial gives feedback. Granting does nothing further here.
            PermissionManager.recordPermission(ClassDetailActivity.this, new CheckRequestPermissionsListener() {
              @Override
              public void onAllPermissionOk(String[] allPermissions, String[] refusePermissions) {
              
              }

              @Override
              public void onPermissionDenied(String[] refusePermissions) {
                ToastUtils.displayTextShort(ClassDetailActivity.this, "没有麦克风权限，无法正常使用录音");
              }
            });
          }
        });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // On return to a video share the view goes back to its thumbnail and play button, with the
    // video surface invisible until play is tapped again.
    if (resultShare != null && resultShare.getShareType() == ShareTypeEnum.VIDEO.getValue()) {
      videoPlayerView.setBackgroundVisible(View.VISIBLE);
      videoPlayerView.setPlayBtnVisible(View.VISIBLE);
      videoPlayerView.getVideoView().setVisibility(View.INVISIBLE);
    }
  }


  private void initWidgits() {
    // Same area check that gates replies in the comment list. When it fails, only the reply path
    // and this button are closed, while the input box itself stays wired.
    if (!AreaPackageConfig.canComment(getLoginedUser())) {
      btnComments.setVisibility(View.GONE);
    }

    // Switches between VISIBLE and INVISIBLE, so the panel keeps its space in the layout when
    // hidden.
    operateLayout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (commentsLayout.getVisibility() == View.VISIBLE) {
          commentsLayout.setVisibility(View.INVISIBLE);
        } else {
          commentsLayout.setVisibility(View.VISIBLE);
        }
      }
    });

    btnPraise.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!ContextUtils.hasNetwork(ClassDetailActivity.this)) {
          ToastUtils.displayTextShort(ClassDetailActivity.this, "请先连接Wifi或蜂窝网络");
          return;
        }
        // The network check runs before praiseTask creates its request.
        praiseTask();
      }
    });

    btnComments.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the input for a top-level comment. If the face panel is showing, emoticonBtn is
        // clicked with its tag set to false. If toTextBtn is showing, it is clicked to get back to
        // the text field.
        content.setFocusableInTouchMode(true);
        content.requestFocus();
        setSoftInputStatus(content, true);
        commentsLayout.setVisibility(View.INVISIBLE);
        inputBoxLayout.setVisibility(View.VISIBLE);        
        if(faceLayout.getVisibility() == View.VISIBLE){
          emoticonBtn.setTag(false);
          emoticonBtn.performClick();
        }
        if(toTextBtn.getVisibility() == View.VISIBLE){
          toTextBtn.performClick();
        }
        pressSpeakBtn.setText(getResources().getString(R.string.an_zhu_comment));
        replyUserId = "";
        replyName = "";
        content.setHint("");
        commentType = 0;
        // The current text is saved under both previous targets, and insertCacheBySp ignores the
        // null one. Example: after replying to comment c1 with "hi" typed, "reply_c1" becomes "hi"
        // and the draft under "comment_" + topId is loaded.
        insertCacheBySp(lastTopId, commentType, content.getText().toString().trim());
        insertCacheBySp(lastCommentId, 1, content.getText().toString().trim());
        lastCommentId = null;
        lastTopId = topId;
        String commentStr = findCacheBySp(topId, commentType) ;
        content.setText(commentStr);
        content.setSelection(commentStr.length());
      }
    });

    // A touch on the scroll area hides the panel and the input and saves the draft for the current
    // target. It returns false so the scroll view still gets the touch and scrolls.
    shareDetailScroll.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (commentsLayout.getVisibility() == View.VISIBLE) {
          commentsLayout.setVisibility(View.INVISIBLE);
        }
        initClassCircleInput();
        switch(commentType){
          case 0:
            insertCacheBySp(topId, commentType, content.getText().toString().trim());
            break;
          case 1:
            insertCacheBySp(curCommentId, commentType, content.getText().toString().trim());
            break;
        }
        
        setSoftInputStatus(content, false);
        return false;
      }
    });

  }

  /**
   * Praise and unpraise send the same request. The local direction comes from the label: "赞" means
   * not yet praised, so success adds the user at the front, and "取消" removes the user's entry. The
   * list is changed in place, redrawn, written through GroupShareModel and broadcast, without
   * refetching the share.
   */
  private void praiseTask() {
    BaseHttpTask baseHttpTask = new BaseHttpTask(this, false);
    baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
      @Override
      public void successCallback(Results results) {
        commentsLayout.setVisibility(View.INVISIBLE);
        boolean ispraise = "赞".equals(praiseText.getText());
        List<GroupSharePraise> praisesV = resultShare.getPraiseList();
        // A share without praises has a null list, so a new one is made for the add branch.
        if (praisesV == null) {
          praisesV = new ArrayList<GroupSharePraise>();
        }
        if (!ispraise) {
          // The loop stops right after removing, because continuing a for-each after a removal
          // throws ConcurrentModificationException. Only the first entry with this user id is
          // removed.
          for (GroupSharePraise praise : praisesV) {
            if (getLoginedUser().getUserId().equals(praise.getUserId())) {
              praisesV.remove(praise);
              break;
            }
          }
        } else {
          GroupSharePraise praise = new GroupSharePraise();
          praise.setUserId(getLoginedUser().getUserId());
          praise.setRealName(getLoginedUser().getNickName());
          praise.setRemakName(getLoginedUser().getNickName());
          // parseInt throws NumberFormatException when the user's sequence is not a plain integer.
          praise.setSequence(Integer.parseInt(getLoginedUser().getSequence()));
          praise.setCreationTime(new Date().getTime());
          praise.setHeadIconUrl(getLoginedUser().getHeadIcon());
          praise.setGroupId(resultShare.getGroupId());
          praise.setTopId(resultShare.getId());
          praisesV.add(0, praise);
        }
        resultShare.setPraiseList(praisesV);
        showPraiseList();
        GroupShareModel.modifySharePraiseList(resultShare.getId(), getLoginedUser().getUserId(), resultShare.getType(),
            praisesV);
        sendUpdateBroadcast(resultShare.getId());

      }
    });
    baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
      @Override
      public void failCallback(Results results) {
        ToastUtils.displayTextShort(ClassDetailActivity.this, "发送失败：" + results.getMessage());
      }
    });
    baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
      @Override
      public Object dataCallback(JSONObject jsonObject) throws JSONException {
        return JsonEntityUtils.getClassAddPraise(jsonObject);
      }
    });
    // Each request here passes three Params in the same order: the ticket, the URL, then the form
    // parameters.
    Params paramsParmas = new Params(getLoginedUser().getTicket());
    String webSite = getLoginedUser().getWebsiteConfig().getEtohUrl();
    String url = webSite + "/group/praise.htm";
    Params urlParams = new Params(url);
    Map<String, String> params = new HashMap<String, String>();
    params.put("topId", topId);
    params.put("userId", getLoginedUser().getUserId());
    params.put("groupId", groupId);
    params.put("shareUserId", resultShare.getUserId());
    baseHttpTask.execute(paramsParmas, urlParams, new Params(params));
  }


  /**
   * 初始化分享内容
   */
  private void initShareDetail() {
    // The dialog is shown before the request starts. Both callbacks of requestDetail close it.
    newProgressDialog = new NewProgressDialog(this, "正在加载，请稍后");
    newProgressDialog.show();
    requestDetail();
  }

  /**
   * 请求接口，获取最新数据
   */

  private void requestDetail() {
    BaseHttpTask baseHttpTask = new BaseHttpTask(this, false);
    baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

      @Override
      public void successCallback(Results results) {
        // Names are rewritten before rendering, so the header, the praise list and the comment
        // adapter all read remark names.
        resultShare = (GroupShare) results.getObject();
        initClassDetail(resultShare);
        shareDetailShow(resultShare);
        showPraiseList();

        comList = resultShare.getCommentList();
        // The adapter is rebuilt on every detail load over the same list object that comList now
        // holds.
        shareDetailCommentListAdapter = new ShareDetailCommentListAdapter(ClassDetailActivity.this, comList,
            getLoginedUser().getUserId(), mediaPlayerModel, videoPlayerView,
            new ShareDetailCommentListItem.OnItemClickCallback() {
              @Override
              public void onItemClick(final GroupComment gc) {
                if (commentsLayout.getVisibility() == View.VISIBLE) {
                  commentsLayout.setVisibility(View.INVISIBLE);
                }

                final String curUserId = getLoginedUser().getUserId();
                // Tapping one's own comment offers delete only. Tapping someone else's opens a
                // reply when the area allows comments, and otherwise does nothing.
                if (curUserId.equals(gc.getUserId())) {
                  replyUserId = "";
                  replyName = "";
                  DelDialogUtils.show(ClassDetailActivity.this, "删除", new DelDialogUtils.OkOnclickListner() {

                    @Override
                    public void onClick(View v, DialogInterface dialog, int which) {
                      // The comment type value, turned into a string, is sent as shareType so the
                      // delete endpoint removes a comment.
                      deleteComment(gc.getId(), ShareTypeEnum.COMMENT.getValue() + "", gc);
                      dialog.dismiss();
                    }
                  });
                } else if (AreaPackageConfig.canComment(getLoginedUser())) {
                  content.setFocusableInTouchMode(true);
                  content.requestFocus();
                  setSoftInputStatus(content, true);
                  inputBoxLayout.setVisibility(View.VISIBLE);
                  if (faceLayout.getVisibility() == View.VISIBLE) {
                    emoticonBtn.setTag(false);
                    emoticonBtn.performClick();
                  }
                  if (toTextBtn.getVisibility() == View.VISIBLE) {
                    toTextBtn.performClick();
                  }
                  // Enters reply mode (commentType 1). It saves the current text under the
                  // previous targets, records c as the new target, and loads its "reply_" draft.
                  // The hint shows the tapped author's remark name.
                  replyUserId = gc.getUserId();// 增加回复时对方id记录
                  replyName = gc.getRealName();// 增加回复人姓名
                  content.setHint("回复" + gc.getCommentRemarkName() + ":");
                  pressSpeakBtn.setText(getResources().getString(R.string.an_zhu_reply));
                  commentType = 1;
                  insertCacheBySp(lastCommentId, commentType, content.getText().toString().trim());
                  insertCacheBySp(lastTopId, 0, content.getText().toString().trim());
                  lastTopId = null;
                  lastCommentId = gc.getId();
                  curCommentId = gc.getId();
                  String commentStr = findCacheBySp(gc.getId(), commentType);
                  content.setText(commentStr);
                  content.setSelection(commentStr.length());
                }
              }
            });
        commentListView.setAdapter(shareDetailCommentListAdapter);

        // A voice bar is shown only for non-video shares. Video shares keep the video URL in the
        // same sounds field, which initVideoShare plays.
        if (!Validators.isEmpty(resultShare.getSounds()) && resultShare.getShareType() != ShareTypeEnum.VIDEO.getValue()) {
          OnLongClickListener onLongClick = null;
          // Others' shares get an anonymous-report menu on long press. For one's own share the
          // listener does nothing and returns false.
          if (!resultShare.getUserId().equals(getLoginedUser().getUserId())) {
            onLongClick = new OnLongClickListener() {
              @Override
              public boolean onLongClick(View v) {
                if (v instanceof TextView)
                  v.setTag(false);
                MultiSelDialog signDialog = new MultiSelDialog(ClassDetailActivity.this);
                signDialog.setItems(new String[] {"匿名举报"}, onIndexItemClick);
                signDialog.show();
                return false;
              }

              MultiSelDialog.OnClickListener onIndexItemClick = new MultiSelDialog.OnClickListener() {

                @Override
                public void onClick(MultiSelDialog dialog, int index, String item) {
                  if ("匿名举报".equals(item)) {
                    ForbiddenWordsModel.getInstance().showAnonymousReport(ClassDetailActivity.this,
                        resultShare.getId());
                  }
                }
              };

            };
          } else {
            onLongClick = new OnLongClickListener() {
              @Override
              public boolean onLongClick(View v) {
                return false;
              }
            };
          }

          voiceLayout.setVisibility(View.VISIBLE);
          // The stored length is multiplied by 1000L, so the product is a long before
          // ClassCircleHelper formats it.
          voiceLength.setText(ClassCircleHelper.getTimeLength(resultShare.getTimeLength() * 1000L));
          voiceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              mediaPlayerModel.playVoiceByUrl(ClassDetailActivity.this, resultShare.getSounds(), voicePlayBtn);
            }
          });
          voiceLayout.setOnLongClickListener(onLongClick);
        }
        // Scrolls back to the top once the content has been filled in.
        shareDetailScroll.smoothScrollTo(0, 0);

        if (newProgressDialog != null) {
          newProgressDialog.dismiss();
        }
      }
    });
    baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
      @Override
      public void failCallback(Results results) {
        // On failure the whole detail is replaced by the empty-result view, with the server
        // message shown when there is one.
        shareDetailScroll.setVisibility(View.GONE);
        noMsgResult.setVisibility(View.VISIBLE);
        if (!Validators.isEmpty(results.getMessage())) {
          ToastUtils.displayTextShort(ClassDetailActivity.this, results.getMessage());
        }
        if (newProgressDialog != null) {
          newProgressDialog.dismiss();
        }
      }
    });

    baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
      @Override
      public Object dataCallback(JSONObject jsonObject) throws JSONException {
        return JsonEntityUtils.getShareDetail(jsonObject);
      }
    });
    Params paramsParmas = new Params(getLoginedUser().getTicket());
    String webSite = getLoginedUser().getWebsiteConfig().getEtohUrl();
    String url = webSite + "/group/getShareContentById.htm";
    Params urlParams = new Params(url);
    Map<String, String> params = new HashMap<String, String>();
    params.put("id", topId);
    params.put("userId", getLoginedUser().getUserId());
    // ownerType is the numeric value of the logged-in user's type.
    params.put("ownerType", getLoginedUser().getUserType().getValue() + "");
    baseHttpTask.execute(paramsParmas, urlParams, new Params(params));
  }

  /**
   * 删除评论
   * 
   * @param id
   */
  private void deleteComment(String id, String type, final GroupComment gc) {
    BaseHttpTask baseHttpTask = new BaseHttpTask(this, false);
    baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

      @Override
      public void successCallback(Results results) {
        // The deleted comment is removed by identity from comList, which is also the share's list.
        // The result is cached and redrawn. Visibility then follows the same rules as
        // showPraiseList: with praises, the line and the list follow whether comments remain;
        // without praises, the line is hidden and the whole block follows the comments.
        comList.remove(gc);
        GroupShareModel.addShareCommentList(resultShare.getId(), getLoginedUser().getUserId(), resultShare.getType(),
            comList);
        shareDetailCommentListAdapter.notifyDataSetChanged(comList);
        if (!Validators.isEmpty(resultShare.getPraiseList())) {
          commentLayout.setVisibility(View.VISIBLE);

          if (!Validators.isEmpty(comList)) {
            commentLineView.setVisibility(View.VISIBLE);
            commentListLayout.setVisibility(View.VISIBLE);
          } else {
            commentLineView.setVisibility(View.GONE);
            commentListLayout.setVisibility(View.GONE);
          }
        } else {
          commentLineView.setVisibility(View.GONE);

          if (!Validators.isEmpty(comList)) {
            commentLayout.setVisibility(View.VISIBLE);
            commentListLayout.setVisibility(View.VISIBLE);
          } else {
            commentLayout.setVisibility(View.GONE);
            commentListLayout.setVisibility(View.GONE);
          }
        }

        sendUpdateBroadcast(resultShare.getId());
      }
    });
    baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
      @Override
      public void failCallback(Results results) {
        ToastUtils.displayTextShort(ClassDetailActivity.this, "请求失败，请重试");
      }
    });
    Params paramsParmas = new Params(getLoginedUser().getTicket());
    String webSite = getLoginedUser().getWebsiteConfig().getEtohUrl();
    // The same removal endpoint serves shares and comments; the shareType parameter marks which
    // one this is.
    String url = webSite + "/group/removeGroupShare.htm";
    Params urlParams = new Params(url);
    Map<String, String> params = new HashMap<String, String>();
    params.put("groupId", groupId);
    params.put("id", id);
    params.put("shareType", type);
    params.put("userId", getLoginedUser().getUserId());
    baseHttpTask.execute(paramsParmas, urlParams, new Params(params));
  }

  /**
   * Rewrites names in place with RemarkNameUtil.getShowName(viewer, subject, fallback). It covers
   * the owner's realName, each praise's remark name, and each comment's author and reply-target
   * remark names. The owner's original name is overwritten.
   */
  private void initClassDetail(GroupShare share) {
    share.setRealName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), share.getUserId(), share.getRealName()));
    // 设置备注名
    List<GroupSharePraise> praises = share.getPraiseList();
    if (!Validators.isEmpty(praises)) {
      for (GroupSharePraise praise : praises) {
        praise.setRemakName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), praise.getUserId(),
            praise.getRealName()));
      }
    }
    List<GroupComment> comList = share.getCommentList();
    if (!Validators.isEmpty(comList)) {
      for (GroupComment comment : comList) {
        comment.setCommentRemarkName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), comment.getUserId(),
            comment.getRealName()));
        comment.setReplyRemarkName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), comment.getReplyUserId(),
            comment.getReplyName()));
      }
    }
  }

  /**
   * Fills the header (avatar, name, optional source, time), then draws the body by share type.
   * TEW, SHARE and NOTICE use initShare; DOC uses initDoc; WEB uses initSubShare; VIDEO uses
   * initVideoShare; VOTE uses initVote. Any other value shows the unknown-type tip.
   */
  private void shareDetailShow(final GroupShare share) {
    operateLayout.setVisibility(View.VISIBLE);

    // 用户头像
    if (Validators.isEmpty(share.getHeadIconUrl())) {
      // Without an avatar URL the default avatar is used. The avatar and the name both open
      // UserInfoActivity with the owner's id and display name.
      headPortraitView.setImageResource(R.drawable.avatar_default_80);
    } else {
      BitmapUtils.loadImg4Url(this, headPortraitView, share.getHeadIconUrl(), ImageEnums.AVATAR_SMALL);
    }
    headPortraitView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        EtohUser userInfo = new EtohUser();
        userInfo.setUserId(share.getUserId());
        userInfo.setName(share.getRealName());
        Intent intent = new Intent();
        intent.setClass(ClassDetailActivity.this, UserInfoActivity.class);
        intent.putExtra("userinfo", userInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
      }
    });

    realNameView.setText(share.getRealName());
    realNameView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        EtohUser userInfo = new EtohUser();
        userInfo.setUserId(share.getUserId());
        userInfo.setName(share.getRealName());
        Intent intent = new Intent();
        intent.setClass(ClassDetailActivity.this, UserInfoActivity.class);
        intent.putExtra("userinfo", userInfo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
      }
    });

    if (!Validators.isEmpty(resultShare.getShareSource())) {
      shareSource.setVisibility(View.VISIBLE);
      shareSource.setText(resultShare.getShareSource());
    } else {
      shareSource.setVisibility(View.GONE);
    }
    timeView.setText(DateUtils.getClassDateString(share.getCreationTime()));

    // 按分享类型展示内容
    if (ShareTypeEnum.TEW.getValue() == share.getShareType() || share.getShareType() == ShareTypeEnum.SHARE
        .getValue() || share.getShareType() == ShareTypeEnum.NOTICE.getValue()) {
      initShare();
    } else if (share.getShareType() == ShareTypeEnum.DOC.getValue()) {
      initDoc();
    } else if (share.getShareType() == ShareTypeEnum.WEB.getValue()) {
      initSubShare();
    } else if (share.getShareType() == ShareTypeEnum.VIDEO.getValue()) {
      initVideoShare();
    } else if (share.getShareType() == ShareTypeEnum.VOTE.getValue()) {
      initVote();
    } else {
      initUnknowType();
    }
  }

  /**
   * Shows the text, then pictures from the comma-separated pics string. Long-press menus offer
   * collect and copy, plus anonymous report when the viewer is not the owner. The numeric argument
   * given to the helper differs per kind of view.
   */
  private void initShare() {
    if (!Validators.isEmpty(resultShare.getWords())) {
      contentTextView.setVisibility(View.VISIBLE);

      TextViewHtmlUtil.setTextFinalVersion(this, contentTextView, resultShare.getWords(), true);
      if (!resultShare.getUserId().equals(getLoginedUser().getUserId())) {
        ClassCircleHelper.showDialogForLongPressed(ClassDetailActivity.this, contentTextView, getLoginedUser(),
            resultShare, collectShareDao, new String[] {"收藏", "复制", "匿名举报"}, 1, null);
      } else {
        ClassCircleHelper.showDialogForLongPressed(ClassDetailActivity.this, contentTextView, getLoginedUser(),
            resultShare, collectShareDao, new String[] {"收藏", "复制"}, 1, null);
      }
    }

    // With no picture URLs the method returns before any image view is changed.
    final String[] picUrls = StringUtils.split(resultShare.getPics(), ",");
    if (Validators.isEmpty(picUrls)) {
      return;
    }
    // One picture is shown as a single image using its "m" size URL. The viewer mode passed on tap
    // is 2 when the URL contains "http" and 3 otherwise; loading is the same either way.
    if (picUrls.length == 1) {
      singleImageView.setVisibility(View.VISIBLE);
      imageGridView.setVisibility(View.GONE);
      singleImageView.setImageMode(1, resultShare.getPicsTip());
      final String imagePathMiddle = ImageUtils.getImageForType(picUrls[0], "m");
      if (picUrls[0].indexOf("http") != -1) {
        BitmapUtils.loadImg4Url(this, singleImageView, imagePathMiddle, ImageEnums.IMAGE_N);
        singleImageView.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            ActivityHelper.gotoViewImageActivity(ClassDetailActivity.this, 2, 0,
                imagePathMiddle);
          }
        });
      } else {
        BitmapUtils.loadImg4Url(this, singleImageView, imagePathMiddle, ImageEnums.IMAGE_N);
        singleImageView.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            ActivityHelper.gotoViewImageActivity(ClassDetailActivity.this, 3, 0,
                imagePathMiddle);
          }
        });
      }

      if (!resultShare.getUserId().equals(getLoginedUser().getUserId())) {
        ClassCircleHelper.showDialogForLongPressed(ClassDetailActivity.this, singleImageView, getLoginedUser(),
            resultShare, collectShareDao, new String[] {"收藏", "匿名举报"}, 2, imagePathMiddle);
      } else {
        ClassCircleHelper.showDialogForLongPressed(ClassDetailActivity.this, singleImageView, getLoginedUser(),
            resultShare, collectShareDao, new String[] {"收藏"}, 2, imagePathMiddle);
      }
    } else {
      singleImageView.setVisibility(View.GONE);
      imageGridView.setVisibility(View.VISIBLE);
      shareDetailImageDridAdapter = new ShareDetailImageDridAdapter(ClassDetailActivity.this, picUrls, resultShare,
          getLoginedUser().getUserId());
      imageGridView.setAdapter(shareDetailImageDridAdapter);
      int size = (int) (getResources().getDimension(R.dimen.classShareImages));
      // The grid is sized as a square from the dimension classShareImages. With size 100, four
      // pictures give 2 columns and 100*2+10 = 210, and any other count gives 3 columns and
      // 100*3+15 = 315.
      if (picUrls.length == 4) {// 如果图片是4张直接2*2摆放
        imageGridView.setNumColumns(2);// 设置列数
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) imageGridView.getLayoutParams();
        para.height = para.width = (size * 2) + 10;
        imageGridView.setLayoutParams(para);
      } else {
        imageGridView.setNumColumns(3);// 设置列数
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) imageGridView.getLayoutParams();
        para.height = para.width = (size * 3) + 15;
        imageGridView.setLayoutParams(para);
      }
    }
  }

  /**
   * Runs from an async callback, so a finishing activity is skipped. pics holds the thumbnail and
   * sounds the video URL. The play button stops voice playback and starts the video 200 ms later.
   * Tapping the view acts as play while the button shows; otherwise, when no progress bar is
   * showing, it stops and opens full screen.
   */
  public void initVideoShare() {
    if (isFinishing()) {
      return;
    }
    // 内容描述
    if (!Validators.isEmpty(resultShare.getWords())) {
      contentTextView.setVisibility(View.VISIBLE);

      TextViewHtmlUtil.setTextFinalVersion(ClassDetailActivity.this, contentTextView, resultShare.getWords(), true);
      if (!resultShare.getUserId().equals(getLoginedUser().getUserId())) {
        ClassCircleHelper.showDialogForLongPressed(ClassDetailActivity.this, contentTextView, getLoginedUser(),
            resultShare, collectShareDao, new String[] {"收藏", "复制", "匿名举报"}, 1, null);
      } else {
        ClassCircleHelper.showDialogForLongPressed(ClassDetailActivity.this, contentTextView, getLoginedUser(),
            resultShare, collectShareDao, new String[] {"收藏", "复制"}, 1, null);
      }
    }

    // 视频内容
    if (!Validators.isEmpty(resultShare.getSounds())) {
      videoPlayerView.setVisibility(View.VISIBLE);
      videoPlayerView.setPlayBtnVisible(View.VISIBLE);
      videoPlayerView.setBackgroundVisible(View.VISIBLE);
      videoPlayerView.getVideoView().setVisibility(View.INVISIBLE);
      videoPlayerView.setVideoPath(resultShare.getPics(), resultShare.getSounds());
      videoPlayerView.getPlayBtn().setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mediaPlayerModel != null) {
            mediaPlayerModel.stopPlaying();
          }
          videoPlayerView.setIsCanceled(false);
          videoPlayerView.setPlayBtnVisible(View.GONE);
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              videoPlayerView.playVideo();
            }
          }, 200);

        }
      });

      // 点击全屏播放
      videoPlayerView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (videoPlayerView.getPlayBtn().getVisibility() == View.VISIBLE) {
            // When the play button is visible, a tap anywhere on the view is routed to it. When
            // the progress bar is visible, the tap is ignored.
            videoPlayerView.getPlayBtn().performClick();
          } else if (videoPlayerView.getProgressBar().getVisibility() != View.VISIBLE) {
            videoPlayerView.stopVideo();
            Intent intent = new Intent(ClassDetailActivity.this, FullScreenActivity.class);
            intent.putExtra("videoPath", resultShare.getSounds());
            intent.putExtra("videoThumbnailPath", resultShare.getPics());
            intent.putExtra("collectShare", ClassCircleHelper.getCollectFullVideoObj(getLoginedUser(), resultShare,
                5, ""));
            intent.putExtra("from", 0);
            intent.putExtra("groupShare", resultShare);
            startActivity(intent);
          }
        }
      });

      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoPlayerView.getLayoutParams();
      // The view is fixed at getRealPx(430) by getRealPx(310), whatever the video's own size.
      layoutParams.width = DisplayUtils.getRealPx(430f);
      layoutParams.height = DisplayUtils.getRealPx(310f);
      videoPlayerView.setLayoutParams(layoutParams);

      if (!resultShare.getUserId().equals(getLoginedUser().getUserId())) {
        ClassCircleHelper.showDialogForLongPressed(ClassDetailActivity.this, videoPlayerView, getLoginedUser(),
            resultShare, collectShareDao, new String[] {"保存", "收藏", "匿名举报"}, 5, null);
      } else {
        ClassCircleHelper.showDialogForLongPressed(ClassDetailActivity.this, videoPlayerView, getLoginedUser(),
            resultShare, collectShareDao, new String[] {"保存", "收藏"}, 5, null);
      }

    } else {
      videoPlayerView.setVisibility(View.GONE);
    }
  }


  private void initUnknowType() {
    // Tip and link both come from UnknowShareTypeModel for the raw type. A null link leaves the
    // tip without a click action.
    String tip = UnknowShareTypeModel.getUnknowTypeTip(resultShare.getShareType());
    final String url = UnknowShareTypeModel.getUnknowTypeUrl(resultShare.getShareType());

    unknowTip.setVisibility(View.VISIBLE);
    unknowTip.setText(tip);
    if (url == null) {
      unknowTip.setOnClickListener(null);
    } else {
      unknowTip.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          CommonWebViewActivity.showWebViewPageByUrl(ClassDetailActivity.this, url);
        }
      });
    }
  }


  /**
   * State 2 prefixes "[投票已过期]" to the text. Without a vote nothing else is drawn. Otherwise the
   * choice list and the progress rows are both built and only their visibility differs. Choices
   * show only to a parent when state is 1, voting is enabled, checkOptionSeq is "0" and no local
   * click flag is stored. Everyone else sees results.
   */
  private void initVote() {
    if (!Validators.isEmpty(resultShare.getWords())) {
      contentTextView.setVisibility(View.VISIBLE);
      if (resultShare.getVote() != null && resultShare.getVote().getState() == 2) {
        String contentStr = "[投票已过期]" + resultShare.getWords();
        TextViewHtmlUtil.setTextFinalVersionVote(this, contentTextView, contentStr, true);
      } else {
        TextViewHtmlUtil.setTextFinalVersion(ClassDetailActivity.this, contentTextView, resultShare.getWords(), true);
      }
      if (!resultShare.getUserId().equals(getLoginedUser().getUserId())) {
        ClassCircleHelper.showDialogForLongPressed(ClassDetailActivity.this, contentTextView, getLoginedUser(),
            resultShare, collectShareDao, new String[] {"收藏", "复制", "匿名举报"}, 1, null);
      } else {
        ClassCircleHelper.showDialogForLongPressed(ClassDetailActivity.this, contentTextView, getLoginedUser(),
            resultShare, collectShareDao, new String[] {"收藏", "复制"}, 1, null);
      }
    }
    if (resultShare.getVote() == null)
      return;
    voteOptionListView.setDivider(null);
    List<VoteProgress> voteSelects = resultShare.getVote().getOptionList();
    VoteSelectAdpater vsa = new VoteSelectAdpater(voteSelects, resultShare);
    voteOptionListView.setAdapter(vsa);
    // Progress rows are built before the visibility choice, so switching to results after a click
    // needs no rebuild until the server answers.
    addLinerlayout(voteSelects, resultShare);
    // 初始化progressBar和list的统计百分比
    if (!Validators.isEmpty(resultShare.getVote().getOptionList())) {
      LogUtils.debug("TAG", "当前登录人：" + getLoginedUser().getUserType() + "  state:" + resultShare.getVote().getState()
          + "  checkSeq:" + resultShare.getVote().getCheckOptionSeq() + "  enable:"
          + resultShare.getVote().getVoteEnable());
      if (getLoginedUser().getUserType().getValue() == UserType.PARENT.getValue()
          && resultShare.getVote().getState() == 1 && resultShare.getVote().getVoteEnable()
          && resultShare.getVote().getCheckOptionSeq().equals("0")) {

        voteOptionListView.setVisibility(View.VISIBLE);
        // A stored click flag for this share switches to the results. Otherwise the options stay
        // shown.
        if (!noticeDB.getBooleanValue("isOnClick" + resultShare.getId())) {
          voteProgressBarListView.setVisibility(View.GONE);
          voteOptionListView.setVisibility(View.VISIBLE);
        } else {
          voteProgressBarListView.setVisibility(View.VISIBLE);
          voteOptionListView.setVisibility(View.GONE);
        }
      } else {
        voteProgressBarListView.setVisibility(View.VISIBLE);
        voteOptionListView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * An empty docId shows the deleted tip; only others get a report-only long press there.
   * Otherwise the document row opens the file on tap. Long press from others calls collectDocument
   * with source BJQ, while the owner's first long press just clears the listener.
   */
  private void initDoc() {
    docLayout.setVisibility(View.VISIBLE);

    // 内容描述
    if (!Validators.isEmpty(resultShare.getWords())) {
      contentTextView.setVisibility(View.VISIBLE);
      TextViewHtmlUtil.setTextFinalVersion(this, contentTextView, resultShare.getWords(), true);
      if (!resultShare.getUserId().equals(getLoginedUser().getUserId())) {
        ClassCircleHelper.showDialogForLongPressed(ClassDetailActivity.this, contentTextView, getLoginedUser(),
            resultShare, collectShareDao, new String[] {"收藏", "复制", "匿名举报"}, 1, null);
      } else {
        ClassCircleHelper.showDialogForLongPressed(ClassDetailActivity.this, contentTextView, getLoginedUser(),
            resultShare, collectShareDao, new String[] {"收藏", "复制"}, 1, null);
      }
    }
    // 文档分享
    if (StringUtils.isEmpty(resultShare.getDocId())) {
      docLayout.showDelTip();
      if (!resultShare.getUserId().equals(getLoginedUser().getUserId())) {
        ClassCircleHelper
            .showDialogForLongPressed(ClassDetailActivity.this, docLayout, getLoginedUser(), resultShare, collectShareDao,
                new String[] {"匿名举报"}, 6, null);
      } else {
        docLayout.setOnLongClickListener(null);
      }
    } else {
      docLayout.showDoc(DocumentTypeEnums.getTypeImage(resultShare.getDocType()), resultShare.getDocName(),
          resultShare.getDocSize(), new OnClickListener() {
            @Override
            public void onClick(View v) {
              FileUtils.openDocument(ClassDetailActivity.this, resultShare.getDocName(), resultShare.getDocPath(), resultShare
                  .getDocType());
            }
          }, new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
              if (!getLoginedUser().getUserId().equals(resultShare.getUserId())) {
                collectDocument(resultShare.getDocId(), ReportSourceEnum.BJQ, resultShare.getId());
              } else {
                docLayout.setOnLongClickListener(null);
              }
              return false;
            }
          });
    }
  }


  /**
   * A web share reuses docLayout to show title and square picture. With a publicId the tap opens
   * CommonWebViewActivity with public-account and share extras; the title and remark are trimmed,
   * so both must be non-null. Without one it opens the link URL directly.
   */
  private void initSubShare() {
    docLayout.setVisibility(View.VISIBLE);

    // 内容描述
    if (!Validators.isEmpty(resultShare.getWords())) {
      contentTextView.setVisibility(View.VISIBLE);
      TextViewHtmlUtil.setTextFinalVersion(ClassDetailActivity.this, contentTextView, resultShare.getWords(), true);
      if (!resultShare.getUserId().equals(getLoginedUser().getUserId())) {
        ClassCircleHelper.showDialogForLongPressed(ClassDetailActivity.this, contentTextView, getLoginedUser(),
            resultShare, collectShareDao, new String[] {"收藏", "复制", "匿名举报"}, 1, null);
      } else {
        ClassCircleHelper.showDialogForLongPressed(ClassDetailActivity.this, contentTextView, getLoginedUser(),
            resultShare, collectShareDao, new String[] {"收藏", "复制"}, 1, null);
      }
    }

    // 错误的默认图标地址置空
    if ("http://files.example/mnt/sdcard/app/share_icon.png".equals(resultShare.getSquarePic())) {
      resultShare.setSquarePic("");
    }

    docLayout.showSubShare(resultShare.getTitle(), resultShare.getSquarePic(), new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!Validators.isEmpty(resultShare.getPublicId())) {
          Intent intent = new Intent(ClassDetailActivity.this, CommonWebViewActivity.class);

          intent.putExtra("isPublic", true);
          intent.putExtra("publicId", resultShare.getPublicId());

          intent.putExtra("shareTitle", resultShare.getTitle().trim());
          intent.putExtra("shareSummary", resultShare.getRemark().trim());
          intent.putExtra("shareImagUrl", resultShare.getSquarePic());
          intent.putExtra("shareSource", resultShare.getShareSource());

          intent.putExtra("content.url", resultShare.getLinkUrl());
          startActivity(intent);
        } else {
          CommonWebViewActivity.showWebViewPageByUrl(ClassDetailActivity.this, resultShare.getLinkUrl());
        }
      }
    });
  }

  /**
   * 图表展示赞的列表
   */
  private void showPraiseList() {
    // Redraws praises and sets the label that praiseTask reads next, "取消" when the current user is
    // in the list and "赞" otherwise. Example: 0 praises and 3 comments keep commentLayout and the
    // list visible, but hide the praise row and the line.
    List<GroupSharePraise> praises = resultShare.getPraiseList();
    praiseAdapter.refresh(praises);

    boolean ispraise = false;
    if (Validators.isEmpty(praises) && Validators.isEmpty(resultShare.getCommentList())) {
      commentLayout.setVisibility(View.GONE);
    } else {
      commentLayout.setVisibility(View.VISIBLE);
    }
    if (!Validators.isEmpty(praises)) {
      praiseLayout.setVisibility(View.VISIBLE);
      if (!Validators.isEmpty(resultShare.getCommentList())) {
        commentLineView.setVisibility(View.VISIBLE);
        commentListLayout.setVisibility(View.VISIBLE);
      } else {
        commentLineView.setVisibility(View.GONE);
        commentListLayout.setVisibility(View.GONE);
      }

      for (GroupSharePraise praise : praises) {
        if (getLoginedUser().getUserId().equals(praise.getUserId())) {
          ispraise = true;
        }
      }
    } else {
      praiseLayout.setVisibility(View.GONE);
      commentLineView.setVisibility(View.GONE);

      if (!Validators.isEmpty(resultShare.getCommentList())) {
        commentListLayout.setVisibility(View.VISIBLE);
      } else {
        commentListLayout.setVisibility(View.GONE);
      }
    }
    if (ispraise) {
      praiseText.setText("取消");
    } else {
      praiseText.setText("赞");
    }
  }


  /**
   * 发送评论
   */
  private void sendComment() {
    // Text mode reads the field; voice mode (non-empty lastVoicePath) leaves conStr empty and
    // sends only the path. Empty input is refused, as is text longer than 1000 by
    // StringUtil.getRealLength. The send button is disabled only for text; both callbacks of
    // sendCommentTask enable it again.
    if (!ContextUtils.hasNetwork(this)) {
      ToastUtils.displayTextShort(this, "请先连接Wifi或蜂窝网络");
      return;
    }

    conStr = "";
    // 若是语音先上传语音，在发送
    if (Validators.isEmpty(lastVoicePath)) {
      conStr = content.getEditableText().toString().trim();
    }
    int shareType = ShareTypeEnum.COMMENT.getValue();
    if (Validators.isEmpty(conStr) && Validators.isEmpty(lastVoicePath)) {
      ToastUtils.displayTextShort(ClassDetailActivity.this, "亲，写点啥嘛");
      return;
    }
    if (StringUtil.getRealLength(conStr) > 1000) {
      ToastUtils.displayTextShort(ClassDetailActivity.this, "文字内容不能超过500个汉字！");
      return;
    }
    if (Validators.isEmpty(lastVoicePath)) {
      sendBtn.setEnabled(false);
    }

    // For text comments lastVoiceTimeLength is 0 unless a failed upload left a length behind. The
    // formatted string is also parsed as an int in the success callback.
    sendCommentTask(lastVoicePath, shareType, ClassCircleHelper.getStringTimeLength(lastVoiceTimeLength));
  }

  /**
   * 发送评论
   * 
   * @param sounds 发送音频： 传url
   * @param shareType 分享类型
   * @param timeLength 语音时长
   */
  private void sendCommentTask(final String sounds, final int shareType, final String timeLength) {
    // The success callback updates the share locally instead of refetching. It removes the draft
    // for the current target, builds a GroupComment with the returned id, the current user and the
    // reply fields, appends it, caches and redraws. It then resets the input and all voice and
    // reply state, and scrolls to the bottom.
    BaseHttpTask baseHttpTask = new BaseHttpTask(this, true);
    baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
      @Override
      public void successCallback(Results results) {
        sendBtn.setEnabled(true);
        commentListLayout.setVisibility(View.VISIBLE);

        if (!Validators.isEmpty(resultShare.getPraiseList())) {
          commentLineView.setVisibility(View.VISIBLE);
          commentLayout.setVisibility(View.VISIBLE);
        } else {
          commentLineView.setVisibility(View.GONE);
          commentLayout.setVisibility(View.VISIBLE);
        }
        setSoftInputStatus(content, false);
        // The draft is removed under the same key that onPause and the scroll touch save to, so a
        // sent text does not reappear.
        switch(commentType){
          case 0:
            deleteCacheBySp(topId, commentType);
            break;
          case 1:
            deleteCacheBySp(curCommentId, commentType);
            break;
        }
        GroupComment gc = new GroupComment();
        gc.setId((String) results.getObject());
        gc.setTopId(resultShare.getId());
        gc.setUserId(getLoginedUser().getUserId());
        gc.setRealName(getLoginedUser().getNickName());
        gc.setReplyUserId(replyUserId);
        gc.setReplyName(replyName);
        gc.setWords(conStr);
        // The local copy points at the recorded file on the device, found from lastVoiceId, and
        // not at the uploaded path.
        gc.setSounds(FileUtils.getVoiceFile(lastVoiceId));
        gc.setHeadIconUrl(getLoginedUser().getHeadIcon());
        gc.setCreationTime(new Date().getTime());
        // parseInt throws if getStringTimeLength ever returns a non-integer string.
        gc.setTimeLength(Integer.parseInt(ClassCircleHelper.getStringTimeLength(lastVoiceTimeLength)));
        gc.setCommentRemarkName(getLoginedUser().getNickName());
        gc.setReplyRemarkName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), gc.getReplyUserId(), replyName));
        comList.add(gc);
        resultShare.setCommentList(comList);
        GroupShareModel.addShareCommentList(resultShare.getId(), getLoginedUser().getUserId(), resultShare.getType(),
            comList);
        shareDetailCommentListAdapter.notifyDataSetChanged(comList);
        // Only a text send clears the field. After a voice send the typed text, which was not
        // sent, stays.
        if (Validators.isEmpty(lastVoicePath)) {
          content.setText("");
        }
        initClassCircleInput();
        lastVoiceId = "";
        lastVoicePath = "";
        lastVoiceTimeLength = 0;
        replyUserId = "";
        replyName = "";
        conStr = "";

        // Posted so the scroll runs after the list has been laid out with the new row.
        handler.post(new Runnable() {
          public void run() {
            shareDetailScroll.fullScroll(ScrollView.FOCUS_DOWN);
          }
        });
        sendUpdateBroadcast(resultShare.getId());
      }
    });
    baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
      @Override
      public void failCallback(Results results) {
        sendBtn.setEnabled(true);
        ToastUtils.displayTextShort(ClassDetailActivity.this, results.getMessage());
      }
    });
    baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
      @Override
      public Object dataCallback(JSONObject jsonObject) throws JSONException {
        return JsonEntityUtils.getClassAddComments(jsonObject);
      }
    });
    Params paramsParmas = new Params(getLoginedUser().getTicket());
    String webSite = getLoginedUser().getWebsiteConfig().getEtohUrl();
    String url = webSite + "/group/share.htm";
    Params urlParams = new Params(url);
    Map<String, String> params = new HashMap<String, String>();
    params.put("userId", getLoginedUser().getUserId());
    params.put("groupId", groupId);
    // words and needForbidden are sent together and only with text. sounds and the reply fields
    // are sent only when non-empty. salt is the current time in milliseconds.
    if (!Validators.isEmpty(conStr)) {
      params.put("words", conStr);
      params.put("needForbidden", "true");
    }
    if (!Validators.isEmpty(sounds)) {
      params.put("sounds", sounds);
    }
    params.put("shareType", shareType + "");
    params.put("topId", topId);
    if (!Validators.isEmpty(replyUserId)) {
      params.put("replyUserId", replyUserId);
    }
    if (!Validators.isEmpty(replyName)) {
      params.put("replyName", replyName);
    }
    params.put("timeLength", timeLength);
    params.put("salt", new Date().getTime() + "");
    params.put("storeType", String.valueOf(yunDb.getIntegerValue("yunMode")));
    baseHttpTask.execute(paramsParmas, urlParams, new Params(params));
  }

  /**
   * Sent after praise, comment delete and comment send so that other screens can reload this share
   * by id.
   */
  private void sendUpdateBroadcast(String shareId) {
    Intent mIntent = new Intent(Constants.CLAZZ_CIRCLE_UPDATE);
    mIntent.putExtra("shareId", shareId);
    sendBroadcast(mIntent);
  }

  @Override
  protected void onBackPress() {
    // Back goes through the title's return button, so it gets the same handling as tapping it.
    returnBtn.performClick();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Stops voice playback and pauses a video share. It then saves the typed text as the draft for
    // the current target, keyed by commentType.
    if (mediaPlayerModel != null) {
      mediaPlayerModel.stopPlaying();
    }
    if (resultShare.getShareType() == ShareTypeEnum.VIDEO.getValue()) {
      videoPlayerView.pauseVideo();
    }
    switch(commentType){
      case 0:
        insertCacheBySp(topId, commentType, content.getText().toString().trim());
        break;
      case 1:
        insertCacheBySp(curCommentId, commentType, content.getText().toString().trim());
        break;
    }
  }

  @Override
  protected void onStop() {// 收起输入框和键盘
    // Collapses the input box and hides the keyboard before super.onStop().
    initClassCircleInput();
    setSoftInputStatus(content, false);
    content.clearFocus();
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Releases the media player model and stops the video of a video share.
    if (mediaPlayerModel != null) {
      mediaPlayerModel.release();
    }
    if (resultShare.getShareType() == ShareTypeEnum.VIDEO.getValue()) {
      videoPlayerView.stopVideo();
    }
  }
  
  /**
   * 保存未发送消息数据
   * @param id 消息ID
   * @param type 0-动态，1-评论回复
   * @param msg 消息内容
   */
  private void insertCacheBySp(String id, int type, String msg){
    // Does nothing for an empty id. The key is "comment_" + id for type 0 and "reply_" + id for
    // type 1; any other type leaves the key empty. A non-empty msg is stored, and an empty one
    // removes an existing entry. Example: type 1, id "c9", msg "ok" stores "reply_c9" = "ok".
    if(Validators.isEmpty(id)){
      return;
    }
    String key = "";
    switch(type){
      case 0:
        key = "comment_" + id;
        break;
      case 1:
        key = "reply_" + id;
        break;
    }
    if(!Validators.isEmpty(msg)){
      getNoticeDB().setStringValue(key, msg);
    }else{
      if(!Validators.isEmpty(getNoticeDB().getStringValue(key))){
        getNoticeDB().removeKey(key);
      }
    }
  }

  /**
   * 删除未发送消息数据
   * @param id 消息ID
   * @param type 0-动态，1-评论回复
   */
  private void deleteCacheBySp(String id, int type){
    // Same key scheme as insertCacheBySp. The key is removed without first checking that it
    // exists.
    if(Validators.isEmpty(id)){
      return;
    }
    String key = "";
    switch(type){
      case 0:
        key = "comment_" + id;
        break;
      case 1:
        key = "reply_" + id;
        break;
    }
    getNoticeDB().removeKey(key);
  }
  
  /**
   * 读取未发送消息数据
   * @param id 消息ID
   * @param type 0-动态，1-评论回复
   * @return 消息内容
   */
  private String findCacheBySp(String id, int type){
    // An empty id gives "". Otherwise the value stored under the same key scheme is returned as
    // is.
    if(Validators.isEmpty(id)){
      return "";
    }
    String key = "";
    switch(type){
      case 0:
        key = "comment_" + id;
        break;
      case 1:
        key = "reply_" + id;
        break;
    }
    return getNoticeDB().getStringValue(key);
  }
  
  /**
   * Grid of praise avatars. getView builds a new px68 square ImageView on every call instead of
   * reusing convertView, and a tap opens that user's profile. refresh swaps in the new list
   * reference and redraws.
   */
  public class PraiseAdapter extends BaseAdapter {
    private List<GroupSharePraise> praiseList;

    private Context context;

    public PraiseAdapter(Context context, List<GroupSharePraise> praiseList) {
      this.context = context;
      this.praiseList = praiseList;
    }

    public void refresh(List<GroupSharePraise> praiseList) {
      this.praiseList = praiseList;
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      // A null list counts as empty, which covers the placeholder share before any detail arrives.
      return praiseList != null ? praiseList.size() : 0;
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
      AbsListView.LayoutParams params = new AbsListView.LayoutParams(px68, px68);
      View view = null;
      final GroupSharePraise praise = praiseList.get(position);
      ImageView im = new ImageView(context);
      im.setLayoutParams(params);
      view = im;
      String headIcon = praise.getHeadIconUrl();
      if (Validators.isEmpty(headIcon)) {
        im.setImageResource(R.drawable.avatar_default_80);
      } else {
        BitmapUtils.loadImg4Url(ClassDetailActivity.this, im, headIcon, ImageEnums.AVATAR_SMALL);
      }

      im.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          EtohUser userInfo = new EtohUser();
          userInfo.setUserId(praise.getUserId());
          userInfo.setName(praise.getRealName());
          Intent intent = new Intent();
          intent.setClass(ClassDetailActivity.this, UserInfoActivity.class);
          intent.putExtra("userinfo", userInfo);
          intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
          startActivity(intent);
        }
      });
      return view;
    }
  }

  /**
   * 投票选择适配器
   */
  private class VoteSelectAdpater extends BaseAdapter {

    /**
     * The choice list shares its object with share.getVote().getOptionList() at construction,
     * which getView reads for labels.
     */
    private List<VoteProgress> voteSelects;
    private GroupShare share;

    public VoteSelectAdpater(List<VoteProgress> voteSelects, GroupShare share) {
      this.voteSelects = voteSelects;
      this.share = share;
    }

    @Override
    public int getCount() {
      return voteSelects.size();
    }

    @Override
    public Object getItem(int i) {
      return voteSelects.get(i);
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    /**
     * Reuses rows through SelectViewHolder kept in the view tag. Each bind attaches a fresh click
     * listener for that position.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewgroup) {
      SelectViewHolder mViewHolder;
      if (null != view) {
        mViewHolder = (SelectViewHolder) view.getTag();
      } else {
        view = LayoutInflater.from(ClassDetailActivity.this).inflate(R.layout.list_item_vote_select, null);
        mViewHolder = new SelectViewHolder();
        mViewHolder.itemLayout = (RelativeLayout) view.findViewById(R.id.itemLayout);
        mViewHolder.txVoteOption = (TextView) view.findViewById(R.id.tx_vote_option);
        view.setTag(mViewHolder);
      }
      mViewHolder.txVoteOption.setText(share.getVote().getOptionList().get(position).getContent());
      mViewHolder.itemLayout.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // The local flag is stored and the results view shown before the server answers. A
          // failed vote only shows a toast, and the flag stays set.
          noticeDB.setBooleanValue("isOnClick" + share.getId(), true);
          voteOptionListView.setVisibility(View.GONE);
          voteProgressBarListView.setVisibility(View.VISIBLE);
          final VoteProgress option = voteSelects.get(position);
          BaseHttpTask baseHttpTask = new BaseHttpTask(ClassDetailActivity.this, false);
          baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {

              // The result is an array of the new option list and the total voter count. An empty
              // result returns without changing the vote.
              Object[] objs = (Object[]) results.getObject();
              List<VoteProgress> voteSelect = new ArrayList<VoteProgress>();
              if (Validators.isEmpty(objs))
                return;
              voteSelect.addAll((List<VoteProgress>) objs[0]);
              voteUserNum = (Integer) objs[1];

              // 将记录加入
              MyVoteList vote = share.getVote();
              // The chosen sequence, total and new options are written into the share's vote, then
              // the rows are rebuilt and the share is stored for this user.
              vote.setCheckOptionSeq(option.getOptionSeq());
              vote.setVoteUserNum(voteUserNum);
              vote.setOptionList(voteSelect);
              share.setVote(vote);

              addLinerlayout(voteSelect, share);
              groupShareDao.modifyShareDataBatch(share, getLoginedUser().getUserId(), 0);
            }
          });
          baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
              ToastUtils.displayTextShort(ClassDetailActivity.this, results.getMessage());
            }
          });
          baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
              return JsonEntityUtils.getVoteCheckOption(jsonObject);
            }
          });
          Params paramsParmas = new Params(getLoginedUser().getTicket());
          String webSite = getLoginedUser().getWebsiteConfig().getEtohUrl();
          String url = webSite + "/group/2/addVoteCheckOption.htm";
          Params urlParams = new Params(url);
          Map<String, String> params = new HashMap<String, String>();
          params.put("checkOptionSeq", option.getOptionSeq());
          params.put("groupId", share.getGroupId());
          params.put("id", share.getId());
          params.put("userId", getLoginedUser().getUserId());
          baseHttpTask.execute(paramsParmas, urlParams, new Params(params));
        }
      });
      return view;
    }

  }

  /**
   * Row views cached in the tag of each vote choice row.
   */
  private class SelectViewHolder {
    private RelativeLayout itemLayout;
    private TextView txVoteOption;
  }

  /**
   * Rebuilds one row per option. Each bar's max is the vote's total voters and its progress is
   * that option's count. The percent is floor(option / total * 100) when the total is at least 1,
   * else 0%. Example: 3 of 7 voters gives floor(42.857) = 42%. Labels come from voteSelects and
   * counts from the share's option list, so both must hold the same options in the same order.
   */
  private void addLinerlayout(List<VoteProgress> voteSelects, GroupShare share) {
    voteProgressBarListView.removeAllViews();
    int num = voteSelects.size();
    for (int i = 0; i < num; i++) {
      float votenum = share.getVote().getVoteUserNum();
      float voteoptionnum = share.getVote().getOptionList().get(i).getVoteNum();
      View view = LayoutInflater.from(this).inflate(R.layout.list_item_vote_progressbar, null);
      TextView vote_option = (TextView) view.findViewById(R.id.tx_progress_option);
      vote_option.setText(voteSelects.get(i).getContent());

      ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.voterProgressBar);
      progressBar.setMax((int) votenum);

      progressBar.setProgress((int) voteoptionnum);
      TextView tx_progressno = (TextView) view.findViewById(R.id.progressNum);
      if (share.getVote().getVoteUserNum() >= 1) {
        tx_progressno.setText((int) Math.floor(voteoptionnum / votenum * 100) + "%");
      } else {
        tx_progressno.setText(0 + "%");
      }

      // 数字附和
      if (getLoginedUser().getUserType().getValue() == UserType.PARENT.getValue()) {
        if (share.getVote().getCheckOptionSeq().equals(share.getVote().getOptionList().get(i).getOptionSeq())) {
          tx_progressno.setTextColor(SkinResourcesUtils.getColor(R.color.gressbar_green));
          progressBar.setProgressDrawable(SkinResourcesUtils.getDrawable(R.drawable.progressbar_vote_green));
          if (share.getVote().getCheckOptionSeq().equals("0")) {
            tx_progressno.setTextColor(getResources().getColor(R.color.gressbar_gray));
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_vote_gray));
          }
        } else {
          tx_progressno.setTextColor(getResources().getColor(R.color.gressbar_gray));
          progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_vote_gray));
        }
      } else {
        tx_progressno.setTextColor(getResources().getColor(R.color.gressbar_gray));
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_vote_gray));
      }

      voteProgressBarListView.addView(view);
    }

  }

  /**
   * Returns the input box to its collapsed text mode. The box is hidden, emoticon, send and
   * to-voice buttons show, the speak and to-text buttons are hidden, and add is gone. The emoticon
   * button is placed left of sendBtn with dp2 margins and tag true, and the face and tool panels
   * are hidden.
   */
  private void initClassCircleInput() {
    inputBoxLayout.setVisibility(View.GONE);
    emoticonBtn.setVisibility(View.VISIBLE);
    addBtn.setVisibility(View.GONE);
    sendBtn.setVisibility(View.VISIBLE);
    pressSpeakBtn.setVisibility(View.INVISIBLE);
    toVoiceBtn.setVisibility(View.VISIBLE);
    toTextBtn.setVisibility(View.INVISIBLE);
    content.setVisibility(View.VISIBLE);

    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.leftMargin = dp2;
    layoutParams.rightMargin = dp2;
    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
    layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.sendBtn);
    emoticonBtn.setLayoutParams(layoutParams);
    emoticonBtn.setTag(true);
    emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);

    weixinTool.setVisibility(View.GONE);
    weixinToolGridView.setVisibility(View.GONE);
    faceLayout.setVisibility(View.GONE);
  }
}
