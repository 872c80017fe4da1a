/*
 * Forwards playback and visibility calls to an optional VideoPlayerView, so callers can use one
 * object whether or not a view is attached yet. While no view is set, every forwarding method does
 * nothing, and the two path getters return an empty string instead of null. Calls made before
 * setPlayerView are dropped, not queued.
 */
package com.selmelia.weike.android.video;

public class VideoPlayerModel {

    private VideoPlayerView playerView;

    public VideoPlayerModel() {

    }

    public void setPlayBtnVisible(int visible) {
        if (null != playerView) {
            playerView.setPlayBtnVisible(visible);
        }
    }

    public void setBackGroundVisible(int visible) {
        if (null != playerView) {
            playerView.setBackgroundVisible(visible);
        }
    }

    public void stopVideo() {
        if (null != playerView) {
            playerView.stopVideo();
        }
    }

    public void pauseVideo() {
        if (null != playerView) {
            playerView.pauseVideo();
        }
    }

    public void resume() {
        if (null != playerView) {
            playerView.resume();
        }
    }

    public void setVideoPath(String videoThumbnailPath, String videoPath) {
        if (null != playerView) {
            playerView.setVideoPath(videoThumbnailPath, videoPath);
        }
    }

    /**
     * Once a view is set, this returns the view's stored path, which can still be null if
     * setVideoPath was never called or was only called with a null video path.
     */
    public String getVideoPath() {
        if (null != playerView) {
            return playerView.getVideoPath();
        }
        return "";
    }

    public String getThumbnailPath() {
        if (null != playerView) {
            return playerView.getVideoThumbnailPath();
        }
        return "";
    }

    public void playVideo() {
        if (null != playerView) {
            playerView.playVideo();
        }
    }

    public void resumePlay() {
        if (null != playerView) {
            playerView.resumePlay();
        }
    }

    public VideoPlayerView getPlayerView() {
        return playerView;
    }

    public void setPlayerView(VideoPlayerView playerView) {
        // Replacing the view does not move any state, such as the paths, from the old view to the
        // new one.
        this.playerView = playerView;
    }

}
