/*
 * Shows a device's voice recordings and sent recording commands in one pull-to-refresh list. It
 * merges server pages with rows kept in the local message database, and lets the user play, share,
 * delete, clear or resend them. Server calls go out through mSProxy and their results come back as
 * EventBus events handled in onEventMainThread. That handler updates mTotalMessage, the list the
 * adapter draws and whose indexes the adapter callbacks pass back. Sending a command appends a
 * pending row to the end of mTotalMessage and sets mIsSendSound; the matching result event then
 * rewrites that last row and saves it. Playback fetches a missing audio file on worker threads,
 * and a Handler brings control back to the main thread, where only the MediaPlayer that started
 * the load may play it.
 */
package com.fennovel.app.modules.device;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ShareHelper;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.MessageEntity;
import com.fennovel.app.entitys.NotifiPushModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.RecordCommandEntity;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.DeviceRecordAdapter;
import com.fennovel.app.modules.device.adapter.SelectRecordTimeAdapter;
import com.fennovel.app.modules.misc.db.dao.MessageCenterDao;
import com.fennovel.app.protocol.ConnectServiceImpl;
import com.fennovel.app.protocol.TObserver;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.fennovel.app.views.wheelview.views.OnWheelChangedListener;
import com.fennovel.app.views.wheelview.views.OnWheelScrollListener;
import com.fennovel.app.views.wheelview.views.WheelView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own refresh, paging and share listener, so PageHelper.nextPage calls back into
 * onNextPage and the share helper reports to the empty share callbacks further down.
 */
