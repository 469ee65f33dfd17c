/*
 * Builds a grid of remote-control actions for one device from capability flags in the launching
 * Intent. At most two entries are added: id 1 for photo or video capture and id 2 for real-time
 * video. Tapping id 1 opens MediaPhotographActivity with the flags. Tapping id 2 sends a DVR state
 * command through mSProxy, shows a wait dialog and waits for the EventBus reply in
 * onEventMainThread. That method opens RemoteRealTimeActivity when the reply code is 255 and shows
 * a message otherwise. The shoudCansel flag, set when the dialog is dismissed or the activity is
 * destroyed, makes later replies be ignored.
 */
package com.fennovel.app.modules.device;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.ControlBean;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：远程控制
 */
@ContentView(R.layout.activity_remote_control)
public class RemoteControlActivity extends BaseActivity {


    /**
     * Capability flags read from Intent extras in onCreate, each defaulting to false; they choose
     * which grid entries exist.
     */
    private boolean photoFlag;
    private boolean cameraFlag;
    private boolean videoFlag;
    private boolean rvcFlag;

    /**
     * Adapter over the ControlBean list that reuses item views through a ViewHolder kept in each
     * view's tag.
     */
    public class GridAdapter extends BaseAdapter {
        private List<ControlBean> mDatas;
        private LayoutInflater mInflater;
        private ImageHelper mImageHelper;

        public GridAdapter(List<ControlBean> pData, Context pContext) {
            // Keeps the caller's list reference, so the grid shows whatever listData holds.
            this.mDatas = pData;
            mInflater = LayoutInflater.from(pContext);
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int pPosition) {
            return mDatas.get(pPosition);
        }

        @Override
        public long getItemId(int pPosition) {
            // The position doubles as the item id; the click listener dispatches on ControlBean.id
            // instead.
            return pPosition;
        }

        @Override
        public View getView(int pPosition, View pConvertView, ViewGroup pParent) {

            final ControlBean item = mDatas.get(pPosition);
            ViewHolder holder = null;
            // A view is inflated only when no recycled one is offered, and findViewById runs only
            // then.
            if (pConvertView == null) {
                holder = new ViewHolder();
                pConvertView = mInflater.inflate(R.layout.activity_remote_control_gride_item, null);
                holder.ivRmoteView = (ImageView) pConvertView.findViewById(R.id.ivRmoteView);
                holder.tvRmoteView = (TextView) pConvertView.findViewById(R.id.tvRmoteView);
                pConvertView.setTag(holder);
            } else {
                holder = (ViewHolder) pConvertView.getTag();
            }
            // Both fields are set on every call because a recycled view may still show another
            // item.
            holder.ivRmoteView.setImageResource(item.imgRes);
            holder.tvRmoteView.setText(item.text);
            return pConvertView;
        }

        class ViewHolder {
            ImageView ivRmoteView;
            TextView tvRmoteView;
        }
    }

    /**
     * Overwritten in onCreate by the "imei" extra, which yields null if the extra is absent.
     */
    private String mImei = "358750055661118";
    private List<ControlBean> listData;

    private GridAdapter mGridAdapter;

    @ViewInject(R.id.mGridView)
    GridView mGridView;
    /**
     * While true, device-state replies are ignored; each new request resets it to false.
     */
    private boolean shoudCansel = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is needed for onEventMainThread to receive events, and onDestroy undoes it.
        EventBus.getDefault().register(this);
        mImei = getIntent().getStringExtra("imei");
        rvcFlag = getIntent().getBooleanExtra("rvcFlag", false);
        photoFlag = getIntent().getBooleanExtra("photoFlag", false);
        cameraFlag = getIntent().getBooleanExtra("cameraFlag", false);
        videoFlag = getIntent().getBooleanExtra("videoFlag", false);

