/*
 * Drives the main screen for watching bound student cards: it loads the user's card list from the
 * server, picks one current card, requests its latest position and draws it on a map with address,
 * time, fix type and battery level. Requests go out through mSProxy.Method by name, and their
 * results return as EventBusModel events to onEventMainThread, which routes them by flag to the
 * matching UI update. Each onResume reloads the card list, which then selects the current card and
 * fetches its location, so returning to the screen always refreshes the position. The drawer, the
 * card picker popup and the click handler switch cards or open per-card screens with the current
 * IMEI. Push alias and tags are registered once in onCreate.
 */
package com.fennovel.app.hedingding.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.hedingding.entity.GetLocationInfo;
import com.fennovel.app.hedingding.entity.StudentCardInfo;
import com.fennovel.app.hedingding.setting.StudentCardSettingActivity;
import com.fennovel.app.hedingding.track.HistoryTrackActivity;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.DeviceAddActivity;
import com.fennovel.app.modules.device.FenceManagerActivity;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.modules.setting.SettingActivity;
import com.fennovel.app.views.AlertDialog;
import com.fennovel.app.views.MapControlView;
import com.fennovel.app.views.MarkerView;
import com.fennovel.app.views.popup.ChooseImeiPopup;
import com.fennovel.app.views.widget.ButtonTextView;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyLocation;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

@ContentView(R.layout.acticity_main_dingding)
public class DingDingMainActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback, TagAliasCallback {

    /**
     * Created in initMap during onCreate; the lifecycle callbacks below call it without a null
     * check, so initMap must run first.
     */
    private Map mMap;
    private View mMapView;
    /**
     * Marker for the current card's last fix; onGetLocation removes it before adding a new one, so
     * at most one marker from this activity is on the map.
     */
    private MyMarker mLogoMarker;
    private boolean isDestroy = true;
    private boolean isPause = true;

    @ViewInject(R.id.tvName)
    TextView tvName;

    @ViewInject(R.id.btvCurrentImei)
    ButtonTextView btvCurrentImei;

    @ViewInject(R.id.control_view)
    MapControlView mMapControlView;

    @ViewInject(R.id.drawerLayoutContent)
    DrawerLayout drawerLayoutContent;

    @ViewInject(R.id.tvStudentCar)
    TextView tvStudentCar;

    @ViewInject(R.id.btvLocation)
    ButtonTextView btvLocation;

    @ViewInject(R.id.viewGetLocation)
    View viewGetLocation;

    @ViewInject(R.id.tvLocationAddress)
    TextView tvLocationAddress;

    @ViewInject(R.id.tvLocationTime)
    TextView tvLocationTime;

    @ViewInject(R.id.ivLocationType)
    ImageView ivLocationType;

    @ViewInject(R.id.tvBattery)
    TextView tvBattery;

    @ViewInject(R.id.ivPower)
    ImageView ivPower;

    @ViewInject(R.id.ivRedPoint)
    ImageView ivRedPoint;

    private ChooseImeiPopup mChooseImeiPopup;
    /**
     * Card list from the latest GetStudentCardInfo success; null until the first reply arrives.
     */
    private List<StudentCardInfo> mStudentCardInfos;
    /**
     * Index into mStudentCardInfos for the selected card; setCurrentStudentCardInfo copies that
     * entry into mCurrentStudentCardInfo.
     */
    private int mCurrentIndex = 0;

    /**
     * Null until a card list has loaded; onClick checks it before opening any per-card screen.
     */
    private StudentCardInfo mCurrentStudentCardInfo;
    private CountDownTimer downTimer;
    /**
     * Cooldown for the manual locate button, in milliseconds: 20 000, shown as a countdown of
     * seconds.
     */
    private long time = 20 * 1000;
    /**
     * Seconds left on the locate button, stepped down by the timer's onTick rather than read from
     * millisUntilFinished.
     */
    private long crrentTime = time;


    private int TIME_DELAY_LOCATION = 1 * 60 * 1000;
    private int MSG_DELAY_LOCATION = 1 * 60 * 1000;

