package com.smg.vidoe.jimi;

import com.ksyun.media.player.IMediaPlayer;

/**
 * Stand-in (device video library): what the stream player reports.
 */
public interface ILivePlayListener {

    void onCompletion(IMediaPlayer player);

    void onPrepared(IMediaPlayer player);

    void onInfo(IMediaPlayer player, int what, int extra);

    void onVideoSizeChanged(IMediaPlayer player, int width, int height, int sarNum, int sarDen);

    void onError(IMediaPlayer player, int what, int extra);

    void onSeekComplete(IMediaPlayer player);
}
