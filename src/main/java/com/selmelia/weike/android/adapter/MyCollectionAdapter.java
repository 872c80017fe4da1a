/*
 * Binds a list of collected items to rows that show a shared header (avatar, source name, relative
 * date) and then one of five content views, picked by the item's resource type: text, image,
 * voice, link or video. getView must rebuild the typeViews field from the current row before
 * otherViewGone runs, because otherViewGone hides every content view except the chosen one. A
 * voice tap goes through playVoiceByUrl, which downloads http sources to a local cache file on a
 * worker thread, and then through playVoice. playVoice uses the shared MediaPlayer, isPause and
 * lastClickVoiceId to choose between pause, resume and restart, and it requests or abandons audio
 * focus. Starting a voice clip stops the video held in paramWraper.videoPlayerModel, and starting
 * a video stops the voice, so only one plays at a time.
 */
package com.selmelia.weike.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.SecurityUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.ActivityHelper;
import com.selmelia.weike.android.activity.clazzcircle.ClassCircleHelper;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.activity.common.FullScreenActivity;
import com.selmelia.weike.android.adapter.clazzcircle.ParamWraper;
import com.selmelia.weike.android.entity.CollectShare;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.DateUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.TextViewHtmlUtil;
import com.selmelia.weike.android.util.VoicePlayingBgUtil;
import com.selmelia.weike.android.video.VideoPlayerView;
import com.selmelia.weike.android.view.imageview.ClassCircleImageView;
import com.selmelia.weike.android.view.textview.CollapsibleTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Each row picks its content view from CollectShare.getResType(). Long-press menus are handed to
 * the LongPressListener given to the constructor and are not built here.
 */
public class MyCollectionAdapter extends BaseAdapter
{
    /**
     * May be replaced by setNotifyDataSetChanged. getCount treats null as an empty list, so
     * getView is never asked for a row in that case.
     */
    private List<CollectShare> collectShareList = new ArrayList<CollectShare>();
    private Context context;
    private LoginedUser loginedUser;
    private LongPressListener longPressListener;
    private final ParamWraper paramWraper;
    /**
     * Supplied by the caller and used for every voice row. It may be null: setMediaplayerPause
     * skips a null player, and playVoice creates one only when the same clip is tapped again.
     */
    private MediaPlayer mediaPlayer;
    /**
     * True only after playVoice has paused a clip, so the next tap on that same clip resumes it
     * instead of restarting it. Stopping, completion or switching clips puts it back to false.
     */
    private boolean isPause = false;
    /**
     * Holds the path or URL last passed to playVoice2 that prepared and started without error.
     * playVoice compares each tap against it to tell "same clip" from "new clip".
     */
    private String lastClickVoiceId = "";
    private VoicePlayingBgUtil playBgUtil;// 语音播放动画控制
    /**
     * Request code used when a link row with a public id opens the web page through
     * startActivityForResult. The hosting Activity receives it in onActivityResult.
     */
    private final int REQUEST_COLLECT_LINK = 1321;

    /**
     * The context must be an Activity, because link and video rows cast it for
     * startActivityForResult and DisplayUtils. paramWraper must not be null, since its loginedUser
     * and videoPlayerModel are read.
     */
    public MyCollectionAdapter(Context context, List<CollectShare> collectShareList, ParamWraper paramWraper, MediaPlayer mediaPlayer,
            VoicePlayingBgUtil playBgUtil, LongPressListener longPressListener)
    {
        super();
        this.context = context;
        this.collectShareList = collectShareList;
        this.paramWraper = paramWraper;
        this.loginedUser = paramWraper.loginedUser;
        // Set here so that requestAudioFocus and abandonAudioFocus always have a manager to call.
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.mediaPlayer = mediaPlayer;
        this.playBgUtil = playBgUtil;
        this.longPressListener = longPressListener;

    }

    /**
     * Lets the owner sync the pause flag with its own view of the player, which changes how the
     * next tap on the same clip is handled.
     */
    public void setIsPause(boolean isPause)
    {
        this.isPause = isPause;
    }