    @Override
    public void initNavigationBar() {

    }

    /**
     * Registers for events before any request is sent, so the replies to requests made later (from
     * onResume onward) reach onEventMainThread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        showProgressDialog("请稍后");

        initMap(savedInstanceState);

        setPushsAliasAndTagsByPlatform();
        setStatusBar(Color.WHITE);
    }

    /**
     * The reply arrives as an UnbindStudentCard event, which closes the progress dialog shown
     * here.
     */
    private void doUnBind(String imei) {
        showProgressDialog("请稍后");
        mSProxy.Method("UnbindStudentCard", imei);
    }

    private void getStudentCardInfo() {
        mSProxy.Method("GetStudentCardInfo");

    }

    /**
     * Shows the location panel, builds the map view inside R.id.map and registers this activity as
     * the ready callback; centering waits for onMapReady.
     */
    private void initMap(Bundle saveBundle) {
        viewGetLocation.setVisibility(View.VISIBLE);

        isDestroy = false;
        mMap = new Map();

        mMapView = mMap.getMap(this, findViewById(R.id.map), saveBundle);

        mMap.setOnMapReadyCallback(this);


        initMapView();
    }

    /**
     * Toggles the left drawer: opens it if closed, closes it if open.
     */
    private void showDrawerLayout() {
        if (!drawerLayoutContent.isDrawerOpen(Gravity.LEFT)) {
            drawerLayoutContent.openDrawer(Gravity.LEFT);
        } else {
            drawerLayoutContent.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * The control view's locate button recenters on the point in GlobalData, which is either the
     * last card fix or the phone's own position from onMapReady.
     */
    private void initMapView() {

        mMapControlView.setLocationCallback(new MapControlView.LocationCallback() {
            @Override
            public void location() {
                mMap.location(GlobalData.getLatLng());
            }
        });

    }

    /**
     * Does nothing without a loaded list; otherwise asks for the position of the card at
     * mCurrentIndex, sending its IMEI and device type.
     */
    private void getCurrentLocation() {
        if (mStudentCardInfos == null || mStudentCardInfos.size() == 0) {
            return;
        }

        mSProxy.Method("Location", mStudentCardInfos.get(mCurrentIndex).getImei(), mStudentCardInfos.get(mCurrentIndex).getDeviceType());
    }

    /**
     * Called by EventBus on the main thread for every posted EventBusModel while registered. The
     * three if chains are independent, so one event is tested against each chain in turn.
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetStudentCardInfo"))) {
            closeProgressDialog();
            PackageModel<List<StudentCardInfo>> vPackageModel = pEventBusModel.getData();
            // An empty or null list means no card is bound, so the screen closes and the bind page
            // opens in its first-bind mode (extra true).
            if (vPackageModel.getData() != null && vPackageModel.getData().size() != 0) {
                mStudentCardInfos = vPackageModel.getData();
                // Keeps the old selection, found by IMEI, if that card still exists; otherwise the
                // first card is selected. An index past the end, such as 2 with only 2 cards,
                // falls back to 0.
                if (mCurrentStudentCardInfo != null) {
                    int found = 0;
                    for (int i = 0; i < mStudentCardInfos.size(); i++) {
                        if (mStudentCardInfos.get(i).getImei() != null
                                && mStudentCardInfos.get(i).getImei().equals(mCurrentStudentCardInfo.getImei())) {
                            found = i;
                            break;
                        }
                    }
                    mCurrentIndex = found;
                }
                if (mCurrentIndex >= mStudentCardInfos.size()) {
                    mCurrentIndex = 0;
                }
                setCurrentStudentCardInfo();

            } else {
                finish();
                goBindPage(true);
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetStudentCardInfo"))) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }


        // On success, code 0 means the server accepted the unbind; any other code shows the
        // server's message.
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("UnbindStudentCard"))) {
            closeProgressDialog();
            if (pEventBusModel.getData().code == 0) {
                showToast("解绑成功");

                // Unbinding the last card leaves nothing to show, so the user is sent to the bind
                // page; otherwise the card is dropped locally and the first remaining one is
                // selected, e.g. removing index 1 of 3 leaves 2 cards with index 0 current.
                if (mStudentCardInfos.size() <= 1) {
                    finish();
                    goBindPage(true);
                } else {
                    mStudentCardInfos.remove(mCurrentIndex);
                    mCurrentIndex = 0;
                    setCurrentStudentCardInfo();
                }
            } else {
                showToast(pEventBusModel.getData().msg);
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("UnbindStudentCard"))) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }

        // A reply code of 0 carries a position that is drawn on the map; other codes only show the
        // message.
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("Location"))) {
            closeProgressDialog();
            PackageModel<GetLocationInfo> packageModel = pEventBusModel.getData();
            if (packageModel.code == 0) {
                onGetLocation(packageModel.getData());
            } else {
                showToast(packageModel.msg);
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("Location"))) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        } else if (pEventBusModel.flag.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")
                && pEventBusModel.caller.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")) {
            // Push messages and the close request are recognized only when both flag and caller
            // equal the same fixed string.
            ivRedPoint.setVisibility(View.VISIBLE);
        } else if (pEventBusModel.flag.equals("CLOSE_RED_POINT") && pEventBusModel.caller.equals("CLOSE_RED_POINT")) {
            ivRedPoint.setVisibility(View.GONE);
        } else if (pEventBusModel.flag.equals("finishMainActivity") && pEventBusModel.caller.equals("finishMainActivity")) {
            finish();
        }

    }

    /**
     * DeviceAddActivity gets the flag under EXTRA_ACTIVITY: true when this screen has closed
     * because no card is bound, false when the user only wants to bind another card.
     */
    private void goBindPage(boolean goLogin) {
        Intent intent = new Intent(this, DeviceAddActivity.class);
        intent.putExtra("EXTRA_ACTIVITY", goLogin);
        startActivity(intent);
    }

    //设置默认学生卡信息
    private void setCurrentStudentCardInfo() {
        // Updates the header, drawer name and picker label for the selected card and then requests
        // its location, so every card switch also refreshes the map.
        if (mStudentCardInfos == null || mStudentCardInfos.size() == 0) {
            return;
        }

        mCurrentStudentCardInfo = mStudentCardInfos.get(mCurrentIndex);
        btvCurrentImei.setText(mCurrentStudentCardInfo.getImei());
        tvName.setText(mCurrentStudentCardInfo.getName());
        tvStudentCar.setText(mCurrentStudentCardInfo.getName());
        getCurrentLocation();

    }

    /**
     * Stores the point in GlobalData so that later recentering (locate button, onMapReady after
     * coming back) uses this fix, moves the camera there and replaces the old marker.
     */
    private void onGetLocation(final GetLocationInfo getLocationInfo) {
        final MyLatLng vLatLng = new MyLatLng(getLocationInfo.getLat(), getLocationInfo.getLng());

        GlobalData.setLatLng(vLatLng);

        //移动中心点
        mMap.location(vLatLng);

        if (mLogoMarker != null) {
            mLogoMarker.remove();
        }

        MarkerView vMarkerView = new MarkerView(this);
        vMarkerView.setIcon(MarkerView.mStudentCarf);

        MyBitmapDescriptor vBitmapDescriptor = new MyBitmapDescriptor(vMarkerView);


        MyMarkerOptions ooA = new MyMarkerOptions()
                .position(vLatLng)
                .icon(vBitmapDescriptor);


        MyMarker vMarker = mMap.addMarker(ooA);
        mLogoMarker = vMarker;


        //刷新定位信息
        setLocationInfo(getLocationInfo);

    }

    /**
     * Fix type "1", "2" and "3" choose the GPS, cell-station and Wi-Fi icons; any other value
     * leaves the previous icon in place.
     */
    private void setLocationInfo(GetLocationInfo getLocationInfo) {
        tvLocationAddress.setText(getLocationInfo.getAddress());
        tvLocationTime.setText(getLocationInfo.getGpsTime());

        if ("1".equals(getLocationInfo.getPosType())) {
            ivLocationType.setImageResource(R.drawable.ic_locatiom_gps);
        } else if ("2".equals(getLocationInfo.getPosType())) {
            ivLocationType.setImageResource(R.drawable.ic_locatiom_lbs);
        } else if ("3".equals(getLocationInfo.getPosType())) {
            ivLocationType.setImageResource(R.drawable.ic_locatiom_wifi);
        }

        setPower(getLocationInfo.getPower());
    }


    @Override
    public void onPause() {
        isPause = true;
        mMap.onPause();
        super.onPause();
    }

    /**
     * Reloads the card list on every resume, which chains into selecting a card and fetching its
     * location.
     */
    @Override
    public void onResume() {
        getStudentCardInfo();
        isPause = false;

        mMap.onResume();
        super.onResume();
    }

    /**
     * Cancels the cooldown timer so it doesn't keep updating the button after the screen is gone,
     * then stops event delivery.
     */
    @Override
    public void onDestroy() {
        isDestroy = true;
        mMap.onDestroy();

        if (downTimer != null) {
            downTimer.cancel();
        }

        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @OnClick({R.id.ivMineSetting, R.id.btvCurrentImei, R.id.viewSafeSetting, R.id.viewHistoryTrack, R.id.viewBindMore, R.id.viewUnbind, R.id.viewStudentCardSetting, R.id.viewSetting, R.id.btvLocation, R.id.ivMessage})
    @Override
    public void onClick(View v) {

        // Without a selected card, every button except viewSetting re-requests the card list and
        // does nothing else, so the branches below can read mCurrentStudentCardInfo.
        if (mCurrentStudentCardInfo == null && v.getId() != R.id.viewSetting) {
            showProgressDialog("");
            getStudentCardInfo();
            return;
        }
        switch (v.getId()) {
            case R.id.ivMineSetting:
                showDrawerLayout();
                break;
            case R.id.btvCurrentImei:
                showChooseImei();
                break;
            case R.id.viewSafeSetting: {
                Intent intent = new Intent(this, FenceManagerActivity.class);
                intent.putExtra("imei", mCurrentStudentCardInfo.getImei());
                startActivity(intent);
                break;
            }
            case R.id.viewHistoryTrack: {
                Bundle vBundle = new Bundle();
                vBundle.putString("imei", mCurrentStudentCardInfo.getImei());
                vBundle.putString("devicename", mCurrentStudentCardInfo.getName());

                startActivity(HistoryTrackActivity.class, vBundle);
                break;
            }

            case R.id.viewSetting: {
                showDrawerLayout();
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.viewBindMore: {
                goBindPage(false);
                break;
            }
            // Asks for confirmation first; only OK sends the unbind request for the current card's
            // IMEI.
            case R.id.viewUnbind: {
                final AlertDialog alertDialog = new AlertDialog(this);
                alertDialog.createDialog();
                alertDialog.setViews_title("解除绑定");
                alertDialog.setMsg("解绑后，该学生卡所设置的信息将被清空，确定解绑？");
                alertDialog.setWarnIconVisibity(true);
                alertDialog.setOkOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        doUnBind(mCurrentStudentCardInfo.getImei());

                    }
                });
                alertDialog.show();
                break;
            }

            case R.id.viewStudentCardSetting: {


                Intent intent = new Intent(this, StudentCardSettingActivity.class);
                intent.putExtra("imei", mCurrentStudentCardInfo.getImei());
                intent.putExtra("deviceType", mCurrentStudentCardInfo.getDeviceType());
                startActivity(intent);
                break;
            }

            // Starts a 20 s cooldown with one tick per second and requests a fresh location at
            // once; any running timer is cancelled first so only one countdown drives the button.
            case R.id.btvLocation:

                if (mCurrentStudentCardInfo != null) {
                    if (downTimer != null) {
                        downTimer.cancel();
                    }
                    crrentTime = time;
                    downTimer = new CountDownTimer(crrentTime, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Each tick subtracts one second and disables the button, so with time
                            // at 20 000 the label reads 19s, 18s and so on as ticks arrive.
                            crrentTime = crrentTime - 1000;
                            btvLocation.setBackGround(Color.parseColor("#ffdadada"), Color.parseColor("#ffdadada"));
                            btvLocation.setClickable(false);
                            btvLocation.setText(crrentTime / 1000 + "s");
                        }

                        @Override
                        public void onFinish() {
                            // Restores the dark background, the default label and clickability
                            // once the countdown ends.
                            downTimer.cancel();
                            btvLocation.setClickable(true);
                            btvLocation.setBackGround(Color.parseColor("#FF282D31"), Color.parseColor("#FF282D31"));
                            btvLocation.setText("获取当前定位");
                        }
                    };
                    downTimer.start();
                    getCurrentLocation();
                }
                break;

            case R.id.ivMessage: {
                Intent intent = new Intent(this, AlarmActivity.class);
                intent.putExtra("imei", mCurrentStudentCardInfo.getImei());
                startActivity(intent);
                break;
            }

            default:
                break;
        }
    }

