/*
 * Shows the user's service page: name, phone number, an optional company label, and entries that
 * open settings, profile, fence and feedback screens, plus a cache-clearing dialog. onAttach
 * caches SharedPre and the stored company. onActivityCreated fills the company label, gets the
 * image loader and builds the two storage folders to clear. onResume refreshes name, phone and the
 * placeholder line on every return. The fragment registers with EventBus in onCreate and
 * unregisters in onDestroy. getAppOnlineUserNum sends a request whose success event shows the
 * online count in onEventMainThread. Most views are bound by xUtils annotations, and mMineName is
 * looked up by hand.
 */
package com.fennovel.app.modules.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.setting.AboutActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.yunche.activity.FeedBackTypeActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 我的服务页
 */

public class MineFragment extends BaseFragment {


    @ViewInject(R.id.image_header)
    ImageView image_header;
    @ViewInject(R.id.tv_login_num)
    TextView tvLoginNum;
    @ViewInject(R.id.tvPhoneNumber)
    TextView tvPhoneNumber;
    @ViewInject(R.id.tv_command_log)
    TextView tvCommandLog;
    @ViewInject(R.id.tv_settings)
    TextView tvSettings;
    @ViewInject(R.id.fence_manager)
    TextView tvFenceManager;
    @ViewInject(R.id.tv_feedback)
    TextView tvProblems;// 问题反馈
    @ViewInject(R.id.mine_company_name)
    TextView mtvCompanyName;// 公司名称
    @ViewInject(R.id.mine_placeholder_line)
    View placeholderLine;//占位线

    private TextView mMineName;

    /**
     * Set in onAttach and dereferenced in onResume, so onAttach must have run first.
     */
    private SharedPre sharedPre; //共享数据
    private String companyName;

    @ViewInject(R.id.tv_server)
    TextView tvServer;

