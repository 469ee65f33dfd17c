/*
 * Shows a live video stream from a remote device, identified by the IMEI intent extra, through an
 * IPlayerManager that connects, reports results to this activity's listener callbacks and exposes
 * a media player. onCreate reads the extras, builds the manager and calls callPlay, which starts
 * the connection and arms a 30-second timeout on mHandler. A result code of 255 in startPlayResult
 * cancels that timeout, starts a 15-second heartbeat loop and hands the returned URL to the
 * player; other codes schedule a retry after 10 seconds until reConnectTime runs out. Clicks drive
 * video on/off, camera switching and mute, each guarded by a flag that the matching result
 * callback clears on the UI thread. Exit paths stop and release the player with releasePlay before
 * calling finish.
 */
package com.fennovel.app.modules.device;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.ksyun.media.player.IMediaPlayer;
import com.lidroid.xutils.view.annotation.ContentView;
import com.smg.vidoe.jimi.ILiveConnectListener;
import com.smg.vidoe.jimi.ILivePlayListener;
import com.smg.vidoe.jimi.IPlayerManager;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * 远程相机视频
 */
@ContentView(R.layout.acticity_real_time_vedio)
public class RemoteRealTimeActivity extends BaseActivity implements View.OnClickListener, ILiveConnectListener, ILivePlayListener {

    private ImageView laodingImage;
    private AnimationDrawable animationDrawable;
    /**
     * Set true when showLoadingAnim starts the frame animation and false when closeLoadingAnim
     * stops it.
     */
    private boolean isShowing;
    private Button playVideoImage, hangUp, radioSwtich;
    private ImageView switchCamer;
    /**
     * Read from the intent before initVodPlayer passes it to IPlayerManager.init, so onCreate must
     * assign it first.
     */
    private String mImei;
    private FrameLayout switchCamerView;

    private IPlayerManager mIPlayerManager;
    private final String mAppkey = "YOUR_APP_KEY";
    private final String mSecret = "YOUR_APP_SECRET";
    private SurfaceView mVideoSurfaceView;
    /**
     * Stream URL from a successful startPlayResult; switchCameraResult reloads the player with it.
     */
    private String mUrl;
    private SurfaceHolder mSurfaceHolder;
    private String mUUid = "";
    private ImageView switchCamerProgress;
    /**
     * Compared with equals on the literal "1", so a missing extra (null) hides the camera switch
     * control just like "0".
     */
    private String camerFlag = "0";//1:有摄像头 0：无摄像头

    /**
     * Gates onClick: until a 255 start result, only hang-up and mute are handled.
     */
    private boolean  connectSuccess = false;    //和设备是否连接成功

    /**
     * Decremented on each failed start result; with 3, the first two failures schedule retries and
     * the third closes the activity.
     */
    private int reConnectTime=3; //设备重连次数
    private boolean  isSwitchingCamera = false;     //切换摄像头轮询时，不允许再次点击
    private boolean  isSwitchingVideo = false;     //切换视频轮询时，不允许再次点击

