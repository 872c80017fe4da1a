/*
 * Lets the user record a voice note for a chosen image and post both as a new learning-circle
 * share. onCreate inflates the layout, builds a VoiceRecorderModel on the voice button and shows
 * the image named by the imagePath extra. A finished recording reveals the play row and the send
 * button, and stores the recording's id and length for the send handler to use. Sending saves a
 * local LearningCircle record in the database and leaves the screen; 800 ms later it broadcasts
 * the record and starts LearningTewService with it and the logged-in user. Cancel and the back key
 * both leave through back(), whose target depends on the image source type.
 */
package com.selmelia.weike.android.activity.learning;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.LearningCircleDao;
import com.selmelia.weike.android.entity.learning.LearningCircle;
import com.selmelia.weike.android.enums.ShareStatusEnum;
import com.selmelia.weike.android.enums.ShareTypeEnum;
import com.selmelia.weike.android.model.ActivityManager;
import com.selmelia.weike.android.service.LearningTewService;
import com.selmelia.weike.android.util.BitmapDisplayConfigManager;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.bitmaploader.LocalImageLoaderFace;
import com.selmelia.weike.android.voice.VoiceRecorderModel;

import java.util.Date;

public class LearningHairTewActivity extends BaseActivity
{
    private String TAG = LearningHairTewActivity.class.getSimpleName();

    @InjectView(R.id.imageView)
    private ImageView imageView;

    @InjectView(R.id.voiceButton)
    private Button voiceButton;

    // 播放器相关
    @InjectView(R.id.voicePlayButton)
    private ImageButton voicePlayButton;

    @InjectView(R.id.voiceLengthView)
    private TextView voiceLengthView;

    @InjectView(R.id.voicePlayLayout)
    private LinearLayout voicePlayLayout;

    @InjectView(R.id.sendButton)
    private Button sendButton;

    @InjectView(R.id.cancelButton)
    private Button cancelButton;

    private String imagePath;

    private VoiceRecorderModel voiceRecorderModel;

    private LearningCircleDao learningCircleDao = DBManager.getLearningCircleDao();

    /**
     * Id of the latest recording; each new recording overwrites it, so only the last one is played
     * and sent.
     */
    private String lastVoiceId = "";

    /**
     * Length of the latest recording as the recorder reports it; it is divided by 1000 when stored
     * in the record.
     */
    private long lastVoiceTimeLength = 0;
    
