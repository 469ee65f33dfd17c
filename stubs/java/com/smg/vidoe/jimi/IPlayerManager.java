package com.smg.vidoe.jimi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

/**
 * Stand-in (device video library) for the live video session with a device's camera. A device
 * stream: there is no camera here, so each request is answered on the main thread, 255 (done) for a
 * device named by its IMEI and -1 without one; the play URL names the device's stream.
 */
public class IPlayerManager {

    public static final int CODE_SUCCESS = 255;
    public static final int CODE_FAILURE = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String imei;
    private ILiveConnectListener connectListener;
    private JimiMediaPlayer player;

    public void init(Context context, SurfaceView surfaceView, String imei, String appKey, String secret) {
        this.imei = imei;
    }

    public void setConnectListener(ILiveConnectListener listener) {
        connectListener = listener;
    }

    public void setILivePlayListener(ILivePlayListener listener) {
        player = new JimiMediaPlayer(listener);
    }

    public JimiMediaPlayer getJimiMediaPlayer() {
        return player;
    }

    public void setJimiMediaPlayer(JimiMediaPlayer player) {
        this.player = player;
    }

    private int code() {
        return imei == null || imei.isEmpty() ? CODE_FAILURE : CODE_SUCCESS;
    }

    private void answer(Runnable r) {
        if (connectListener != null) {
            handler.post(r);
        }
    }

    public void startPlay() {
        answer(new Runnable() {
            @Override
            public void run() {
                connectListener.startPlayResult(code(), code() == CODE_SUCCESS ? "live://" + imei : null);
            }
        });
    }

    public void stopPlay() {
        answer(new Runnable() {
            @Override
            public void run() {
                connectListener.stopPlayResult(code());
            }
        });
    }

    public void switchCamera() {
        answer(new Runnable() {
            @Override
            public void run() {
                connectListener.switchCameraResult(code());
            }
        });
    }

    public void startVedioImage() {
        answer(new Runnable() {
            @Override
            public void run() {
                connectListener.startVedioImageResult(code());
            }
        });
    }

    public void stopVedioImage() {
        answer(new Runnable() {
            @Override
            public void run() {
                connectListener.stopVedioImageResult(code());
            }
        });
    }

    public void sendHeartBeat(String imei) {
        answer(new Runnable() {
            @Override
            public void run() {
                connectListener.sendHeartBeatResult(code());
            }
        });
    }
}
