/*
 * A RelativeLayout that shows a thumbnail, a play button, a sector progress view and a video view,
 * and plays either a local file or an http video that it first downloads into the video directory.
 * setVideoPath stores the paths and fills the thumbnail. playVideo finds or downloads the file and
 * hands it to startPlayVideo, which requests audio focus, mutes or unmutes by full-screen state,
 * and starts the video after a 500 ms delay. stopVideo and pauseVideo cancel that pending start,
 * release focus and unmute the music stream. Playback loops through the prepared and completion
 * listeners.
 */
package com.selmelia.weike.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.asynctask.DownLoadVideoTask;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.VideoRecordUtil;

import java.io.File;

/**
 * 视频播放控件
 */
public class VideoPlayerView extends RelativeLayout {
    private final static String TAG = VideoPlayerView.class.getSimpleName();

    private Context context;

    private MyVideoView videoView;
    private ImageView background;
    private SectorProgressView progressBar;
    private ImageView playBtn;

    private AudioManager audioManager;
    /**
     * True while this view holds audio focus. requestAudioFocus and focus gains set it, while
     * abandonAudioFocus and any loss clear it, so repeated requests and abandons are skipped.
     */
    private boolean mAudioFocus;

    /**
     * Static, so it is shared by all instances and bound to the looper of the thread that first
     * loads this class. Only the pending start is removed, on stop or pause.
     */
    private static final Handler handler = new Handler();

    /**
     * The delayed start posted by startPlayVideo, kept so that stop, pause and the next
     * startPlayVideo can remove it before it runs.
     */
    private Runnable startRunnable;

    /**
     * Read only by the download success callback: when true, the finished download is not played
     * and the play button is shown again.
     */
    private boolean isCanceled = false;

    /**
     * Read only in startPlayVideo. Outside full screen the music stream is muted, so changing this
     * during playback takes effect only at the next start.
     */
    private boolean isFullScreen = false;

    /**
     * Set only by setVideoPath with a non-null value; playVideo returns at once while this is
     * null.
     */
    private String videoPath;

