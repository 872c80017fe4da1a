/*
 * Previews a recorded video, lets the user add text and, for a class post, pick a class, then
 * checks the input and hands the video to a background service for upload. onCreate reads the
 * intent extras, sizes and prepares the player, and wires the views. The send button disables
 * itself and calls checkValidate, which on success calls sendVideo; that either runs a
 * forbidden-word query on a worker thread or goes straight to uploadClassVideo or
 * uploadLearningVideo. fromWhere (0 class, 1 learning circle) picks the branch at each step. Every
 * rejection re-enables the send button. Going back deletes the recorded files.
 */
package com.selmelia.weike.android.activity.common;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mabeijianxi.smallvideorecord2.FileUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseTitle2Activity;
import com.selmelia.weike.android.activity.GroupChooseActivity;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.GroupShare;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.learning.LearningCircle;
import com.selmelia.weike.android.enums.ShareStatusEnum;
import com.selmelia.weike.android.enums.ShareTypeEnum;
import com.selmelia.weike.android.inputbox.EmotionEditText;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.service.UploadLearingVideoService;
import com.selmelia.weike.android.service.clazzcircle.NewShareService;
import com.selmelia.weike.android.util.BaseActivityUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.ForbiddenWordsHttpUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.StringUtil;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.video.VideoPlayerView;

import java.io.File;
import java.util.Date;

/**
 * 发布视频
 */
public class SendVideoActivity extends BaseTitle2Activity
{
    /**
     * Extra keys shared by the incoming intent, the request sent to GroupChooseActivity and the
     * result it returns.
     */
    public static final String GROUP_ID = "groupId";
    public static final String GROUP_NAME = "groupName";

    private static final String TAG = SendVideoActivity.class.getSimpleName();

    @InjectView(R.id.content)
    private EmotionEditText contentText;
    @InjectView(R.id.videoPlayerView)
    private VideoPlayerView videoPlayerView;
    @InjectView(R.id.plusClassLayout)
    private ImageView plusClassLayout;
    @InjectView(R.id.className)
    private TextView className;
    @InjectView(R.id.classLayout)
    private RelativeLayout classLayout;

