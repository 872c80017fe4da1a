// Stand-in for mabeijianxi small-video-record2 (not served): the recording settings built with
// MediaRecorderConfig.Buidler (the library's spelling) and passed to the recorder screen in an
// Intent (Serializable); the getters are what that screen reads.
package com.mabeijianxi.smallvideorecord2.model;

import java.io.Serializable;

public class MediaRecorderConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean fullScreen;
    private final int smallVideoWidth;
    private final int smallVideoHeight;
    private final int recordTimeMax;
    private final int recordTimeMin;
    private final int maxFrameRate;
    private final int videoBitrate;
    private final int captureThumbnailsTime;

    private MediaRecorderConfig(Buidler buidler) {
        this.fullScreen = buidler.fullScreen;
        this.smallVideoWidth = buidler.smallVideoWidth;
        this.smallVideoHeight = buidler.smallVideoHeight;
        this.recordTimeMax = buidler.recordTimeMax;
        this.recordTimeMin = buidler.recordTimeMin;
        this.maxFrameRate = buidler.maxFrameRate;
        this.videoBitrate = buidler.videoBitrate;
        this.captureThumbnailsTime = buidler.captureThumbnailsTime;
    }

    public boolean getFullScreen() {
        return fullScreen;
    }

    public int getSmallVideoWidth() {
        return smallVideoWidth;
    }

    public int getSmallVideoHeight() {
        return smallVideoHeight;
    }

    public int getRecordTimeMax() {
        return recordTimeMax;
    }

    public int getRecordTimeMin() {
        return recordTimeMin;
    }

    public int getMaxFrameRate() {
        return maxFrameRate;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public int getCaptureThumbnailsTime() {
        return captureThumbnailsTime;
    }

    public static class Buidler {
        private boolean fullScreen = false;
        private int smallVideoWidth;
        private int smallVideoHeight;
        private int recordTimeMax = 6000;
        private int recordTimeMin = 1500;
        private int maxFrameRate = 20;
        private int videoBitrate = 580000;
        private int captureThumbnailsTime = 1;

        public MediaRecorderConfig build() {
            return new MediaRecorderConfig(this);
        }

        public Buidler fullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        public Buidler smallVideoWidth(int smallVideoWidth) {
            this.smallVideoWidth = smallVideoWidth;
            return this;
        }

        public Buidler smallVideoHeight(int smallVideoHeight) {
            this.smallVideoHeight = smallVideoHeight;
            return this;
        }

        public Buidler recordTimeMax(int recordTimeMax) {
            this.recordTimeMax = recordTimeMax;
            return this;
        }

        public Buidler recordTimeMin(int recordTimeMin) {
            this.recordTimeMin = recordTimeMin;
            return this;
        }

        public Buidler maxFrameRate(int maxFrameRate) {
            this.maxFrameRate = maxFrameRate;
            return this;
        }

        public Buidler videoBitrate(int videoBitrate) {
            this.videoBitrate = videoBitrate;
            return this;
        }

        public Buidler captureThumbnailsTime(int captureThumbnailsTime) {
            this.captureThumbnailsTime = captureThumbnailsTime;
            return this;
        }
    }
}
