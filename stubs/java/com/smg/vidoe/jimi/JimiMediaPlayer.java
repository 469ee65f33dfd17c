package com.smg.vidoe.jimi;

import android.os.Handler;
import android.os.Looper;

import com.ksyun.media.player.IMediaPlayer;

import java.io.IOException;

/**
 * Stand-in (device video library) for the stream player: there is no stream to decode here, so it
 * keeps the source and state it is given and reports "prepared" once asked to prepare.
 */
public class JimiMediaPlayer implements IMediaPlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ILivePlayListener listener;
    private String source;
    private boolean playing;

    JimiMediaPlayer(ILivePlayListener listener) {
        this.listener = listener;
    }

    public void setDataSource(String url) throws IOException {
        if (url == null || url.isEmpty()) {
            throw new IOException("no stream");
        }
        source = url;
    }

    public void prepareAsync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (source != null) {
                    playing = true;
                    if (listener != null) {
                        listener.onPrepared(JimiMediaPlayer.this);
                    }
                }
            }
        });
    }

    public boolean isPlaying() {
        return playing;
    }

    public void reload(String url, boolean flush) {
        source = url;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        playing = false;
        source = null;
    }

    public void setVolume(float left, float right) {
    }

    public void setVideoScalingMode(int mode) {
    }
}