    private ImageLoader mLoader;
    private File mRecordFile;
    private File mAdsFile;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("myserver"));
        getNavigation().setShowBackButton(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        sharedPre = SharedPre.getInstance(activity);
        // Read once per attach, so a company changed later shows only after the fragment is
        // attached again.
        companyName = sharedPre.getUserCompany();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View vInflate = inflater.inflate(R.layout.device_mine_page, container,false);

        mMineName = (TextView) vInflate.findViewById(R.id.mine_icon_name);
        return vInflate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The company label shows only for this one application package and a non-empty stored
        // company. Otherwise it is removed from layout.
        if ("com.fennovel.schoolCare.ecar".equals(getContext().getPackageName())&&!"".equals(companyName)) {
            this.mtvCompanyName.setText(companyName);
            this.mtvCompanyName.setVisibility(View.VISIBLE);
        } else {
            this.mtvCompanyName.setVisibility(View.GONE);
        }

        mLoader = ImageLoader.getInstance();
        mLoader.getDiskCache().getDirectory();
        // Folders wiped by the clear-cache dialog. Each constant is appended to the storage root
        // as plain text, so it must begin with a path separator to form a child path.
        mRecordFile = new File(Environment.getExternalStorageDirectory()+C.FILE_PATH);
        mAdsFile = new File(Environment.getExternalStorageDirectory()+C.ADS_PATH);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
    }

    public void onEventMainThread(EventBusModel pEventBusModel) {
        // Closes the progress dialog on every event, including ones unrelated to the online-count
        // request.
        closeProgressDialog();

        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetAppOnlineUserNum"))) {// 请求数据成功

            // Code 0 means success. With isNullRecord false, the data is the count as a string.
            if (pEventBusModel.getData().code == 0) {// 操作成功

                if (!pEventBusModel.getData().isNullRecord) {// 有返回数据
                    PackageModel<String> vModel = pEventBusModel.getData();
                    String number = (String) vModel.getData();
                    // An empty count leaves the label as it was, hidden or showing an older value.
                    if (!number.isEmpty()) {
                        // The count is inserted into the localized mine_login_count format string.
                        tvLoginNum.setText(String.format(mLanguageUtil.getString("mine_login_count"), number));
                        tvLoginNum.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //判断是否使用google地图
        if (Constant.MAP_TYPE.equalsIgnoreCase("google") || "2".equalsIgnoreCase("9")) {
            placeholderLine.setVisibility(View.VISIBLE);//google地图时显示占位线
        }

        // The name is replaced only when a non-empty one is stored. Otherwise the layout's text
        // stays.
        if (sharedPre.getUserName() != null && !sharedPre.getUserName().equals("")) {
            mMineName.setText(sharedPre.getUserName());
        }
        // Refreshed on every resume, so account changes made on other screens show when the user
        // returns.
        tvPhoneNumber.setText("手机号:" + sharedPre.getAccount());
    }

    @OnClick(
            {R.id.image_header , R.id.mine_command_layout , R.id.mine_fence_layout , R.id.mine_feedback_layout , R.id.mine_setting_layout , R.id.viewMineInfo , R.id.mine_login_layout }
    )
    public void onClick(View pView) {
        switch (pView.getId()) {
            case R.id.mine_setting_layout:
                startActivity(AboutActivity.class);
                break;
            case R.id.viewMineInfo:
                startActivity(MineInfoActivity.class);
                break;
            case R.id.mine_fence_layout:
                startActivity(FenceManagerActivity.class);
                break;
            case R.id.mine_feedback_layout:
                startActivity(FeedBackTypeActivity.class);//跳转到反馈页面
                break;
            case R.id.mine_command_layout:
                // The dialog is shown first, then its window content is replaced with the custom
                // layout. Because of that, the buttons are looked up through the window.
                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.show();
                alertDialog.getWindow().setContentView(R.layout.setting_clean_dialog);//dialog里的布局
                TextView tvConfirm = (TextView) alertDialog.getWindow().findViewById(R.id.tv_clean_confirm);//dialog里的布局还有取消或确定两个按钮
                TextView dialogTitle = (TextView) alertDialog.getWindow().findViewById(R.id.notify_title);
                dialogTitle.setText(mLanguageUtil.getString("set_clear_caches"));
                tvConfirm.setText(mLanguageUtil.getString("common_text_OK"));
                tvConfirm.setOnClickListener(new View.OnClickListener() {//确认设置的监听
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();

                        // Clears the image loader's disk cache, then removes both storage folders,
                        // including the folders themselves.
                        mLoader.clearDiskCache();//清除磁盘缓存
                        deleteFile(mRecordFile);//查找到该文件删除
                        deleteFile(mAdsFile);//查找到该文件删除
                    }
                });
                TextView tvCancel = (TextView) alertDialog.getWindow().findViewById(R.id.tv_clean_cancle);//dialog里的布局还有取消或确定两个按钮
                tvCancel.setText(mLanguageUtil.getString("common_cancel_text"));
                tvCancel.setOnClickListener(new View.OnClickListener() {//取消设置的监听
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        }
                    });


                break;
            case R.id.image_header://头像用跳转到我的资料页面
                startActivity(MineInfoActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * 在线人数
     */
    public void getAppOnlineUserNum() {
        showProgressDialog(" ");
        mSProxy.Method("GetAppOnlineUserNum", "");
    }

    /**
     * Removes depth-first, so a directory's children go before the directory, because File.delete
     * does not remove a non-empty directory. A missing path returns at once, and delete results
     * are not checked.
     */
    private void deleteFile(File file){
        if(!file.exists()){
            return;
        }
        if(file.isFile()){
            file.delete();
        }else if(file.isDirectory()){
            File[] files = file.listFiles();
            // listFiles returns null when the directory cannot be listed. In that case nothing
            // inside is removed and the final delete of the directory does not succeed.
            if(files!=null){
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
        }
        // Reached for both plain files and directories. For a file already removed above, this
        // second delete just returns false.
        file.delete();
    }
}