    private String videoThumbnailPath;

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view and looks up its four children; the casts require the
     * layout to hold these ids with these view types.
     */
    public VideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LogUtils.debug(TAG, "初始化VideoPlayerView");
        LayoutInflater.from(context).inflate(R.layout.video_player_view, this);
        videoView = (MyVideoView) findViewById(R.id.videoView);
        background = (ImageView) findViewById(R.id.background);
        progressBar = (SectorProgressView) findViewById(R.id.progress);
        playBtn = (ImageView) findViewById(R.id.playVideo);

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    }

    /**
     * 设置播放按钮是否显示
     * 
     * @param visible
     */
    public void setPlayBtnVisible(int visible) {
        playBtn.setVisibility(visible);
    }

    /**
     * 设置背景图片是否显示
     * 
     * @param visible
     */
    public void setBackgroundVisible(int visible) {
        background.setVisibility(visible);
    }

    /**
     * 停止播放视频
     */
    public void stopVideo() {
        // Removing the pending start first keeps a queued start from restarting the video after it
        // was stopped.
        handler.removeCallbacks(startRunnable);
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }

        // 放弃音频总焦点
        abandonAudioFocus();
        // Unmutes even when no focus was held, since startPlayVideo mutes the stream outside full
        // screen.
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    public void resume() {
        // Only delegates to the video view; it neither requests audio focus nor changes muting.
        videoView.resume();
    }

    /**
     * 暂停播放视频
     */
    public void pauseVideo() {
        // Same order as stopVideo, but the player is paused rather than stopped, so the current
        // position is kept.
        handler.removeCallbacks(startRunnable);
        if (videoView.isPlaying()) {
            videoView.pause();
        }

        // 放弃音频总焦点
        abandonAudioFocus();
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    /**
     * 初始化VideoView的数据
     * 
     * @param videoThumbnailPath
     * @param videoPath
     */
    public void setVideoPath(String videoThumbnailPath, String videoPath) {
        // A null video path leaves both stored paths and the thumbnail unchanged.
        if (null == videoPath) {
            return;
        }

        this.videoPath = videoPath;
        this.videoThumbnailPath = videoThumbnailPath;

        // 视屏缩略图
        if (Validators.isEmpty(videoThumbnailPath)) {
            // Without a thumbnail path, the cover file derived from the video path is shown if it
            // exists. Otherwise a frame is taken from the video, shown and saved under that cover
            // path, so later calls find the file.
            String cover = FileUtils.getVideoCoverByVideo(videoPath);
            File file = new File(cover);
            if (file.exists()) {
                Bitmap originalBitmap = BitmapFactory.decodeFile(cover);
                // If decoding fails, the background keeps whatever image it showed before.
                if (null != originalBitmap) {
                    LogUtils.debug(TAG, "缩略图大小：" + originalBitmap.getWidth() + "X" + originalBitmap.getHeight());
                    background.setImageBitmap(originalBitmap);
                }
            } else {
                // 从视频中截取一张图作为缩略图并保存
                Bitmap originalBitmap = VideoRecordUtil.getVideoThumbnail(videoPath);

                if (null != originalBitmap) {
                    LogUtils.debug(TAG, "缩略图大小：" + originalBitmap.getWidth() + "X" + originalBitmap.getHeight());
                    background.setImageBitmap(originalBitmap);
                    VideoRecordUtil.createVideoThumbnail(cover, originalBitmap);
                }
            }
        } else {
            // Any path starting with http, which includes https, is loaded as a URI and anything
            // else as a local file; the gray placeholder shows until Glide finishes.
            if (videoThumbnailPath.startsWith("http")) {
                Glide.with(context).load(Uri.parse(videoThumbnailPath)).placeholder(R.color.color_gray_content)
                        .into(background);
            } else {
                Glide.with(context).load(new File(videoThumbnailPath)).placeholder(R.color.color_gray_content)
                        .into(background);
            }
        }

    }

    public void playVideo() {
        if (null == this.videoPath) {
            return;
        }

        // 网络视频
        if (videoPath.startsWith("http")) {
            int startIndex = videoPath.lastIndexOf("/");
            String fileName = "";
            if (startIndex != -1)
                fileName = videoPath.substring(startIndex + 1);
            int endIndex = fileName.lastIndexOf(".");
            String videoName = "";
            if (endIndex != -1) {
                videoName = fileName.substring(0, endIndex);
            }
            final String videoFormat = "mp4";
            final String savePath = FileUtils.getVideoDir(context) + (videoName.equals("") ? UUIDUtils.createId() : videoName)
                    + "." + videoFormat;
            File saveFile = new File(savePath);
            // A file already saved under that name is played without checking the network.
            if (saveFile.exists()) {
                startPlayVideo(savePath);
            } else {
                // 判断当前是否有网络
                boolean flag = ContextUtils.hasNetwork(context);
                if (!flag) {
                    ToastUtils.displayTextShort(context, "请先连接Wifi或蜂窝网络");
                    return;
                }

                DownLoadVideoTask downLoadVideoTask = new DownLoadVideoTask(context, false, progressBar);
                // 成功回调函数
                downLoadVideoTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @Override
                    public void successCallback(Results result) {
                        // A cancel set while downloading skips playback but leaves the saved file,
                        // so the next playVideo finds it and plays at once.
                        if (!isCanceled) {
                            startPlayVideo(savePath);
                        } else {
                            playBtn.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                });

                // 失败回调函数
                downLoadVideoTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                    @Override
                    public void failCallback(Results result) {
                        // Restores the play button and hides the progress so the user can start
                        // again.
                        playBtn.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        ToastUtils.displayTextShort(VideoPlayerView.this.context, "视频下载失败，请重新下载");
                    }
                });

                // The task gets the remote URL first and the target path second.
                downLoadVideoTask.execute(new Params[] { new Params(videoPath), new Params(savePath) });
            }
        } else {
            // A non-http path is treated as a local file and must already exist; nothing is
            // downloaded.
            File saveFile = new File(videoPath);
            if (saveFile.exists()) { // 视频已存在
                LogUtils.debug(TAG, "视频本地位置：" + videoPath);
                startPlayVideo(videoPath);
            } else {
                ToastUtils.displayTextShort(context, "视频文件不存在,请重新录制或下载");
            }
        }
    }

    private void startPlayVideo(final String videoPath) {
        // A denied request is only logged, and playback still goes ahead.
        requestAudioFocus();
        if (isFullScreen) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        } else {
            // 非全屏时静音
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
        videoView.setVideoURI(Uri.parse(videoPath));

        // Removing the previous runnable before replacing the reference keeps at most one delayed
        // start queued for this view.
        handler.removeCallbacks(startRunnable);
        startRunnable = new Runnable() {

            @Override
            public void run() {
                videoView.setVisibility(View.VISIBLE);
                videoView.start();
            }
        };
        // The start runs about 500 ms later on the shared handler; a stop or pause within that
        // window cancels it.
        handler.postDelayed(startRunnable, 500);

        // 设置视频加载已经加载完成，开始播放视频，那么隐藏掉缩略图
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Hides the thumbnail 500 ms after preparation so it covers the video while
                // drawing begins. This runnable is not stored, so stop or pause cannot cancel it.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        background.setVisibility(View.GONE);
                    }
                }, 500);
                try {
                    // Catching IllegalStateException here lets the thumbnail still be hidden if
                    // the player is in a state that rejects looping.
                    mp.setLooping(true);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

            }
        });

        // 处理出现的错误
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtils.debug(TAG, "播放中出现错误");
                // Resets to thumbnail and play button so the user can try again.
                videoView.setVisibility(View.GONE);
                background.setVisibility(View.VISIBLE);
                playBtn.setVisibility(View.VISIBLE);
                videoView.stopPlayback();
                // Returning true marks the error as handled, so MediaPlayer does not call the
                // completion listener afterwards.
                return true;
            }
        });

        // 监听视频播放完毕的事件，播放完毕后重新播放
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtils.debug(TAG, "播放完毕");
                // Restarts the same path directly, without the 500 ms delay or the new focus
                // request that startPlayVideo uses.
                videoView.setVideoURI(Uri.parse(videoPath));
                videoView.start();
            }
        });
    }

    /**
     * 重新播放视频，先显示缩略图再播放
     */
    public void resumePlay() {
        // Shows the thumbnail so it covers the video until onPrepared hides it again. If no video
        // path is set, playVideo returns and the thumbnail stays visible.
        background.setVisibility(View.VISIBLE);
        playVideo();
    }

    private void requestAudioFocus() {

        LogUtils.debug(TAG, "requestAudioFocus mAudioFocus = " + mAudioFocus);

        // Asks for transient focus on the music stream only while none is held, so a repeated
        // start sends no second request.
        if (!mAudioFocus) {
            int audioFocusResult = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = true;
            } else {
                LogUtils.error(TAG, "AudioManager request Audio Focus result = " + audioFocusResult);
            }
        }
    }

    private void abandonAudioFocus() {

        LogUtils.debug(TAG, "abandonAudioFocus mAudioFocus = " + mAudioFocus);
        // Abandons only focus this view believes it holds; after a loss reported by the listener
        // the flag is already false and nothing is sent.
        if (mAudioFocus) {
            audioManager.abandonAudioFocus(afChangeListener);
            mAudioFocus = false;
        }
    }

    /**
     * Keeps mAudioFocus in step with the system: each gain sets it and each loss, duckable or not,
     * clears it, so the next startPlayVideo asks again. It does not pause, duck or mute the video
     * itself.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focus) {

            switch (focus) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN");
                    mAudioFocus = true;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS");
                    mAudioFocus = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
                    mAudioFocus = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    mAudioFocus = false;
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    break;

                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                    mAudioFocus = true;
                    break;

                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT");
                    mAudioFocus = true;
                    break;

                default:
                    LogUtils.debug(TAG, "AudioFocusChange focus = " + focus);
                    break;
            }

        }
    };

    /**
     * These getters hand out the child views themselves, so callers can change their visibility
     * outside the flows above.
     */
    public SectorProgressView getProgressBar() {
        return progressBar;
    }

    public MyVideoView getVideoView() {
        return videoView;
    }

    public ImageView getPlayBtn() {
        return playBtn;
    }

    public ImageView getbackGround() {
        return background;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public void setIsCanceled(boolean isCanceled) {
        this.isCanceled = isCanceled;
    }

    public void setIsFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    /**
     * Null until a non-null path is passed to setVideoPath.
     */
    public String getVideoPath() {
        return videoPath;
    }

    public String getVideoThumbnailPath() {
        return videoThumbnailPath;
    }

}