    /**
     * Created during construction, so it runs on the thread that built the activity; the
     * forbidden-word worker thread sends it an empty message to re-enable the send button.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            rightBtn.setEnabled(true);
        };
    };

    // 来源：0：班级；1：学习圈
    private int fromWhere = 0;
    // 当前选择所在的班级id
    private String groupId;
    // 当前选择所在的班级名称
    private String groupName;
    // 视频的输出路径
    private String outputDir;
    // 视频地址
    private String videoUri;
    // 选择班级的请求码
    public static final int REQUEST_CHOOSE_CLASS = 1401;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the current class selection unchanged.
        if(resultCode != RESULT_OK)
        {
            return;
        }
        switch(requestCode)
        {
            case REQUEST_CHOOSE_CLASS:
                // The fields and label are only rewritten when the chosen id differs from the
                // current one, or when none was set yet.
                if(groupId == null || !groupId.equals(data.getStringExtra(GROUP_ID)))
                {
                    groupId = data.getStringExtra(GROUP_ID);
                    groupName = data.getStringExtra(GROUP_NAME);
                    className.setText(BaseActivityUtils.splitClassName(groupName));
                }
                break;
        }
    }

    @Override
    protected TitleBarWraper initTitle()
    {
        return new TitleBarWraper("发视频", new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                onBackPress();
            }
        }, "发送", new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // Disabled before validation so a second tap cannot start a duplicate send; every
                // path that does not send re-enables it.
                rightBtn.setEnabled(false);
                setSoftInputStatus(contentText, false);
                checkValidate();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // initData must run first, because the player setup and initView read videoUri, fromWhere
        // and groupName.
        setContentView(R.layout.video_play);
        initData();
        this.setViewSize();
        this.initVideoPlayer();
        initView();
    }

    private void initData()
    {
        // fromWhere defaults to 0, so an intent without the extra is treated as a class post.
        fromWhere = getIntent().getIntExtra("fromWhere", 0);
        groupId = getIntent().getStringExtra(GROUP_ID);
        groupName = getIntent().getStringExtra(GROUP_NAME);
        videoUri = getIntent().getStringExtra("video_uri");
        outputDir = getIntent().getStringExtra("output_directory");
        LogUtils.debug(TAG, "视频目录：" + outputDir + ",视频地址：" + videoUri);
    }

    private void initView()
    {
        // Lets the text field scroll inside a scrolling parent: the parent is told not to
        // intercept touches until the finger lifts. Returning false keeps the field's own
        // handling.
        contentText.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(v.getId() == R.id.content)
                {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch(event.getAction() & MotionEvent.ACTION_MASK)
                    {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        // Learning-circle posts have no class, so the class row and picker are not shown or wired.
        if(fromWhere == 1)
        {
            return;
        }
        // 显示
        classLayout.setVisibility(View.VISIBLE);
        className.setText(BaseActivityUtils.splitClassName(groupName));
        plusClassLayout.setVisibility(View.VISIBLE);
        plusClassLayout.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                // Opens the chooser in single-select mode with the current group preselected; the
                // result comes back in onActivityResult.
                Intent intent = new Intent(SendVideoActivity.this, GroupChooseActivity.class);
                intent.putExtra(GROUP_ID, groupId);
                intent.putExtra("isMulSel", false);
                startActivityForResult(intent, REQUEST_CHOOSE_CLASS);
            }
        });
    }

    private void checkValidate()
    {
        try
        {
            // Used both for a missing path and for a path whose file is gone.
            String VIDEO_ERROR_LOG_MSG = "视频不存在，请重新拍摄";
            // 检查网络是否可用
            if(!ContextUtils.hasNetwork(this))
            {
                showToastShort("请先连接Wifi或蜂窝网络");
                rightBtn.setEnabled(true);
                return;
            }
            // Only class posts need a group; learning-circle posts skip this check.
            if(fromWhere == 0 && Validators.isEmpty(groupId))
            {
                showToastShort("请先加入班级");
                rightBtn.setEnabled(true);
                return;
            }

            if(Validators.isEmpty(videoUri))
            {
                showToastShort(VIDEO_ERROR_LOG_MSG);
                rightBtn.setEnabled(true);
                return;
            }
            File videoFile = new File(videoUri);
            if(!videoFile.exists())
            {
                showToastShort(VIDEO_ERROR_LOG_MSG);
                rightBtn.setEnabled(true);
                return;
            }
            long length = 0;
            // The duration comes back in milliseconds as a string. A missing value or parse
            // failure is caught and leaves length at 0, so the check below rejects the video.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try
            {
                mmr.setDataSource(videoFile.getAbsolutePath());
                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                Log.d(TAG, "视频时长：" + duration);
                length = Long.parseLong(duration);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    mmr.release();
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            // Worked example: a duration of "850" gives 850 < 1000 and is rejected, while "1000"
            // passes.
            if(length < 1000)
            {
                showToastShort("视频时长必须大于1秒");
                rightBtn.setEnabled(true);
                return;
            }

            String content = contentText.getEditableText().toString().trim();
            // The limit is 2000 as measured by StringUtil.getRealLength; the toast phrases it as
            // 1000 Chinese characters.
            if(StringUtil.getRealLength(content) > 2000)
            {
                showToastShort("文字内容不能超过1000个汉字");
                rightBtn.setEnabled(true);
                return;
            }
            // Passes the trimmed text and the duration in milliseconds measured above.
            sendVideo(content, fromWhere, length);
        }
        finally{}
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // The path is set again and playback resumed on each regain of focus, for example after
        // FullScreenActivity closes, because the click handler stops the video before opening it.
        if(hasFocus)
        {
            videoPlayerView.setVideoPath(null, videoUri);
            videoPlayerView.resumePlay();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        videoPlayerView.pauseVideo();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        videoPlayerView.stopVideo();
    }

    private void initVideoPlayer()
    {
        // The player's own play button is hidden and its background shown; playback is started
        // from onWindowFocusChanged.
        videoPlayerView.setVideoPath(null, videoUri);
        videoPlayerView.setPlayBtnVisible(View.GONE);
        videoPlayerView.setBackgroundVisible(View.VISIBLE);
        // A tap stops the inline preview and hides the keyboard before opening the same file full
        // screen.
        videoPlayerView.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                videoPlayerView.stopVideo();
                setSoftInputStatus(contentText, false);
                Intent intent = new Intent(SendVideoActivity.this, FullScreenActivity.class);
                intent.putExtra("videoPath", videoUri);
                startActivity(intent);
            }
        });
    }

    private void setViewSize()
    {
        // 设置视频控件的宽高
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)videoPlayerView.getLayoutParams();
        // 200 by 150 units are converted to pixels by DisplayUtils.getRealPx before being applied.
        lp.width = DisplayUtils.getRealPx(this, 200);
        lp.height = DisplayUtils.getRealPx(this, 150);
        videoPlayerView.setLayoutParams(lp);
    }

    @Override
    public void onBackPress()
    {
        // Leaving without sending discards the recording: playback stops, files are deleted, then
        // the screen closes.
        videoPlayerView.stopVideo();
        deleteOutputDir();
        finish();
    }

    public void deleteVideoFile()
    {
        if(Validators.isEmpty(videoUri))
        {
            return;
        }
        File video = new File(videoUri);
        if(video.exists())
        {
            video.delete();
        }
        // The cover path comes from the video path by swapping the extension, for example /x/v.mp4
        // becomes /x/v.jpg.
        String imgUrl = videoUri.replace(".mp4", ".jpg");
        File videoCover = new File(imgUrl);
        if(videoCover.exists())
        {
            videoCover.delete();
        }
    }

    private void deleteOutputDir()
    {
        if(Validators.isEmpty(outputDir))
        {
            // 没有输出目录时只删除视频文件及封面
            deleteVideoFile();
            return;
        }
        // With an output directory, the whole directory is removed through the recorder library's
        // FileUtils.
        FileUtils.deleteDir(outputDir);
    }

    private void sendVideo(final String content, final int fromWhere, final long myVideoTimeLength)
    {
        // Both modes share one rule: non-empty text goes through the forbidden-word check first,
        // and empty text uploads at once. A fromWhere other than 0 or 1 sends nothing.
        if(fromWhere == 0)
        {
            if(!Validators.isEmpty(content))
            {
                // 需要判断审核
                checkForbiddenWords(content, fromWhere, myVideoTimeLength);
            }
            else
            {
                // 不需要判断审核
                uploadClassVideo(myVideoTimeLength);
            }
        }
        else if(fromWhere == 1)
        {
            if(!Validators.isEmpty(content))
            {
                // 需要判断审核
                checkForbiddenWords(content, fromWhere, myVideoTimeLength);
            }
            else
            {
                uploadLearningVideo(myVideoTimeLength);
            }
        }
    }

    /** 检查违禁词 */
    private void checkForbiddenWords(final String content, final int fromWhere, final long myVideoTimeLength)
    {
        // The network query runs off the UI thread. On success this same worker thread calls the
        // upload method. On failure it shows a toast through displayTextShort2Ui and messages the
        // handler so the send button comes back.
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                Results results = ForbiddenWordsHttpUtils.queryForbiddenWords(SendVideoActivity.this, getLoginedUser(),
                        content);
                if(results.isSuccess())
                {
                    if(fromWhere == 0)
                    {
                        uploadClassVideo(myVideoTimeLength);
                    }
                    else if(fromWhere == 1)
                    {
                        uploadLearningVideo(myVideoTimeLength);
                    }
                }
                else
                {
                    // A forbidden result gets a fixed sensitive-word message; other failures show
                    // the server's message.
                    if(results.isForbidden())
                    {
                        ToastUtils.displayTextShort2Ui(SendVideoActivity.this, "文字中含有敏感词，不能发送");
                    }
                    else
                    {
                        ToastUtils.displayTextShort2Ui(SendVideoActivity.this, results.getMessage());
                    }

                    handler.sendEmptyMessage(0);
                }
            }
        };
        thread.setName("voicePlayActivity");
        thread.start();
    }

    // 班级空间
    private void uploadClassVideo(long myVideoTimeLength)
    {
        // The video path is stored in the sounds field and its cover in pics. Status starts at ING
        // and the type is VIDEO, with a fresh id generated here.
        GroupShare groupShare = new GroupShare();
        groupShare.setId(UUIDUtils.createId());
        groupShare.setGroupId(groupId);
        groupShare.setUserId(getLoginedUser().getUserId());
        groupShare.setRealName(getLoginedUser().getNickName());
        groupShare.setHeadIconUrl(getLoginedUser().getHeadIcon());
        String content = contentText.getEditableText().toString().trim();
        groupShare.setWords(content);
        groupShare.setPics(com.selmelia.weike.android.util.FileUtils.getVideoCoverByVideo(videoUri));
        groupShare.setSounds(videoUri);
        groupShare.setTimeLength(myVideoTimeLength);
        groupShare.setSignSwitch(0);
        groupShare.setSignCount(0);
        // Creation time and send time are both the current time in milliseconds.
        groupShare.setCreationTime(new Date().getTime());
        groupShare.setShareType(ShareTypeEnum.VIDEO.getValue());
        groupShare.setStatus(ShareStatusEnum.ING.getValue());
        groupShare.setData("");
        groupShare.setOwnerUserId(getLoginedUser().getUserId());
        groupShare.setType(0);
        groupShare.setSendType(0);
        // 发布时间取当前时间
        groupShare.setSendTime(new Date().getTime());

        // NewShareService receives the share and the logged-in user. The update broadcast goes out
        // right after the service starts, before upload completes, and the screen then closes.
        Intent intent = new Intent(this, NewShareService.class);
        intent.putExtra("share", groupShare);
        intent.putExtra("loginedUser", getLoginedUser());
        LogUtils.debug(TAG, "准备发送视频通知到：" + groupName + ":::" + content);
        startService(intent);
        sendBroadcast(new Intent(Constants.CLAZZ_VIDEO_UPDATE));
        finish();
    }

    // 学习圈
    private void uploadLearningVideo(long myVideoTimeLength)
    {
        // The learning-circle record is built like the class share but with empty document fields.
        // Its duration is cast to int; the value is milliseconds.
        LearningCircle share = new LearningCircle();
        share.setId(UUIDUtils.createId());
        share.setUserId(getLoginedUser().getUserId());
        share.setRealName(getLoginedUser().getNickName());
        share.setHeadIconUrl(getLoginedUser().getHeadIcon());
        share.setWords(contentText.getEditableText().toString().trim());
        share.setPics(com.selmelia.weike.android.util.FileUtils.getVideoCoverByVideo(videoUri));
        share.setSounds(videoUri);
        share.setTimeLength((int)myVideoTimeLength);
        share.setDocId("");
        share.setDocName("");
        share.setDocType(0);
        share.setDocSize("");
        share.setDocPath("");
        share.setCreationTime((new Date()).getTime());
        share.setShareType(ShareTypeEnum.VIDEO.getValue());
        share.setStatus(ShareStatusEnum.ING.getValue());
        // Comment and praise data start as empty JSON arrays with null lists, and the record is
        // flagged as local.
        share.setCommentData("[]");
        share.setPraiseData("[]");
        share.setCommentList(null);
        share.setPraiseList(null);
        share.setLocalData(true);
        share.setOwnerUserId(getLoginedUser().getUserId());
        // 保存到数据库
        DBManager.getLearningCircleDao().addLearningCircle(share);
        Intent intentShare = new Intent(Constants.LEARNING_CIRCLE_SHARE_CHANGE);
        intentShare.putExtra("learningCircle", share);
        sendBroadcast(intentShare);

        Intent intent = new Intent(this, UploadLearingVideoService.class);
        intent.putExtra("share", share);
        intent.putExtra("loginedUser", getLoginedUser());
        startService(intent);

        sendBroadcast(new Intent(Constants.LEARNING_VIDEO_UPDATE));
        finish();
    }
}