    /**
     * The popup is built once and reused; each call refills it with the IMEIs of the current list,
     * anchored under the IMEI button.
     */
    private void showChooseImei() {

        if (mChooseImeiPopup == null) {
            mChooseImeiPopup = new ChooseImeiPopup(activity, new Function2<Integer, String, Unit>() {
                @Override
                public Unit invoke(Integer index, String imei) {
                    mChooseImeiPopup.dismiss();

                    // The callback index matches the position in mStudentCardInfos because the
                    // IMEI list is built in the same order; picking the card that is already
                    // selected only dismisses the popup.
                    if (mCurrentIndex != index) {
                        mCurrentIndex = index;
                        setCurrentStudentCardInfo();
                        showDrawerLayout();
                    }
                    return null;
                }
            });
        }

        if (mStudentCardInfos != null) {
            ArrayList<String> imeis = new ArrayList<>();
            for (StudentCardInfo info : mStudentCardInfos) {
                imeis.add(info.getImei());
            }
            mChooseImeiPopup.show(imeis, btvCurrentImei);
        }
    }

    /**
     * Caps zooming-in at three levels below the map's own maximum, e.g. a maximum of 21 becomes
     * 18, while the minimum stays as is.
     */
    @Override
    public void onMapReady() {
        if (!mMap.isNull()) {
            mMapControlView.setMap(mMap);
            mMap.hideZoomControls();

            mMap.setMaxAndMinZoomLevel(mMap.getMaxZoomLevel() - 3, mMap.getMinZoomLevel());

        }

        //重新回到主页，定位到默认位置或者定位点
        if (GlobalData.getLatLng() != null) {
            // With no stored point, the phone's own location is looked up once and saved with its
            // address in GlobalData before centering on it.
            mMap.location(GlobalData.getLatLng());

        } else {
            MyLocation myLocation = new MyLocation(this, new OnLocationListener() {
                @Override
                public void onLocationResult(MyLatLng pMyLatLng, String pAddress) {
                    GlobalData.setLatLng(pMyLatLng);
                    GlobalData.getLatLng().address = pAddress;
                    mMap.location(GlobalData.getLatLng());
                }
            });
            myLocation.onLocation();
        }
    }

