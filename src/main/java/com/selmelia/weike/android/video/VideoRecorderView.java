/*
 * A hold-to-record video widget: it inflates its layout, sizes a 4:3 camera preview from the
 * screen width, opens the camera once the preview surface exists, and hands the unlocked camera to
 * a MediaRecorder when the record button is pressed. Touch events on the button drive everything:
 * a press starts recording, sliding more than UP_SLIDE_SPACE pixels above the button marks the
 * clip for cancelling, and the release either discards it, rejects it as too short, or stops and
 * passes the file path to the OnRecordSendListener. A Timer thread counts seconds into
 * videoTimeLength, which the touch listener reads for the minimum length and the maximum-length
 * stop. A Handler brings timer work back to the UI thread, and after a cancel, a short clip or a
 * recorder error the camera is reopened with initCamera.
 */
package com.selmelia.weike.android.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnErrorListener;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VideoRecorderView extends LinearLayout implements OnErrorListener,
		SurfaceHolder.Callback, Camera.PreviewCallback {
	private static final String TAG = VideoRecorderView.class.getSimpleName();

	// view
	private Button beginButton;
	/**
	 * Bar shown and animated only while recording; setProgressColor turns it red while the finger
	 * is in the cancel zone and back to green otherwise.
	 */
	private View progress;
	private TextView tipText;
	private LinearLayout recordLayout;
	private LinearLayout progressLayout;
	private SurfaceView surfaceView;
	
	// layout参数
	private int surfaceWidth;
	private int surfaceHeight;
	private Drawable leftDrawable;
	private Context context;
	
	/** 最长录制8s */
	public static final int RECORD_MAX_TIME_LENGTH = 8; 
	
	private Timer timer;// 定时器
	private Timer showTimer;
	
	// media
	private SurfaceHolder surfaceHolder;
	private Camera camera;
	private MediaRecorder mediaRecorder;

	private String videoFileName;// 保存的视频文件路径
	/**
	 * Written by the progress Timer thread and read on the UI thread, hence volatile. The first
	 * tick is at 2 s and then one per second, so the value is 1 after two seconds and 8 after
	 * nine.
	 */
	private volatile int videoTimeLength;
	
	private byte[] bufferSize;
	/**
	 * Set to true by stopRecord and after a failed capture, and to false only after
	 * getFirstCapture writes a thumbnail.
	 */
	private boolean isFirstFrame = true;
	/**
	 * True only between a successful initCamera and the next freeCameraResource; every touch
	 * action checks it before touching the recorder.
	 */
	private boolean isInitSuccess = false;
	private boolean isSDCard = false;
	
	private OnRecordSendListener onRecordSendListener;
	
	private Animation mProgressScale;// 进度条动画
	
	/**
	 * Compared with the negated touch y, which is relative to the button, so only a finger more
	 * than 20 px above the button's top edge counts as a cancel gesture.
	 */
	private static int UP_SLIDE_SPACE = 20;// 检测是否取消录像的手势滑动间距

	@SuppressLint("NewApi")
	public VideoRecorderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		
		LogUtils.debug( TAG, "初始化VideoRecorderView");

		// Inflates straight into this layout, so the findViewById calls below resolve the children
		// of video_recorder_view.
		LayoutInflater.from(context).inflate(R.layout.video_recorder_view, this);
		
		// 初始化控件
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		progress = findViewById(R.id.progress);
		progress.setVisibility(View.GONE);
		tipText = (TextView)findViewById(R.id.tipText);
		recordLayout = (LinearLayout)findViewById(R.id.recordLayout);
		progressLayout = (LinearLayout)findViewById(R.id.progressLayout);
		// Fully transparent text and background hide the tip until a recording starts.
		this.setTipText("", "#00000000", "#00000000", null);
		
		beginButton = (Button) findViewById(R.id.beginRecord);
		beginButton.setOnTouchListener(VIDEO_BUTTON_TOUCH);

		// 进度条动画
		mProgressScale = AnimationUtils.loadAnimation(context, R.anim.progress_scale);
		
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Creates the output folder up front, because createRecordFile only creates the file
		// itself and would fail without its parent directory.
		File videoFolder = new File(Constants.VIDEO_PATH);
		if (!videoFolder.exists()) {
			videoFolder.mkdirs();
		}
		
		// The context is cast to Activity here and in setTipText, so the view can only be built
		// from an Activity context.
		DisplayMetrics dm = DisplayUtils.getDisplayMetrics((Activity) context);
		RelativeLayout.LayoutParams hwParams = (RelativeLayout.LayoutParams) tipText.getLayoutParams();
		hwParams.setMargins(0, dm.heightPixels/2-40, 0, 0);
		// 提示文字左侧的图标
		leftDrawable = context.getResources().getDrawable(R.drawable.icon_record_up);
		// 预览区域按4:3设置宽高
		surfaceWidth = dm.widthPixels;
		// The preview keeps a 4:3 portrait shape, e.g. a 1080 px wide screen gives 1080x1440,
		// shifted up by 1080*7/24 = 315 px, with the button row and progress row placed 1080*3/4 =
		// 810 px from the top.
		surfaceHeight = surfaceWidth * 4 / 3;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
		params.width = surfaceWidth;
		params.height = surfaceHeight;
		params.setMargins(0, -surfaceWidth * 7/24 , 0, 0);
		
		RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) recordLayout.getLayoutParams();
		btnParams.setMargins(0,surfaceWidth * 3/4, 0, 0);
		
		RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) progressLayout.getLayoutParams();
		progressParams.setMargins(0,surfaceWidth * 3/4, 0, 0);
		
		
		// Storage state is read once at construction, so mounting or removing storage later does
		// not change whether presses can record.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			isSDCard = true;
		}

	}

	public VideoRecorderView(Context context) {
		this(context, null);
	}

	public VideoRecorderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Listener state lives in isCancel and isVoiceForceStop and carries over between gestures, so
	 * each must be cleared again when its case ends.
	 */
	private View.OnTouchListener VIDEO_BUTTON_TOUCH = new OnTouchListener(){

		private boolean isCancel;
		// Set when a move event ends the recording at the time limit, so the following ACTION_UP
		// only resets the button and tip instead of ending the clip a second time.
		private boolean isVoiceForceStop;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:// 点击触发录像
				LogUtils.debug(TAG, "MotionEvent.ACTION_DOWN");
				if (isInitSuccess) {
					if(isSDCard){
						beginButton.setBackgroundResource(R.drawable.bg_record_pressed) ;
						record();
						setTipText("上滑取消", "#00000000", "#0ec587",leftDrawable);
						// Starts the three-second timer that clears the tip text on the UI thread.
						createTimer();
					}
					else{
						ToastUtils.displayTextShort(context, "没有SD卡");
					}
				} else {
					ToastUtils.displayTextShort(context, "摄像头初始化失败");
				}
				break;

			case MotionEvent.ACTION_UP:// 抬起视频生效
				LogUtils.debug(TAG, "MotionEvent.ACTION_UP");
				if (isInitSuccess && isSDCard) {
					if (isVoiceForceStop) {
						beginButton.setBackgroundResource(R.drawable.bg_record_unpress) ;
						isVoiceForceStop = false;
						setTipText("", "#00000000", "#00000000", null);
					} else {
						recordEnd(event);
					}
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (isInitSuccess && isSDCard) {
					// For example, a finger at y = -35 gives moveSpace 35, which is over 20 and
					// enters the cancel state.
					int moveSpace = (int)( 0 - event.getY()); // 上滑取消录像
					if (moveSpace > UP_SLIDE_SPACE) {
						// The isCancel check makes the tip, colour and timer change only when the
						// finger crosses the threshold, not on every move event.
						if (!isCancel) {
							isCancel = true;
							if (showTimer != null) {
								showTimer.cancel();
								showTimer = null;
							}

							LogUtils.debug(TAG, "取消录像");
							setTipText("松手取消","#f43059", "#ffffff",null);
							setProgressColor("#F43059");
						}
					} else {
						if (isCancel) {
							isCancel = false;
							// Moving back below the threshold restarts the three-second tip timer
							// that the cancel branch stopped.
							createTimer();
							LogUtils.debug(TAG, "正常录像");
							setTipText("上滑取消", "#00000000", "#0ec587", leftDrawable);
							setProgressColor("#0EC587");
						}
					}

					// 此间代码判断录像没有关闭后去关闭录像
					LogUtils.debug(TAG, "getVideoTimeLength():" + getVideoTimeLength());
					// With the tick counter, 8 is reached nine seconds after recording started;
					// recordEnd then runs while the finger is still down and isVoiceForceStop
					// keeps it from running twice.
					if (getVideoTimeLength() >= RECORD_MAX_TIME_LENGTH && !isVoiceForceStop) {
						isVoiceForceStop = true;
						recordEnd(event);
					}
				}
				break;
			}
			// Returns false so the event is not consumed here and further handling by the view
			// still takes place.
			return false;
		}
		
		// Picks one of three outcomes from the finger position and recorded time: cancel and
		// delete, reject as too short and delete, or stop and deliver the file.
		private void recordEnd(MotionEvent event) {
			if (showTimer != null) {
				showTimer.cancel();
				showTimer = null;
			}

			int moveSpace = (int)( 0- event.getY());
			// 在手指抬起时刻进行判断，如果是取消录像
			if (moveSpace > UP_SLIDE_SPACE) {
				LogUtils.debug(TAG, "录像被取消");
				stopRecord();
				deleteVideoFile();
				setTipText("", "#00000000", "#00000000", null);
				
				// Only the recorder was stopped here, so initCamera frees the still-open camera
				// before reopening it; the old recorder is released at the next initRecord.
				handler.postDelayed(new Runnable() {
					@Override
					public void run(){
						try {
							initCamera();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}, 500);
			} else {
				// A count below 1 means less than two seconds have passed since recording began,
				// since the first tick comes at 2 s.
				if (getVideoTimeLength() < 1) {
					LogUtils.debug(TAG, "录像时间太短");
					stopRecord();
					deleteVideoFile();
					setTipText("手指不要放开", "#f43059", "#ffffff", null);
					handler.postDelayed(new Runnable() {
						@Override
						public void run()
						{
							LogUtils.debug(TAG, "重置提示区");
							setTipText("", "#00000000", "#00000000", null);
							try {
								initCamera();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}, 800);
				} else {
					LogUtils.debug(TAG, "录像成功,保存中...");
					// stop releases the camera and clears isInitSuccess, so the next press shows
					// the failure toast until initCamera runs again.
					VideoRecorderView.this.stop();
					setTipText("", "#00000000", "#00000000", null);

					if (onRecordSendListener != null) {
						// The file is kept, but the next recording's createRecordFile deletes it,
						// so the listener must finish with the path before another recording
						// starts.
						onRecordSendListener.onRecordSend(videoFileName);
					}
				}
			}

		}
	};
	
	/**
	 * Color.parseColor throws IllegalArgumentException on a string it cannot parse, so callers
	 * pass "#RRGGBB" or "#AARRGGBB" values.
	 */
	public void setProgressColor(String color){
		progress.setBackgroundColor(Color.parseColor(color));
	}
	
	/**
	 * 录像中断
	 * 
	 */
	public void interruptRecord() {
		// Stops the pending tip timer first so it cannot clear the tip after the interrupt has
		// already reset it.
		if (showTimer != null) {
			showTimer.cancel();
			showTimer = null;
		}
		LogUtils.debug(TAG, "录像被中断");
		setTipText("", "#00000000", "#00000000", null);
		
		// Unlike a cancel, no camera reopen is scheduled; the surface callbacks or a later
		// initCamera call must bring it back.
		stop();
	}
	
	/**
	 * 3秒后通过handler清空提示文字
	 */
	public void createTimer() {
		// Cancels any earlier timer so only one pending clear exists at a time.
		if (showTimer != null) {
			showTimer.cancel();
		}
		showTimer = new Timer();
		showTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread, so the change is sent as message 1 for the Handler to
				// apply on its own thread.
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}, 3000);
	}

	/**
	 * Any failure is logged and swallowed; if createRecordFile throws, initRecord is skipped and
	 * no recording starts.
	 */
	public void record() {
		LogUtils.debug(TAG, "开始录制视频");
		try {
			createRecordFile();
			initRecord();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Bound to the looper of the thread that built the view; message 1 clears the tip, and any
	 * other code, such as the 0 sent by closeProgress, stops and hides the progress bar.
	 */
	protected Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setTipText("", "#00000000", "#00000000", null);
				break;
			default:
				progress.clearAnimation();
				progress.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Colours are parsed strings, where "#00000000" is fully transparent; a null drawable removes
	 * the left icon and its padding.
	 */
	public void setTipText(String tipWord, String backGroundColor, String textColor, Drawable d){
		if(d==null){
			tipText.setCompoundDrawables(null, null, null, null);
			tipText.setCompoundDrawablePadding(0);
		}else{
			// Bounds must be set before setCompoundDrawables, otherwise the drawable has zero size
			// and does not appear.
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			tipText.setCompoundDrawables( d, null, null, null);
			tipText.setCompoundDrawablePadding((int)DisplayUtils.getPxByDp((Activity)context, 5));
		}
		tipText.setText(tipWord);
		tipText.setTextColor(Color.parseColor(textColor));
		tipText.setBackgroundColor(Color.parseColor(backGroundColor));
	}

	public int getVideoTimeLength() {
		return videoTimeLength;
	}

	/**
	 * Also removes the thumbnail whose path is the video path with ".mp4" swapped for ".jpg";
	 * nothing happens before a first file name has been set.
	 */
	public void deleteVideoFile() {
		if (videoFileName != null) {
			File file = new File(videoFileName);
			if (file.exists()) {
				file.delete();
			}
			
			String videoThumbnailPath = videoFileName.replace(".mp4", ".jpg");
			File thumbFile = new File(videoThumbnailPath);
			if (thumbFile.exists()) {
				thumbFile.delete();
			}
		}
	}

	public void setOnRecordSendListener(OnRecordSendListener onRecordSendListener) {
		this.onRecordSendListener = onRecordSendListener;
	}

	/**
	 * Resets the time count, frees the recorder and camera through stop, and then reopens the
	 * camera so the next press can record again.
	 */
	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		LogUtils.debug(TAG, "录制错误 what="+what+" extra="+extra);
		videoTimeLength = 0;
		
		stop();
		try {
			initCamera();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		if (null != mr) {
			try {
				// 重置录像机
				mr.reset();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogUtils.debug(TAG, "surfaceCreated");
		try {
			initCamera();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		LogUtils.debug(TAG, "surfaceChanged：width="+width+" height="+height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogUtils.debug(TAG, "surfaceDestroyed");

		// Freeing the camera when the surface goes away releases it for other apps until the next
		// surfaceCreated reopens it.
		freeCameraResource();
	}

	/**
	 * MediaRecorder setters must follow the platform order: camera and sources first, then output
	 * format, then encoders, size, bitrate and output file, then prepare and start. The camera
	 * must already be unlocked by initCamera.
	 */
	private void initRecord() {
		LogUtils.debug(TAG, "初始化录像机");
		videoTimeLength = 0;
		releaseRecord();
		mediaRecorder = new MediaRecorder();
		mediaRecorder.reset();
		//设置录像监听器
		mediaRecorder.setOnErrorListener(this);
		if (camera != null) {
			LogUtils.debug(TAG, "设置摄像头");
			mediaRecorder.setCamera(camera);
		}

		//配置音频源和视频源
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);// 视频源
		//处理翻转问题
		mediaRecorder.setOrientationHint(90);
        //设置视频格式
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		//输出它对应的音频编码
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		//输出格式对应的视频编码
		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		//设置视频大小
		mediaRecorder.setVideoSize(640, 480);//设置分辨率
		//设置比特率：1280*720*0.8:737280
		mediaRecorder.setVideoEncodingBitRate(737280);
		//录制时，设置最大录制时间，这样录制时时间到就会自动停止。
		mediaRecorder.setMaxDuration(8000);
		//预览配置预览控件
		mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
		//设置视频存储路径
		mediaRecorder.setOutputFile(videoFileName);
		// A failed prepare is only logged; start then throws in the next block and is caught, so
		// the progress bar and counter never start.
		try {
			mediaRecorder.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			mediaRecorder.start();// 开始录像
			// Progress and the second counter start only after start succeeded.
			initProgress();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Hiding is sent as message 0 so the view is changed on the Handler's thread, and the tick
	 * timer is stopped so videoTimeLength keeps its last value.
	 */
	private void closeProgress() {
		LogUtils.debug(TAG, "重置进度条");
		handler.sendEmptyMessage(0);
		if (timer != null) {
			LogUtils.debug(TAG, "取消timer");
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Resets the count and starts a fixed-rate timer: delay 2000 ms, period 1000 ms.
	 */
	private void initProgress() {
		LogUtils.debug(TAG, "初始化定时和进度条"+timer);
		videoTimeLength = 0;
		timer = new Timer();
		/* 2秒后开始，每隔1秒录制时长加一 */
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				videoTimeLength++;
				LogUtils.debug(TAG, "TimerTask.videoTimeLength "+videoTimeLength);
			}
		}, 2000, 1000);
		setProgressColor("#0EC587");
		progress.setVisibility(View.VISIBLE);
		progress.startAnimation(mProgressScale);
	}

	/**
	 * Deletes the previous recording and its thumbnail, then creates an empty file named by a new
	 * id in Constants.VIDEO_PATH for MediaRecorder to write.
	 */
	private void createRecordFile() throws Exception {
		deleteVideoFile();// 删除之前的视频.

		videoFileName = Constants.VIDEO_PATH + UUIDUtils.createId() + ".mp4";

		LogUtils.debug(TAG, "创建视频文件" + videoFileName);
		File videFile = new File(videoFileName);
		videFile.createNewFile();
	}
	
	/**
	 * Hands the buffer back to the camera; with setPreviewCallbackWithBuffer, frames stop arriving
	 * once all three buffers from setCameraParams are in use and none are returned.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// 这是预览帧数据，存在byte[] data中；归还缓冲区以便复用
		camera.addCallbackBuffer(data);
	}
	
	/**
	 * Converts an NV21 preview frame into a rotated, cropped JPEG, e.g. a 1920x1080 frame is
	 * cropped from x = 420 to 810x1080, rotated to 1080x810 and scaled by 800/1080 to 800x600.
	 * Needs an open camera to read the preview size.
	 */
	private void getFirstCapture(byte[] data,  String captureBitmapPath) {
		Parameters parameters = camera.getParameters();
		if (data != null && parameters.getPreviewSize() != null) {
			//convert YUV data into a YuvImage and compress
			YuvImage localYuvImage = new YuvImage(data, ImageFormat.NV21, parameters.getPreviewSize().width, parameters.getPreviewSize().height, null);
			ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
			try {
				File file = new File(captureBitmapPath);
				if (!file.exists()) {
					file.createNewFile();
				}
				localYuvImage.compressToJpeg(new Rect(0, 0, parameters.getPreviewSize().width, parameters.getPreviewSize().height), 100, localByteArrayOutputStream);							
											
				Bitmap localBitmap1 = BitmapFactory.decodeByteArray(localByteArrayOutputStream.toByteArray(), 0, localByteArrayOutputStream.size());
				localByteArrayOutputStream.close();
				Matrix localMatrix = new Matrix();
				localMatrix.setRotate(90);
				// The crop starts 7/32 of the width in and is 3/4 of the height wide, giving a 3:4
				// region that becomes 4:3 after the 90-degree rotation.
				Bitmap localBitmap2 = Bitmap.createBitmap(localBitmap1, localBitmap1.getWidth() * 7 / 32, 0, localBitmap1.getHeight() * 3 / 4, localBitmap1.getHeight(),
						localMatrix, true);
				
				int width = localBitmap2.getWidth();
				int height = localBitmap2.getHeight();
				int max = Math.max(width, height);
				
				if (max > 800) {
					float scale = 800f / max;
					int w = Math.round(scale * width);
					int h = Math.round(scale * height);
					localBitmap2 = Bitmap.createScaledBitmap(localBitmap2, w, h, true);
				}

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				localBitmap2.compress(Bitmap.CompressFormat.JPEG, 100, bos);

				FileOutputStream outStream = new FileOutputStream(captureBitmapPath);
				outStream.write(bos.toByteArray());
				outStream.close();
				
				localBitmap1.recycle();
				localBitmap2.recycle();
				
				// Success clears isFirstFrame; both failure paths set it back to true.
				isFirstFrame = false;
				
			} catch (FileNotFoundException e) {
				isFirstFrame = true;
				e.printStackTrace();
			} catch (IOException e) {
				isFirstFrame = true;
				e.printStackTrace();
			}
		}
	}

	/**
	 * Orders sizes by width alone, ascending; sizes with equal widths compare as equal whatever
	 * their heights.
	 */
	public static class ResolutionComparator implements Comparator<Size> {
		@Override
		public int compare(Size lhs, Size rhs) {
			if (lhs.width == rhs.width) {
				return 0;
			} else if (lhs.width > rhs.width) {
				return 1;
			} else {
				return -1;
			}
		}

	}
	
	/**
	 * Sorts the caller's list in place and returns the narrowest 4:3 size at least w wide. If none
	 * fits it falls back to 640x480 when the camera lists it, else null. Example: w = 1440 with
	 * 1280x960, 1440x1080 and 1920x1080 supported gives 1440x1080.
	 */
	public Size getPreviewSize(List<Size> sizes, int w) {
		Collections.sort(sizes, new ResolutionComparator());
		Size previewSize = null;

		for (Size s:sizes) {
			LogUtils.debug(TAG, "SupportedPreviewSizes:width = "+s.width+",height = "+s.height);
		}
		
		for (Size s:sizes) {
			if(s.width >= w && equalRate(s, 1.333F)){//1.333
				previewSize = s;
				break;
			}
		}
		
		if(previewSize == null && camera != null) {
			// Camera.Size is an inner class, so it is built from the camera instance; contains
			// matches it by width and height.
			Size s = camera.new Size(640, 480);
			if(sizes.contains(s)){
				return s;
			}
		}

		return previewSize;
	}
	
	/**
	 * Same search as getPreviewSize but with no 640x480 fallback, so it returns null when no 4:3
	 * size is wide enough.
	 */
	public Size getPictureSize(List<Size> sizes, int w) {
		Collections.sort(sizes, new ResolutionComparator());
		Size pictureSize = null;

		for (Size s:sizes) {
			LogUtils.debug(TAG, "SupportedPictureSizes:width = "+s.width+",height = "+s.height);
		}
		
		for (Size s:sizes) {
			if(s.width >= w && equalRate(s, 1.333F)){//1.333
				pictureSize = s;
				break;
			}
		}

		return pictureSize;
	}

	/**
	 * Accepts ratios within 0.03 of rate: 1280x960 (1.333) and 800x600 pass, 1280x720 (1.778)
	 * fails, and 1.30 fails by 0.033.
	 */
	public boolean equalRate(Size s, float rate) {
		float r = (float) s.width / (float) s.height;
		if (Math.abs(r - rate) <= 0.03) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * An open camera is released first, so calling this twice never leaves two instances. On any
	 * failure isInitSuccess is false, the camera is freed and an IOException tells the caller, so
	 * a press only shows the failure toast.
	 */
	public void initCamera() throws IOException {
		if (camera != null) {
			freeCameraResource();
		}
		try {
			camera = Camera.open();

			setCameraParams();
			camera.setDisplayOrientation(90);

			// The preview must be running before unlock; unlock hands the camera over to
			// MediaRecorder.setCamera in initRecord.
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			//对焦
			camera.autoFocus(null);
			//解锁Camera，供MediaRecorder使用
			camera.unlock();
			isInitSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			isInitSuccess = false;
			freeCameraResource();
			throw new IOException(e);
		}
	}
	
	/**
	 * Sets the raw "flash-value" and "flash-mode" keys: the listed model on SDK level 3 gets 1,
	 * every other device 2, and the flash mode is "off" in both cases.
	 */
	private void setFlash(Camera.Parameters params) {

		if (android.os.Build.MODEL.contains("Behold II") 
				&& Integer.parseInt(Build.VERSION.SDK) == 3) {
			params.set("flash-value", 1);
		} else {
			params.set("flash-value", 2);
		}
		params.set("flash-mode", "off");

	}
	
	/**
	 * Builds every setting on one Parameters copy; nothing reaches the camera until setParameters
	 * at the end. setRecordingHint needs API 14.
	 */
	@TargetApi(14)
	private void setCameraParams() {

		if(camera!=null){			
			Camera.Parameters params = camera.getParameters();
			
			params.setRecordingHint(true);
			params.setPreviewFormat(ImageFormat.NV21);


			setFlash(params);
			LogUtils.debug(TAG, "FlashMode--" + params.getFlashMode());
			
			// Prefers the action scene, then steady photo; if neither is listed the scene mode is
			// left unchanged.
			List<String> scenes = params.getSupportedSceneModes();
			if (scenes != null && scenes.contains(Camera.Parameters.SCENE_MODE_ACTION)) {
				params.setSceneMode(Camera.Parameters.SCENE_MODE_ACTION);
			} else if (scenes != null && scenes.contains(Camera.Parameters.SCENE_MODE_STEADYPHOTO)) {
				params.setSceneMode(Camera.Parameters.SCENE_MODE_STEADYPHOTO);
			}
			LogUtils.debug(TAG, "SceneMode--" +params.getSceneMode());
			
			// Continuous picture focus is tried first, then continuous video, with auto as the
			// fallback.
			List<String> allfocus = params.getSupportedFocusModes();  
            if(allfocus.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){  
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);  
            }else if(allfocus.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)){  
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);  
            }else{
            	params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
			LogUtils.debug(TAG, "FocusMode--" + params.getFocusMode());
			
			List<Integer> rates = params.getSupportedPreviewFrameRates();
			// Picks 30 fps when supported, otherwise the highest rate not above 30, otherwise 15;
			// e.g. rates [15, 24, 60] give 24.
			int MAX_FRAME_RATE = 30;
			int MIN_FRAME_RATE = 15;
			int frameRate = MIN_FRAME_RATE;
			if (rates != null) {
				if (rates.contains(MAX_FRAME_RATE)) {
					frameRate = MAX_FRAME_RATE;
				} else {
					Collections.sort(rates);
					for (int i = rates.size() - 1; i >= 0; i--) {
						if (rates.get(i) <= MAX_FRAME_RATE) {
							frameRate = rates.get(i);
							break;
						}
					}
				}
			}
			
			params.setPreviewFrameRate(frameRate);
			LogUtils.debug(TAG, "PreviewFrameRate--" + params.getPreviewFrameRate());
			
			List<Size> sizes = params.getSupportedPreviewSizes();
			// Passes surfaceHeight because supported sizes are listed in landscape and the display
			// is rotated 90 degrees, so the camera width fills the screen height.
			Size previewS = getPreviewSize(sizes, surfaceHeight);
			
			if (previewS != null) {
				params.setPreviewSize(previewS.width, previewS.height);			
			}
			
			LogUtils.debug(TAG, "PreviewSize:width = "+params.getPreviewSize().width+",height = "+params.getPreviewSize().height);
			LogUtils.debug(TAG, "PictureSize:width = "+params.getPictureSize().width+",height = "+params.getPictureSize().height);
			// 设置预览回调缓冲区
			
			Size size = params.getPreviewSize();
			if(size!=null){
				PixelFormat pf = new PixelFormat();
				PixelFormat.getPixelFormatInfo(params.getPreviewFormat(), pf);
				// NV21 uses 12 bits per pixel, so a 640x480 preview needs 640*480*12/8 = 460800
				// bytes per buffer; three buffers are queued.
				int buffSize = size.width * size.height * pf.bitsPerPixel / 8;
				try {
					camera.addCallbackBuffer(new byte[buffSize]);
					camera.addCallbackBuffer(new byte[buffSize]);
					camera.addCallbackBuffer(new byte[buffSize]);
					camera.setPreviewCallbackWithBuffer(this);
				} catch (OutOfMemoryError e) {
					LogUtils.error(TAG, "startPreview...setPreviewCallback...",e);
				}
			}
			
			camera.setParameters(params);
		}
	}

	/**
	 * The recorder is stopped and released before the camera is locked and released, the order
	 * MediaRecorder needs to give the camera back.
	 */
	public void stop() {
		LogUtils.debug(TAG, "停止录制");
		stopRecord();
		releaseRecord();
		freeCameraResource();
	}

	/**
	 * The error listener is removed first so failures raised while stopping do not call onError;
	 * mediaRecorder.stop throws when little or nothing was recorded, which is caught.
	 */
	public void stopRecord() {
		beginButton.setBackgroundResource(R.drawable.bg_record_unpress);
		isFirstFrame = true;
		closeProgress();

		if (mediaRecorder != null) {
			LogUtils.debug(TAG,"stopRecord()");
			mediaRecorder.setOnErrorListener(null);
			mediaRecorder.setPreviewDisplay(null);

			try {
				mediaRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void releaseRecord() {
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	/**
	 * lock takes the camera back from MediaRecorder before release; isInitSuccess is cleared only
	 * when a camera was actually freed.
	 */
	public void freeCameraResource() {
		try {
			if (null != camera) {
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.lock();
				camera.release();
				camera = null;
				isInitSuccess = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called on the UI thread from the touch listener with the path of the finished mp4 file.
	 */
	public interface OnRecordSendListener {
		void onRecordSend(String videoFilePath);
	}
}
