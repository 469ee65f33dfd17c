/*
 * A single-field editor for the user's nick name, phone number or email, picked by the mode in
 * mModify (0, 1 or 2). initview sets the title, hint, length limit and starting text for that
 * mode. comfirm checks the input and sends "EditSystemUserInfo" through mSProxy. onEventMainThread
 * handles the reply, updates the cached GlobalData user where needed, and closes the screen. Mode
 * 0 reads the MineInfo passed in the intent, so that extra must be present for it.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.fennovel.app.yunche.entity.MineInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

/**
 * 修改信息
 *
 */
@ContentView(R.layout.device_mine_info_modify)
public class MineInfoModifyActivity extends BaseActivity {

    /**
     * Read from the int extra "modify"; when the extra is absent it defaults to 0, the nick name
     * mode.
     */
    private int mModify;
    private String mTitle;
    @ViewInject(R.id.mine_account_text)
    TextView tvAccount;
    @ViewInject(R.id.bt_confirm)
    Button btConfirm;
    @ViewInject(R.id.mine_account_text)
    private TextView mAccountTitle;
    @ViewInject(R.id.mine_account_content_text)
    private ContainsEmojiEditText mAccountContent;

    private final String USERNAME_TYPE = "[\\u4e00-\\u9fa5\\w@\\u0020]*";
    private final String PHONE_TYPE = "0123456789";
    private final String EMAIL_TYPE = "\\w+?@[a-zA-Z\\d]+?\\.[cn][oe][mt]([\\.][c][n])?";
    private MineInfo mineInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mModify = getIntent().getIntExtra("modify", 0);
        // In mode 0 this gives the starting text and the sex, birthday and head image that are
        // sent back unchanged.
        mineInfo = (MineInfo) getIntent().getSerializableExtra("mineInfo");
        initview();
        // Called after initview because mTitle is only set there.
        initNavigationBar();
    }

    private void initview() {
        btConfirm.setText(mLanguageUtil.getString("common_ok"));
        tvAccount.setText(mLanguageUtil.getString("common_account"));
        switch (mModify) {
            case 0:
                mTitle = "修改昵称";
                mAccountTitle.setText("昵称");
                mAccountContent.setHint(mLanguageUtil.getString("nick_name_hint"));
                // Caps typing at 50 characters, the same upper bound comfirm checks for nick
                // names.
                mAccountContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                mAccountContent.setText(mineInfo.getUserName());
                break;
            case 1:
                mTitle = mLanguageUtil.getString("common_clientphone_text");
                mAccountTitle.setText(mLanguageUtil.getString("common_phone_text"));
                mAccountContent.setHint(mLanguageUtil.getString("please_enter_phone"));
                mAccountContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                mAccountContent.setText(GlobalData.getUser().userTel);
                break;
            case 2:
                mTitle = mLanguageUtil.getString("common_clientemail_text");
                mAccountTitle.setText(mLanguageUtil.getString("common_email_text"));
                mAccountContent.setHint(mLanguageUtil.getString("please_enter_email"));
                mAccountContent.setText(GlobalData.getUser().email);
                mAccountContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                break;
        }
        // Moves the cursor to the end of any pre-filled text so the user can keep typing after it.
        if (!mAccountContent.getText().toString().isEmpty()) {
            mAccountContent.setSelection(mAccountContent.getText().length());
        }
    }

    public void onEventMainThread(EventBusModel vEventBusModel) {
        if (vEventBusModel.flag.equals(C.message.getSuccessFlag("EditSystemUserInfo"))) {
            closeProgressDialog();
            if (vEventBusModel.getCode() == 0) {
                showToast(mLanguageUtil.getString("revise_success_hint"));
                // After success, the phone and email modes copy the new value into the cached
                // GlobalData user. Phone is trimmed and email is stored as typed.
                switch (mModify) {
                    case 0:
                        showToast(vEventBusModel.getData().msg);
                        finish();
                        break;
                    case 1:
                        GlobalData.getUser().userTel = mAccountContent.getText().toString().trim();
                        break;
                    case 2:
                        GlobalData.getUser().email = mAccountContent.getText().toString();
                        break;
                }
                finish();
            } else {
                showToast(vEventBusModel.getData().msg);
            }
        } else if (vEventBusModel.flag.equals(C.message.getFailureFlag("EditSystemUserInfo"))) {
            closeProgressDialog();
            showToast(vEventBusModel.getData().msg);
        }
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mTitle);
    }

    /**
     * Trims the input before checking it. Mode 0 sends the new nick name together with mineInfo's
     * sex, birthday and head image. Mode 1 sends the user id, name, new phone and email with no
     * format check. Mode 2 checks the text against EMAIL_TYPE.
     */
    public void comfirm(View pView) {
        String contentName = mAccountContent.getText().toString().trim();
        switch (mModify) {
            case 0:
                // Accepts 3 to 50 characters after trimming: "ab" is rejected with a toast, "abc"
                // is sent.
                if (contentName.length() >= 3 && contentName.length() <= 50) {
                    showProgressDialog(mLanguageUtil.getString("common_sending_request"));
                    mSProxy.Method("EditSystemUserInfo", contentName, mineInfo.getSex(), mineInfo.getBirthDay(), mineInfo.getHeadImage());
                } else {
                    showToast(mLanguageUtil.getString("nick_name_long"));
                }
                break;
            case 1:
                showProgressDialog(mLanguageUtil.getString("common_sending_request"));
                mSProxy.Method("EditSystemUserInfo", GlobalData.getUser().id, GlobalData.getUser().name, contentName, GlobalData.getUser().email);
                break;
            case 2:
                if (contentName.matches(EMAIL_TYPE)) {
                    showProgressDialog(mLanguageUtil.getString("common_sending_request"));
                } else {
                    showToast(mLanguageUtil.getString("please_enter_right_email"));
                }
                break;
            default:
                // Any other mode sends nothing and just closes a progress dialog if one is open.
                closeProgressDialog();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
