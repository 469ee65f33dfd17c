/*
 * Lets the user pick devices, grouped by organization, and either saves them to a geofence alarm
 * setting or hands the choice back to the calling screen. onCreate registers on EventBus and reads
 * the "geobean" and "imeis" extras, and initView requests the organization list through mSProxy.
 * Every server reply arrives in onEventMainThread, keyed by a success or failure flag for each
 * request name. Expanding a group loads its devices once and caches them in mChildMap under the id
 * held in mGroupId, while mDeviceLoading blocks other group clicks until the reply arrives. The
 * selection itself is kept in the adapter (mSaveList, mCancleSelectList, appFlagList, mAllSelect)
 * and is read when Save is pressed.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.KeyBoardUtils;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.GEOBean;
import com.fennovel.app.entitys.Organize;
import com.fennovel.app.entitys.OrganizeDetail;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.DeviceAddedExAdapter;
import com.fennovel.app.views.LoadingView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The layout comes from the xUtils ContentView annotation, so onCreate never calls setContentView.
 */
@ContentView(R.layout.device_added_activity)
public class DeviceAddedActivity extends BaseActivity implements LoadingView.onNetworkRetryListener {

    private ExpandableListView mExListView;
    private DeviceAddedExAdapter mAdapter;
    /**
     * Device lists cached per organization id; a present key means that group's devices are
     * already loaded and expanding it sends no new request.
     */
    private Map<String, List<OrganizeDetail>> mChildMap = new HashMap<>();
    private List<Organize> mOrganizes = new ArrayList<>();
    private List<OrganizeDetail> mOrganizeDetails = new ArrayList<>();
    private EditText mBoomText;
    /**
     * Id of the group whose device request is pending; the reply is stored under this key, so it
     * must not change before the reply arrives.
     */
    private String mGroupId;
    private String mFilterImeis;
    /**
     * Stays null until the first search; Save treats null and an empty string alike as "no
     * filter".
     */
    private String mKeyword = null;
    /**
     * Holder of the last clicked group, whose progress bar is hidden when the device reply or
     * failure arrives.
     */
    private DeviceAddedExAdapter.GroupHolder mHolder;
    private LoadingView mLoadingView;
    private boolean allSelect = false;
    /**
     * True while a GetDeviceByOrgId request is pending; group clicks are consumed meanwhile so
     * mGroupId and mHolder keep pointing at the requested group.
     */
    private boolean mDeviceLoading = false;
    public ArrayList<String> mImeis;
    public GEOBean mGeoBean;