    /**
     * Delays in milliseconds; each is paired with the MSG_ code of the same name when that message
     * is posted to mHandler.
     */
    private int RETRY_DELAY_TIME = 10*1000;     //每次重新连接的延迟时间
    private int NET_REQUEST_TIME_OUT =  30*1000;//访问网络超时
    private int SEND_HEART_BEAT_DELAY_TIME =  15*1000;//发送心跳包的间隔
    /**
     * Message codes handled by mHandler: retry calls callPlay again, timeout closes the activity,
     * heartbeat sends and reposts itself.
     */
    private static final int MSG_RETRY_DELAY_TIME = 1;
    private static final int MSG_NET_REQUEST_TIME_OUT = 2;
    private static final int MSG_SEND_HEART_BEAT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册消息监听
        EventBus.getDefault().register(this);
        com.smg.vidoe.utils.LogUtil.isDebug = true;
        // Must run before the visibility below is set, because it assigns switchCamerView.
        initViews();
        mImei = getIntent().getStringExtra("IMEI");
        mUUid = getIntent().getStringExtra("UUID");
        camerFlag = getIntent().getStringExtra("CAMER_FLAG");
        if("1".equals(camerFlag)){
            switchCamerView.setVisibility(View.VISIBLE);
        }else{
            switchCamerView.setVisibility(View.GONE);
        }
        // Needs mImei already read, and must precede callPlay, which uses the manager it builds.
        initVodPlayer();
        callPlay();
        showLoadingAnim();
    }

    @Override
    public void initNavigationBar() {
        mNavigation.setShowBackButton(false);
        mNavigation.setShowRightImage(false);
        mNavigation.setNavTitle(mLanguageUtil.getString("activity_remote_control_shishishiping"));
        mNavigation.setNavBackgroundImageRes(R.color.frame_color_343836);
        // The left navigation view acts as the close button, releasing the player before
        // finishing.
        mNavigation.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releasePlay();
                finish();
            }
        });
    }

    /**
     * Starts a connection attempt and re-arms the timeout; removing a pending
     * MSG_NET_REQUEST_TIME_OUT first means each retry restarts the full 30-second window instead
     * of stacking timers.
     */
    private void callPlay(){
        mIPlayerManager.startPlay();
        mHandler.removeMessages(MSG_NET_REQUEST_TIME_OUT);
        mHandler.sendEmptyMessageDelayed(MSG_NET_REQUEST_TIME_OUT,NET_REQUEST_TIME_OUT);
    }

    private void initViews() {
        laodingImage = (ImageView) findViewById(R.id.laodingImage);
        // The frame drawable is set as background first so getBackground can be cast to
        // AnimationDrawable.
        laodingImage.setBackgroundResource(R.drawable.frame_media_ui_real_time_laoding);
        animationDrawable = (AnimationDrawable) laodingImage.getBackground();
        playVideoImage = (Button) findViewById(R.id.playVideoImage);
        switchCamer = (ImageView) findViewById(R.id.switchCamer);
        radioSwtich = (Button) findViewById(R.id.radioSwtich);
        hangUp = (Button) findViewById(R.id.hangUp);
        hangUp.setText(mLanguageUtil.getString("activity_remote_control_shishishiping_hanup"));
        playVideoImage.setOnClickListener(this);
        switchCamer.setOnClickListener(this);
        radioSwtich.setOnClickListener(this);
        hangUp.setOnClickListener(this);
        switchCamerView = (FrameLayout) findViewById(R.id.switchCamerView);
        switchCamerProgress = (ImageView)findViewById(R.id.switchCamerProgress);
        switchCamerProgress.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // 切换摄像头时，这里有时间延迟，此处是解决用户多次点击，延迟执行的问题
        // 设备未连接成功前，不允许点击。除了挂断和静音。
        if(!connectSuccess&&view.getId()!=R.id.hangUp &&view.getId()!=R.id.radioSwtich){
            ToastUtil.showToast(RemoteRealTimeActivity.this, mLanguageUtil.getString("activity_remote_control_shishishiping_connecting"));
            return;
        }

        // The button's tag holds the current video state; isSwitchingVideo blocks repeat clicks
        // until stopVedioImageResult or startVedioImageResult clears it.
        if (view.getId() == R.id.playVideoImage) {
            if (!isSwitchingVideo) {
                isSwitchingVideo = true;
                if ("frame_vedio_video_on".equals(playVideoImage.getTag())) {
                    mIPlayerManager.stopVedioImage();
                } else if ("frame_vedio_video_off".equals(playVideoImage.getTag())) {
                    mIPlayerManager.startVedioImage();
                }
            }
        } else if (view.getId() == R.id.switchCamer || view.getId() == R.id.switchCamerProgress) {
            if(isSwitchingCamera){
                LogUtil.e("========切换中，return");
                return;
            }
            // Cleared in both branches of switchCameraResult, which also makes the spinner
            // clickable again.
            isSwitchingCamera = true;
            switchCamerProgress.setClickable(false);
            showLoadingView();
            mIPlayerManager.switchCamera();

        } else if (view.getId() == R.id.radioSwtich) {
            // Icon and tag are switched first; setVoice then reads the new tag, giving volume
            // 50,50 for on and 0,0 for mute.
            if ("frame_vedio_audio_turn_on".equals(radioSwtich.getTag())) {
                radioSwtich.setBackgroundResource(R.drawable.frame_vedio_audio_turn_mute);
                radioSwtich.setTag("frame_vedio_audio_turn_mute");
                setVoice("");
            } else if ("frame_vedio_audio_turn_mute".equals(radioSwtich.getTag())) {
                radioSwtich.setBackgroundResource(R.drawable.frame_vedio_audio_turn_on);
                radioSwtich.setTag("frame_vedio_audio_turn_on");
                setVoice("");
            }
        } else if (view.getId() == R.id.hangUp) {
            releasePlay();
            finish();
        }
    }

    @Override
    public void startPlayResult(final int code,final String playUrl) {
        switch (code) {
            case 255:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cancels the connect timeout and restarts the heartbeat from scratch;
                        // removing a pending heartbeat first keeps only one 15-second loop
                        // running.
                        mHandler.removeMessages(MSG_NET_REQUEST_TIME_OUT);
                        mHandler.removeMessages(MSG_SEND_HEART_BEAT);
                        mHandler.sendEmptyMessage(MSG_SEND_HEART_BEAT);
                        LogUtil.e("========startPlayResult===CODE_SUCCESSFUL_EXECUTED");
                        connectSuccess = true;
                        // Video starts in the on state, so the first click on playVideoImage calls
                        // stopVedioImage.
                        playVideoImage.setTag("frame_vedio_video_on");
                        mUrl = playUrl;
                        try {
                            // Only an existing player with a non-empty URL is prepared;
                            // prepareAsync reports back through onPrepared or onError, otherwise
                            // the activity closes.
                            if(mIPlayerManager != null&&mIPlayerManager.getJimiMediaPlayer()!= null && mUrl != null && !"".equals(mUrl)){
                                mIPlayerManager.getJimiMediaPlayer().setDataSource(mUrl);
                                mIPlayerManager.getJimiMediaPlayer().prepareAsync();
                            }else{
                                ToastUtil.showToast(RemoteRealTimeActivity.this, mLanguageUtil.getString("activity_remote_control_shishishiping_play_erro"));
                                releasePlay();
                                finish();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtil.showToast(RemoteRealTimeActivity.this, mLanguageUtil.getString("activity_remote_control_shishishiping_play_erro"));
                            releasePlay();
                            finish();
                        }
                    }
                });
                break;
            default:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connectSuccess= false;
                        // Example with the initial 3: failures leave 2 and then 1 and post
                        // MSG_RETRY_DELAY_TIME 10 seconds later; the third leaves 0 and closes.
                        reConnectTime--;
                        if (reConnectTime == 0) {
                            // Drops every pending retry, timeout and heartbeat message so none
                            // fires after finish.
                            mHandler.removeCallbacksAndMessages(null);
                            ToastUtil.showToast(RemoteRealTimeActivity.this, mLanguageUtil.getString("activity_remote_control_shishishiping_retrye"));
                            releasePlay();
                            finish();
                        } else {
                            mHandler.sendEmptyMessageDelayed(MSG_RETRY_DELAY_TIME, RETRY_DELAY_TIME);
                        }
                    }
                });
                break;
        }

    }

    @Override
    public void stopPlayResult(int code) {
        switch (code) {
            default:
                break;
        }
    }

    @Override
    public void switchCameraResult(final int code) {
        switch (code) {
            case 255:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("========切换摄像头：","code = "+code);
                        LogUtil.e("========切换摄像头成功");
                        // On success the current mUrl is reloaded, but only while the player is
                        // playing.
                        if(mIPlayerManager.getJimiMediaPlayer()!= null&&mIPlayerManager.getJimiMediaPlayer().isPlaying()){
                            mIPlayerManager.getJimiMediaPlayer().reload(mUrl, true);
                        }
                        hideLoadingView();
                        isSwitchingCamera = false;
                        switchCamerProgress.setClickable(true);
                        ToastUtil.showToast(RemoteRealTimeActivity.this, mLanguageUtil.getString("activity_remote_control_shishishiping_switch_cammer_success"));
                    }
                });
                break;
            default:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingView();
                        isSwitchingCamera = false;
                        switchCamerProgress.setClickable(true);
                        LogUtil.e("========切换摄像头失败");
                    }
                });
                break;
        }
    }

    @Override
    public void stopVedioImageResult(int code) {
        isSwitchingVideo = false;
        Log.e("关闭视频画面：","code = "+code);
        switch (code) {
            case 255:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setVedioImageState();
                        ToastUtil.showToast(RemoteRealTimeActivity.this, mLanguageUtil.getString("activity_remote_control_shishishiping_cammer_closed"));
                    }
                });
                break;
            default:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                break;
        }
    }

    @Override
    public void startVedioImageResult(int code) {
        Log.e("打开视频画面：","code = "+code);
        isSwitchingVideo = false;
        switch (code) {
            case 255:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setVedioImageState();
                    }
                });
                break;
            default:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                break;
        }
    }

    /**
     * Flips from the current tag: on becomes off and hides the surface; any other tag becomes on
     * and shows it.
     */
    private void setVedioImageState(){
        if ("frame_vedio_video_on".equals(playVideoImage.getTag())) {
            playVideoImage.setBackgroundResource(R.drawable.frame_vedio_video_off);
            playVideoImage.setTag("frame_vedio_video_off");
            mVideoSurfaceView.setVisibility(View.INVISIBLE);
        } else {
            playVideoImage.setBackgroundResource(R.drawable.frame_vedio_video_on);
            playVideoImage.setTag("frame_vedio_video_on");
            mVideoSurfaceView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mIPlayerManager.stopPlay();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Stops and releases the manager's player, then clears its reference; each getJimiMediaPlayer
     * result is checked for null before use.
     */
    private void releasePlay() {
        if (mIPlayerManager != null) {
            if (mIPlayerManager.getJimiMediaPlayer() != null) {
                mIPlayerManager.getJimiMediaPlayer().stop();
            }
            if (mIPlayerManager.getJimiMediaPlayer() != null) {
                mIPlayerManager.getJimiMediaPlayer().release();
            }
            mIPlayerManager.setJimiMediaPlayer(null);
        }

    }

    private void setVoice(String flag) {
        if ("frame_vedio_audio_turn_on".equals(radioSwtich.getTag())) {
            if (mIPlayerManager.getJimiMediaPlayer() != null) {
                mIPlayerManager.getJimiMediaPlayer().setVolume(50, 50);
            }
        } else if ("frame_vedio_audio_turn_mute".equals(radioSwtich.getTag())) {
            if (mIPlayerManager.getJimiMediaPlayer() != null) {
                mIPlayerManager.getJimiMediaPlayer().setVolume(0, 0);
            }
        }
    }

    /**
     * Built in a field initializer while the activity is constructed, so it uses that thread's
     * looper and handles messages there.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what ==MSG_RETRY_DELAY_TIME){
                LogUtil.e("","============= 重连============");
                callPlay();
            }else if(msg.what == MSG_NET_REQUEST_TIME_OUT){
                ToastUtil.showToast(RemoteRealTimeActivity.this, mLanguageUtil.getString("activity_remote_control_shishishiping_retrye"));
                releasePlay();
                finish();
            }else if(msg.what == MSG_SEND_HEART_BEAT){
                mIPlayerManager.sendHeartBeat(Functions.getIMEI(RemoteRealTimeActivity.this));
                mHandler.sendEmptyMessageDelayed(MSG_SEND_HEART_BEAT,SEND_HEART_BEAT_DELAY_TIME);
            }
        }
    };

    @Override
    public void sendHeartBeatResult(int code) {
        LogUtil.e("========发送心跳包回调结果==="+code);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back releases the player and finishes, as the hang-up button does.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            releasePlay();
            finish();
        }
        return false;
    }

    /**
     * 展示
     */
    private void showLoadingAnim() {
        // Acts only while the image is not visible; closeLoadingAnim runs first so a still-running
        // animation is stopped before start.
        if (laodingImage.getVisibility() != View.VISIBLE) {
            closeLoadingAnim();
            if (animationDrawable != null && !animationDrawable.isRunning()) {
                animationDrawable.start();
                isShowing = true;
                laodingImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 关闭
     */
    private void closeLoadingAnim() {
        // Hides the image only when the animation was running, so calling it while idle changes
        // nothing.
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
            isShowing = false;
            laodingImage.setVisibility(View.GONE);
        }
    }

    /**
     * 消息处理
     *
     * @param pEventBusModel
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {
        // Called by EventBus on the main thread; an event whose flag and caller are both
        // "app_in_background" closes the stream, while the foreground event does nothing.
        closeProgressDialog();
        if (pEventBusModel.flag.equals("app_in_foreground") && pEventBusModel.caller.equals("app_in_foreground")) {
        } else if (pEventBusModel.
                flag.equals("app_in_background") && pEventBusModel.caller.equals("app_in_background")) {
            releasePlay();
            finish();
        }
    }

    /**
     * Registers this activity for both connection results and player events; mImei must already be
     * set for init.
     */
    private void initVodPlayer() {

        mVideoSurfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);

        mIPlayerManager = new IPlayerManager();
        mIPlayerManager.init(this, mVideoSurfaceView, mImei, mAppkey, mSecret);
        mIPlayerManager.setConnectListener(this);
        mIPlayerManager.setILivePlayListener(this);
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {

    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        // Applies scaling mode 1 and hides the loading frames once the stream is ready to play.
        mIPlayerManager.getJimiMediaPlayer().setVideoScalingMode(1);
        closeLoadingAnim();
    }

    @Override
    public void onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        // Code 701 shows the loading frames again and 702 hides them; any other code is ignored.
        switch(what){
            case 701:
                showLoadingAnim();
                break;
            case 702:
                closeLoadingAnim();
                break;
            default:
                break;
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {

    }

    @Override
    public void onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        // Any player error closes the activity after releasing the player.
        ToastUtil.showToast(RemoteRealTimeActivity.this, mLanguageUtil.getString("activity_remote_control_shishishiping_play_erro"));
        releasePlay();
        finish();
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {

    }

    /**
     * Loaded once on the first showLoadingView and reused for later camera switches.
     */
    private Animation mAnimationDrawable;

    /**
     * 展示中等loading
     */
    public void showLoadingView() {
        if (mAnimationDrawable == null) {
            mAnimationDrawable = AnimationUtils.loadAnimation(RemoteRealTimeActivity.this, R.anim.frame_view_wait_progress_dialog);
            LinearInterpolator lin = new LinearInterpolator();
            mAnimationDrawable.setInterpolator(lin);
        }
        // The animation starts on the spinner that is also clickable for switching, while
        // isSwitchingCamera blocks repeat switches.
        switchCamerProgress.startAnimation(mAnimationDrawable);
        switchCamerProgress.setVisibility(View.VISIBLE);
        LogUtil.e("========showLoadingView");
    }

    /**
     * 隐藏中等loading
     */
    public void hideLoadingView() {
        LogUtil.e("========hideLoadingView");
        // Stops the spinner's animation; switchCameraResult calls this after both success and
        // failure.
        switchCamerProgress.clearAnimation();
        switchCamerProgress.setVisibility(View.VISIBLE);
    }
}