    /**
     * 设置别名和标签
     */
    public void setPushsAliasAndTagsByPlatform() {
        // Registers the JPush alias and tags for the signed-in user; notifiClick only writes a log
        // line.
        LogUtil.e("csy.push", "===oter platform==setAliasAndTagsByPlatform");
        setAliasAndTags();
        notifiClick();
    }

    private void notifiClick() {
        LogUtil.e("====notifiClick==");
    }

    public void setAliasAndTags() {
        // Restarts push delivery if it was stopped, so the alias and tag set below can take
        // effect.
        if (JPushInterface.isPushStopped(getApplicationContext())) {
            JPushInterface.resumePush(getApplicationContext());
        }
        Set<String> sets = new HashSet<>();
        String tag = "";
        // The user ID comes from the in-memory user when present and non-empty; otherwise it is
        // read from the stored "userId" preference.
        if (GlobalData.getUser() != null && GlobalData.getUser().getUserId() != null && !"".equals(GlobalData.getUser().getUserId())) {
            tag = GlobalData.getUser().getUserId();
        } else {
            tag = SharedPre.getInstance(MainApplication.getInstance()).getString("userId", "");
        }
        //标签和别名均为用户ID
        sets.add(tag);
        LogUtil.e("响应 注册别名:" + tag);
        // The same ID is used as both the alias and the only tag; both calls report back through
        // gotResult on this activity.
        JPushInterface.setTags(MainApplication.getInstance(), sets, this);
        JPushInterface.setAlias(MainApplication.getInstance(), tag, this);
    }

