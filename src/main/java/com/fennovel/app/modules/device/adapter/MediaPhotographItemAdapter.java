/*
 * Backs one day's grid of thumbnails. Each cell shows a Glide-loaded image, a marker for record
 * type "4", a download control for videos and, in selection mode, a checkbox. mEntitys indexes the
 * day's videos with unfinished tasks by task id, and binding links each one to its
 * DownloadProgressView. While such videos exist, a BroadcastReceiver updates those views from
 * download broadcasts whose "action" extra equals this day's mAction. Clicking the control starts
 * or pauses a download, or opens MediaVideoDetailsActivity once the file exists locally.
 * onEventMainThread handles "key" events by removing the file, its local data and its task.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.UserFileEntity;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.device.MediaPhotographActivity;
import com.fennovel.app.modules.device.MediaVideoDetailsActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.CommonDialog;
import com.fennovel.app.views.DownloadProgressView;
import com.mtlun.tdownload.entitys.Dtask;
import com.terran.frame.T;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class MediaPhotographItemAdapter extends BaseViewHolderAdapter<UserFileEntity, MediaPhotographItemAdapter.PhotographItemHolder> {
    /*广播注册的,这个是监听所有items的*/
    private BroadcastReceiver receiver;
    /**
     * Holds the constructor's flag and is read only there, to decide whether to register at once;
     * setRegister works from receiver instead.
     */
    private boolean mRegister = false;
    /*是否显示子Item标签标签*/
    public boolean isShowItemMark = false;
    /**
     * The day's date string, matched against each broadcast's "action" extra and passed to the
     * detail screen.
     */
    private String mAction;
    private final AbsListView.LayoutParams layoutParams;
    /**
     * Videos whose task status is not 2, keyed by task id. bindDataToView stores each one's
     * progress view in proView, so that updateSingle can update that single cell without rebinding
     * the grid.
     */
    private HashMap<String, UserFileEntity> mEntitys;
    public MediaPhotographItemAdapter(Context ctx, String action, boolean isRegister) {
        super(ctx, null);
        this.mRegister = isRegister;
        mAction = action;
        // Four square columns with three 2dp gaps: on a 1080px-wide screen where 2dp is 6px, (1080
        // - 18) / 4 = 265px per side, the integer division dropping the .5.
        int height = (Functions.getScreenWidth(ctx) - Functions.dip2px(ctx, 2.0F) * 3) / 4;
        layoutParams = new AbsListView.LayoutParams(height, height);
        if (mRegister) {
            registerReceiver();
        }
        T.http().downloadManager();
    }

    public HashMap<String, UserFileEntity> getEntitys() {
        return mEntitys;
    }

    @Override
    public void setData(List<UserFileEntity> userFileEntities) {
        // Rebuilt on every setData. For example, a day with a status-1 video, a status-2 video and
        // a photo ends with one entry, the status-1 video.
        if (mEntitys == null) {
            mEntitys = new HashMap<>();
        } else {
            mEntitys.clear();
        }
        UserFileEntity entity;
        for (int i = 0; i < userFileEntities.size(); i++) {
            entity = userFileEntities.get(i);
            if (entity.getFileType().equals("VIDEO") && entity.getTask() != null && entity.getTask().getStatus() != 2) {
                mEntitys.put(entity.getTask().getId(), entity);
            }
        }
        super.setData(userFileEntities);
    }

    /**
     * Every call creates and registers a new receiver, so callers go through setRegister, which
     * checks that receiver is null first.
     */
    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_all");
        intentFilter.addAction("update_singel");
        intentFilter.addAction("task_exists");
        intentFilter.addAction("add_task_fail");
        receiver = new UpdateHandler();
        mCtx.registerReceiver(receiver, intentFilter); //注册相应Receiver
    }

    /**
     * Calling this with the same value again does nothing, so MediaPhotographAdapter can call it
     * on every rebind.
     */
    public void setRegister(boolean isRegister) {
        if (isRegister) {
            if (receiver==null)
                registerReceiver();
        } else {
            if (receiver != null) {
                mCtx.unregisterReceiver(receiver);
                receiver = null;
            }
        }
    }

    /**
     * With true, it unregisters the receiver, drops mEntitys and unregisters from EventBus.
     * mEntitys is iterated before any null check, so setData must have run before this is called.
     */
    public void dimss(boolean unReceiver) {
        Map.Entry<String, UserFileEntity> entry;
        for (Iterator<Map.Entry<String, UserFileEntity>> it = mEntitys.entrySet().iterator(); it.hasNext(); ) {
            entry = it.next();
            if (entry.getValue().getTask() != null) {
            }
        }
        if (unReceiver) {
            if (receiver != null) {
                mCtx.unregisterReceiver(receiver);
                receiver = null;
            }
        }

        if (unReceiver) {
            if (mEntitys != null) {
                mEntitys.clear();
                mEntitys = null;
            }
            EventBus.getDefault().unregister(this);
        }

    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        View itemView = inflater.inflate(R.layout.frame_photograph_item_layout, null);
        // Every cell gets the same square size, computed once in the constructor.
        itemView.setLayoutParams(layoutParams);
        return itemView;
    }

    @Override
    public PhotographItemHolder createAndBindViewHolder(View view, int position) {
        PhotographItemHolder holder = new PhotographItemHolder();
        holder.iv = (ImageView) view.findViewById(R.id.frame_iv);
        holder.gaojingIv = (ImageView) view.findViewById(R.id.frame_iv_gaojing);
        holder.dpv = (DownloadProgressView) view.findViewById(R.id.frame_dpv);
        holder.mCheckedTextView = (AppCompatCheckedTextView) view.findViewById(R.id.item_pick);
        return holder;
    }

    @Override
    public void bindDataToView(final PhotographItemHolder holder, final UserFileEntity userFileEntity, final int position) {
        // Loads the thumbnail from Constant.IMG_HOST plus the shrink key at 100x100, showing a
        // placeholder while loading and an error image if loading fails.
        Glide.with(mCtx)
                .load(Constant.IMG_HOST + userFileEntity.getShrinkKey())
                .crossFade()
                .override(100, 100)
                .error(R.drawable.frame_load_error_image)
                .placeholder(R.drawable.frame_default_load_image)
                .into(holder.iv);

        if (userFileEntity.getFileType().equals("VIDEO")) {
            if ("4".equals(userFileEntity.getRecordType())) {
                // Visibility is changed only when it differs from the wanted value.
                if (holder.gaojingIv.getVisibility() != View.VISIBLE) {
                    holder.gaojingIv.setVisibility(View.VISIBLE);
                }
            } else {
                if (holder.gaojingIv.getVisibility() != View.GONE) {
                    holder.gaojingIv.setVisibility(View.GONE);
                }
            }
            holder.dpv.setVisibility(View.VISIBLE);
            holder.dpv.setmMax(100);
            // Whether this local file exists decides between showing download progress and opening
            // the video; the click listener checks again at click time.
            final File file = new File(C.MEDIA_PATH + userFileEntity.getFname());
            if (!file.exists()) {
                if (userFileEntity.getTask() != null) {
                    // Status to view state: 0 or 3 gives state 3 with progress, 1 gives state 2
                    // with progress, and 2 gives state 0 with progress 0. Other statuses leave the
                    // recycled view as it was.
                    switch (userFileEntity.getTask().getStatus()) {
                        case 0:
                        case 3:
                            holder.dpv.setmProgress((int) userFileEntity.getTask().getProgress());
                            holder.dpv.setmState(3);
                            // Cells are recycled, so each bind points the tracked entity at the
                            // view now showing it.
                            if (mEntitys.get(userFileEntity.getTask().getId()) != null) {
                                mEntitys.get(userFileEntity.getTask().getId()).proView = holder.dpv;
                            }
                            break;
                        case 1:
                            holder.dpv.setmProgress((int) userFileEntity.getTask().getProgress());
                            holder.dpv.setmState(2);
                            if (mEntitys.get(userFileEntity.getTask().getId()) != null) {
                                mEntitys.get(userFileEntity.getTask().getId()).proView = holder.dpv;
                            }
                            break;
                        case 2:
                            holder.dpv.setmProgress(0);
                            holder.dpv.setmState(0);
                            if (mEntitys.get(userFileEntity.getTask().getId()) != null) {
                                // Clearing proView stops updateSingle from writing into a cell
                                // that may now belong to another item.
                                mEntitys.get(userFileEntity.getTask().getId()).proView = null;
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    holder.dpv.setmState(3);
                    if (userFileEntity.getTask() != null && mEntitys.get(userFileEntity.getTask().getId()) != null) {
                        mEntitys.get(userFileEntity.getTask().getId()).proView = holder.dpv;
                    }
                }
            } else {
                holder.dpv.setmProgress(0);
                holder.dpv.setmState(0);
                if (mEntitys.get(userFileEntity.getTask().getId()) != null) {
                    mEntitys.get(userFileEntity.getTask().getId()).proView = null;
                }
            }

            // A new listener is set on each bind and captures this item's file, entity, position
            // and holder, so a recycled cell acts on the item it now shows.
            holder.dpv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!file.exists()) {
                        // A file without a task is ignored. Status 0 or 3 starts the download,
                        // status 1 pauses it, and any other status is ignored.
                        if (userFileEntity.getTask() == null) {
                            // Covers the case where the local file is missing and the entity has
                            // no task, so there is nothing to start or pause.
                            return;
                        }
                        switch (userFileEntity.getTask().getStatus()) {
                            case 0:
                            case 3:
                                //如果没wifi则弹出提示，点击了确定才下载
                                if (!MediaPhotographAdapter.mNetDownloadEnabled && !isWifi(holder.mCheckedTextView.getContext())) {
                                    showDownloadDialog(userFileEntity, holder);
                                } else {
                                    // The view is switched to state 2 before the start call, so
                                    // the cell changes at once; later broadcasts then refresh it.
                                    holder.dpv.setmState(2);
                                    T.http().downloadManager().start(userFileEntity.getTask());
                                }
                                break;
                            case 1:
                                holder.dpv.setmState(3);
                                T.http().downloadManager().pause(userFileEntity.getTask());
                                break;
                            default:
                                break;
                        }
                    } else {
                        Intent intent2 = new Intent(mCtx, MediaVideoDetailsActivity.class);
                        intent2.putExtra("position", position);
                        intent2.putExtra("action", mAction);
                        // Passes the whole day's list with this item's index, which lets the
                        // detail screen page through the day. The cast requires getList to return
                        // an ArrayList.
                        intent2.putParcelableArrayListExtra("userFileDatas", (ArrayList<UserFileEntity>) getList());
                        mCtx.startActivity(intent2);
                    }
                }
            });
        } else if ("PIC".equals(userFileEntity.getFileType())) {
            holder.dpv.setVisibility(View.GONE);
            if ("4".equals(userFileEntity.getRecordType())) {
                if (holder.gaojingIv.getVisibility() != View.VISIBLE) {
                    holder.gaojingIv.setVisibility(View.VISIBLE);
                }
            } else {
                if (holder.gaojingIv.getVisibility() != View.GONE) {
                    holder.gaojingIv.setVisibility(View.GONE);
                }
            }
        }

        // Selection mode hides the download control. An item is checked when the activity's
        // TreeSet holds it, a test that uses the set's ordering rather than equals.
        if (isShowItemMark) {
            holder.mCheckedTextView.setVisibility(View.VISIBLE);
            //取消视频下载进度条显示
            holder.dpv.setVisibility(View.GONE);
            if (mCtx instanceof MediaPhotographActivity) {
                TreeSet<UserFileEntity> itemMarks = ((MediaPhotographActivity) mCtx).getItemMarks();
                if (itemMarks.contains(userFileEntity)) {
                    holder.mCheckedTextView.setChecked(true);
                } else {
                    holder.mCheckedTextView.setChecked(false);
                }
            }
        } else {
            holder.mCheckedTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Confirming sets the shared static flag, so later downloads in any day start without this
     * dialog; cancelling leaves the task and view as they were.
     */
    private void showDownloadDialog(final UserFileEntity userFileEntity, final PhotographItemHolder holder) {
        CommonDialog commonDialog = new CommonDialog(holder.mCheckedTextView.getContext());
        commonDialog.createDialog()
                .setTextTitle("您处于数据网络中,继续操作将耗费您的流量")
                .setTextOk("继续")
                .setTextCancel("取消")
                .setOnDialogButtonClickListener(new CommonDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onPositiveButtonClick() {
                        MediaPhotographAdapter.mNetDownloadEnabled = true;
                        holder.dpv.setmState(2);
                        T.http().downloadManager().start(userFileEntity.getTask());
                    }

                    @Override
                    public void onNegativeButtonClick() {

                    }
                })
                .showDialog();
    }

    /**
     * For a "key" event, removes every item with that key. If an item has a task, a status-2 task
     * has its finished file at filepath/filename deleted and any other status has its cache file
     * deleted. The task is then removed from the download manager and from mEntitys.
     */
    public void onEventMainThread(EventBusModel model) {
        String key;
        UserFileEntity entity;
        if (model.tag.equals("key")) {
            key = (String) model.event;
            for (Iterator<UserFileEntity> stuIter = getList().iterator(); stuIter.hasNext(); ) {
                entity = stuIter.next();
                if (entity.getKey().equals(key)) {
                    stuIter.remove();
                    if (entity.getTask() != null) {
                        if (entity.getTask().getStatus() == 2) {
                            File sFile = new File(entity.getTask().getFilepath() + File.separator + entity.getTask().getFilename());
                            if (sFile.exists()) {
                                sFile.delete();
                            }
                        } else {
                            File tFile = new File(entity.getTask().getCachepath());
                            if (tFile.exists()) {
                                tFile.delete();
                            }
                        }
                        T.http().downloadManager().remove(entity.getTask());
                        if (mEntitys.get(entity.getTask().getId()) != null) {
                            mEntitys.remove(entity.getTask().getId());
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    public class PhotographItemHolder {
        public ImageView iv;
        public AppCompatCheckedTextView mCheckedTextView;
        public ImageView gaojingIv;
        public DownloadProgressView dpv;
    }

    class UpdateHandler extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every day's receiver gets every broadcast, so one that carries another day's
            // "action" extra is ignored here.
            if (!intent.getStringExtra("action").equals(mAction)) {
                return;
            }
            switch (intent.getAction()) {
                case "update_all":
                    // Handles a whole-list refresh by reloading every tracked task.
                    updateStatus();
                    break;
                case "update_singel":
                    // Only the Dtask parcelable is used to update the cell; the other extras are
                    // read but not applied.
                    Dtask bean = intent.getExtras().getParcelable("item");
                    String totalSize = intent.getExtras().getString("totalSize");
                    String downloadedSize = intent.getExtras().getString("downloadedSize");
                    int progress = intent.getExtras().getInt("progress");
                    if (bean != null) {
                        updateSingle(bean);
                    }
                    break;
                case "add_task_fail":
                    LogUtil.e("任务添加失败");
                    break;
                case "task_exists":
                    ToastUtil.showToast(context, "视频正在下载");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Replaces each tracked entity's task with the download manager's current copy by id, and
     * stops tracking any whose status became 2. An id the manager returns null for keeps its old
     * task. It then rebinds the grid so states and progress redraw.
     */
    private void updateStatus() {
        LogUtil.e("更新列表");
        long end, start = System.currentTimeMillis();
        Map.Entry<String, UserFileEntity> entry;
        for (Iterator<Map.Entry<String, UserFileEntity>> it = mEntitys.entrySet().iterator(); it.hasNext(); ) {
            entry = it.next();
            Dtask dtask = T.http().downloadManager().getTaskById(entry.getValue().getTask().getId());
            if (dtask != null) {
                entry.getValue().setTask(dtask);
                if (entry.getValue().getTask().getStatus() == 2) {
                    it.remove();
                }
            }
        }
        end = System.currentTimeMillis();
        LogUtil.e("pho", "[List]" + (end - start) + "ms");
        notifyDataSetChanged();
    }

    /**
     * Updates only an entity that is tracked, has the same task id and is bound to a view. It
     * writes straight to that view using the same status mapping as bindDataToView, without
     * rebinding the grid.
     */
    private void updateSingle(Dtask task) {
        UserFileEntity entity = mEntitys.get(task.getId());
        if (entity != null && entity.getTask() != null && entity.getTask().getId().equals(task.getId()) && entity.proView != null) {
            entity.proView.setmProgress((int) task.getProgress());
            entity.setTask(task);
            switch (entity.getTask().getStatus()) {
                case 0:
                case 3:
                    entity.proView.setmProgress((int) entity.getTask().getProgress());
                    entity.proView.setmState(3);
                    break;
                case 1:
                    entity.proView.setmProgress((int) entity.getTask().getProgress());
                    entity.proView.setmState(2);
                    break;
                case 2:
                    entity.proView.setmProgress(0);
                    entity.proView.setmState(0);
                    break;
                default:
                    break;
            }
        }
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkINfo = cm.getActiveNetworkInfo();
        // Returns true when there is no active network, when it is unavailable, or when it is
        // Wi-Fi, so the data-use prompt appears only for an available non-Wi-Fi connection.
        return networkINfo == null || !networkINfo.isAvailable() || networkINfo.getType() == ConnectivityManager.TYPE_WIFI;

    }
}
