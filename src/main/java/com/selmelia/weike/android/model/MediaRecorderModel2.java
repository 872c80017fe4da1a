/*
 * Wraps one MediaRecorder to record microphone audio to an AMR file named by a fresh id under the
 * voice directory, report loudness while recording, and keep or delete the file on stop. Start and
 * stop tasks run in submission order on one background thread, and listener callbacks are posted
 * back through a Handler to the thread that built the object. The started flag, the recorder and
 * the id are shared between those tasks and getVoice, which synchronizes on the instance together
 * with the release steps. Call startRecord before stopRecord; a stop with nothing started reports
 * failure.
 */
package com.selmelia.weike.android.model;

import android.media.MediaRecorder;
import android.os.Handler;

import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.util.LogUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;

/**
 * <b>功能描述：录音分离，提供开启录音、结束录音、获取录音音量</b> 
 *
 */
public class MediaRecorderModel2 {

    /**
     * True from the moment a start begins until a stop or a failed start clears it; start and stop
     * both check it, so a second start while recording is ignored.
     */
    private volatile boolean isStarted = false;
    private volatile MediaRecorder mediaRecorder;
    /**
     * Id of the latest recording attempt; it names the output file and is passed to the stop
     * listener.
     */
    private volatile String id;
    /**
     * Bound to the constructing thread's Looper, so this object must be built on a thread that has
     * one, typically the main thread; every listener call runs there.
     */
    private final Handler handler = new Handler();

    /**
     * One worker thread makes start and stop run one at a time in call order, so a stop queued
     * behind a start sees that start's result.
     */
    private final ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();

    /**
     * Set only after a successful start; stop measures elapsed time from it.
     */
    private volatile long lastStartTimeMillis;

    public static interface OnRecordStartedListener {
        public void onRecordStarted();
    }

    public static interface OnRecordStopedListener {
        public void onRecordStoped(boolean isSuccess, String id, int durationSecond);

        public void onTooShort();

        public void onSuccessTip();
    }

    public MediaRecorderModel2() {
        // Creates the voice directory up front so setOutputFile gets a path whose parent exists.
        checkFile();
    }

    public void startRecord(final OnRecordStartedListener onRecordStartedListener) {
        singleThreadPool.submit(new Runnable() {

            @Override
            public void run() {
                if (!isStarted) {
                    try {
                        // Set before the recorder is built; a failure during prepare or start
                        // clears it again below.
                        isStarted = true;

                        mediaRecorder = new MediaRecorder();
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);// 设置输出格式为AMR_NB
                        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                        id = UUIDUtils.createId();
                        mediaRecorder.setOutputFile(Constants.VOICE_PATH + id + ".amr"); // 设置录音文件的保存位置
                        mediaRecorder.prepare();
                        mediaRecorder.start();
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                onRecordStartedListener.onRecordStarted();
                            }
                        });
                        // Taken after the started callback is posted, so the measured length
                        // counts from when recording is live.
                        lastStartTimeMillis = System.currentTimeMillis();
                    } catch (Exception e) {
                        LogUtils.error("error.out", e.getMessage(), e);
                        // Locked so getVoice cannot read amplitude from a recorder that is being
                        // released.
                        synchronized (MediaRecorderModel2.this) {
                            if (mediaRecorder != null) {
                                mediaRecorder.release();
                            }
                            isStarted = false;
                        }
                    }
                }
            }
        });
    }

    public void stopRecord(final OnRecordStopedListener onRecordStopedListener) {
        singleThreadPool.submit(new Runnable() {

            @Override
            public void run() {
                if (isStarted) {
                    try {
                        // Despite the name this is elapsed milliseconds: started at 10000 and
                        // stopped at 10850 gives 850, which the check below treats as too short,
                        // and the same millisecond value reaches onRecordStoped.
                        final int durationSecond = (int) (System.currentTimeMillis() - lastStartTimeMillis);

                        final boolean isSuccess;

                        if (durationSecond < 1000) {
                            isSuccess = false;

                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    onRecordStopedListener.onTooShort();
                                }
                            });

                            try {
                                // The recorder is still running during this pause, so recording
                                // continues about one second after the tip is posted.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                LogUtils.error("error.out", e.getMessage(), e);
                            }
                        } else {
                            isSuccess = true;

                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    onRecordStopedListener.onSuccessTip();
                                }
                            });
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                LogUtils.error("error.out", e.getMessage(), e);
                            }
                        }

                        // MediaRecorder.stop throws a RuntimeException when nothing usable was
                        // captured; that case is logged and the file is treated as not saved.
                        boolean stopped = true;
                        synchronized (MediaRecorderModel2.this) {
                            try {
                                mediaRecorder.stop();
                            } catch (RuntimeException e) {
                                LogUtils.error("error.out", e.getMessage(), e);
                                stopped = false;
                            }
                            // Reset and release run whether or not stop threw, freeing the
                            // recorder; the next start builds a new one.
                            mediaRecorder.reset();
                            mediaRecorder.release();
                            isStarted = false;
                        }
                        final boolean isSaved = isSuccess && stopped;
                        //录音少于一秒钟则把录音文件删除。
                        if (!isSaved) {
                            FileUtils.deleteQuietly(new File(Constants.VOICE_PATH + id + ".amr"));
                        }
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                onRecordStopedListener.onRecordStoped(isSaved, id, durationSecond);
                            }
                        });
                    } catch (Exception e) {
                        LogUtils.error("error.out", e.getMessage(), e);
                    } finally {
                        // Clears the flag even when an exception escaped above, so the next start
                        // is not blocked.
                        isStarted = false;
                    }
                } else {
                    // Nothing was started (for example the start failed), so the caller is told
                    // the recording failed and can leave its recording state.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // The id here is left over from the last start attempt, or null if no
                            // attempt got as far as creating one.
                            onRecordStopedListener.onRecordStoped(false, id, 0);
                        }
                    });
                }
            }
        });
    }
    //MediaRecorder的音响范围是0-32767
    public int getVoice() {
        int value = 0;
        synchronized (this) {
            // Returns 0 when not recording or when the read throws; getMaxAmplitude gives the peak
            // sampled since its previous call.
            if (isStarted) {
                try {
                    value = mediaRecorder.getMaxAmplitude();
                } catch (Exception e) {
                    LogUtils.error("error.out", e.getMessage(), e);
                }
            }
        }
        return value;
    }

    private void checkFile() {
        File file = new File(Constants.VOICE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

}