    /**
     * JPush callback for the alias and tag calls above; the result is only logged.
     */
    @Override
    public void gotResult(int i, String s, Set<String> set) {
        LogUtil.e("注册别名gotResult:" + s + set);

    }

    /**
     * 设置电量
     *
     * @param power
     */
    void setPower(String power) {

        // Null, empty or "0" shows 0% with the lowest battery icon; since "".equals and "0".equals
        // return false for null, the null case reaches the last test without error.
        if ("".equals(power) || "0".equals(power) || power == null) {
            tvBattery.setVisibility(View.VISIBLE);
            tvBattery.setText("0%");
            ivPower.setImageResource(R.drawable.ic_battery_1);
        } else {
            // The percentage text is shown as received, before it is parsed for the icon.
            tvBattery.setText(power + "%");
            tvBattery.setVisibility(View.VISIBLE);
            LogUtil.e("====响应 设置电量" + power);
            // Picks one icon per block of ten, e.g. "85" falls in 80–89 and shows ic_battery_8;
            // only exactly 100 shows ic_battery_10, and both 0–9 and 10–19 share ic_battery_1.
            if (Integer.parseInt(power) == 100) {
                ivPower.setImageResource(R.drawable.ic_battery_10);
            } else if (Integer.parseInt(power) >= 90 && Integer.parseInt(power) < 100) {
                ivPower.setImageResource(R.drawable.ic_battery_9);
            } else if (Integer.parseInt(power) >= 80 && Integer.parseInt(power) < 90) {
                ivPower.setImageResource(R.drawable.ic_battery_8);
            } else if (Integer.parseInt(power) >= 70 && Integer.parseInt(power) < 80) {
                ivPower.setImageResource(R.drawable.ic_battery_7);
            } else if (Integer.parseInt(power) >= 60 && Integer.parseInt(power) < 70) {
                ivPower.setImageResource(R.drawable.ic_battery_6);
            } else if (Integer.parseInt(power) >= 50 && Integer.parseInt(power) < 60) {
                ivPower.setImageResource(R.drawable.ic_battery_5);
            } else if (Integer.parseInt(power) >= 40 && Integer.parseInt(power) < 50) {
                ivPower.setImageResource(R.drawable.ic_battery_4);
            } else if (Integer.parseInt(power) >= 30 && Integer.parseInt(power) < 40) {
                ivPower.setImageResource(R.drawable.ic_battery_3);
            } else if (Integer.parseInt(power) >= 20 && Integer.parseInt(power) < 30) {
                ivPower.setImageResource(R.drawable.ic_battery_2);
            } else if (Integer.parseInt(power) >= 10 && Integer.parseInt(power) < 20) {
                ivPower.setImageResource(R.drawable.ic_battery_1);
            } else if (Integer.parseInt(power) >= 0 && Integer.parseInt(power) < 10) {
                ivPower.setImageResource(R.drawable.ic_battery_1);
            }
        }
    }
}