    /**
     * Read from the image_source_type extra and 1 when that extra is absent; back() uses it to
     * choose between finishing and returning to LearningCircleActivity.
     */
    private int imageSourceType;//图片来源

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The inflated root is kept so that it can be handed to VoiceRecorderModel along with the
        // voice button.
        RelativeLayout view = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.learning_circle_hair_tew, null);
        setContentView(view);
        
        voiceRecorderModel = new VoiceRecorderModel(this, getLoginedUser(), view, voiceButton);

        imagePath = getIntent().getStringExtra("imagePath");
        imageSourceType = getIntent().getIntExtra("image_source_type", 1);
        LogUtils.debug(TAG, "imageSourceType."+imageSourceType);
        initWidgits();
        LocalImageLoaderFace.display(imageView, imagePath, BitmapDisplayConfigManager.limit600pxConfig);

    }

    private void initWidgits()
    {

        voiceButton.setText("按住录音");
        VoiceRecorderModel.OnRecordFinishedListener onRecordFinishedListener = new VoiceRecorderModel.OnRecordFinishedListener()
        {
            @Override
            public void onSuccess(String voiceId, long voiceTimeLength, String voicePath)
            {
                // Each successful recording replaces the previous one's id and length, and the
                // send button is made visible only here.
                voiceLengthView.setText(getTimeLength(voiceTimeLength));
                voicePlayLayout.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.VISIBLE);
                lastVoiceId = voiceId;
                lastVoiceTimeLength = voiceTimeLength;
            }
        };

        voiceRecorderModel.initVoiceButton(mediaPlayer, onRecordFinishedListener, false);

        sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Disabling the button first stops a second tap from saving a duplicate record
                // while this handler runs.
                sendButton.setEnabled(false);
                ClosePlayer();
                
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inJustDecodeBounds = true; // 只为获取图片的宽度，高度
                BitmapFactory.decodeFile(imagePath, option);
                // Because inJustDecodeBounds is set, only the image size is read and no pixels are
                // allocated. A 1200x800 image gives picsTip 1200,800, and a file that can't be
                // decoded gives -1,-1.
                String picsTip = option.outWidth + "," + option.outHeight;
                LogUtils.debug(TAG, "picsTip=" + picsTip);

                final LearningCircle learningCircle = new LearningCircle();
                String topId = UUIDUtils.createId();
                learningCircle.setId(topId);//本地任务
                learningCircle.setUserId(getLoginedUser().getUserId());
                learningCircle.setRealName(getLoginedUser().getNickName());
                learningCircle.setHeadIconUrl(getLoginedUser().getHeadIcon());
                learningCircle.setWords("");
                learningCircle.setPics(imagePath);
                learningCircle.setPicsTip(picsTip);
                learningCircle.setSounds(FileUtils.getVoiceFile(lastVoiceId));
                // Integer division truncates the length, so 5800 becomes 5.
                learningCircle.setTimeLength((int)(lastVoiceTimeLength / 1000));
                learningCircle.setDocName("");
                learningCircle.setDocType(0);
                learningCircle.setDocSize("");
                learningCircle.setDocPath("");
                learningCircle.setCreationTime(new Date().getTime());//创建时间以本地时间为准
                learningCircle.setShareType(ShareTypeEnum.TEW.getValue());
                // The status starts as the in-progress value, and the comment and praise data
                // start as empty JSON arrays with their lists left null.
                learningCircle.setStatus(ShareStatusEnum.ING.getValue());
                learningCircle.setCommentData("[]");
                learningCircle.setPraiseData("[]");
                learningCircle.setCommentList(null);
                learningCircle.setPraiseList(null);
                learningCircle.setLocalData(true);
                learningCircle.setOwnerUserId(getLoginedUser().getUserId());//目前跟userId一样
                // The record is written to the database before the screen is left and before any
                // broadcast or service start.
                learningCircleDao.addLearningCircle(learningCircle);
                
                // back() runs before the delayed task, so the broadcast and the service start
                // happen after leaving this screen has already been requested.
                back();
                
                // After 800 ms, receivers of learning.circle.share.change get the new record, and
                // then LearningTewService is started with the same record and the logged-in user.
                handler.postDelayed(new Runnable(){
@Override
public void run() {
	Intent intent = new Intent("learning.circle.share.change");
	intent.putExtra("learningCircle", learningCircle);
	sendBroadcast(intent);
	
	Intent intent2 = new Intent(LearningHairTewActivity.this, LearningTewService.class);
	intent2.putExtra("loginedUser", getLoginedUser());
	intent2.putExtra("learningCircle", learningCircle);
	startService(intent2);
}}, 800);

            }
        });
        
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                back();
            }
        });

        voicePlayLayout.setOnClickListener(new View.OnClickListener()
        {
            /**
             * 播放声音按钮点击事件
             * 
             * @param view
             */
            @Override
            public void onClick(View view)
            {
                // Plays whichever recording is newest at the moment of the tap.
                playVoice(LearningHairTewActivity.this, FileUtils.getVoiceFile(lastVoiceId), voicePlayButton);
            }
        });
    }
    
    /**
     * Source type 1 simply finishes this screen; any other value returns to LearningCircleActivity
     * through ActivityManager, using its simple class name.
     */
    private void back()
    {
    	if(imageSourceType == 1)
    	{
    		finish();
    	}
    	else
    	{
    		ActivityManager.backToActivity(LearningCircleActivity.class.getSimpleName());
    	}
    }

    @Override
    public void onBackPress()
    {
        // The back key is routed through the cancel button, so it leaves the screen the same way
        // cancel does.
        cancelButton.performClick();
    }
}
