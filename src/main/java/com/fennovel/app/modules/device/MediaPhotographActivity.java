package com.fennovel.app.modules.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.PhotoVieoData;
import com.fennovel.app.entitys.UserFileEntity;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.MediaPhotographAdapter;
import com.fennovel.app.modules.device.adapter.MediaPhotographItemAdapter;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.PhotographView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.mtlun.tdownload.Enum.TaskMode;
import com.mtlun.tdownload.entitys.Dtask;
import com.terran.frame.T;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@ContentView(R.layout.frame_activity_photograph)
public class MediaPhotographActivity extends BaseActivity implements PageHelper.onPageHelperListener,
        LoadingView.onNetworkRetryListener, AdapterView.OnItemClickListener, MediaPhotographAdapter.OnAllDayPickedListener {

    private Dialog dialog;
    private String mImei = "";
    private PageHelper mPageHelper;
    private PullToRefreshListView mListView;
    private LoadingView mLoadingview;
    private MediaPhotographAdapter mAdapter;
    private String mTime = "";
    private String mDirection = "";
    private boolean mCameraflag;
    private boolean isPhotograph = true;
    private View mLl_deleteParent;
    /**
     * TreeSet matches entries through compareTo, not equals, so remove, containsAll and removeAll
     * depend on UserFileEntity's ordering.
     */
    private TreeSet<UserFileEntity> itemMarks = new TreeSet<>();
    /**
     * Posted by removeMemoryDate once the selected files are removed, to leave delete mode on the
     * main thread.
     */
    private final int ON_LOCAL_FILE_DELETE_SUCCESSFUL = 0x99;
    private boolean mVideoflag;
    private boolean mPhotoflag;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ON_LOCAL_FILE_DELETE_SUCCESSFUL:
                    mAdapter.isShowChildItemMark = false;

                    mLl_deleteParent.setVisibility(View.GONE);
                    mNavigation.getRightIv().setVisibility(View.VISIBLE);

                    mAdapter.notifyDataSetChanged();

                    closeProgressDialog();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the first page request so its response event can be delivered here.
        EventBus.getDefault().register(this);

        mImei = getIntent().getStringExtra("imei");
        mCameraflag = getIntent().getBooleanExtra("cameraFlag",false);
        mVideoflag = getIntent().getBooleanExtra("videoFlag",false);
        mPhotoflag = getIntent().getBooleanExtra("photoFlag",false);
        mPageHelper = new PageHelper();
        // Pages hold 20 entries. The same size is set again after each reset.
        mPageHelper.setmPageSize(20);
        mPageHelper.setOnPageHelperListener(this);
        initView();
        // The first page is requested after initView, because the response fills mAdapter and
        // mLoadingview.
        mPageHelper.nextPage();
    }

    @Override
    public void initNavigationBar() {

    }

    public void initView() {
        mLoadingview = (LoadingView) findViewById(R.id.loading_view);
        mLoadingview.showLoadingView();
        mLoadingview.setNetworkRetryListener(this);
        mListView = (PullToRefreshListView) findViewById(R.id.list_view);
        mLl_deleteParent = findViewById(R.id.ll_delete);
        mAdapter = new MediaPhotographAdapter(this);
        mAdapter.setOnItemOperationListener(this, this);
        mListView.setAdapter(mAdapter);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling from the header stops the per-day item tasks without the true flag used
                // in onDestroy, then restarts paging at page 1. Pulling from the footer loads the
                // next page or reports that there is none.
                if (refreshView.isHeaderShown()) {
                    stopTask(false);
                    mPageHelper.reset();
                    mPageHelper.setmPageSize(20);
                    mPageHelper.nextPage();
                } else {
                    if (!mPageHelper.hasNextPage()) {
                        showToast("没有更多数据了");
                        mListView.onRefreshComplete();
                    } else {
                        mPageHelper.nextPage();
                    }
                }
            }
        });

        mNavigation.getRightIv().setVisibility(View.VISIBLE);
   // With both flags set the icon opens a menu for photo or video. With one flag it starts that
   // action directly.
   if(mPhotoflag&&mVideoflag){
       mNavigation.getRightIv().setImageResource(R.drawable.frame_add_icon);
       mNavigation.getRightIv().setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               showPopupWindow(v);
           }
       });
   }else if (mPhotoflag){

       mNavigation.getRightIv().setImageResource(R.drawable.frame_camera_icon);
       mNavigation.getRightIv().setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // When the camera can be switched, the picker is opened first so a camera can be
               // chosen. Otherwise PIC is sent directly with an empty direction.
               if(!mCameraflag){
                   getDeviceDirective("PIC","","");
                   // Selects the success toast text used when the device_Directive response
                   // arrives.
                   isPhotograph = true;
                   showProgressDialog("拍照中...");
               }else{
                   pickVideoTime(36);
               }

           }
       });
   }else if(mVideoflag){
       mNavigation.getRightIv().setImageResource(R.drawable.frame_video_icon);
       mNavigation.getRightIv().setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               pickVideoTime(37);
           }
       });
   }

        mNavigation.setNavTitle(getNavigationTitle());
    }


    /**
     * Both VIDEO and PIC files are queried together. Paging values travel as strings.
     */
    public void getDatas(String page, String pageSize) {
        mSProxy.Method("query_User_File_ByType", mImei, "VIDEO,PIC", "", "", page, pageSize);
    }

    public void getDeviceDirective(String cmdType, String recordTime, String direction) {
        mSProxy.Method("device_Directive", mImei, cmdType, recordTime, direction);
    }

   public void deleteDeviceFile(){
       String mediaIds = "";
       for(UserFileEntity entity:itemMarks){
           mediaIds+=entity.getKey()+",";
       }
       Log.e("jdoe", "mediaIds= " + mediaIds);
       // An empty selection sends no request. The progress dialog that show() opened before this
       // call is closed here instead of by a response event.
       if(mediaIds.isEmpty()){
           closeProgressDialog();
           Toast.makeText(this, "请选择要删除的文件", Toast.LENGTH_SHORT).show();
       }else{
           // Cuts the trailing comma the loop leaves, e.g. keys "a" and "b" give "a,b," and are
           // sent as "a,b".
           String substring = mediaIds.substring(0, mediaIds.length() - 1);
           Log.e("jdoe", "substring= "+substring);
           mSProxy.Method("delete_Device_FIle_By_FileId",mImei,substring);
           Log.e("jdoe", "deleteDeviceFile: 232---------------");
       }

   }


    /**
     * One handler serves the list query, the device command and the delete request, told apart by
     * flag. On a success flag, code 0 means the server accepted the request.
     */
    public void onEventMainThread(EventBusModel<PackageModel<List<PhotoVieoData>>> pEventBusModel) {
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("query_User_File_ByType"))) {
            Log.e("jdoe", "queryUserFileByType: 成功-------------");
            mLoadingview.setVisibility(View.GONE);
            if (pEventBusModel.getCode() == 0) {
                PackageModel<List<PhotoVieoData>> vPackageModel = pEventBusModel.getData();
                // A missing package or data list shows the empty view.
                if (vPackageModel == null || vPackageModel.getData() == null) {
                    mLoadingview.setVisibility(View.VISIBLE);
                    mLoadingview.showNoResultData();
                } else {
                    List<PhotoVieoData> list = new ArrayList<PhotoVieoData>();
                    // The count is read from this copy, taken before the list is handed to the
                    // adapter.
                    List<PhotoVieoData> list_backup = new ArrayList<PhotoVieoData>();
                    if (vPackageModel.getData() instanceof List) {
                        list = vPackageModel.getData();
                        list_backup = new ArrayList<PhotoVieoData>();
                        if (list != null && list.size() > 0) {
                            list_backup.addAll(list);
                        }
                    }

                    // Page 1 replaces the adapter's days. Later pages are appended.
                    if (mPageHelper.getCurPageIdx() == 1) {
                        if (list.size() == 0) {
                            mLoadingview.setVisibility(View.VISIBLE);
                            mLoadingview.showNoResultData();
                        } else {
                            optionDatas(list);
                            // Newly loaded days get their all-selected flag from the current
                            // selection, so a day whose files are all in itemMarks shows as
                            // checked. With nothing selected the flags are left as they came.
                            checkItemMarks(list);
                            mAdapter.setData(list);
                            mLoadingview.setVisibility(View.GONE);
                        }
                    } else {
                        // An empty later page only shows a toast and leaves the list unchanged.
                        if (list.size() == 0) {
                            showToast("没有更多数据了");
                        } else {
                            optionDatas(list);
                            checkItemMarks(list);
                            mAdapter.addData(list);
                        }
                    }

                    if (list_backup.size() > 0) {

                        // The total for paging is read from the first record's count, so every
                        // record is expected to carry the same total. An empty page reports 0.
                        mPageHelper.pageDone(list_backup.get(0).getCount());
                    } else {

                        mPageHelper.pageDone(0);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                showToast(RetCode.getCodeMsg(this, pEventBusModel.getCode()));
            }
            mListView.onRefreshComplete();
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("query_User_File_ByType"))) {
            Log.e("jdoe", "queryUserFileByType: 失败-------------");
            mLoadingview.showNetworkError();
        }

        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("device_Directive"))) {
            Log.e("jdoe", "deviceDirective: 成功-------------");
            mLoadingview.setVisibility(View.GONE);
            closeProgressDialog();
            if (pEventBusModel.getCode() == 0) {
                if (isPhotograph) {
                    showToast("拍照成功", 1);
                } else {
                    showToast("拍摄成功", 1);
                }

            } else {
                showToast(RetCode.getCodeMsg(this, pEventBusModel.getCode()));
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("device_Directive"))) {
            Log.e("jdoe", "deviceDirective: 失败-------------");
            mLoadingview.showNetworkError();
        }

        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("delete_Device_FIle_By_FileId"))) {
            closeProgressDialog();
            if (pEventBusModel.getCode() == 0) {
                // On a successful delete the selected files are dropped from the loaded list
                // rather than reloading it.
                removeMemoryDate();
            } else {
                showToast(RetCode.getCodeMsg(this, pEventBusModel.getCode()));
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("delete_Device_FIle_By_FileId"))) {
            closeProgressDialog();
            Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on a background thread. A "deleteSucc" event with the same tag restarts the list from
     * page 1.
     */
    public void onEventBackgroundThread(EventBusModel<String> pEventBusModel) {
        if ("deleteSucc".equals(pEventBusModel.tag)) {
            if ("deleteSucc".equals(pEventBusModel.event)) {
                mPageHelper.reset();
                mPageHelper.nextPage();
            }
        }
    }

    private void addItemMarks() {
        if (!itemMarks.isEmpty()) {
            mAdapter.getDate();
        }
    }


    private void checkItemMarks(List<PhotoVieoData> list) {
        if (!itemMarks.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                if (itemMarks.containsAll(list.get(i).getDeviceFile())) {
                    list.get(i).isAllSelected = true;
                } else {
                    list.get(i).isAllSelected = false;
                }
            }
        }
    }


    private void optionDatas(List<PhotoVieoData> list) {
        for (PhotoVieoData photoVieoData : list) {
            for (UserFileEntity entity : photoVieoData.getDeviceFile()) {
                if (entity.getFileType().equals("VIDEO")) {
                    String path = C.MEDIA_PATH;
                    // An existing download task for the same URL, folder and file name is reused
                    // so its state carries over a reload. Otherwise a new one is built. Only VIDEO
                    // entries get a task.
                    Dtask dtask = T.http().downloadManager().getTaskByUrlandFile(Constant.IMG_HOST + entity.getKey(), path, entity.getFname());
                    if (dtask == null) {
                        entity.setTask(T.http().downloadManager().builder()
                                .setUrl(Constant.IMG_HOST + entity.getKey())
                                .setCondition(TaskMode.Condition.ALL)
                                .setFilepath(path)
                                .setFilename(entity.getFname())
                                .setShowui(TaskMode.Action.TRUE)
                                .setTitle(entity.getFname())
                                .setAction(photoVieoData.getFileDate())
                                .build());
                    } else {
                        entity.setTask(dtask);
                    }
                }
            }
        }
    }

    @Override
    public void onNextPage(int pageIdx, int pageSize) {
        getDatas("" + pageIdx, "" + pageSize);
    }

    @Override
    public void onNetworkRetryEvent() {
        // A retry always restarts from page 1 with 20 entries.
        mPageHelper.reset();
        mPageHelper.setmPageSize(20);
        mPageHelper.nextPage();
    }


    private void showPopupWindow(View pview) {
        View view = LayoutInflater.from(this).inflate(R.layout.frame_photograph_top_popu, null);
        view.measure(0, 0);
        LinearLayout pl = (LinearLayout) view.findViewById(R.id.home_frame_pop_add);
        LinearLayout vl = (LinearLayout) view.findViewById(R.id.home_frame_pop_scan);

        // The width is fixed at 100dp converted to pixels.
        final PopupWindow popupWindow = new PopupWindow(view, Functions.dip2px(this, 100), WindowManager.LayoutParams.WRAP_CONTENT);

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        if (view.getMeasuredWidth() >= 205) {
        }
        // Offset is the icon's x plus half its width minus the popup width, e.g. 600 + 30 − 250 =
        // 380.
        int offSetX = (int) mNavigation.getRightIv().getX() + mNavigation.getRightIv().getMeasuredWidth() / 2 - popupWindow.getWidth();
        popupWindow.showAsDropDown(mNavigation.getRightIv(), offSetX, 30);

        pl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if(!mCameraflag){
                    getDeviceDirective("PIC","","");
                    isPhotograph = true;
                    showProgressDialog("拍照中...");
                }else{
                    pickVideoTime(36);
                }


            }
        });

        vl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                pickVideoTime(37);

            }
        });
    }

    /**
     * pickType 36 comes back as a PIC command and 37 as a VIDEO command in
     * onActivityResult.
     */
    private void pickVideoTime(int pickType) {
        Intent vIntent = new Intent(this, MediaVideoTimePickerActivity.class);
        vIntent.putExtra("pickType", pickType);
        vIntent.putExtra("canSwitchCamera", mCameraflag);
        startActivityForResult(vIntent, C.key.MIRROR_VIDEO_TIME_PICK_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == C.key.MIRROR_VIDEO_TIME_PICK_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A missing pickType gives -1, which matches neither branch, so no command is sent.
            int pickType = data.getIntExtra("pickType", -1);
            String videoTime = data.getStringExtra("video_time");

            String cameraType = data.getStringExtra("camera_type");
            if (pickType == 36) {
                isPhotograph = true;
                // The chosen camera_type goes out as the direction argument.
                getDeviceDirective("PIC", "", cameraType);
                showProgressDialog("拍照中...");
            } else if (pickType == 37) {
                isPhotograph = false;
                // The picked video_time goes out as the record time.
                getDeviceDirective("VIDEO", videoTime, cameraType);
                showProgressDialog("拍摄中...");
            }
        }
    }

    private void stopTask(boolean unReceiver) {
        if (mAdapter.mAdapters == null && mAdapter.mAdapters.size() < 0) return;
        Set<Map.Entry<String, MediaPhotographItemAdapter>> li = mAdapter.mAdapters.entrySet();
        for (Map.Entry<String, MediaPhotographItemAdapter> m : li) {
            m.getValue().dimss(unReceiver);
        }
    }


    @Override
    protected void onDestroy() {
        // Unregisters first so no response event reaches a closing screen. Then stops item tasks
        // with unReceiver true and turns off the adapter's static download flag shared by all
        // instances.
        EventBus.getDefault().unregister(this);
        stopTask(true);
        MediaPhotographAdapter.mNetDownloadEnabled = false;
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The parent is one day's grid. Its tag holds that day's holder, and position indexes that
        // day's getDeviceFile list.
        PhotographView gridView = (PhotographView) parent;
        MediaPhotographAdapter.PhotographHolder viewHolder = (MediaPhotographAdapter.PhotographHolder) gridView.getTag();
        MediaPhotographItemAdapter.PhotographItemHolder childViewHolder = (MediaPhotographItemAdapter.PhotographItemHolder) view.getTag();

        // In selection mode a tap toggles the file. Otherwise it opens the details screen.
        if (viewHolder.mPhotographAdapter.isShowChildItemMark) {
            if (childViewHolder.mCheckedTextView.isChecked()) {
                childViewHolder.mCheckedTextView.setChecked(false);
                itemMarks.remove(viewHolder.mPhotoVieoData.getDeviceFile().get(position));
                // Unchecking any file also clears the day's all-selected state.
                if(viewHolder.mCheckedTextView.isChecked()){
                    viewHolder.mCheckedTextView.setChecked(false);
                    viewHolder.mPhotoVieoData.isAllSelected = false;
                }
            } else {
                childViewHolder.mCheckedTextView.setChecked(true);
                itemMarks.add(viewHolder.mPhotoVieoData.getDeviceFile().get(position));
                // The day's checkbox is set only once every file of that day is selected.
                if(itemMarks.containsAll(viewHolder.mPhotoVieoData.getDeviceFile())){
                    viewHolder.mCheckedTextView.setChecked(true);
                    viewHolder.mPhotoVieoData.isAllSelected = true;
                }
            }
        }else{
            Intent intent = new Intent(this,MediaVideoDetailsActivity.class);
            intent.putExtra("position",position);
            intent.putExtra("action",viewHolder.mPhotoVieoData.getFileDate());
            // The whole day's file list is passed along with the tapped position.
            intent.putParcelableArrayListExtra("userFileDatas", (ArrayList<? extends Parcelable>) viewHolder.mAdapter.getList());

            startActivity(intent);
        }

    }

    /**
     * Returns the live selection set, so callers change the same set this screen reads.
     */
    public TreeSet<UserFileEntity> getItemMarks() {
        return itemMarks;
    }

    /**
     * The day checkbox adds or removes all of that day's files from the selection at once.
     */
    @Override
    public void onAllDayPicked(boolean isPicked, MediaPhotographAdapter.PhotographHolder  holder , MediaPhotographAdapter adapter) {
       List<PhotoVieoData> date = adapter.getDate();
        if(isPicked){
            itemMarks.addAll(date.get(holder.position).getDeviceFile());
            date.get(holder.position).isAllSelected = true;
        }else{
            itemMarks.removeAll(date.get(holder.position).getDeviceFile());
            date.get(holder.position).isAllSelected = false;
        }
        holder.mAdapter.notifyDataSetChanged();
    }

    /**
     * Enters delete mode. INVISIBLE keeps the icon's space in the navigation bar.
     */
    @Override
    public void onDeviceFileDeleteRequired() {
        mLl_deleteParent.setVisibility(View.VISIBLE);
        mNavigation.getRightIv().setVisibility(View.INVISIBLE);
    }

    /**
     * Handles the two buttons of the delete bar. Cancel empties the selection, clears all day
     * flags and leaves delete mode.
     */
    public void show(View view){
        switch (view.getId()){
            case R.id.tv_delete:
                showProgressDialog("正在删除中,请耐心等待...");
                deleteDeviceFile();
                break;
            case R.id.tv_cancel:
                itemMarks.clear();
                mLl_deleteParent.setVisibility(View.GONE);
                mNavigation.getRightIv().setVisibility(View.VISIBLE);
                mAdapter.isShowChildItemMark = false;
                mAdapter.clearAllSelectFlag();
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Removal runs on a new thread. The view updates are posted back through mHandler, which was
     * created on the main thread.
     */
    private void removeMemoryDate(){
       new Thread(){
           @Override
           public void run() {
               super.run();
               for(UserFileEntity entity:itemMarks){
                   List<PhotoVieoData> photoVieoData = mAdapter.getDate();
                   for(int i=0;i<photoVieoData.size();i++){
                       PhotoVieoData vieoData = photoVieoData.get(i);
                       List<UserFileEntity> deviceFile = vieoData.getDeviceFile();
                       // Every selected file is dropped from each day. Days left with no files are
                       // removed from the adapter's list.
                       deviceFile.removeAll(itemMarks);
                       if(deviceFile.isEmpty()){
                           photoVieoData.remove(vieoData);
                       }
                   }
               }
                // The selection is emptied once its files are gone from the list.
                itemMarks.clear();

               mHandler.sendEmptyMessage(ON_LOCAL_FILE_DELETE_SUCCESSFUL);

           }
       }.start();
    }


    private String getNavigationTitle(){
        String photo = "拍照";
        String video = "视频";
        // Video alone gives the video title and photo alone gives the photo title. Both flags, or
        // neither, give the two joined with "/".
        if(mVideoflag&&!mPhotoflag){
            return video;
        }else if(mPhotoflag&&!mVideoflag){
            return photo;
        }
        return photo+"/"+video;
    }
}