    /**
     * mSelectAll and chekedAll are injected from the same view id, so both refer to one checkbox.
     */
    @ViewInject(R.id.device_add_all_btn)
    public CheckBox mSelectAll;
    //全选
    @ViewInject(R.id.device_add_all_btn)
    CheckBox chekedAll;
    //保存
    @ViewInject(R.id.device_add_save_btn)
    Button mButtonSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before any request is sent ensures replies reach onEventMainThread;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);

        mGeoBean = (GEOBean) getIntent().getSerializableExtra("geobean");
        mImeis = getIntent().getStringArrayListExtra("imeis");
        initView();
    }

    private void initView() {
        chekedAll.setText(mLanguageUtil.getString("common_all_text"));
        mButtonSave.setText(mLanguageUtil.getString("common_save_text"));
        mAdapter = new DeviceAddedExAdapter(this);
        mExListView = (ExpandableListView) findViewById(R.id.ex_listview);
        mLoadingView = (LoadingView) findViewById(R.id.ex_loadingview);
        mLoadingView.setNetworkRetryListener(this);
        mExListView.setAdapter(mAdapter);

        // A null indicator hides the default expand arrow of the group rows.
        mExListView.setGroupIndicator(null);
        mBoomText = (EditText) findViewById(R.id.device_group_bomb_edit);
        mBoomText.setHint(mLanguageUtil.getString("device_search_words"));

        mExListView.setAdapter(mAdapter);
        mExListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so no group expands or collapses while a
                // device request is outstanding.
                if (mDeviceLoading) {
                    return true;
                }
                mHolder = (DeviceAddedExAdapter.GroupHolder) v.getTag();
                // Work is done only when a group is about to expand; a click on an expanded group
                // just falls through and collapses it.
                if (!parent.isGroupExpanded(groupPosition)) {
                    mGroupId = mOrganizes.get(groupPosition).id;
                    if (mChildMap.size() >= 0 && mChildMap.containsKey(mOrganizes.get(groupPosition).id)) {
                        mAdapter.setChildData(mChildMap);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mHolder.progressBar.setVisibility(View.VISIBLE);
                        mDeviceLoading = true;
                        mSProxy.Method("GetDeviceByOrgId", mOrganizes.get(groupPosition).id);
                    }
                }
                // Returning false lets the list perform its default expand or collapse after the
                // data step above.
                return false;
            }
        });

        mExListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning true marks child clicks as handled, so the list takes no further
                // action on them.
                return true;
            }
        });

        // Loads the organization groups for the signed-in user's organization; the loading view
        // stays until the reply is handled.
        mSProxy.Method("GetOrganize", GlobalData.getUser().orgId);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();

        mBoomText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; returning false leaves the
                // default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                return false;
            }
        });
    }

    @OnClick({R.id.device_add_all_btn, R.id.device_add_save_btn, R.id.device_group_bomb_search})
    public void onClick(View pView) {
        switch (pView.getId()) {
            case R.id.device_group_bomb_search: //搜索
                search();
                break;
            case R.id.device_add_save_btn: //保存

                // With select-all on and no keyword, "-1" stands for all devices and the cancelled
                // list is sent as the exclusions; e.g. mAllSelect true and mKeyword "" takes this
                // branch, while any non-empty keyword falls to the explicit list below.
                if (mAdapter.mAllSelect && (mKeyword == null || "".equals(mKeyword))) {
                    if (mGeoBean != null) {
                        // The all-devices save passes "-1" first and geonId second, with the
                        // excluded imeis as the third argument.
                        mSProxy.Method("SaveGeoAlarmSet", "-1", mGeoBean.geonId, appendList(mAdapter.mCancleSelectList));
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showLoadingView();
                    } else {
                        // Without a geofence, the caller gets "-1" plus the cancelled imeis
                        // through returnResult.
                        returnResult("-1");
                    }
                } else {
                    if (mGeoBean != null) {
                        // The explicit save passes the joined selected imeis first, fenceId second
                        // and an empty third argument.
                        mSProxy.Method("SaveGeoAlarmSet", appendList(mAdapter.mSaveList), mGeoBean.fenceId, "");
                        showProgressDialog(mLanguageUtil.getString("saving_hint"));
                    } else {
                        returnResult("");
                    }
                }
                break;
            case R.id.device_add_all_btn: //全选
                Log.e("dbg", "onClick: ");
                // isChecked already holds the new state when the click fires, so the label
                // switches to the opposite action.
                if (!mSelectAll.isChecked()) {
                    mSelectAll.setText(mLanguageUtil.getString("common_all_text"));
                    allSelect = false;
                } else {
                    mSelectAll.setText(mLanguageUtil.getString("cancel_check_all"));
                    allSelect = true;
                }
                // The adapter applies the new select-all state within the current keyword.
                mAdapter.setAllSelect(allSelect, mKeyword);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 拼接imei
     *
     * @param pImeis 选中的imei
     */
    private String appendList(ArrayList<String> pImeis) {
        // Joins the imeis into one comma-separated string, skipping any listed in the adapter's
        // appFlagList; e.g. ["A","B","C"] with appFlagList ["B"] gives "A,C", and an empty or
        // fully filtered list gives "".
        String vImeistring = "";
        StringBuffer buffer = new StringBuffer();
        for (String vs : pImeis) {
            // 如果需要过滤的imei中，不包含当前imei
            if (!mAdapter.appFlagList.contains(vs)) {
                buffer.append(vs + ",");
            }
        }
        if (buffer.length() != 0) {
            // Drops the trailing comma left by the last append.
            vImeistring = buffer.substring(0, buffer.length() - 1);
        }
        return vImeistring;
    }

    /**
     * Builds the result: "imeis" holds the selected imeis not in appFlagList, "imei" carries the
     * marker ("-1" or ""), and "cancle_imeis" is added only for "-1".
     */
    private void returnResult(String pAllImei) {
        Intent vIntent = new Intent();
        ArrayList<String> list = new ArrayList<>();
        // 保存：如果需要过滤的imei中，不包含当前imei
        for (String imei : mAdapter.mSaveList) {
            if (!mAdapter.appFlagList.contains(imei)) {
                list.add(imei);
            }
        }
        vIntent.putStringArrayListExtra("imeis", list);
        vIntent.putExtra("imei", pAllImei);
        if (pAllImei.equals("-1")) {
            vIntent.putStringArrayListExtra("cancle_imeis", mAdapter.mCancleSelectList);
        }
        // Result code 99 is the same code set after a successful geofence save.
        setResult(99, vIntent);
        finish();
    }

    //搜索按钮
    private void search() {
        // Takes the trimmed input as the keyword and clears any select-all state, so an earlier
        // all-selection is not carried over to the filtered view.
        KeyBoardUtils.closeKeybord(mBoomText, this);
        mKeyword = mBoomText.getText().toString().trim();
        if (allSelect) {
            mAdapter.setAllSelect(false);
            mSelectAll.setChecked(false);
            mSelectAll.setText(mLanguageUtil.getString("common_all_text"));
            allSelect = false;
        }
        if (mKeyword != null && mKeyword.isEmpty()) {

        }
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
    }

    /**
     * Replies are checked in independent if-blocks, one per request name; a single event matches
     * at most one success or failure flag.
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {

        //组织
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetOrganize"))) {
            PackageModel<List<Organize>> packageModel = pEventBusModel.getData();
            // code 0 means the request succeeded; isNullRecord marks an empty result.
            if (packageModel.code == 0) {
                if (!packageModel.isNullRecord) {
                    // Group positions in the click listener index into this list, so it has to
                    // match the adapter's group data.
                    mOrganizes = packageModel.getData();
                    mAdapter.setGroupData(mOrganizes);
                    mAdapter.notifyDataSetChanged();
                    mLoadingView.setVisibility(View.GONE);
                } else {
                    //数据为空时
                    mLoadingView.showNoResultData();
                }
            } else {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
                Toast.makeText(this, mLanguageUtil.getString("no_group_data"), Toast.LENGTH_SHORT).show();
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetOrganize"))) {
            ToastUtil.showToast(this, mLanguageUtil.getString("login_failed_hint"));
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
        }

        //根据组织ID获取设备列表
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetDeviceByOrgId"))) {
            mLoadingView.setVisibility(View.GONE);
            closeProgressDialog();
            // The pending device request is finished, so its spinner is hidden and group clicks
            // are allowed again.
            mHolder.progressBar.setVisibility(View.GONE);
            mDeviceLoading = false;
            PackageModel<List<OrganizeDetail>> packageModel = pEventBusModel.getData();
            if (packageModel.code == 0) {
                if (!packageModel.isNullRecord) {
                    mOrganizeDetails = packageModel.getData();
                    // Stored under the id saved at click time, because the reply handled here
                    // carries no group id.
                    mChildMap.put(mGroupId, mOrganizeDetails);
                    mAdapter.setChildData(mChildMap);
                    mAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, mLanguageUtil.getString("no_group_data"), Toast.LENGTH_SHORT).show();
                    // An empty reply adds no key, so expanding the same group later sends the
                    // request again.
                    mAdapter.setChildData(mChildMap);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
                Toast.makeText(this, mLanguageUtil.getString("no_group_data"), Toast.LENGTH_SHORT).show();
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetDeviceByOrgId"))) {
            ToastUtil.showToast(this, mLanguageUtil.getString("login_failed_hint"));
            mHolder.progressBar.setVisibility(View.GONE);
            mDeviceLoading = false;
        }

        //组织及其设备
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetOrgAndDevice"))) {
            PackageModel<List<Organize>> packageModel = pEventBusModel.getData();
            if (packageModel.code == 0) {
                if (!packageModel.isNullRecord) {
                    // Rebuilds groups and children in one step from each organization's devList,
                    // then expands every group.
                    mOrganizes.clear();
                    mChildMap.clear();
                    mOrganizes = packageModel.getData();
                    for (Organize vOrganize : mOrganizes) {
                        mChildMap.put(vOrganize.id, vOrganize.devList);
                    }
                    mAdapter.setGroupData(mOrganizes);
                    mAdapter.setChildData(mChildMap);
                    mAdapter.notifyDataSetChanged();

                    for (int i = 0; i < mOrganizes.size(); i++) {
                        mExListView.expandGroup(i);
                    }
                    //如果没有设备情况下
                    if (mChildMap.size() == 0) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoResultData();
                    } else {
                        mLoadingView.setVisibility(View.GONE);
                    }
                } else {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showNoResultData();
                    Toast.makeText(this, mLanguageUtil.getString("no_group_data"), Toast.LENGTH_SHORT).show();
                }
            } else {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
                Toast.makeText(this, mLanguageUtil.getString("no_group_data"), Toast.LENGTH_SHORT).show();
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetOrgAndDevice"))) {
            ToastUtil.showToast(this, mLanguageUtil.getString("login_failed_hint"));
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
        }

        //保存围栏提示
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("SaveGeoAlarmSet"))) {
            closeProgressDialog();
            mLoadingView.setVisibility(View.GONE);
            if (pEventBusModel.getData().code == 0) {
                Toast.makeText(this, mLanguageUtil.getString("common_save_success"), Toast.LENGTH_SHORT).show();
                setResult(99);
                finish();
            } else {
                // Code 5019 shows a longer message but still closes with result 99; any other code
                // keeps the screen open with the message from RetCode.
                if (pEventBusModel.getCode() == 5019) {
                    //保存围栏关联设备 报警设置失败
                    showToast(mLanguageUtil.getString("fence_alarm_set_fail"), 5000);
                    setResult(99);
                    finish();
                } else {
                    showToast(RetCode.getCodeMsg(this, pEventBusModel.getCode()));
                }
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("SaveGeoAlarmSet"))) {
            ToastUtil.showToast(this, mLanguageUtil.getString("login_failed_hint"));
            closeProgressDialog();
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so this destroyed screen receives no more replies.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initNavigationBar() {

        // The navigation bar shows no back button on this screen.
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mLanguageUtil.getString("common_device_added_text"));
    }

    @Override
    public void onNetworkRetryEvent() {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
    }
}