        // initView must run after the flags are read because the grid entries depend on them.
        initView();
    }

    private void initView() {

        listData = new ArrayList<>();
        // Photo and video merge into one id 1 entry whose label depends on which flags are set.
        // For example, photoFlag true, videoFlag false and rvcFlag true gives two entries: the
        // photo-only label with id 1, then real-time video with id 2.
        if (photoFlag && videoFlag) {
            ControlBean controlBean = new ControlBean();
            controlBean.imgRes = R.drawable.activity_remote_control_icon_shipinpaizhao;
            controlBean.text = mLanguageUtil.getString("activity_remote_control_shipingpaizhao");
            controlBean.id = 1;
            listData.add(controlBean);
        } else if (photoFlag) {
            ControlBean controlBean = new ControlBean();
            controlBean.imgRes = R.drawable.activity_remote_control_icon_shipinpaizhao;
            controlBean.text = mLanguageUtil.getString("activity_remote_control_paizhao");
            controlBean.id = 1;
            listData.add(controlBean);
        } else if (videoFlag) {
            ControlBean controlBean = new ControlBean();
            controlBean.imgRes = R.drawable.activity_remote_control_icon_shipinpaizhao;
            controlBean.text = mLanguageUtil.getString("activity_remote_control_shiping");
            controlBean.id = 1;
            listData.add(controlBean);
        }
        if (rvcFlag) {
            ControlBean controlBean = new ControlBean();
            controlBean.imgRes = R.drawable.activity_remote_control_icon_shishishipin;
            controlBean.text = mLanguageUtil.getString("activity_remote_control_shishishiping");
            controlBean.id = 2;
            listData.add(controlBean);
        }
        mGridAdapter = new GridAdapter(listData, this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
                // Dispatch is by id rather than position, because real-time video sits at position
                // 0 or 1 depending on whether the capture entry exists.
                if (listData.get(pPosition).id == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("imei", mImei);
                    bundle.putBoolean("cameraFlag", cameraFlag);
                    bundle.putBoolean("videoFlag", videoFlag);
                    bundle.putBoolean("photoFlag", photoFlag);
                    startActivity(MediaPhotographActivity.class, bundle);
                } else if (listData.get(pPosition).id == 2) {
                    LogUtil.d("csy 实时视频发送指令");
                    getDeviceState();
                }


            }
        });
        mGridView.setAdapter(mGridAdapter);

    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowRightImage(false);
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mLanguageUtil.getString("home_menu_remote_control"));
    }


    public void getDeviceState() {
        if (!isFinishing()) {
            // The command is sent before the dialog appears; only the reply events posted later
            // close it.
            mSProxy.Method("send_Seach_Device_State", mImei, "DVR,ON");

            showProgressDialog(mLanguageUtil.getString("common_wait_text"));
            // Any dismissal of the dialog, including by the user, sets shoudCansel, so a reply
            // arriving afterwards is dropped.
            mProgressDialog.getDailog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface pDialogInterface) {
                    shoudCansel = true;
                }
            });
            Log.e("", "===请求参数==mImei=" + mImei);
            Log.e("", "===请求参数==Uuid=" + mImei);
            // Reset after the new dialog and its listener are in place, so the reply to this
            // request is handled.
            shoudCansel = false;
        }
    }

    /**
     * Runs on the main thread for every EventBusModel posted. While not cancelled, only a
     * device-state reply closes the dialog.
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {
        if (!shoudCansel) {

            // Events with other flags fall through untouched; only the success and failure flags
            // of this command are handled.
            if (pEventBusModel.flag.equals(C.message.getSuccessFlag("send_Seach_Device_State"))) {
                closeProgressDialog();
                // Only code 255 opens the real-time screen; any other code is turned into a
                // message by RetCode.getCodeMsg.
                if (pEventBusModel.getCode() == 255) {
                    LogUtil.d("csy json" + pEventBusModel.json);
                    Intent intent = new Intent(this, RemoteRealTimeActivity.class);
                    intent.putExtra("IMEI", mImei);
                    intent.putExtra("UUID", mImei);
                    // The camera capability is passed as the string "1" or "0", not as a boolean.
                    if (cameraFlag)
                        intent.putExtra("CAMER_FLAG", "1");
                    else
                        intent.putExtra("CAMER_FLAG", "0");
                    startActivity(intent);


                } else {
                    LogUtil.d("csy code" + pEventBusModel.getCode());

                    showToast(RetCode.getCodeMsg(RemoteControlActivity.this, pEventBusModel.getCode()));
                }
            } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("send_Seach_Device_State"))) {
                closeProgressDialog();
                // A failure event shows a generic "operation failed" message.
                showToast(LanguageUtil.getInstance().getString("version_operation_failed"));
            }
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Set after unregistering so any later check of the flag treats replies as cancelled.
        shoudCansel = true;
    }

}
