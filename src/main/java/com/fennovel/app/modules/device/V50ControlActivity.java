/*
 * Remote control screen for one device, identified by the "imei" extra: it polls door, trunk and
 * alarm status, sends lock, unlock and find commands, and lets the user pick the car series the
 * device uses. Each request goes through mSProxy, and each reply comes back as an EventBusModel
 * handled in onEventMainThread, which branches on the success or failure flag for the request
 * name. The series flow needs two earlier replies: get_Dev_Instruction_Type fills typeId and
 * mMcType, and the reply to "OBDCMD,CAR#" sets mCurrentType, which marks the selected row in the
 * popup. A background thread keeps polling every five seconds until isGetV50 is cleared.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.V50Chexi;
import com.fennovel.app.entitys.V50Entity;
import com.fennovel.app.entitys.V50Types;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

@ContentView(R.layout.activity_v50_control)
public class V50ControlActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.v50_door1)
    ImageView door1;
    @ViewInject(R.id.v50_door2)
    ImageView door2;
    @ViewInject(R.id.v50_door3)
    ImageView door3;
    @ViewInject(R.id.v50_door4)
    ImageView door4;
    @ViewInject(R.id.v50_back_status)
    ImageView backStatusIv;
    @ViewInject(R.id.v50_car_status)
    ImageView carStatusIv;
    @ViewInject(R.id.v50_hor_line)
    View line;
    @ViewInject(R.id.v50_info_tv)
    TextView infoTv;
    @ViewInject(R.id.v50_info_layout)
    View infoLayout;

    /**
     * Device IMEI from the starting intent, sent with every request.
     */
    private String mImei;
    private V50Entity mV50Entity;
    /**
     * The last character of the "OBDCMD,CAR#" reply, the index of the current car series; null
     * until that reply arrives.
     */
    private String mCurrentType;
    private PopupWindow mPopupWindow;
    /**
     * Both are filled from the get_Dev_Instruction_Type reply and stay null until it arrives.
     */
    private String typeId, mMcType;
    /**
     * Volatile because the polling thread reads it while the main thread clears it in onDestroy or
     * on an error reply.
     */
    private volatile boolean isGetV50 = true;
    /**
     * Warnings built by changeStatus, each ending with "、"; replaced on every status reply.
     */
    private StringBuffer infoSb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The starting intent must carry extras with "imei"; it is read once here.
        mImei = getIntent().getExtras().getString("imei");
        // Both requests go out before any reply arrives; their answers reach onEventMainThread in
        // whatever order the replies come.
        getDevInstructionType(); //得到车系类型
        sendCustomInstruct("OBDCMD,CAR#"); //请求车辆指令

        // 每5秒轮询一次车辆状态, 直到页面销毁或请求出错
        new Thread() {
            @Override
            public void run() {
                // The first status request is sent at once, then one every five seconds; once
                // isGetV50 is cleared the loop exits at its next check, at most five seconds
                // later.
                while (isGetV50) {
                    getV50Status();
                    SystemClock.sleep(5000);
                }
            }
        }.start();

        // Closed by the first reply of any kind, since onEventMainThread closes it before looking
        // at the flag.
        showProgressDialog("");
    }

    @Override
    public void initNavigationBar() {

        mNavigation.setNavTitle("车辆控制");
        ImageView vRightIv = mNavigation.getRightIv();
        vRightIv.setImageDrawable(getResources().getDrawable(R.drawable.v50_setting_icon));
        mNavigation.setShowRightImage(true);
        vRightIv.setOnClickListener(this);
    }

    /**
     * EventBus calls this on the main thread for every EventBusModel posted on the default bus;
     * the flag checks pick out the replies handled here, but any event closes the progress dialog.
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {

        closeProgressDialog();

        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("get_V50_Status"))) {
            int vCode = pEventBusModel.getCode();
            if (vCode == 0) {
                PackageModel<V50Entity> vPackageModel = pEventBusModel.getData();
                mV50Entity = vPackageModel.getData();
                changeStatus();

                // infoSb was just rebuilt by changeStatus; an empty buffer means no door or trunk
                // was reported open, so the warning row is hidden while keeping its space.
                if (infoSb.length() == 0) { // 提示区域是否显示
                    infoLayout.setVisibility(View.INVISIBLE);
                    line.setVisibility(View.INVISIBLE);
                } else {
                    infoLayout.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                    // Drops the trailing "、". Example: left front door and trunk open give
                    // "左前门未关闭、尾箱未关闭、", shown as "左前门未关闭、尾箱未关闭".
                    infoTv.setText(infoSb.substring(0, infoSb.length() - 1).toString());
                }

            } else {
                // A non-zero code shows the server message and stops polling for the rest of this
                // screen's life.
                showToast(pEventBusModel.getData().msg);
                isGetV50 = false;
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("get_V50_Status"))) {
            Log.e("devlog", "失败");
        }

        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct"))) {
            // Code 255 marks a reply to a sent command here.
            if (pEventBusModel.getCode() == 255) {
                Log.e("devlog", "发送指令成功");
                PackageModel<String> vPackageModel = pEventBusModel.getData();
                String vData = vPackageModel.getData();
                // Example: a reply ending in ":0" gives mCurrentType "0"; only the final character
                // is kept.
                if (vData.contains(":"))
                    mCurrentType = vData.trim().substring(vData.trim().length() - 1); //获得OBDCMD,CAR现在的车系是第几个并且赋值给mCurrentType

                // Series 0 makes the series list load and the popup open on its own; a reply
                // without that but containing "OK" confirms lock, unlock, find or a series change.
                if (vData.contains(":") && "0".equals(mCurrentType)) {
                    getInstructionAndParams();
                } else if (vData.contains("OK")) {
                    showToast("指令发送成功");
                }
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("send_Custom_Instruct"))) {
            Log.e("devlog", "失败");
        }

        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("get_Dev_Instruction_Type"))) {
            int vCode = pEventBusModel.getCode();
            if (vCode == 0) {
                PackageModel<V50Types> vPackageModel = pEventBusModel.getData();
                V50Types vTypes = vPackageModel.getData();
                mMcType = vTypes.getMcType();
                // The id of the entry whose type name is "车系分类" becomes typeId; with several
                // matches the last wins, with none typeId stays null.
                for (V50Types.DataBean vDataBean : vTypes.getData()) {
                    if ("车系分类".equals(vDataBean.getTypeName())) {
                        typeId = vDataBean.getId();
                    }
                }
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("get_Dev_Instruction_Type"))) {
            Log.e("devlog", "失败");
        }

        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("get_Instruction_And_Params"))) {
            int vCode = pEventBusModel.getCode();
            if (vCode == 0) { // 获取车型列表成功, 现在就是要呈现到界面中
                PackageModel<V50Chexi> vPackageModel = pEventBusModel.getData(); // 装载车型列表的数据
                // Only the first instruction's first parameter is read; its values are split on
                // ";", one row each. Example: "A;B;C" gives three rows at positions 0 to 2.
                String vParamVals = vPackageModel.getData().getInstructionAndParams().get(0).getParamList().get(0).getParamVals();
                Log.e("devlog", "onEventMainThread: " + vParamVals);
                String[] vSplit = vParamVals.split(";");
                List<String> vList = Arrays.asList(vSplit);
                showWindow(vList);
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("get_Instruction_And_Params"))) {
            Log.e("devlog", "失败");
        }
    }

    // 检查车辆状态并且修改显示
    private void changeStatus() {

        // Each status is "0" for closed or, for the alarm, unlocked, and "1" for open or locked;
        // null or any other value leaves that icon unchanged and adds no warning.
        String status1 = mV50Entity.getStatusLeftFrontDoor();
        String status2 = mV50Entity.getStatusRightFrontDoor();
        String status3 = mV50Entity.getStatusLeftRearDoor();
        String status4 = mV50Entity.getStatusRightRearDoor();
        String backStatus = mV50Entity.getStatusTrunk();
        String statusBurglar = mV50Entity.getStatusBurglar();

        // A new buffer on each reply keeps warnings from an earlier poll out of the text.
        infoSb = new StringBuffer();

        if (status1 != null && status1.equalsIgnoreCase("0")) {
            door1.setImageDrawable(getResources().getDrawable(R.drawable.v50_door1_close));
        } else if (status1 != null && status1.equalsIgnoreCase("1")) {
            door1.setImageDrawable(getResources().getDrawable(R.drawable.v50_door1_open));
            infoSb.append("左前门未关闭、");
        }

        if (status2 != null && status2.equalsIgnoreCase("0")) {
            door2.setImageDrawable(getResources().getDrawable(R.drawable.v50_door2_close));
        } else if (status2 != null && status2.equalsIgnoreCase("1")) {
            door2.setImageDrawable(getResources().getDrawable(R.drawable.v50_door2_open));
            infoSb.append("右前门未关闭、");
        }

        if (status3 != null && status3.equalsIgnoreCase("0")) {
            door3.setImageDrawable(getResources().getDrawable(R.drawable.v50_door3_close));
        } else if (status3 != null && status3.equalsIgnoreCase("1")) {
            door3.setImageDrawable(getResources().getDrawable(R.drawable.v50_door3_open));
            infoSb.append("左后门未关闭、");
        }

        if (status4 != null && status4.equalsIgnoreCase("0")) {
            door4.setImageDrawable(getResources().getDrawable(R.drawable.v50_door4_close));
        } else if (status4 != null && status4.equalsIgnoreCase("1")) {
            door4.setImageDrawable(getResources().getDrawable(R.drawable.v50_door4_open));
            infoSb.append("右后门未关闭、");
        }

        if (backStatus != null && backStatus.equalsIgnoreCase("0")) {
            // The trunk icon is shown only while the trunk is reported open.
            backStatusIv.setVisibility(View.GONE);
        } else if (backStatus != null && backStatus.equalsIgnoreCase("1")) {
            backStatusIv.setVisibility(View.VISIBLE);
            infoSb.append("尾箱未关闭、");
        }

        if (statusBurglar != null && statusBurglar.equalsIgnoreCase("0")) {
            carStatusIv.setImageDrawable(getResources().getDrawable(R.drawable.v50_car_unlock));
        } else if (statusBurglar != null && statusBurglar.equalsIgnoreCase("1")) {
            carStatusIv.setImageDrawable(getResources().getDrawable(R.drawable.v50_car_lock));
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // This id belongs to the popup's background, so mPopupWindow has been created whenever
            // this case runs.
            case R.id.other_bg:
                mPopupWindow.dismiss();
                break;
            case R.id.v50_lock_tv:
                sendCustomInstruct("LOCK#");
                break;
            case R.id.v50_unlock_tv:
                sendCustomInstruct("UNLOCK#");
                break;
            case R.id.v50_find_tv:
                sendCustomInstruct("FIND#");
                break;
            case R.id.views_nav_right_iv://获取车系列表
                getInstructionAndParams();
                // The dialog is closed when the list reply, or any other reply, arrives.
                showProgressDialog("");
                break;


            default:
                break;
        }
    }

    private void showWindow(List<String> pList) {
        // The digit from the device reply becomes the row to preselect; -1 when it has not
        // arrived, which skips preselection.
        int position = mCurrentType == null ? -1 : Integer.parseInt(mCurrentType);

        View vInflate = View.inflate(V50ControlActivity.this, R.layout.v50_pop_window, null); // 填充布局
        View bg = vInflate.findViewById(R.id.other_bg);
        TextView tip = (TextView) vInflate.findViewById(R.id.v50_pop_tip);
        bg.setOnClickListener(this);

        // The window fills the screen; its background view other_bg sends taps outside the list to
        // onClick, which dismisses it.
        mPopupWindow = new PopupWindow(vInflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setOutsideTouchable(true);
        ListView lv = (ListView) vInflate.findViewById(R.id.v50_pop_lv);
        lv.setAdapter(new ArrayAdapter(this, R.layout.v50_pop_item, pList));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row index becomes the series number in the command; this position parameter
                // shadows the outer one. Example: tapping the third row sends "OBDCMD,CAR,2#".
                sendCustomInstruct("OBDCMD,CAR," + position + "#");
                mPopupWindow.dismiss();
            }
        });
        // The current series row is scrolled into view and its text shown in the tip.
        if (position >= 0) {
            lv.setSelection(position);
            tip.setText(pList.get(position));
        }

        mPopupWindow.showAtLocation(mNavigation, Gravity.CENTER, 0, 0);
    }


    // 获取车状态
    private void getV50Status() {
        // Called on the polling thread; the reply arrives in onEventMainThread under the
        // "get_V50_Status" flags.
        mSProxy.Method("get_V50_Status", mImei);
    }

    // 获取车系
    public void getDevInstructionType() {
        mSProxy.Method("get_Dev_Instruction_Type", mImei);
    }

    // 获取车列表具体详情
    private void getInstructionAndParams() {
        // Sends the typeId and mMcType values from the instruction type reply, whatever they hold
        // at the time.
        mSProxy.Method("get_Instruction_And_Params", mImei, typeId, mMcType);
    }

    // 发送V50自定义指令
    private void sendCustomInstruct(String instruct) {
        // Each command shows the dialog until the next reply of any kind.
        showProgressDialog("");
        mSProxy.Method("send_Custom_Instruct", mImei, instruct);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Unregistering stops replies reaching this screen, and clearing the flag ends the polling
        // thread at its next loop check.
        isGetV50 = false;
        super.onDestroy();
    }
}
