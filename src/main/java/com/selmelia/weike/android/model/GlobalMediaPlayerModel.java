/*
 * Lazily creates one process-wide holder and, on the first request, one MediaPlayer that every
 * caller then shares. Both lazy steps are synchronized, and one caller's reset or release of the
 * player affects all the others.
 */
package com.selmelia.weike.android.model;

import android.media.MediaPlayer;

/**
 * 全局共用的播放器(如消息提示音)
 */
public final class GlobalMediaPlayerModel {

    private static GlobalMediaPlayerModel instance;

    private MediaPlayer player;

    private GlobalMediaPlayerModel() {
    }

    public static synchronized GlobalMediaPlayerModel getInstance() {
        if (instance == null) {
            instance = new GlobalMediaPlayerModel();
        }
        return instance;
    }

    public synchronized MediaPlayer getPlayer() {
        if (player == null) {
            player = new MediaPlayer();
        }
        return player;
    }
}