    /**
     * Replaces the whole list reference rather than copying it, then redraws every visible row.
     */
    public void setNotifyDataSetChanged(List<CollectShare> collectShareList)
    {
        this.collectShareList = collectShareList;
        notifyDataSetChanged();
    }

    /**
     * Reassigned at the start of each getView call with that row's five content views, in the same
     * order as layoutRes.
     */
    private View[] typeViews;
    private int[] layoutRes = new int[] { R.id.contentTv, R.id.singleImageIv, R.id.voiceLayout, R.id.videoPlayerView, R.id.linkLayout };
    /**
     * Created with the constructing thread's looper. It posts downloaded voice playback back to
     * that thread and delays video start.
     */
    private Handler handler = new Handler();

    @Override
    public int getCount()
    {
        if (collectShareList == null || collectShareList.isEmpty())
        {
            return 0;
        }
        return collectShareList.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Always returns null, so callers that need a row's data must read it from the list they
        // passed in.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        // The row id is just its position, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = null;
        final ViewHolder viewHolder;

        // A recycled view is reused only if it carries a ViewHolder tag. Otherwise a fresh row is
        // inflated and every child view is looked up once.
        if (convertView == null || convertView.getTag() == null)
        {
            viewHolder = new ViewHolder();

            view = LayoutInflater.from(context).inflate(R.layout.collect_listview_item, null);

            viewHolder.rootLayout = (LinearLayout) view.findViewById(R.id.rootLayout);

            viewHolder.headIconIv = (ImageView) view.findViewById(R.id.headIconIv);
            viewHolder.nameTv = (TextView) view.findViewById(R.id.nameTv);
            viewHolder.timeTv = (TextView) view.findViewById(R.id.timeTv);

            viewHolder.contentTv = (CollapsibleTextView) view.findViewById(R.id.contentTv);

            viewHolder.singleImageIv = (ClassCircleImageView) view.findViewById(R.id.singleImageIv);

            viewHolder.voiceLayout = (RelativeLayout) view.findViewById(R.id.voiceLayout);
            viewHolder.voiceImg = (ImageView) view.findViewById(R.id.voiceImg);
            viewHolder.voiceLength = (TextView) view.findViewById(R.id.voiceLength);

            viewHolder.videoPlayerView = (VideoPlayerView) view.findViewById(R.id.videoPlayerView);

            viewHolder.linkLayout = (RelativeLayout) view.findViewById(R.id.linkLayout);
            viewHolder.shareImg = (ImageView) view.findViewById(R.id.shareImg);
            viewHolder.shareTitle = (TextView) view.findViewById(R.id.shareTitle);
            view.setTag(viewHolder);
        }
        else
        {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // Must come before any otherViewGone call, which reads this field. Because the field is
        // shared, it always describes the row bound most recently.
        typeViews = new View[] { viewHolder.contentTv, viewHolder.singleImageIv, viewHolder.voiceLayout, viewHolder.videoPlayerView,
                viewHolder.linkLayout };

        // The position is within 0..getCount()-1, so the list is non-null and non-empty here.
        final CollectShare collectShare = collectShareList.get(position);

        // 公共的头像 昵称等
        initCommonArea(viewHolder, collectShare);

        // Cases 1 to 5 are text, image, voice, link and video. The same number is passed to the
        // long-press callback as its type.
        switch (collectShare.getResType())
        {
            case 1:
                otherViewGone(viewHolder.contentTv);
                // 文本
                viewHolder.contentTv.setmState(2);
                // Writes the content into the inner text view of the collapsible view, after
                // forcing its state with setmState(2).
                TextViewHtmlUtil.setTextFinalVersion(context, viewHolder.contentTv, viewHolder.contentTv.getmText(), collectShare
                        .getContent(), true);

                // Text rows offer two menu labels and register the inner text view for long press,
                // not the outer collapsible view.
                setLongPress(viewHolder.contentTv.getmText(), collectShare, new String[] { "复制", "删除" }, 1);

                break;
            case 2:
                otherViewGone(viewHolder.singleImageIv);

                viewHolder.singleImageIv.setVisibility(View.VISIBLE);
                // Image mode 1 is used along with the item's picTip.
                viewHolder.singleImageIv.setImageMode(1, collectShare.getPicTip());
                // Asks ImageUtils for the "m" size variant of the stored image. The same path is
                // used for the thumbnail and for the full viewer.
                final String imagePathMiddle = ImageUtils.getImageForType(collectShare.getContent(), "m");
                // 加载缩略图
                BitmapUtils.loadImg4Url(context, viewHolder.singleImageIv, imagePathMiddle, ImageEnums.IMAGE_N);

                viewHolder.singleImageIv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Opens the viewer with one image at index 0, using the same middle-size
                        // path loaded above.
                        ActivityHelper.gotoViewImageActivity(context, 2, 0, imagePathMiddle);
                    }
                });