@ContentView(R.layout.activity_device_record)
public class DeviceRecordActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener,
        PageHelper.onPageHelperListener, ShareHelper.ShareConfirmListener, ShareHelper.SharePlatformActionListener {
    @ViewInject(R.id.common_loadingview)
    private LoadingView mLoadingView;
    @ViewInject(R.id.device_record_control_bar)
    private View controlBar;
    @ViewInject(R.id.common_listview)
    private PullToRefreshListView mRefreshListView;
    @ViewInject(R.id.bt_send)
    private Button send;
    private DeviceRecordAdapter mAdapter;
    private AlertDialog mAlertDialog;
    private PageHelper mPageHelper;
    private LoadSource mLoadSource;
    /**
     * Rows on screen in sorted order. Adapter positions, currentPlaying and the last-row updates
     * after a send all index into this list, so any removal or re-sort shifts what those indexes
     * point at.
     */
    private List<MessageEntity> mTotalMessage;
    private List<MessageEntity> mTotalDB;// 查询数据库查询返回数据
    private List<MessageEntity> mTotalWeb;// 查询服务器最新返回数据
    /**
     * The previous server page; its first timestamp bounds the database query made for the next
     * older full page.
     */
    private List<MessageEntity> mTotalWebLast;// 查询服务器上一次返回数据
    private String mImei;
    private String mMcType;
    private ShareHelper mShareHelper;
    @ViewInject(R.id.tv_clear)
    TextView textClear;
    @ViewInject(R.id.tv_delete)
    TextView textDelete;
    @ViewInject(R.id.tv_cancel)
    TextView tvCancel;
    private PopupWindow mPopupWindow;
    private String mRecordTimesName;//时间名称
    private DeviceRecordAdapter.ViewHoder mViewHoder;
    private SelectRecordTimeAdapter mTimeAdapter;
    private ArrayList<String> mSelectTimes;
    private String mLongRecordFlag;
    private String[] mTimeValues;//圆圈指令对应的指令值
    /**
     * Labels of the wheel entries that switch long recording on or off; the chosen wheel text is
     * compared against them when the user confirms.
     */
    private final String TURN_ON_LONG_RECORD = mLanguageUtil.getString("turn_on_long_record_flag");
    private final String TURN_OFF_LONG_RECORD = mLanguageUtil.getString("turn_off_long_record_flag");
    /**
     * True while a command send is outstanding. It blocks a new send from the wheel and keeps a
     * footer pull or a push event from reloading the list; each send result or failure event
     * clears it.
     */
    private boolean mIsSendSound = false;
    private MediaPlayer mediaPlayer;
    /**
     * Index into mTotalMessage of the row whose audio was last loaded, or -1 before any; startAnim
     * and stopAnim do nothing while it is -1.
     */
    private int currentPlaying = -1;
    /**
     * Text sizes for the highlighted and the other wheel items, applied by setTextviewSize.
     */
    private int maxSize = 24;
    private int minSize = 18;
    private String mCurrentText = "30秒";
    /**
     * Download URL and file name of the row last clicked for playback; LoadSource reads them when
     * it runs.
     */
    private String mFilePath = "";
    private String mFileName = "";
    /**
     * Local path of the audio file, written by LoadSource on its worker thread and read by
     * preSound on the main thread.
     */
    private String mPath = "";
    private String mRecordTimesValue;//时间规格
    private int mCurrentIndex;//当前选择的录音时间的name 数组下标
    private boolean mIsNeedShowLast = false;//上次刷新时是否需要去数据最后一条

    private static final String DEF_TIMES = "30秒";
    private String mIsSetTime;
    private boolean isOpenSwitch = false;
    //语音下载失败时恢复播放图标；语音文件备好时在主线程播放
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent when the path falls outside the record folder or the download fails: it
                // hides the spinner and puts the voice icon back on mViewHoder, the holder of the
                // row most recently clicked.
                case 101:
                    mViewHoder.getLoadSound().setVisibility(View.GONE);
                    Drawable drawable = getResources().getDrawable(R.drawable.device_record_voice_anim);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mViewHoder.getVoice().setCompoundDrawables(drawable, null, null, null);
                    break;
                case 102://加载时的播放器已被释放或换掉（点了别的录音或离开了界面）则不再播放
                    if (msg.obj == mediaPlayer) {
                        preSound();
                    }
                    break;
            }
        }
    };
    private boolean mIsClear = false;//清空录音请求标识，默认false
    private int mPosition;//暂停时的播放进度

    /**
     * Order matters: initView creates mPageHelper before reset and nextPage use it, and nextPage
     * calls back into onNextPage to request page 1. getExtras() is dereferenced directly, so the
     * starting intent must carry extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShareHelper = new ShareHelper(this);
        mShareHelper.init();
        mImei = (String) getIntent().getExtras().get("imei");
        mMcType = (String) getIntent().getExtras().get("mctype");
        mIsSetTime = (String) getIntent().getExtras().get("isSetTime");
        mLongRecordFlag = getIntent().getStringExtra("longRecordValue");
        // Registers for the result events handled in onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);
        mTotalMessage = new ArrayList<MessageEntity>();
        mTotalDB = new ArrayList<MessageEntity>();
        mTotalWeb = new ArrayList<MessageEntity>();
        mTotalWebLast = new ArrayList<MessageEntity>();
        initView();
        mRefreshListView.setRefreshing();
        mPageHelper.reset();
        mPageHelper.nextPage();
        // Fetches the recording time options; their arrival decides whether the send button is
        // shown and fills the arrays the wheel and sends depend on.
        getImeRecoredTimeConfig();

    }

    //获取发送录音指令的时间规划
    private void getImeRecoredTimeConfig() {
        mSProxy.Method("GetImeRecoredTimeConfig", mImei);
    }

    /**
     * Starts with an empty adapter and the send button hidden; the button appears once the time
     * options arrive or when selection mode ends.
     */
    private void initView() {
        send.setText(mLanguageUtil.getString("send_record_command"));
        tvCancel.setText(mLanguageUtil.getString("common_cancel_text"));
        textDelete.setText(mLanguageUtil.getString("common_delete"));
        textClear.setText(mLanguageUtil.getString("common_emptied_text"));
        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);
        // Mode BOTH lets the header load an older page and the footer reload from page 1, as split
        // in onRefresh.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView.setOnRefreshListener(this);
        mRefreshListView.setBackgroundColor(getResources().getColor(R.color.common_white));

        mAdapter = new DeviceRecordAdapter(this, null);

        mRefreshListView.setAdapter(mAdapter);
        mShareHelper.setShareConfirmListener(this);
        mShareHelper.setSharePlatformActionListener(this);
        send.setVisibility(View.GONE);

    }

    @SuppressLint("NewApi")
    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("common_redio"));
        getNavigation().setShowBackButton(false);
        getNavigation().setShowRightImage(true);
        getNavigation().getRightIv().setBackgroundResource(R.drawable.delete_record_item_icon);
        // The trash icon enters selection mode. Playback is stopped and the player released first,
        // so no row keeps animating while checkboxes are shown, and the control bar replaces the
        // send button.
        getNavigation().getRightIv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing listed there is nothing to select, so only a hint is shown.
                if (mTotalMessage.size() == 0) {
                    showToast(mLanguageUtil.getString("no_data_to_delete"));
                } else {
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                        mediaPlayer.seekTo(0);
                        mediaPlayer.release();
                        mediaPlayer = null;
                        stopAnim();
                    }
                    getNavigation().setShowRightImage(false);
                    getNavigation().getRightButton().setText(mLanguageUtil.getString("common_all_text"));
                    getNavigation().getRightButton().setBackgroundResource(0);
                    mAdapter.setSelectStatus(true);
                    mAdapter.notifyDataSetChanged();
                    controlBar.setVisibility(View.VISIBLE);
                    send.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 删除录音
     */
    public void delete(View pView) {
        // Scans until the first checked row; vChecked ends true only if at least one row is
        // checked, which decides between the confirm dialog and a hint.
        boolean vChecked = false;
        for (int i = 0; i < mTotalMessage.size(); i++) {
            vChecked = mTotalMessage.get(i).isChecked();
            if (vChecked) {
                break;
            }
        }
        if (vChecked) {
            mAlertDialog = new AlertDialog.Builder(this)
                    .setMessage(mLanguageUtil.getString("is_sure_delete"))
                    .setPositiveButton(mLanguageUtil.getString("common_ok"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface pDialogInterface, int pI) {
                            mAlertDialog.dismiss();
                            StringBuffer keys = new StringBuffer();
                            List<MessageEntity> commands = new ArrayList<>();
                            // Walks from the end, splitting the checked rows: recordings (stype 0)
                            // go to the server by key, while other rows, such as sent commands,
                            // are handled only locally.
                            for (int i = mTotalMessage.size() - 1; i > -1; i--) {
                                boolean vChecked = mTotalMessage.get(i).isChecked();
                                if (vChecked) {
                                    if (mTotalMessage.get(i).getStype() == 0) {
                                        keys.append(mTotalMessage.get(i).getKey() + ",");
                                    } else {
                                        commands.add(mTotalMessage.get(i));
                                    }
                                }
                            }
                            // With no recordings checked, the command rows are deleted from the
                            // database and the list at once. Otherwise nothing is removed yet:
                            // deleteMethod removes all checked rows, commands included, after the
                            // server confirms.
                            if (keys.length() == 0) {
                                if (commands.size() != 0) {
                                    for (MessageEntity entity : commands) {
                                        MessageCenterDao.getInstance(DeviceRecordActivity.this).delete(entity.getUsername(), entity.getDevice(), entity.getStype(), entity.getTimestamps());
                                    }
                                    mTotalMessage.removeAll(commands);
                                    mAdapter.setData(mTotalMessage);
                                    cancle(null);
                                }
                            } else {
                                mLoadingView.setVisibility(View.VISIBLE);
                                mLoadingView.showLoadingView();
                                // Drops the trailing comma; for example, keys 12 and 15 are sent
                                // as "12,15" instead of "12,15,".
                                StringBuffer vDeleteArr = keys.delete(
                                        keys.length() - 1, keys.length());
                                mSProxy.Method("DeleteRecord", vDeleteArr.toString());
                            }
                        }
                    })
                    .setNegativeButton(mLanguageUtil.getString("common_cancel_text"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface pDialogInterface, int pI) {
                            mAlertDialog.dismiss();
                        }
                    })
                    .show();

        } else {
            showToast(mLanguageUtil.getString("common_filtrate_selecte_hint"));
        }
    }

    /**
     * Runs after a DeleteRecord or ClearRecord success. It removes every checked row, or every row
     * when mIsClear is set, from the database and the list, and deletes the cached audio file of
     * each recording among them.
     */
    public void deleteMethod() {
        List<MessageEntity> deletes = new ArrayList<MessageEntity>();
        // Rows are collected into a separate list and removed after the loop, so the index walk is
        // not disturbed.
        for (int i = mTotalMessage.size() - 1; i > -1; i--) {
            boolean vChecked = mTotalMessage.get(i).isChecked();
            if (vChecked || mIsClear) {
                Log.e("yzy", "删除了数据库中的数据: -----------");
                deletes.add(mTotalMessage.get(i));
                MessageEntity vGone = mTotalMessage.get(i);
                MessageCenterDao.getInstance(this).delete(vGone.getUsername(), vGone.getDevice(), vGone.getStype(), vGone.getTimestamps());
                // Only recordings (stype 0) have a cached file. It is deleted only when its
                // resolved path lies inside the record folder, so a file name with
                // parent-directory steps cannot reach other files.
                if (mTotalMessage.get(i).getStype() == 0) {
                    String vPath = Environment.getExternalStorageDirectory()
                            + C.FILE_PATH
                            + mTotalMessage.get(i).getFname();
                    File vFile = new File(vPath);
                    if (isInRecordDir(vFile)) {
                        vFile.delete();
                    }
                }
            }
        }
        mTotalMessage.removeAll(deletes);
        // Resets the clear flag so the next delete removes only checked rows, then leaves
        // selection mode.
        mIsClear = false;
        mAdapter.setData(mTotalMessage);
        cancle(null);
    }

    /**
     * 删除全部录音文件
     */
    public void clear(View pView) {
        //先发送网络请求成功以后再做下面操作
        mAlertDialog = new AlertDialog.Builder(this)
                .setMessage(mLanguageUtil.getString("common_confirm_empty"))
                .setPositiveButton(mLanguageUtil.getString("common_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface pDialogInterface, int pI) {
                        mAlertDialog.dismiss();
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showLoadingView();
                        // Sends only the device id; local rows are removed when the success event
                        // arrives and deleteMethod runs with mIsClear set.
                        mSProxy.Method("ClearRecord", mImei);
                    }
                })
                .setNegativeButton(mLanguageUtil.getString("common_cancel_text"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface pDialogInterface, int pI) {
                        mAlertDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 取消选择
     */
    public void cancle(View pView) {
        // Clears every checkbox and leaves selection mode; it runs both from the cancel control
        // and after each successful delete.
        for (int i = 0; i < mTotalMessage.size(); i++) {
            mTotalMessage.get(i).setChecked(false);
        }
        getNavigation().setShowRightImage(true);
        mAdapter.setSelectStatus(false);
        controlBar.setVisibility(View.GONE);
        send.setVisibility(View.VISIBLE);
        mAdapter.setData(mTotalMessage);
    }


    /**
     * A header pull pages further back while PageHelper reports more pages. A footer pull stops
     * playback and restarts at page 1, unless a command send is pending; then the pull just ends,
     * so the pending last row is not replaced.
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (refreshView.isHeaderShown()) {
            if (!mPageHelper.hasNextPage()) {
                showToast(mLanguageUtil.getString("data_nomore"));
                mRefreshListView.onRefreshComplete();
            } else {
                mPageHelper.nextPage();
            }
        } else if (refreshView.isFooterShown()) {
            if (mIsSendSound) {
                mRefreshListView.onRefreshComplete();
            } else {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                    mediaPlayer.seekTo(0);
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                stopAnim();
                mPageHelper.reset();
                mPageHelper.nextPage();
            }
        }

    }

    /**
     * PageHelper calls this from nextPage; the page index and size go to the server as strings,
     * and the reply arrives as the GetDownloadWaypoint event.
     */
    @Override
    public void onNextPage(int pageIdx, int pageSize) {
        mSProxy.Method("GetDownloadWaypoint", mImei, pageIdx + "", pageSize + "");
    }

    /**
     * Dispatches every EventBus result by its flag. Each block is an independent if, so the flag
     * alone decides which blocks run. Runs on the main thread, so list and view changes are made
     * directly.
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {
        // A push for this device reloads page 1, but not while a send is pending or the screen is
        // finishing; a push for another device ends the whole handler here.
        if (pEventBusModel.type == 5
                && pEventBusModel.flag.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")
                && pEventBusModel.caller.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")) {// Jpush消息推送通知更改
            NotifiPushModel model = (NotifiPushModel) pEventBusModel.data;
            if (!model.imei.equals(mImei)) {
                return;
            } else {
                if (isFinishing()) {
                    return;
                } else {
                    if (!mIsSendSound) {
                        mPageHelper.reset();
                        mPageHelper.nextPage();
                    }
                }
            }
        }
        // Merges one server page with locally stored rows. With fewer than 10 server rows, all
        // stored rows for this user and device are taken. On a later page the command rows (stype
        // 1) already on screen are dropped first, so they are not doubled when the full stored set
        // is added below.
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetDownloadWaypoint"))) {

            PackageModel<List<MessageEntity>> messageEntityPackageModel = pEventBusModel.getData();
            if (messageEntityPackageModel.code == 0) {
                if (messageEntityPackageModel.isNullRecord) {
                    mTotalWeb = new ArrayList<>();
                } else {
                    mTotalWeb = messageEntityPackageModel.getData();
                }
                if (mTotalWeb.size() == 0 || mTotalWeb.size() < 10) {
                    mTotalDB = MessageCenterDao.getInstance(DeviceRecordActivity.this).queryAllMessage(GlobalData.getUser().loginUser, mImei);
                    if(mPageHelper.getCurPageIdx() != 1){
                        List<MessageEntity> tempList = new ArrayList<>();
                        for (MessageEntity entity:mTotalMessage
                             ) {
                            if(entity.getStype()!=1){
                                tempList.add(entity);
                            }
                        }
                        mTotalMessage = tempList;
                    }
                } else {
                    // For a full page after the first, stored rows are queried only between this
                    // page's first timestamp and the previous page's first timestamp, or this
                    // page's last when there is no previous page. On page 1 with a full page,
                    // mTotalDB keeps what it held before.
                    Collections.sort(mTotalWeb, new SortClass());
                    if(mPageHelper.getCurPageIdx() != 1){
                        mTotalDB = MessageCenterDao.getInstance(DeviceRecordActivity.this).queryMessage(GlobalData.getUser().loginUser, mImei, mTotalWeb.get(0).getTimestamps(),
                                mTotalWebLast.size() == 0 ? mTotalWeb.get(mTotalWeb.size() - 1).getTimestamps() : mTotalWebLast.get(0).getTimestamps());
                    }
                }
                if (mTotalWeb != null || mTotalWeb.size() > 0) {
                    mTotalWebLast = mTotalWeb;
                }
                // Page 1 replaces the list and marks it to scroll to the last row; later pages
                // append and re-sort the whole list.
                if (mPageHelper.getCurPageIdx() == 1) {
                    if (mTotalWeb.size() == 0 && mTotalDB.size() == 0) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoResultData();
                    } else {
                        mTotalMessage.clear();
                        mTotalMessage.addAll(mTotalWeb);
                        mTotalMessage.addAll(mTotalDB);
                        SortClass sortClass = new SortClass();
                        Collections.sort(mTotalMessage, sortClass);
                        mAdapter.setData(mTotalMessage);
                        mLoadingView.setVisibility(View.GONE);
                        mIsNeedShowLast = true;
                    }
                } else {
                    mIsNeedShowLast = false;
                    mTotalMessage.addAll(mTotalWeb);
                    mTotalMessage.addAll(mTotalDB);
                    SortClass sortClass = new SortClass();
                    Collections.sort(mTotalMessage, sortClass);
                    mAdapter.setData(mTotalMessage);
                }
                mPageHelper.pageDone(mTotalWeb.size());

                mAdapter.notifyDataSetChanged();
            } else {
                showToast(messageEntityPackageModel.msg);
            }

            mRefreshListView.onRefreshComplete();
            if (mPageHelper.getCurPageIdx() != 1) {
                //加载更早的数据后保持列表位置
                mRefreshListView.setSelection(mTotalWeb.size() + 1);
            }
            // mIsNeedShowLast is set only by a non-empty page 1, so the list jumps to its last row
            // after a first load or a footer reload.
            if (mIsNeedShowLast) {
                mRefreshListView.setSelection(mAdapter.getCount() - 1);
            }
        }
        // The row updated here is the last one in mTotalMessage, which is the pending row appended
        // by sendSoundComment or changeLongRecordFlag as long as nothing was added after it. Code
        // 255 counts as sent and 10009 as waiting; any other code shows its message and marks the
        // row failed. Each outcome is saved through the DAO.
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct"))) {
            mIsSendSound = false;
            PackageModel<String> packageModel = pEventBusModel.getData();
            if (packageModel.code == 255) {
                String vData = packageModel.getData();
                Log.e("yzy", "onEventMainThread: " + vData);
                MessageEntity vEntity = mTotalMessage.get(mTotalMessage.size() - 1);
                vEntity.setStatus(0);
                vEntity.setNotes(mLanguageUtil.getString("record_send_successful"));
                MessageCenterDao.getInstance(this).add(
                        vEntity);
            } else if (packageModel.code == 10009) {
                MessageEntity vEntity = mTotalMessage.get(mTotalMessage.size() - 1);
                vEntity.setStatus(1);
                vEntity.setNotes(mLanguageUtil.getString("record_sending_wait"));
                MessageCenterDao.getInstance(this).add(
                        vEntity);
            } else {
                showToast(RetCode.getCodeMsg(this, packageModel.code));
                MessageEntity vEntity = mTotalMessage.get(mTotalMessage.size() - 1);
                vEntity.setStatus(1);
                vEntity.setNotes(mLanguageUtil.getString("record_send_failed"));
                MessageCenterDao.getInstance(this).add(
                        vEntity);
            }
            mAdapter.setData(mTotalMessage);
            mAdapter.notifyDataSetChanged();
        }
        // A page fetch failure covers the list with the network error view.
        if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetDownloadWaypoint"))) {
            LogUtil.e("lun_Error", pEventBusModel.msg);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();

        }
        // A send that fails in transport marks the pending last row failed and saves it, and
        // clears mIsSendSound so another command can be sent.
        if (pEventBusModel.flag.equals(C.message.getFailureFlag("send_Custom_Instruct"))) {
            LogUtil.e("lun_Error", pEventBusModel.msg);
            mIsSendSound = false;
            MessageEntity vEntity = mTotalMessage.get(mTotalMessage.size() - 1);
            vEntity.setStatus(1);
            vEntity.setNotes(mLanguageUtil.getString("record_send_failed"));
            MessageCenterDao.getInstance(this).add(
                    vEntity);
            mAdapter.setData(mTotalMessage);
            mAdapter.notifyDataSetChanged();
        }
        //获取要发送录音指令的时间
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetImeRecoredTimeConfig"))) {
            PackageModel packageModel = pEventBusModel.getData();
            // Names and values are both ';'-separated and used as parallel arrays: wheel index i
            // sends mTimeValues[i]. For example, names "30秒;1分钟" with values "a;b" mean picking
            // the second entry sends b. The send button shows only for a non-empty name list.
            if (packageModel.code == 0 && !packageModel.isNullRecord) {
                    RecordCommandEntity entity = (RecordCommandEntity) packageModel.getData();
                    mRecordTimesName = entity.getRecordTimesName();
                    mRecordTimesValue = entity.getRecordTimesValue();
                    mTimeValues = mRecordTimesValue.split(";");
                    LogUtil.e("指令名称：" + mRecordTimesName);
                    if (mRecordTimesName != null && !mRecordTimesName.equals("")) {
                        send.setVisibility(View.VISIBLE);
                    } else {
                        send.setVisibility(View.GONE);
                    }
                }
        }

        //删除单条录音或者删除全部录音消息的通知
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("DeleteRecord"))
                || pEventBusModel.flag.equals(C.message.getSuccessFlag("ClearRecord"))) {
            PackageModel packageModel = pEventBusModel.getData();
            // mIsClear comes from which request succeeded, so deleteMethod removes every row after
            // ClearRecord and only checked rows after DeleteRecord. The spinner is hidden and the
            // code's message shown whether or not the code is 0.
            if (packageModel.code == 0) {
                mIsClear = pEventBusModel.flag.equals(C.message.getSuccessFlag("ClearRecord"));
                deleteMethod();
            }
            mLoadingView.setVisibility(View.GONE);
            showToast(RetCode.getCodeMsg(this, packageModel.code));
        }
        // On a failed delete or clear nothing is removed locally; only the spinner is hidden and
        // the code's message shown.
        if (pEventBusModel.flag.equals(C.message.getFailureFlag("DeleteRecord"))
                || pEventBusModel.flag.equals(C.message.getFailureFlag("ClearRecord"))) {
            mLoadingView.setVisibility(View.GONE);
            showToast(RetCode.getCodeMsg(this, pEventBusModel.getData().code));
        }
        //发送录音时间设置指令
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("send_LongTime_RecordCommand"))) {
            mIsSendSound = false;
            PackageModel<String> packageModel = pEventBusModel.getData();
            if (packageModel.code == 0) {
                MessageEntity vEntity = mTotalMessage.get(mTotalMessage.size() - 1);
                vEntity.setTimestamps(System.currentTimeMillis());
                vEntity.setStatus(0);
                vEntity.setNotes(mLanguageUtil.getString("record_send_successful"));
                MessageCenterDao.getInstance(this).add(
                        vEntity);
            } else if (packageModel.code == 10009) {
                MessageEntity vEntity = mTotalMessage.get(mTotalMessage.size() - 1);
                vEntity.setStatus(1);
                vEntity.setNotes(mLanguageUtil.getString("record_sending_wait"));
                MessageCenterDao.getInstance(this).add(
                        vEntity);
            } else {
                showToast(RetCode.getCodeMsg(this, packageModel.code));
                MessageEntity vEntity = mTotalMessage.get(mTotalMessage.size() - 1);
                vEntity.setStatus(1);
                vEntity.setNotes(mLanguageUtil.getString("record_send_failed"));
                MessageCenterDao.getInstance(this).add(
                        vEntity);
            }
            mAdapter.setData(mTotalMessage);
            mAdapter.notifyDataSetChanged();
        }
        // Mirrors the transport-failure handling of send_Custom_Instruct.
        if (pEventBusModel.flag.equals(C.message.getFailureFlag("send_LongTime_RecordCommand"))) {
            mIsSendSound = false;
            MessageEntity vEntity = mTotalMessage.get(mTotalMessage.size() - 1);
            vEntity.setStatus(1);
            vEntity.setNotes(mLanguageUtil.getString("record_send_failed"));
            MessageCenterDao.getInstance(this).add(
                    vEntity);
            mAdapter.setData(mTotalMessage);
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 发送录音指令
     *
     * @param pTime
     */
    private void sendSoundComment(String pTime) {
        // Builds a local command row (stype 1) stamped now, with its duration parsed from pTime,
        // so pTime must be numeric. The instruction is mTimeValues[mCurrentIndex], so the time
        // options must have arrived first. The row is appended and shown before the request, and
        // mIsSendSound stays true until a send_Custom_Instruct result event resolves it.
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }
        MessageEntity vEntity = new MessageEntity();
        vEntity.setUsername(GlobalData.getUser().loginUser);
        vEntity.setDevice(mImei);
        vEntity.setStype(1);
        vEntity.setTimestamps(new Date().getTime());
        vEntity.setDuration(Integer.parseInt(pTime));
        vEntity.setNotes(mLanguageUtil.getString("record_command_sending_wait"));
        vEntity.setInstruct(mTimeValues[mCurrentIndex]);
        mTotalMessage.add(vEntity);
        mAdapter.setData(mTotalMessage);
        mAdapter.notifyDataSetChanged();
        mRefreshListView.setSelection(mAdapter.getCount() - 1);
        mIsSendSound = true;
        Log.e("yzy", "onClick: " + mTimeValues[mCurrentIndex]);
        mSProxy.Method("send_Custom_Instruct", mImei, mTimeValues[mCurrentIndex]);
        log("yzy", "----------" + getSelectTime());
    }

    /**
     * 更改长录音功能标志
     */
    private void changeLongRecordFlag(String flag) {
        // Sends the long-recording choice like sendSoundComment, but with a fixed 30-second
        // duration on the row. It uses the same send_Custom_Instruct request, so that result
        // handler updates the row. Only ON shows the explanatory popup; otherwise the flag changes
        // nothing.
        if (mLoadingView.getVisibility() == View.VISIBLE) {
            mLoadingView.setVisibility(View.GONE);
        }
        MessageEntity vEntity = new MessageEntity();
        vEntity.setUsername(GlobalData.getUser().loginUser);
        vEntity.setDevice(mImei);
        vEntity.setStype(1);
        vEntity.setTimestamps(new Date().getTime());
        vEntity.setDuration(30);
        vEntity.setNotes(mLanguageUtil.getString("record_command_sending_wait"));
        vEntity.setInstruct(mTimeValues[mCurrentIndex]);

        mTotalMessage.add(vEntity);
        mAdapter.setData(mTotalMessage);
        mAdapter.notifyDataSetChanged();
        mRefreshListView.setSelection(mAdapter.getCount() - 1);
        mIsSendSound = true;
        if (flag.equalsIgnoreCase("ON")) {
            showPop();
        }
        Log.e("yzy", "onClick: " + mTimeValues[mCurrentIndex]);
        mSProxy.Method("send_Custom_Instruct", mImei, mTimeValues[mCurrentIndex]);
    }

    /**
     * 长录音消息提示框
     */
    private void showPop() {
        // Full-screen focusable popup centred over the navigation bar view; the OK text dismisses
        // it.
        @SuppressLint("InflateParams") View inflate = View.inflate(this, R.layout.cxly_pop_layout, null);
        TextView hint_tv = (TextView) inflate.findViewById(R.id.top_tv);
        TextView content_tv = (TextView) inflate.findViewById(R.id.middle_tv);
        TextView ok_tv = (TextView) inflate.findViewById(R.id.bottom_tv);
        hint_tv.setText(mLanguageUtil.getString("activity_record_hint"));
        content_tv.setText(mLanguageUtil.getString("activity_record_hint_long_record"));
        ok_tv.setText(mLanguageUtil.getString("common_text_OK"));
        final PopupWindow popupWindow = new PopupWindow(inflate,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        inflate.findViewById(R.id.bottom_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(mNavigation, Gravity.CENTER, 0, 0);
    }

    /**
     * 获取选择的录音时间
     */
    private String getSelectTime() {
        // Reads a leading number from the wheel label: two digits are taken as seconds, otherwise
        // the first character is taken as minutes. For example, "30秒" gives "30", while "5分钟"
        // fails to parse "5分" and gives 5 × 60 = "300". A first character that is not a digit
        // makes the fallback parse throw NumberFormatException.
        String vTime = mCurrentText.substring(0, 2);
        try {
            int vGetTime = Integer.parseInt(vTime);

        } catch (NumberFormatException e) {
            Log.e("yzy", "getSelectTime: " + e);
            vTime = mCurrentText.substring(0, 1);
            vTime = "" + Integer.parseInt(vTime) * 60;
        }
        return vTime;
    }

    /**
     * 发送录音指令失败之后的重发机制
     */
    public void onFailClick(int position) {
        // Resends the tapped row's command by building the request URL directly instead of going
        // through mSProxy. The row is set to status -1 with the waiting note and updated in place,
        // so no new row is added; mIsSendSound stays set until request reports back.
        mIsSendSound = true;
        MessageEntity vEntity = mTotalMessage.get(position);
        vEntity.setStatus(-1);
        vEntity.setNotes(mLanguageUtil.getString("record_command_sending_wait"));
        mAdapter.setData(mTotalMessage);
        //从数据库读出的指令行不带指令，仍发滚轮所选的指令
        String vInstruct = vEntity.getInstruct() != null ? vEntity.getInstruct() : mTimeValues[mCurrentIndex];
        Map<String, String> map = new HashMap();
        map.put("url", Constant.API_HOST + "/api?method=sendCustomInstruct&imei=" + mImei + "&instruct=" + vInstruct);
        LogUtil.e("====url===", Constant.API_HOST + "/api?method=sendCustomInstruct&imei=" + mImei +
                "&instruct=" + vInstruct);
        request(map, vEntity);
    }

    /**
     * Issues the dynamic URL call. TObserver hands the raw JSON to tNext and errors to onError,
     * and asks for a retry through reload, which re-issues the same map for the same row.
     */
    private void request(Map<String,String> map,final MessageEntity vEntity){
        ConnectServiceImpl.DynamicUrl(map, new TObserver(map) {
            @Override
            public void tNext(String json) {
                mIsSendSound = false;
                LogUtil.e(json);
                Gson gson = new Gson();
                Type beanType = new TypeToken<PackageModel>() {
                }.getType();
                PackageModel packageModel = gson.fromJson(json, beanType);
                // Code 0 means sent and 10009 waiting, and both are saved through update. On any
                // other code the row is marked failed in memory without a database write.
                if (packageModel.code == 0) {
                    vEntity.setStatus(0);
                    vEntity.setNotes(mLanguageUtil.getString("record_send_successful"));
                    MessageCenterDao.getInstance(DeviceRecordActivity.this).update(vEntity);
                } else if (packageModel.code == 10009) {
                    vEntity.setStatus(1);
                    vEntity.setNotes(mLanguageUtil.getString("record_sending_wait"));
                    MessageCenterDao.getInstance(DeviceRecordActivity.this).update(vEntity);
                } else {
                    showToast(RetCode.getCodeMsg(MainApplication.getInstance(), packageModel.code));
                    vEntity.setStatus(1);
                    vEntity.setNotes(mLanguageUtil.getString("record_send_failed"));
                }
                mAdapter.setData(mTotalMessage);
            }

            @Override
            public void onError(Throwable e) {
                mIsSendSound = false;
                vEntity.setStatus(1);
                vEntity.setNotes(mLanguageUtil.getString("record_send_failed"));
                mAdapter.setData(mTotalMessage);
                mAdapter.notifyDataSetChanged();
                e.printStackTrace();
            }

            @Override
            public void reload(Map<String, String> pMap) {
                request(pMap,vEntity);
            }
        });
    }

    /**
     * Marks the loaded row so the adapter shows the playing state and the share icon; this needs
     * currentPlaying to still index the same row.
     */
    public void startAnim() {
        if (currentPlaying != -1) {
            mTotalMessage.get(currentPlaying).setPlaying(true);
            mTotalMessage.get(currentPlaying).isShowShareIcon = true;
            mAdapter.setData(mTotalMessage);
        }
    }

    /**
     * If rows were removed so that currentPlaying is out of range, the IndexOutOfBoundsException
     * is caught and the flags are cleared on every row instead.
     */
    public void stopAnim() {
        if (currentPlaying != -1) {
            try {
                mTotalMessage.get(currentPlaying).setPlaying(false);
                mTotalMessage.get(currentPlaying).isShowShareIcon = false;
            } catch (IndexOutOfBoundsException e) {
                for (MessageEntity vEntity : mTotalMessage) {
                    vEntity.setPlaying(false);
                    vEntity.isShowShareIcon = false;
                }
            }
            mAdapter.setData(mTotalMessage);
        }
    }

    public void onVoiceClick(DeviceRecordAdapter.ViewHoder vHoder, List<MessageEntity> pList, int position) {
        startVideo(vHoder, pList, position);
    }

    /**
     * 分享按钮的点击事件
     *
     * @param vHoder
     * @param position
     */
    public void onShareIconClick(DeviceRecordAdapter.ViewHoder vHoder, List<MessageEntity> pList, int position) {
        // Builds a share link whose fileInfo parameter is the row id encrypted with Des. One
        // specific package name shares the plain link through the system chooser; every other
        // build opens the ShareHelper window. Any exception is printed and the share is dropped.
        try {
            MessageEntity vEntity = pList.get(position);
            final Des mDes = new Des("DES_KEY_PLACEHOLDER");
            String shareUrl = Constant.API_HOST + "api/interface?ver=2&method=getFileResponseNew&fileInfo=" + mDes.encrypt("" + vEntity.getId());
            String shareTitle = mLanguageUtil.getString("my_record");
            String shareContent = mLanguageUtil.getString("point_me_my_record");
            if ("com.fennovel.schoolCare.qbhcgps".equals(getPackageName())) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                //设置分享列表的标题
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "点击查看我的录音");
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                startActivity(Intent.createChooser(shareIntent, "我的录音"));
            } else {
                mShareHelper.openShareWindow(shareUrl, shareTitle, shareContent);
            }
        } catch (Exception pE) {
            pE.printStackTrace();
        }

    }


    /**
     * These share callbacks satisfy the listener interfaces; no share outcome changes this screen.
     */
    @Override
    public void onConfirmShare() {

    }

    @Override
    public void onSystemShare() {

    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {

    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int action) {

    }

    /**
     * 播放录音对话
     */
    private void startVideo(DeviceRecordAdapter.ViewHoder vHoder, List<MessageEntity> pList, int position) {
        // Looks the row up in mTotalMessage, not pList, so both must share positions. Clicking the
        // current row toggles play, and a pause also seeks to 0, so the next tap restarts from the
        // beginning. Clicking another row restores the previous row's icon, releases the old
        // player, shows the spinner and starts LoadSource on a new thread.
        mViewHoder = vHoder;
        mFilePath = mTotalMessage.get(position).getDownloadRUL();
        mFileName = mTotalMessage.get(position).getFname();
        if (currentPlaying == position && mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.seekTo(0);
                stopAnim();
            } else {
                startAnim();
                mediaPlayer.start();
            }
        } else {
            if (mLoadSource != null) {
                mLoadSource.stopDownloadAnim();
            }
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                mediaPlayer.seekTo(0);
                mediaPlayer.release();
                mediaPlayer = null;
                stopAnim();
            }
            mViewHoder.getVoice().setCompoundDrawables(null, null, null, null);
            mViewHoder.getLoadSound().setVisibility(View.VISIBLE);

            // The new player must exist before LoadSource is built. The task captures mediaPlayer
            // in its constructor, and the Handler plays only if that captured player is still
            // current.
            mediaPlayer = new MediaPlayer();
            mLoadSource = new LoadSource(mViewHoder);

            new Thread(mLoadSource).start();

            // Set once the load starts, so startAnim in onPrepared marks this row.
            currentPlaying = position;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the file name, URL and paused position saved in onSaveInstanceState. The player
        // is not rebuilt here, so onResume resumes only when mediaPlayer is non-null.
        mFileName = savedInstanceState.getString("filename");
        mFilePath = savedInstanceState.getString("filepath");
        mPosition = savedInstanceState.getInt("position");


        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("filename", mFileName);
        outState.putString("filepath", mFilePath);
        outState.putInt("position", mPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * 播放音频
     */
    private void preSound() {
        // Called on the main thread once the file at mPath exists. It prepares asynchronously, and
        // onPrepared starts playback through playVoid, which starts because a freshly prepared
        // player is not playing. An IOException from setDataSource is printed, and no prepare
        // follows.
        try {
            mediaPlayer.setDataSource(mPath);
            mediaPlayer.prepareAsync();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mViewHoder.getLoadSound().setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
                //播放语音
                Drawable drawable = getResources().getDrawable(R.drawable.device_record_voice_anim);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mViewHoder.getVoice().setCompoundDrawables(drawable, null, null, null);
                playVoid();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // A completion at position 0 is ignored. Otherwise, if the finished row asks to
                // play the next one, the first later row not yet played is started through
                // startVideo with its own view holder, which releases this player and loads a new
                // one.
                if (mp.getCurrentPosition() > 0) {
                    stopAnim();
                    if (mAdapter.getItem(currentPlaying).isPlayNext()) {
                        for (int i = currentPlaying + 1; i < mTotalMessage.size(); i++) {
                            MessageEntity entity = mAdapter.getItem(i);
                            if (!entity.hasPlayed()) {
                                startVideo(mAdapter.getList().get(i).getHolder(), mAdapter.getList(), i);
                                break;
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Toggles the current player, and stopping also rewinds to 0; exceptions are printed and
     * ignored.
     */
    public void playVoid() {
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.seekTo(0);
                stopAnim();
            } else {
                startAnim();
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies the checkbox state into the row, so delete and deleteMethod find checked rows by
     * scanning mTotalMessage.
     */
    public void onCheckboxClick(CheckBox cb, int pPosition) {
        mTotalMessage.get(pPosition).setChecked(cb.isChecked());
        mAdapter.setData(mTotalMessage);
    }


    /**
     * Compares canonical paths, which resolve ".." steps and symbolic links. It requires a
     * separator after the base so a sibling folder with the same prefix does not pass: if the base
     * were /sdcard/rec, /sdcard/rec/a.amr passes and /sdcard/recx/a.amr does not. Any IOException
     * counts as outside.
     */
    private static boolean isInRecordDir(File file) {
        try {
            String base = new File(Environment.getExternalStorageDirectory() + C.FILE_PATH).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Downloads path into filepath and returns the file. It returns null when the server answers
     * other than 200 or reports no positive content length, so a response without a Content-Length
     * header also yields null. mkdir creates only the last folder level.
     */
    public static File getFile(String path, String filepath) throws IOException {
        File vfile = new File(Environment.getExternalStorageDirectory() + C.FILE_PATH);

        if (!vfile.exists() && !vfile.isDirectory()) {
            vfile.mkdir();
        }
        URL url = new URL(path);
        Log.e("yzy", "下载语音: " + path);


        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        // Connect timeout of 5 × 1000 = 5000 ms.
        conn.setConnectTimeout(5 * 1000);
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            int total = conn.getContentLength();
            if (total > 0) {
                InputStream is = conn.getInputStream();
                File file = new File(filepath);

                FileOutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                fos.close();
                is.close();
                return file;
            }
        }

        return null;
    }

    @Override
    protected void onPause() {
        // Remembers the position only while audio is playing, so onResume resumes just what
        // onPause interrupted.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            stopAnim();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // mPosition > 0 marks a pause made by onPause; it is zeroed after resuming so a later
        // resume does not seek again.
        if (mediaPlayer != null && mPosition > 0 && mFilePath != null) {
            try {
                mediaPlayer.start();
                mediaPlayer.seekTo(mPosition);
                mPosition = 0;
                startAnim();
            } catch (Exception e) {
                Log.e("lun", e.toString());
            }
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the player and unregisters from EventBus, matching the registration in
        // onCreate.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on a worker thread to find or fetch the audio for one click. It keeps the holder and
     * the player current at creation so that a stale load can be recognised.
     */
    class LoadSource implements Runnable {
        private DeviceRecordAdapter.ViewHoder vHoder;
        private MediaPlayer vPlayer;//本次加载所用的播放器

        public LoadSource(DeviceRecordAdapter.ViewHoder pViewHoder) {
            this.vHoder = pViewHoder;
            this.vPlayer = mediaPlayer;
        }

        /**
         * Called from startVideo on the main thread when another row is clicked; it puts the voice
         * icon back on the row this load showed a spinner for.
         */
        public void stopDownloadAnim() {
            vHoder.getLoadSound().setVisibility(View.GONE);
            Drawable drawable = getResources().getDrawable(R.drawable.device_record_voice_anim);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            vHoder.getVoice().setCompoundDrawables(drawable, null, null, null);
        }

        @Override
        public void run() {
            //一旦语音文件不存在,你需要去在下载链接里面下载语音,并存储本地
            String vnames = mFileName;  //语音文件在服务器端的名字
            //下载录音
            mPath = Environment.getExternalStorageDirectory()
                    + C.FILE_PATH
                    + vnames; //存储本地的地址
            File vFile = new File(mPath);
            // A file name that would resolve outside the record folder is neither downloaded nor
            // played; message 101 restores the icon.
            if (!isInRecordDir(vFile)) {
                Message vM = new Message();
                vM.what = 101;
                mHandler.sendMessage(vM);
                return;
            }
            // A cached file plays at once; otherwise a second worker downloads it first. Both
            // routes deliver message 102 carrying vPlayer, and the Handler ignores it if another
            // click has replaced mediaPlayer.
            if (!vFile.exists()) {
                DownLoadFileThreadTask task = new DownLoadFileThreadTask(mFilePath, mPath, vPlayer);//下载链接和存储的地址
                new Thread(task).start();
            } else {
                //播放语音
                mHandler.obtainMessage(102, vPlayer).sendToTarget();
            }
        }

    }

    /**
     * 下载语音文件
     */
    private class DownLoadFileThreadTask implements Runnable {

        private String path;
        private String filepath;
        private MediaPlayer player;

        /**
         * Keeps the player that was current at click time, so the ready message can be matched
         * against mediaPlayer.
         */
        public DownLoadFileThreadTask(String path, String filepath, MediaPlayer player) {
            this.path = path;
            this.filepath = filepath;
            this.player = player;
        }

        /**
         * Any download failure, including a null result from getFile, posts 101 so the spinner
         * does not stay on screen.
         */
        public void run() {
            try {
                File file = getFile(path, filepath);
                if (file != null) {
                    //播放语音
                    mHandler.obtainMessage(102, player).sendToTarget();
                } else {
                    Message vM = new Message();
                    vM.what = 101;
                    mHandler.sendMessage(vM);
                }
            } catch (Exception e) {
                Message vM = new Message();
                vM.what = 101;
                mHandler.sendMessage(vM);
                e.printStackTrace();
            }
        }

    }

    /**
     * 设置时间logic方法
     */
    public void selectTime(View pView) {
        // Needs mRecordTimesName from the time-config event. A single option sends at once with
        // index 0 and duration "0", without showing the wheel. Several options open a cyclic wheel
        // at the bottom of the screen; moving it updates mCurrentIndex and mCurrentText, and
        // Complete sends the choice.
        View popInflate = View.inflate(this, R.layout.device_record_time_pop, null);
        com.fennovel.app.views.wheelview.views.WheelView vWheelView = (com.fennovel.app.views.wheelview.views.WheelView) popInflate.findViewById(R.id.time_select_view);
        final TextView complete = (TextView) popInflate.findViewById(R.id.time_select_complete);
        final TextView cancle = (TextView) popInflate.findViewById(R.id.time_select_cancle);

        final TextView textSelect = (TextView) popInflate.findViewById(R.id.tv_select_time);
        cancle.setText(mLanguageUtil.getString("common_cancel_text"));
        complete.setText(mLanguageUtil.getString("common_complete"));
        textSelect.setText(mLanguageUtil.getString("select_time"));
        mSelectTimes = new ArrayList<String>();
        String[] timeNames = mRecordTimesName.split(";");

        if (timeNames.length == 1) {
            mCurrentIndex = 0;
            sendSoundComment("" + 0);
        } else {
            for (String vTimeName : timeNames) {
                mSelectTimes.add(vTimeName);
            }
            // Until the wheel moves, mCurrentIndex is 0 while mCurrentText is the default "30秒".
            // Complete without scrolling therefore sends the first instruction with a 30-second
            // duration.
            mCurrentText = DEF_TIMES;
            mCurrentIndex = 0;
            mTimeAdapter = new SelectRecordTimeAdapter(DeviceRecordActivity.this, mSelectTimes, 0, maxSize, minSize);
            vWheelView.setShadowItems(1.5f);
            vWheelView.setVisibleItems(5);
            vWheelView.setCyclic(true);
            vWheelView.setViewAdapter(mTimeAdapter);
            vWheelView.setCurrentItem(0);
            vWheelView.addScrollingListener(new OnWheelScrollListener() {

                @Override
                public void onScrollingStarted(WheelView wheel) {
                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    mCurrentIndex = wheel.getCurrentItem();
                    mCurrentText = (String) mTimeAdapter.getItemText(mCurrentIndex);
                    setTextviewSize(mCurrentText, mTimeAdapter);
                }
            });
            // Both the changed and the scroll-finished listeners set the same state, so the index
            // and the highlighted text follow the wheel during and after a fling.
            vWheelView.addChangingListener(new OnWheelChangedListener() {

                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    mCurrentIndex = wheel.getCurrentItem();
                    mCurrentText = (String) mTimeAdapter.getItemText(mCurrentIndex);
                    setTextviewSize(mCurrentText, mTimeAdapter);
                }
            });
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. 0x888888 has a zero alpha
            // byte, so the background is fully transparent.
            mPopupWindow = new PopupWindow(popInflate, -1, -2);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x888888));
            mPopupWindow.showAtLocation(mRefreshListView, Gravity.BOTTOM, 0, 0);
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                }
            });
            complete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                    // Long-recording labels go to changeLongRecordFlag, and any other label is
                    // converted to seconds and sent. A send already pending only shows a hint.
                    if (!mIsSendSound) {
                        if (TURN_ON_LONG_RECORD.equals(mCurrentText)) {
                            changeLongRecordFlag("ON");
                        } else if (TURN_OFF_LONG_RECORD.equals(mCurrentText)) {
                            changeLongRecordFlag("OFF");
                        } else {
                            sendSoundComment(getSelectTime());
                        }
                    } else {
                        showToast(mLanguageUtil.getString("record_command_sending"));
                    }
                }
            });
        }
    }

    /**
     * 滚轮view适配器方法
     *
     * @param curriteItemText
     * @param adapter
     */
    public void setTextviewSize(String curriteItemText, SelectRecordTimeAdapter adapter) {
        // Enlarges the text view whose text, minus the adapter's getType() suffix, equals the
        // chosen label, and shrinks all the others, so the highlight follows the wheel.
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        String currentText;
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            currentText = textvew.getText().toString().replace(adapter.getType(), "");
            if (curriteItemText.equals(currentText)) {
                textvew.setTextSize(maxSize);
            } else {
                textvew.setTextSize(minSize);
            }
        }
    }
}
