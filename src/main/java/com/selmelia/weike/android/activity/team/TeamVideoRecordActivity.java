/*
 * Screen that records a short video while a button is held, compresses it, plays it back on a
 * loop, and on save returns the compressed file, its thumbnail and its duration to the caller.
 * onCreate makes the window full screen and asks for storage, camera and audio permissions. init
 * wires the listeners and the surface, and the surface callback opens the camera with initCamera
 * and setCameraParams. A press runs startRecord and setConfigRecord, which hand the unlocked
 * camera to a new MediaRecorder. Release, the recorder's duration limit or an overlong hold ends
 * in recordEnd, which stops the recorder and compresses the file. Flags such as isRecordEnd,
 * startRecordSuccess and startRecordTime, plus the three file paths, are shared between these
 * steps.
 */
package com.selmelia.weike.android.activity.team;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.iceteck.silicompressorr.VideoCompress;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.permission.callback.CheckRequestPermissionsListener;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.PermissionManager;
import com.selmelia.weike.android.util.ProgressDialogUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.VideoRecordUtil;
import com.selmelia.weike.android.view.CircularProgressView;
import com.selmelia.weike.android.view.RecordVideoView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * 小组 - 发布 - 录制视频
 */
public class TeamVideoRecordActivity extends BaseActivity {

    private static final String TAG = TeamVideoRecordActivity.class.getSimpleName();

    /**
     * Fixed limit in milliseconds (8000) used by the hold timeout and the progress ring. The
     * recorder's own limit comes from maxRecordTime instead.
     */
    public static final long RECORD_MAX_TIME_LENGTH = 8 * 1000L;
    /**
     * Intent extra key holding a long limit in milliseconds. init reads it into maxRecordTime and
     * falls back to RECORD_MAX_TIME_LENGTH when it is absent.
     */
    public static final String PARAM_MAX_TIME = "maxRecordTime";

    @InjectView(R.id.record_surfaceView)
    private FocusSurfaceView surfaceView;
    @InjectView(R.id.startBtn)
    private Button startBtn;
    @InjectView(R.id.progress)
    private CircularProgressView progress;
    @InjectView(R.id.cancelBtn)
    private Button cancelBtn;
    @InjectView(R.id.deleteBtn)
    private Button deleteBtn;
    @InjectView(R.id.saveBtn)
    private Button saveBtn;
    @InjectView(R.id.videoView)
    private RecordVideoView videoView;
    @InjectView(R.id.cameraSwitchBtn)
    private Button cameraSwitchBtn;

    @InjectView(R.id.operationLayout)
    private LinearLayout operationLayout;
    @InjectView(R.id.startLayout)
    private RelativeLayout startLayout;

    private MediaRecorder mediaRecorder;
    /**
     * Starts at 0 and is compared against Camera.CameraInfo.CAMERA_FACING_BACK and
     * CAMERA_FACING_FRONT. switchCamera only ever stores one of those two values.
     */
    private int mCameraId = 0;
    private Camera mCamera;
    private SurfaceHolder mSurfaceHolder;
    /**
     * 拍摄视频的临时路径
     */
    private String tempVideoPath = "";
    /**
     * 压缩后生成的视频路径
     */
    private String convertVideoPath = "";
    /**
     * 视频缩略图路径
     */
    private String videoThumbnailPath = "";
    private boolean mAudioFocus;
    private AudioManager mAudioManager;

    private Animation mStartAnimation;