                setLongPress(viewHolder.singleImageIv, collectShare, new String[] { "删除" }, 2);

                break;
            case 3:
                // 语音
                final String voiceId = collectShare.getContent();
                // A voice row with no content shows none of the five content views, but the header
                // stays visible.
                if (!Validators.isEmpty(voiceId))
                {
                    otherViewGone(viewHolder.voiceLayout);

                    viewHolder.voiceLayout.setVisibility(View.VISIBLE);
                    // The stored length is in seconds and is converted to milliseconds for the
                    // formatter; for example, 7 becomes 7000L.
                    viewHolder.voiceLength.setText(ClassCircleHelper.getTimeLengthStr(collectShare.getSoundTimeLength() * 1000L));
                    viewHolder.voiceLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            LogUtils.debug("debug.out", "Collect VOICE_ID:" + voiceId);

                            // Resets whichever video row is currently registered in the shared
                            // model, then stops and cancels it, so voice and video never play
                            // together.
                            if (paramWraper.videoPlayerModel.getPlayerView() != null)
                            {
                                paramWraper.videoPlayerModel.setPlayBtnVisible(View.VISIBLE);
                                paramWraper.videoPlayerModel.setBackGroundVisible(View.VISIBLE);
                                paramWraper.videoPlayerModel.getPlayerView().getProgressBar().setVisibility(View.INVISIBLE);
                                paramWraper.videoPlayerModel.stopVideo();
                                paramWraper.videoPlayerModel.getPlayerView().setIsCanceled(true);
                            }
                            // Stops any running animation and retargets it to this row's icon
                            // before playback, so a previous row's icon stops animating.
                            playBgUtil.setModelType(3);
                            playBgUtil.stopPlay();
                            playBgUtil.setImageView(viewHolder.voiceImg);
                            playVoiceByUrl(voiceId);
                        }
                    });
                }
                else
                {
                    // Passing null matches none of the typeViews, so all five content views are
                    // hidden.
                    otherViewGone(null);
                }

                // Registered even when the voice id is empty and the layout is hidden.
                setLongPress(viewHolder.voiceLayout, collectShare, new String[] { "删除" }, 3);
                break;
            case 4:
                String content;

                // 分享的url
                otherViewGone(viewHolder.linkLayout);

                viewHolder.linkLayout.setVisibility(View.VISIBLE);
                // The title is trimmed, and an empty or null title becomes "".
                String shareImagUrl = collectShare.getPicUrls();
                final String  shareTitle;
                if(!TextUtils.isEmpty(collectShare.getTitle())){
                	shareTitle = collectShare.getTitle().trim();
                }else{
                	shareTitle = "";
                }
                content = collectShare.getContent();
                
                final String publicId = collectShare.getSourceId();
               
                final String remark = collectShare.getPicTip(); 
                // A particular fixed icon URL is treated as "no image" and is cleared on the item
                // itself. The default share_icon is then shown, and the click handler passes an
                // empty image URL.
                if("http://cdn.example/mnt/sdcard/app/share_icon.png".equals(shareImagUrl)){
                	collectShare.setPicUrls("");
                	
                }

                // Reads getPicUrls again rather than shareImagUrl, so the clearing above takes
                // effect.
                if (!Validators.isEmpty(collectShare.getPicUrls()))
                {
                    BitmapUtils.loadImg4Url(context, viewHolder.shareImg, collectShare.getPicUrls(), ImageEnums.IMAGE_S);
                }
                else
                {
                    viewHolder.shareImg.setImageResource(R.drawable.share_icon);
                }
                viewHolder.shareTitle.setText(shareTitle);

                final String linkTitle = shareTitle;
                final String linkUrl = content;
                viewHolder.linkLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // With a public id, the page opens for result with share extras: the
                        // trimmed title, the trimmed picTip as summary, and the image URL read at
                        // click time. Without one, the link URL opens in a plain web page.
                        if (!Validators.isEmpty(publicId)){
                        	Intent intent = new Intent(context,CommonWebViewActivity.class);
                            intent.putExtra("isPublic", true);
                            intent.putExtra("publicId", publicId);
                            intent.putExtra("shareTitle", !TextUtils.isEmpty(linkTitle)? linkTitle.trim():"");
                            intent.putExtra("shareSummary", !TextUtils.isEmpty(remark)? remark.trim():"");
                            intent.putExtra("shareImagUrl", collectShare.getPicUrls());
                            intent.putExtra("shareSource", "");
                            intent.putExtra("isShowCollect", false);
                            intent.putExtra("content.url", linkUrl);
                        	((Activity) context).startActivityForResult(intent, REQUEST_COLLECT_LINK);

                        }else {
                        	CommonWebViewActivity.showWebViewPageByUrl(context, linkUrl);
						}
                    }
                });

                setLongPress(viewHolder.linkLayout, collectShare, new String[] { "删除" }, 4);
                break;
            case 5:
                // 视频
                final String videoUrl = collectShare.getContent();
                if (!Validators.isEmpty(videoUrl))
                {
                    // Empty video content falls through to the else branch, which hides every
                    // content view.
                    otherViewGone(viewHolder.videoPlayerView);

                    viewHolder.videoPlayerView.setVisibility(View.VISIBLE);

                    final String preViewPic = collectShare.getPicUrls();

                    // A recycled player view may still be showing or playing an earlier video.
                    // This returns it to the poster state with the play button visible and the
                    // video surface hidden.
                    viewHolder.videoPlayerView.setPlayBtnVisible(View.VISIBLE);
                    viewHolder.videoPlayerView.setBackgroundVisible(View.VISIBLE);
                    viewHolder.videoPlayerView.getVideoView().setVisibility(View.INVISIBLE);
                    if (viewHolder.videoPlayerView.getVideoView().isPlaying())
                    {
                        viewHolder.videoPlayerView.getVideoView().stopPlayback();
                    }
                    // Sets both the preview image and the video URL; playback only starts after
                    // the play button is tapped.
                    viewHolder.videoPlayerView.setVideoPath(preViewPic, videoUrl);

                    // A final copy of the holder so the listeners below refer to this row's views.
                    final ViewHolder holder = viewHolder;
                    viewHolder.videoPlayerView.getPlayBtn().setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Stops and cancels the video registered in the shared model, then
                            // stops any voice, before this view becomes the current player.
                            if (paramWraper.videoPlayerModel.getPlayerView() != null)
                            {
                                paramWraper.videoPlayerModel.setPlayBtnVisible(View.VISIBLE);
                                paramWraper.videoPlayerModel.setBackGroundVisible(View.VISIBLE);
                                paramWraper.videoPlayerModel.getPlayerView().getProgressBar().setVisibility(View.INVISIBLE);
                                paramWraper.videoPlayerModel.stopVideo();
                                paramWraper.videoPlayerModel.getPlayerView().setIsCanceled(true);
                            }
                            setMediaplayerPause();

                            // Registering this view lets a later voice or video tap find and stop
                            // it through paramWraper.videoPlayerModel.
                            paramWraper.videoPlayerModel.setPlayerView(holder.videoPlayerView);
                            paramWraper.videoPlayerModel.getPlayerView().setIsCanceled(false);
                            holder.videoPlayerView.setPlayBtnVisible(View.GONE);
                            // 延迟200ms后开始播放
                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    holder.videoPlayerView.playVideo();
                                }
                            }, 200);
                        }
                    });

                    viewHolder.videoPlayerView.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            // Tapping the player area acts like the play button while that button
                            // is visible. Once playing, a tap opens fullscreen only if the
                            // progress bar is hidden, so nothing happens while it is loading.
                            if (holder.videoPlayerView.getPlayBtn().getVisibility() == View.VISIBLE)
                            {
                                holder.videoPlayerView.getPlayBtn().performClick();
                            }
                            else
                            {
                                if (holder.videoPlayerView.getProgressBar().getVisibility() != View.VISIBLE)
                                {
                                    // 进入到全屏播放
                                    holder.videoPlayerView.stopVideo();
                                    Intent intent = new Intent(context, FullScreenActivity.class);
                                    intent.putExtra("videoThumbnailPath", preViewPic);
                                    intent.putExtra("videoPath", videoUrl);
                                    context.startActivity(intent);
                                }
                            }
                        }
                    });

                    // This cast requires the player's parent in collect_listview_item to be a
                    // RelativeLayout.
                    RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) viewHolder.videoPlayerView
                            .getLayoutParams();
                    // The fixed 430 by 310 size is converted by DisplayUtils.getRealPx for the
                    // current screen.
                    layoutParams.width = DisplayUtils.getRealPx((Activity) context, 430);
                    layoutParams.height = DisplayUtils.getRealPx((Activity) context, 310);
                    viewHolder.videoPlayerView.setLayoutParams(layoutParams);

                    setLongPress(viewHolder.videoPlayerView, collectShare, new String[] { "删除" }, 5);

                }
                else
                {
                    otherViewGone(null);
                }
                break;
        }
        return view;
    }

    /**
     * Despite the name, this stops the player rather than pausing it. It clears isPause and the
     * animation, and abandons audio focus even when nothing is playing. IllegalStateException from
     * a player in a bad state is only logged.
     */
    public void setMediaplayerPause()
    {
        if (mediaPlayer != null)
        {
            try
            {
                if (mediaPlayer.isPlaying())
                {
                    mediaPlayer.stop();
                    isPause = false;
                    playBgUtil.stopPlay();
                }
                abandonAudioFocus();
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same clip: if playing it pauses and drops focus; if paused it resumes, restarts the
     * animation and requests focus; if idle it starts again through playVoice2. A new clip first
     * stops and resets the player when it is playing or paused, then falls through to playVoice2.
     */
    private void playVoice(String voiceId)
    {
        try
        {
            if (lastClickVoiceId.equals(voiceId))// 播放同一首歌曲
            {
                if (mediaPlayer == null)
                {
                    mediaPlayer = new MediaPlayer();
                }
                if (mediaPlayer.isPlaying()) // 如果正在播放则暂停
                {
                    mediaPlayer.pause();
                    isPause = true;
                    abandonAudioFocus();
                    LogUtils.debug("VOICE", "same voice pause");
                }
                else
                // 如果暂停则继续
                {
                    if (isPause)
                    {
                        mediaPlayer.start();
                        isPause = false;
                        playBgUtil.voicePlay();
                        requestAudioFocus();
                    }
                    else
                    // 重头播放
                    {
                        playVoice2(voiceId);
                        isPause = false;
                        LogUtils.debug("VOICE", "same voice start");
                    }
                }
                return;
            }
            else if (mediaPlayer.isPlaying() || isPause)
            // 播放队列中有内容
            {
                // Clearing the flag here means the new clip is never treated as a paused one.
                isPause = false;
                mediaPlayer.stop();
                mediaPlayer.reset();// 停止原有的播放
            }
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
            // When the player threw while switching to a different clip, it is reset so that
            // playVoice2 starts from a known state.
            if (!"".equals(lastClickVoiceId) && !lastClickVoiceId.equals(voiceId))// 与当前的不是同一首歌曲
            {
                if (mediaPlayer != null)
                    mediaPlayer.reset();// 停止原有的播放
            }
        }
        // Reached for a new clip or after an exception, but never after the same-clip branch,
        // which returns early.
        playVoice2(voiceId);
    }

    private void playVoice2(String voiceId)
    {
        // Focus is requested before prepare. Playback still goes ahead when the request is denied,
        // because the result only sets mAudioFocus.
        requestAudioFocus();
        try
        {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(voiceId);// 根据路径播放
            // prepare runs synchronously on the calling thread. playVoiceByUrl always gets here
            // with a local file path or with a non-http string, because http sources are
            // downloaded first.
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Updated only after a successful start, so a failed source is not treated as the same
            // clip on the next tap.
            lastClickVoiceId = voiceId;
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    // Reset on completion leaves isPlaying false while isPause stays false, so the
                    // next tap on the same clip restarts it from the beginning.
                    mp.reset(); // 停掉
                    playBgUtil.stopPlay();
                    abandonAudioFocus();
                }
            });
            playBgUtil.voicePlay();// 播放动画
        }
        catch (Exception e)
        {
            // Any failure in reset, data source, prepare or start gives back focus and is logged.
            // lastClickVoiceId keeps its old value.
            abandonAudioFocus();
            LogUtils.error("error.out", "", e);
        }
    }

    private AudioManager mAudioManager;
    /**
     * Set only by a granted request or by focus-change callbacks, and cleared when focus is
     * abandoned or lost. It keeps request and abandon calls from being repeated.
     */
    private boolean mAudioFocus;
    private String TAG = this.getClass().getSimpleName();
    /**
     * Only records whether focus is held. Losing focus does not pause or stop the player.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener()
    {
        public void onAudioFocusChange(int focusChange)
        {
            switch (focusChange)
            {
                case AudioManager.AUDIOFOCUS_LOSS:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS");
                    mAudioFocus = false;
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN");
                    mAudioFocus = true;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    mAudioFocus = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
                    mAudioFocus = false;
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT");
                    mAudioFocus = true;
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                    mAudioFocus = true;
                    break;
                default:
                    LogUtils.debug(TAG, "AudioFocusChange focus = " + focusChange);
                    break;
            }
        }
    };

    /**
     * Calls the manager only when focus is believed held, so repeated calls are harmless.
     */
    private void abandonAudioFocus()
    {
        LogUtils.debug(TAG, "abandonAudioFocus mAudioFocus = " + mAudioFocus);
        if (mAudioFocus)
        {
            mAudioManager.abandonAudioFocus(afChangeListener);
            mAudioFocus = false;
        }
    }

    /**
     * Requests transient focus on the music stream. A denial only logs the result and leaves
     * mAudioFocus false, so the next playback asks again.
     */
    private void requestAudioFocus()
    {
        LogUtils.debug(TAG, "requestAudioFocus mAudioFocus = " + mAudioFocus);
        if (!mAudioFocus)
        {
            int result = mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            {
                mAudioFocus = true;
            }
            else
            {
                LogUtils.error(TAG, "AudioManager request Audio Focus result = " + result);
            }
        }
    }

    /************************* 播放语音的方法 ****************************/
    /**
     * 点击语音播放时(如果本地存在，则直接播放，否则先下载到本地再播放)
     * @param url
     */
    public void playVoiceByUrl(final String url)
    {
        // Null or empty URLs are ignored, so playVoice never receives an empty id from here.
        if (Validators.isEmpty(url))
        {
            return;
        }

        // Any URL starting with "http" (https too) is cached under the class voice directory as
        // the MD5 of the URL plus ".amr". The same URL always maps to the same file, so a second
        // tap plays the cached file with no download.
        if (url.startsWith("http"))
        {
            final String localUrl = FileUtils.getClassVoiceDir(context) + SecurityUtils.encodeByMD5(url) + ".amr";
            if (!new File(localUrl).exists())
            {
                // Downloading on a worker thread keeps the caller's thread free. The handler posts
                // playVoice back to the adapter's looper, so the player and views are touched
                // there.
                Thread thread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        FileUtils.loadVoiceUrl(url, localUrl);

                        handler.post(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                playVoice(localUrl);
                            }
                        });

                    }
                });
                // Named so the download thread can be spotted in thread dumps. A new thread starts
                // on every tap while the file is missing.
                thread.setName("mediaDownload");
                thread.start();
            }
            else
            {
                playVoice(localUrl);
            }
        }
        else
        {
            // Non-http strings are treated as local paths and played directly.
            playVoice(url);

        }
    }

    /**
     * Caches one row's child views so a recycled row skips findViewById. It is stored as the view
     * tag.
     */
    private static class ViewHolder
    {
        public ImageView headIconIv;
        public TextView nameTv;
        public TextView timeTv;

        public CollapsibleTextView contentTv;

        public ClassCircleImageView singleImageIv;

        public RelativeLayout voiceLayout;
        public ImageView voiceImg;
        public TextView voiceLength;

        public LinearLayout rootLayout;

        public RelativeLayout linkLayout;
        public ImageView shareImg;
        public TextView shareTitle;
        public VideoPlayerView videoPlayerView;

    }

    /**
     * Compares by reference: the matching view is made visible and the rest are hidden. A null
     * argument hides all of typeViews.
     */
    private void otherViewGone(View view)
    {
        for (View typeView : typeViews)
        {
            if (view != typeView)
            {
                typeView.setVisibility(View.GONE);
            }
            else
            {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called once per bind for each content view that can be long-pressed. It receives the menu
     * labels and the type (1 to 5) that getView chose.
     */
    public static interface LongPressListener
    {
        public void onLongPress(View view, CollectShare collectShare, String[] names, int type);
    }

    /**
     * Attaches no listener itself. It only forwards to the callback, which runs again on every
     * getView for the row.
     */
    private void setLongPress(View view, CollectShare collectShare, String[] names, int type)
    {
        if (longPressListener != null)
        {
            longPressListener.onLongPress(view, collectShare, names, type);
        }
    }

    /**
     * 公共的初始化
     * 
     * @param viewHolder
     * @param collectShare
     */
    private void initCommonArea(ViewHolder viewHolder, CollectShare collectShare)
    {

        // With no avatar URL the default drawable is set, so a recycled row does not keep the
        // previous avatar.
        String avtarUrl = collectShare.getAvatarUrl();
        if (!Validators.isEmpty(avtarUrl))
        {
            BitmapUtils.loadImg4Url(context, viewHolder.headIconIv, avtarUrl, ImageEnums.AVATAR_SMALL);
        }
        else
        {
            viewHolder.headIconIv.setImageResource(R.drawable.avatar_default_80);
        }
        viewHolder.nameTv.setText(collectShare.getSourceName());
        Date currentDate = new Date();
        // The item's day string is compared with those for today, one day ago and two days ago.
        // For example, an item created the day before is labelled "昨天".
        Date dateBefore1 = DateUtils.addDay(currentDate, -1);
        Date dateBefore2 = DateUtils.addDay(currentDate, -2);
        String currentDateStr = DateUtils.date2StringByDay(currentDate);
        String dateBefore1Str = DateUtils.date2StringByDay(dateBefore1);
        String dateBefore2Str = DateUtils.date2StringByDay(dateBefore2);
        long creationTime = collectShare.getCreationTime();
        Date classCircleDate = new Date(creationTime);
        String collectDate = DateUtils.date2StringByDay(classCircleDate);
        if (collectDate.equals(currentDateStr))
        {
            viewHolder.timeTv.setText("今天");
        }
        else if (collectDate.equals(dateBefore1Str))
        {
            viewHolder.timeTv.setText("昨天");
        }
        else if (collectDate.equals(dateBefore2Str))
        {
            viewHolder.timeTv.setText("前天");
        }
        else
        {
            // Older items show year/month/day. Calendar months start at zero, hence the +1, so 5
            // March 2020 shows as "2020/3/5" with no zero padding.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(classCircleDate);
            StringBuffer timeSb = new StringBuffer();
            timeSb.append(calendar.get(Calendar.YEAR));
            timeSb.append("/");
            timeSb.append(String.valueOf(calendar.get(Calendar.MONTH) + 1));
            timeSb.append("/");
            timeSb.append(calendar.get(Calendar.DAY_OF_MONTH));
            viewHolder.timeTv.setText(timeSb.toString());

        }
    }
}
