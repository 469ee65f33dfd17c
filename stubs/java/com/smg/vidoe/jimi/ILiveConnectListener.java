package com.smg.vidoe.jimi;

/**
 * Stand-in (device video library): the device's answers to IPlayerManager's requests; 255 is
 * success.
 */
public interface ILiveConnectListener {

    void startPlayResult(int code, String playUrl);

    void stopPlayResult(int code);

    void switchCameraResult(int code);

    void stopVedioImageResult(int code);

    void startVedioImageResult(int code);

    void sendHeartBeatResult(int code);
}