    /**
     * Only resets the recorder; it does not clear the mediaRecorder field. A later stopRecord
     * still runs stop, reset and release inside its own try block.
     */
    private MediaRecorder.OnErrorListener onErrorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            if (mr != null) {
                //发生错误，停止录制
                try {
                    mr.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private MediaRecorder.OnInfoListener onInfoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {

            LogUtils.debug(TAG, "onInfo--what：" + what + "，extra：" + extra);
            if (what == 800) {// MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                //视频录制达到最大时长，停止录制
                LogUtils.debug(TAG, "onInfoListener--Maximum Duration Reached");
                // Passes maxRecordTime rather than a measured time. With the default of 8000,
                // recordEnd skips the too-short branch and goes on to compress.
                recordEnd(maxRecordTime);
            }
        }
    };

    /**
     * Zero means no recording has started. The button animation's end handler uses that to fall
     * back to the full ring duration.
     */
    private long startRecordTime;//开始录制时间
    private long maxRecordTime = RECORD_MAX_TIME_LENGTH;
    private boolean isNavigationTransparent = false;
    private boolean hasNavigationBar = false;
    /**
     * Set true when compression starts. While it is true every touch on the start button is
     * ignored, until delete or a failed compression clears it.
     */
    private boolean isRecordEnd = false;
    /**
     * Records whether the last ACTION_DOWN managed to start the recorder. MOVE and UP do nothing
     * when it is false.
     */
    private boolean startRecordSuccess = false;
    /**
     * SurfaceView回调
     */
    private Callback mSurfaceCallBack = new Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LogUtils.debug(TAG, "surfaceCreated");
            mSurfaceHolder = holder;
            surfaceView.requestFocus();
            surfaceView.requestFocusFromTouch();

            // The camera is opened only once a surface exists, because setCameraParams passes
            // mSurfaceHolder to setPreviewDisplay.
            initCamera(mCameraId);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            LogUtils.debug(TAG, "surfaceChanged--format：" + format + "，width：" + width + "，height：" + height);
            mSurfaceHolder = holder;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LogUtils.debug(TAG, "surfaceDestroyed");
            // A recording still running is stopped and released first; the recorder unlocked the
            // camera, and locking reclaims it so stopCamera can stop and release it.
            stopRecord();
            if (mCamera != null) {
                mCamera.lock();
            }
            stopCamera();
        }
    };

    /**
     * Hold-to-record gesture: DOWN starts recording, MOVE enforces the hold timeout, and UP
     * schedules recordEnd.
     */
    private OnTouchListener VIDEO_BUTTON_TOUCH = new OnTouchListener() {

        // 是否已因录制时长达到上限而强制停止录制
        private boolean isForceStop = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Returning false once recording has ended means the view gets no further events of
            // this gesture until delete or a failed compression clears the flag.
            if (isRecordEnd) {
                return false;
            }

            final long time;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN://按住事件发生后执行代码的区域
                    // A short press keeps its recorder until the delayed end has run.
                    if (mediaRecorder != null) {
                        return false;
                    }
                    //启动录制，开始录制视频
                    if (!startRecord()) {
                        LogUtils.debug(TAG, "录制视频启动失败");
                        startRecordSuccess = false;
                        startRecordTime = 0;
                        return false;
                    }
                    LogUtils.debug(TAG, "录制视频启动成功");
                    startRecordSuccess = true;
                    startRecordTime = System.currentTimeMillis();

                    // The animation is restarted from its beginning. When it ends, its listener
                    // starts the circular progress ring.
                    mStartAnimation.cancel();
                    startBtn.clearAnimation();
                    startBtn.startAnimation(mStartAnimation);
                    cancelBtn.setEnabled(false);
                    cameraSwitchBtn.setVisibility(View.GONE);
                    LogUtils.debug(TAG, "MotionEvent.ACTION_DOWN");
                    // isForceStop belongs to this listener instance, so it must be cleared at each
                    // successful start. Otherwise the next press would skip its MOVE and UP
                    // handling.
                    isForceStop = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (isForceStop) {
                        return false;
                    }
                    if (!startRecordSuccess) {
                        //启动不成功
                        return false;
                    }
                    LogUtils.debug(TAG, "MotionEvent.ACTION_MOVE");
                    //判断是否超过录制时长
                    final long recordTime = System.currentTimeMillis() - startRecordTime;
                    LogUtils.debug(TAG, "当前录制时长：" + recordTime);
                    // A finger still down 9000 ms after start (8000 + 1000) ends the recording
                    // here. In most cases the recorder's own max-duration info event fires first.
                    if (recordTime >= RECORD_MAX_TIME_LENGTH + 1000
                        && !isForceStop) {// 超过最大时长1秒仍未停止，则强制结束录制
                        LogUtils.debug(TAG, "ACTION_MOVE--Maximum Duration Reached");
                        isForceStop = true;
                        recordEnd(recordTime);
                        return false;
                    }
                    break;

                case MotionEvent.ACTION_UP://拿开事件发生后执行代码的区域: //松开的时候，停止拍摄，并且显示摄像内容
                    LogUtils.debug(TAG, "MotionEvent.ACTION_UP");
                    if (isForceStop) {
                        //标志位是 true 已处理完成
                        break;
                    }

                    if (!startRecordSuccess) {
                        // 如果未启动录制成功，则按键抬起不做任何处理
                        return false;
                    }

                    // Example: releasing 400 ms after start gives delay 600. recordEnd(400) then
                    // runs 600 ms later and, because 400 < 1000, discards the file. Meanwhile
                    // mediaRecorder stays set, so a new DOWN is refused.
                    time = System.currentTimeMillis() - startRecordTime;
                    long delay = 0;
                    if (time < 1000) {
                        // 记录时长未到1秒，则延迟到满1秒再结束录制
                        delay = 1000 - time;
                        //停止转圈
                        mStartAnimation.cancel();
                        startBtn.clearAnimation();
                        progress.stopAnim();
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recordEnd(time);
                        }
                    }, delay);

                    break;
                case MotionEvent.ACTION_CANCEL:

                    LogUtils.debug(TAG, "MotionEvent.ACTION_CANCEL");

                    break;
                default:
                    break;

            }
            // Consuming the event keeps later MOVE and UP events of the same gesture coming to
            // this listener.
            return true;//只有在true的情况下，他才会响应，也就是收到ACTION_UP
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds the content, so this call
        // comes first.
        initFullScreen();

        setContentView(R.layout.activity_team_recorder);

        ClosePlayer();

        // Cancelling deletes any files of the current take before closing the screen.
        cancelBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                deleteVideoFile();
                finish();
            }
        });

        String[] permissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO };
        boolean isShowDialog = PermissionManager.requestPermissions(this, permissions, new CheckRequestPermissionsListener() {

            @Override
            public void onAllPermissionOk(String[] allPermissions, String[] refusedPermissions) {

                // init runs here only when no permission had been refused before. Otherwise the
                // lists are only logged and init does not run from this callback.
                if (Validators.isEmpty(refusedPermissions)) {
                    init();
                } else {
                    List<String> allPermissionsList = Arrays.asList(allPermissions);
                    List<String> refusedPermissionsList = Arrays.asList(refusedPermissions);
                    LogUtils.info(TAG, "允许权限：" + JSONObject.toJSONString(allPermissionsList) + "，原先已拒绝的权限：" + JSONObject.toJSONString(refusedPermissionsList));
                }

            }

            @Override
            public void onPermissionDenied(String[] refusedPermissions) {

                if (refusedPermissions != null) {
                    List<String> newRefusedPermissionList = Arrays.asList(refusedPermissions);
                    LogUtils.info(TAG, "拒绝权限：" + JSONObject.toJSONString(newRefusedPermissionList));
                }
            }
        });

        // init also runs when requestPermissions returns true, and on API levels below 23, where
        // runtime permissions do not apply.
        if (isShowDialog || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            init();
        }

    }

    private void initFullScreen() {
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //隐藏状态栏
        //定义全屏参数
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        //设置当前窗体为全屏显示
        getWindow().setFlags(flag, flag);

        // On API 19 and up, the status and navigation bars are made translucent.
        // isNavigationTransparent then tells initView to raise the bottom controls above the
        // navigation bar.
        if (Build.VERSION.SDK_INT >= 19) {
            isNavigationTransparent = true;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    private void init() {

        hasNavigationBar = DisplayUtils.checkDeviceHasNavigationBar(this);

        maxRecordTime = getIntent().getLongExtra(PARAM_MAX_TIME, RECORD_MAX_TIME_LENGTH);

        surfaceView.setVisibility(View.VISIBLE);
        operationLayout.setVisibility(View.VISIBLE);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // requestAudioFocus dereferences mAudioManager, so the service must be fetched on the line
        // above first.
        requestAudioFocus();

        startBtn.setOnTouchListener(VIDEO_BUTTON_TOUCH);

        // Returns to capture mode and clears isRecordEnd so the start button reacts again. It then
        // deletes all three files. The path fields keep their old values until the next
        // createRecordDir replaces them.
        deleteBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {

                videoView.setVisibility(View.GONE);
                deleteBtn.setVisibility(View.GONE);
                saveBtn.setVisibility(View.GONE);
                startLayout.setVisibility(View.VISIBLE);
                surfaceView.setVisibility(View.VISIBLE);
                isRecordEnd = false;
                cameraSwitchBtn.setVisibility(View.VISIBLE);
                deleteVideoFile();
            }
        });

        // Only the uncompressed temp file is removed. The compressed video and the thumbnail stay
        // on disk because their paths go back to the caller, and recordTime comes from the
        // player's duration in milliseconds.
        saveBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {

                deleteTempFile();

                LogUtils.debug(TAG, "录像成功,保存中...");
                long recordTime = videoView.getDuration();
                LogUtils.debug(TAG, "视频时长：" + recordTime);
                Intent intent = new Intent();
                intent.putExtra("recordTime", recordTime);
                intent.putExtra("videoPath", convertVideoPath);
                intent.putExtra("videoThumbnail", videoThumbnailPath);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        setCameraSwitchBtn();

        cameraSwitchBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {

                // Toggles between the two facings. Any id other than back, including front,
                // switches to back.
                if (mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    switchCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
                } else {
                    switchCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
                }
            }
        });

        mStartAnimation = AnimationUtils.loadAnimation(TeamVideoRecordActivity.this, R.anim.record_start_animation);
        mStartAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                startBtn.setBackgroundResource(R.drawable.icon_jp_camera);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                startBtn.setBackgroundResource(R.drawable.icon_jp_cameraing);

                long currentTime = System.currentTimeMillis();
                LogUtils.debug(TAG, "视频开始时间：" + startRecordTime + "，按钮动画结束时间：" + currentTime);

                // Makes the ring end at start + 8000 ms. Example: start at 1000, animation ends at
                // 1300, so totalDuration = 8000 - 300 = 7700. With startRecordTime 0 (no recording
                // started), the ring runs the full 8000.
                long totalDuration = RECORD_MAX_TIME_LENGTH;

                if (startRecordTime != 0) {
                    //时差
                    if (startRecordTime < currentTime) {
                        totalDuration = RECORD_MAX_TIME_LENGTH - (currentTime - startRecordTime);
                    } else if (startRecordTime > currentTime) {
                        totalDuration = RECORD_MAX_TIME_LENGTH + (startRecordTime - currentTime);
                    }
                }

                LogUtils.debug(TAG, "转圈进度条总时间：" + totalDuration);
                progress.setDuration(totalDuration);

                progress.startAnim();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {

        // When a navigation bar exists and is translucent, the delete, save and start controls get
        // bottom margins. Example: a 96 px bar at 3x density gives bottomDockHeight = 150 + 96 =
        // 246 px for delete and save, and 96 px for startLayout.
        if (hasNavigationBar && isNavigationTransparent) {
            int navigationBarHeight = DisplayUtils.getNavigationBarHeight(this);
            int bottomDockHeight = (int) (DisplayUtils.getPxByDp(50F) + navigationBarHeight);
            ((LinearLayout.LayoutParams) deleteBtn.getLayoutParams()).setMargins(0, 0, (int) (DisplayUtils.getPxByDp(7.5F)), bottomDockHeight);
            ((LinearLayout.LayoutParams) startLayout.getLayoutParams()).setMargins(0, 0, 0, navigationBarHeight);
            ((LinearLayout.LayoutParams) saveBtn.getLayoutParams()).setMargins((int) (DisplayUtils.getPxByDp(7.5F)), 0, 0, bottomDockHeight);
        }

        initSurfaceView();

        initVideoPlayer();

    }

    /**
     * The preview loops. On an error, playback stops and returning true marks the error handled,
     * so the player shows no default error dialog. On completion, startPlayVideo loads the file
     * again.
     */
    private void initVideoPlayer() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                LogUtils.debug(TAG, "视频准备播放");
                try {
                    mediaPlayer.setLooping(true);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                LogUtils.debug(TAG, "播放中出现错误what：" + what + "，extra：" + extra);
                videoView.stopPlayback();
                return true;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                LogUtils.debug(TAG, "播放完毕");
                startPlayVideo();
            }
        });
    }

    /**
     * 设置SurfaceView
     */
    private void initSurfaceView() {
        mSurfaceHolder = surfaceView.getHolder();// 绑定SurfaceView，取得SurfaceHolder对象
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        /* SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS表明该Surface不包含原生数据，Surface用到的数据由其他对象提供，
         * 在Camera图像预览中就使用该类型 */
        mSurfaceHolder.setKeepScreenOn(true);
        // Registering the callback is what triggers initCamera, once the surface has been created.
        mSurfaceHolder.addCallback(mSurfaceCallBack);// holder加入回调接口
    }

    /**
     * 设置切换
     */
    private void setCameraSwitchBtn() {
        // Hidden first, and shown only when exactly two cameras exist.
        cameraSwitchBtn.setVisibility(View.GONE);
        if (isSupportFrontCamera()) {
            cameraSwitchBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ids other than back and front are ignored. initCamera releases the current camera before it
     * opens the new one.
     */
    private void switchCamera(int cameraId) {
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK || cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mCameraId = cameraId;
            initCamera(cameraId);
        }
    }

    private void initCamera(int cameraId) {
        if (mCamera != null) {
            stopCamera();
        }

        try {
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                // Camera.open() with no argument opens the first back-facing camera. Any other id
                // is opened directly.
                mCamera = Camera.open();
            } else {
                mCamera = Camera.open(cameraId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Opening failed, whether by exception or by a null result. The preview and controls are
        // hidden so nothing can try to record without a camera.
        if (mCamera == null) {
            ToastUtils.displayTextShort(this, "未能获取到相机");
            surfaceView.setVisibility(View.GONE);
            operationLayout.setVisibility(View.GONE);
            cameraSwitchBtn.setVisibility(View.GONE);
            return;
        }

        setCameraParams();
    }

    private void setCameraParams() {
        try {

            if (mCamera != null) {
                // A 90 degree display rotation shows the camera image upright on a portrait
                // screen.
                mCamera.setDisplayOrientation(90);
                mCamera.setPreviewDisplay(mSurfaceHolder);
                // 获取各项参数
                Camera.Parameters parameters = mCamera.getParameters();

                // Screen height and width are passed swapped, so the target ratio is landscape to
                // match the camera's sizes. A 1080x1920 screen gives w=1920 and h=1080, a ratio of
                // 1.778.
                final Size previewSize = getOptimalPreviewSize(parameters.getSupportedPreviewSizes(),
                    DisplayUtils.getDisplayMetrics().heightPixels, DisplayUtils.getDisplayMetrics().widthPixels);

                parameters.setPreviewSize(previewSize.width, previewSize.height);
                LogUtils.debug(TAG, "相机预览size：" + previewSize.width + "，" + previewSize.height);
                // A null result means no preferred mode is supported, and the camera keeps its
                // default focus mode.
                String focusMode = getFocusMode(parameters.getSupportedFocusModes());
                if (null != focusMode) {
                    parameters.setFocusMode(focusMode); // 设置聚焦模式
                }
                // 前置摄像头使用人像模式
                if (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT && isSupported(parameters.getSupportedSceneModes(), Camera.Parameters.SCENE_MODE_PORTRAIT)) {
                    parameters.setSceneMode(Camera.Parameters.SCENE_MODE_PORTRAIT);
                    LogUtils.debug(TAG, "人像模式");
                }
                // WHITE BALANCE
                if (isSupported(parameters.getSupportedWhiteBalance(), Camera.Parameters.WHITE_BALANCE_AUTO)) {
                    parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
                }
                // HEO Stabilization (视频防抖动)
                if ("true".equals(parameters.get("video-stabilization-supported"))) {
                    parameters.set("video-stabilization", "true");
                }

                // 提示相机用于录像
                parameters.setRecordingHint(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                    && parameters.isVideoStabilizationSupported()) {
                    parameters.setVideoStabilization(true);
                }
                // Any exception in this block is only logged, and startPreview is then not
                // reached.
                mCamera.setParameters(parameters);
            }

            surfaceView.init();
            surfaceView.setCamera(mCamera);
            surfaceView.setSupportFrontCamera(isSupportFrontCamera());
            surfaceView.setDoubleClick(new FocusSurfaceView.DoubleClick() {
                @Override
                public void onDoubleClick() {
                    // A double tap on the preview goes through the switch button's own click
                    // listener, so both paths toggle the camera the same way.
                    cameraSwitchBtn.performClick();
                }
            });

            mCamera.startPreview();
        } catch (Exception e) {
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    /**
     * 获取聚焦模式
     */
    private String getFocusMode(List<String> list) {
        // 部分机型优先使用连续拍照聚焦
        if ((Build.MODEL.startsWith("GT-I950") || Build.MODEL.endsWith("SCH-I959") || Build.MODEL.endsWith("MEIZU MX3"))
            && isSupported(list, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            // On the listed models, continuous picture focus is tried first. Every other model
            // prefers continuous video, then auto.
            return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        }
        if (isSupported(list, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            return Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        }
        if (isSupported(list, Camera.Parameters.FOCUS_MODE_AUTO)) {
            return Camera.Parameters.FOCUS_MODE_AUTO;
        }
        return null;
    }

    public static boolean isSupportFrontCamera() {
        // True only when exactly two cameras are reported.
        return 2 == Camera.getNumberOfCameras();
    }

    private boolean isSupported(List<String> list, String value) {
        return list != null && list.contains(value);
    }

    /**
     * 获取适合预览的大小
     */
    private Size getOptimalPreviewSize(List<Size> sizes, int w, int h) {
        // Ratio is w/h and the closeness test uses height, so callers pass the long side first.
        // Returns null when sizes is null or empty.
        double targetRatio = (double) w / h;
        if (sizes == null)
            return null;
        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        int targetHeight = h;
        // Try to find an size match aspect ratio and size
        for (Size size : sizes) {
            double ratio = (double) size.width / size.height;
            // Sizes whose ratio differs from the target by more than 0.05 are skipped. Example
            // with target 1.778: 640x480 (1.333) is skipped, while 1280x720 (|720-1080| = 360)
            // loses to 1920x1080 (difference 0).
            if (Math.abs(ratio - targetRatio) > 0.05)
                continue;
            if (Math.abs(size.height - h) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - h);
            }
        }
        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            // Second pass when no size matched the ratio: it takes the size whose height is
            // closest to h, whatever its ratio.
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * The field is nulled after release so that initCamera and surfaceDestroyed never touch a
     * released camera.
     */
    private void stopCamera() {
        if (null != mCamera) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 开始录制
     */
    public boolean startRecord() {
        // Without audio permission on API 23 and up, the recording does not start. Below 23 the
        // check result is ignored.
        boolean hasPermission = PermissionManager.checkPermission(this, Manifest.permission.RECORD_AUDIO);
        LogUtils.debug(TAG, "startRecord--是否有录音权限：" + hasPermission);
        if (!hasPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ToastUtils.displayTextShort(this, "没有录音权限，请在权限管理中开启");
            return false;
        }

        // Creates fresh paths for this take. The recorder's output file is set from tempVideoPath,
        // so this must run before setConfigRecord.
        if (!createRecordDir()) {
            return false;
        }
        try {
            // 创建MediaRecorder
            setConfigRecord();

            // MediaRecorder must be prepared before start. If either call throws, the catch
            // releases the recorder and relocks the camera.
            mediaRecorder.prepare();
            // Start MediaRecorder录制
            mediaRecorder.start();
            // 每次start()之前必须调用prepare()
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            if (mediaRecorder != null) {
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
            if (mCamera != null) {
                // setConfigRecord unlocked the camera for the recorder. Locking takes it back, so
                // preview and stopCamera can use it again.
                mCamera.lock();
            }
            return false;
        }
    }

    public void stopRecord() {
        if (mediaRecorder != null) {
            // Clearing the error listener first keeps a failing stop from triggering a reset
            // through that listener. stop throws when too little was recorded, and that is caught
            // below.
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setPreviewDisplay(null);
            try {

                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Nulled in every case, so a second call does nothing and the next ACTION_DOWN can
            // start a new recording.
            mediaRecorder = null;
        }
    }

    private boolean createRecordDir() {
        // Fails with a toast when external storage is not mounted, before any path is built.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ToastUtils.displayTextShort(this, "请查看您的SD卡是否存在");
            return false;
        }

        File dirFile = new File(FileUtils.getVideoDir(this));
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        // One id names all three files. An id X gives X_temp.mp4 for the raw take, X.mp4 for the
        // compressed file and X.jpg for the thumbnail.
        String uuid = UUIDUtils.createId();
        String convertFileName = uuid + ".mp4";
        String tempFileName = uuid + "_temp.mp4";
        String thumbnailFileName = uuid + ".jpg";
        tempVideoPath = new File(dirFile, tempFileName).getAbsolutePath();
        convertVideoPath = new File(dirFile, convertFileName).getAbsolutePath();
        videoThumbnailPath = new File(dirFile, thumbnailFileName).getAbsolutePath();
        return true;
    }

    private void setConfigRecord() {
        // Unlock and set camera to MediaRecorder
        mCamera.unlock();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.reset();
        mediaRecorder.setCamera(mCamera);
        // 设置错误监听
        mediaRecorder.setOnErrorListener(onErrorListener);
        // 设置信息监听
        mediaRecorder.setOnInfoListener(onInfoListener);
        // Step 2: Set sources
        mediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // Step 3: Set output format and encoders
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // Limit in milliseconds from the intent. When it is reached, onInfoListener receives what
        // 800 and ends the recording.
        mediaRecorder.setMaxDuration((int) (maxRecordTime));

        // Get the correct profile
        CamcorderProfile mProfile = null;
        // The back camera uses the id-less CamcorderProfile.get, which reads the first back
        // camera's profile. The front camera passes its id. Both prefer 480P and fall back to
        // QUALITY_HIGH.
        if (mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
                LogUtils.debug(TAG, "mProfile为后置，QUALITY_480P");
            } else {
                mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                LogUtils.debug(TAG, "mProfile为后置，QUALITY_HIGH");
            }
        } else {
            if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_480P)) {
                mProfile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_480P);
                LogUtils.debug(TAG, "mProfile为前置，QUALITY_480P");
            } else {
                mProfile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_HIGH);
                LogUtils.debug(TAG, "mProfile为前置，QUALITY_HIGH");
            }
        }
        LogUtils.debug(TAG, "mProfile.videoBitRate：" + mProfile.videoBitRate + "，mProfile.videoFrameRate：" + mProfile.videoFrameRate
                            + "，mProfile.audioBitRate：" + mProfile.audioBitRate + "，mProfile.audioSampleRate：" + mProfile.audioSampleRate
                            + "，mProfile.videoFrameWidth:" + mProfile.videoFrameWidth + "，mProfile.videoFrameHeight：" + mProfile.videoFrameHeight);

        mediaRecorder.setAudioEncodingBitRate(mProfile.audioBitRate);
        // 限制视频码率上限
        if (mProfile.videoBitRate > 2500000) {
            mediaRecorder.setVideoEncodingBitRate(2500000);
        } else {
            mediaRecorder.setVideoEncodingBitRate(mProfile.videoBitRate);
        }

        mediaRecorder.setAudioSamplingRate(mProfile.audioSampleRate);
        mediaRecorder.setVideoFrameRate(mProfile.videoFrameRate);
        // The orientation hint makes players rotate the file: 90 degrees for the back camera and
        // 270 for the mirrored front camera, so portrait takes play upright.
        if (mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            //设置旋转角度
            mediaRecorder.setOrientationHint(90);
        } else {
            mediaRecorder.setOrientationHint(270);
        }

        // Set dynamic parameters
        CamcorderProfile profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_HIGH);
        mediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
        mediaRecorder.setOutputFile(tempVideoPath);
    }

    @Override
    protected void onBackPress() {
        LogUtils.debug(TAG, "onBackPressed");
        // Leaving by back stops playback, releases audio focus and deletes every file of the
        // current take.
        stopPlayVideo();
        deleteVideoFile();
        super.onBackPress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview was stopped in onPause, so it is restarted only while it is showing.
        if (videoView.getVisibility() == View.VISIBLE) {
            startPlayVideo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        abandonAudioFocus();
        if (videoView.getVisibility() == View.VISIBLE) {
            videoView.stopPlayback();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtils.debug(TAG, "onWindowFocusChanged--hasFocus：" + hasFocus);
    }

    /**
     * Restores the start button and stops the recorder; a second call finds the recorder already
     * null. Anything under 1000 ms is deleted. Otherwise the temp file is compressed into
     * convertVideoPath, and the callbacks switch between the progress dialog, the preview and
     * capture mode.
     */
    private void recordEnd(long recordTime) {

        LogUtils.debug(TAG, "视频时长：" + recordTime + "毫秒");
        startBtn.setBackgroundResource(R.drawable.icon_jp_camera);
        cancelBtn.setEnabled(true);
        progress.stopAnim();
        // 停止录像
        stopRecord();

        if (recordTime < 1000) {
            LogUtils.debug(TAG, "录像时间太短");
            deleteVideoFile();
            cameraSwitchBtn.setVisibility(View.VISIBLE);
            return;
        }
        VideoCompress.compressVideoLow(tempVideoPath, convertVideoPath, new VideoCompress.CompressListener() {
            @Override
            public void onStart() {

                // isRecordEnd blocks new touches and startLayout is hidden while compression runs.
                isRecordEnd = true;
                startLayout.setVisibility(View.GONE);
                ProgressDialogUtils.instance(TeamVideoRecordActivity.this).show("请稍后...", false);
                LogUtils.debug(TAG, "视频开始压缩时间：" + System.currentTimeMillis());
            }

            @Override
            public void onSuccess() {
                LogUtils.debug(TAG, "视频结束压缩时间：" + System.currentTimeMillis());
                ProgressDialogUtils.instance(TeamVideoRecordActivity.this).dismiss(TeamVideoRecordActivity.this);
                deleteBtn.setVisibility(View.VISIBLE);
                saveBtn.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.VISIBLE);
                surfaceView.setVisibility(View.GONE);
                // The thumbnail is taken from the compressed file, so it can only be made after
                // compression succeeds.
                saveThumbnailPic();
                startPlayVideo();
            }

            @Override
            public void onFail() {
                LogUtils.debug(TAG, "视频压缩失败时间：" + System.currentTimeMillis());
                ProgressDialogUtils.instance(TeamVideoRecordActivity.this).dismiss(TeamVideoRecordActivity.this);
                // On failure, capture mode comes back and all three files are deleted, so the next
                // take starts clean.
                startLayout.setVisibility(View.VISIBLE);
                isRecordEnd = false;
                cameraSwitchBtn.setVisibility(View.VISIBLE);
                deleteVideoFile();
            }

            @Override
            public void onProgress(float percent) {
                LogUtils.debug(TAG, "视频压缩进度：" + percent + "%");
            }
        });
    }

    private void startPlayVideo() {
        final File completeFile = new File(convertVideoPath);
        LogUtils.debug(TAG, "播放视频地址：" + convertVideoPath);
        // Plays only when the compressed file exists, after requesting audio focus. Otherwise it
        // only logs.
        if (completeFile.exists()) {
            requestAudioFocus();
            videoView.setVideoPath(convertVideoPath);
            videoView.start();
        } else {
            LogUtils.debug(TAG, "视频播放失败：视频不存在");
        }
    }

    private void stopPlayVideo() {
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        // Focus is released even when nothing was playing. abandonAudioFocus checks its own flag.
        abandonAudioFocus();
    }

    private void saveThumbnailPic() {
        // An empty path means no take has been recorded yet. A thumbnail is written only when a
        // frame could be decoded.
        if (Validators.isEmpty(convertVideoPath)) {
            LogUtils.debug(TAG, "缩略图保存失败：视频不存在");
            return;
        }
        Bitmap bitmap = VideoRecordUtil.getVideoThumbnail(convertVideoPath);
        if (bitmap != null) {
            VideoRecordUtil.createVideoThumbnail(videoThumbnailPath, bitmap);
            LogUtils.debug(TAG, "缩略图保存成功，缩略图大小：" + bitmap.getWidth() + "X" + bitmap.getHeight());
        }
    }

    /**
     * Each path is checked separately, because every path starts as an empty string until the
     * first createRecordDir.
     */
    private void deleteVideoFile() {
        if (!Validators.isEmpty(tempVideoPath)) {
            FileUtils.deleteFile(tempVideoPath);
        }

        if (!Validators.isEmpty(convertVideoPath)) {
            FileUtils.deleteFile(convertVideoPath);
        }

        if (!Validators.isEmpty(videoThumbnailPath)) {
            FileUtils.deleteFile(videoThumbnailPath);
        }
    }

    /**
     * Removes only the raw take, leaving the compressed video and thumbnail that are handed back
     * to the caller.
     */
    private void deleteTempFile() {
        if (!Validators.isEmpty(tempVideoPath)) {
            FileUtils.deleteFile(tempVideoPath);
        }
    }

    private void requestAudioFocus() {
        LogUtils.debug(TAG, "requestAudioFocus mAudioFocus = " + mAudioFocus);
        // The flag prevents repeated requests. A refused request leaves it false, so the next call
        // asks again.
        if (!mAudioFocus) {
            // Transient gain on the music stream: other apps are expected to pause for the preview
            // and resume afterwards.
            int result = mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = true;
            } else {
                LogUtils.error(TAG, "AudioManager request Audio Focus result = " + result);
            }
        }
    }

    private void abandonAudioFocus() {
        LogUtils.debug(TAG, "abandonAudioFocus mAudioFocus = " + mAudioFocus);
        if (mAudioFocus) {
            mAudioManager.abandonAudioFocus(afChangeListener);
            mAudioFocus = false;
        }
    }

    /**
     * Only tracks whether focus is held. Playback is not paused or resumed here, and the flag only
     * decides whether request and abandon actually call AudioManager.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN");
                    mAudioFocus = true;
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT");
                    mAudioFocus = true;
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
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
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    mAudioFocus = false;
                    break;
                default:
                    LogUtils.debug(TAG, "AudioFocusChange focus = " + focusChange);
                    break;
            }
        }
    };

}
