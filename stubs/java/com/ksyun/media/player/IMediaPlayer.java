package com.ksyun.media.player;

/**
 * Stand-in for the ksyun live player's player type: only its name is used, as the argument of the
 * player callbacks in com.smg.vidoe.jimi.ILivePlayListener.
 */
public interface IMediaPlayer {
}
