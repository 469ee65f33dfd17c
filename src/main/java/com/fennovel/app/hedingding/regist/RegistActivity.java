/*
 * Login screen where the user enters a phone number and a 4-character SMS code. onCreate first
 * stops the push service. It then attaches text watchers that validate both fields and turn the
 * get-code and login buttons on or off. Clicks are passed to RegistPresenter, which reports back
 * through the RegistContract.View callbacks: countdown ticks, code results and the login result.
 * isCountTimeDown is shared between the countdown callbacks and the phone watcher. A successful
 * login opens DingDingMainActivity and closes this screen.
 */
package com.fennovel.app.hedingding.regist;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.hedingding.base.MvpBaseActivity;
import com.fennovel.app.hedingding.home.DingDingMainActivity;
import com.fennovel.app.hedingding.regist.contract.RegistContract;
import com.fennovel.app.hedingding.regist.presenter.RegistPresenter;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.fennovel.app.views.widget.ButtonTextView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Set;

@ContentView(R.layout.activity_regist)
public class RegistActivity extends MvpBaseActivity<RegistContract.View, RegistPresenter>
        implements RegistContract.View, View.OnClickListener, TagAliasCallback {
    @ViewInject(R.id.btvLogin)
    ButtonTextView btvLogin;
    @ViewInject(R.id.tvGetCode)
    TextView tvGetCode;
    @ViewInject(R.id.tvHintNumberError)
    TextView tvHintNumberError;
    @ViewInject(R.id.tvHintPassWordError)
    TextView tvHintPassWordError;

    @ViewInject(R.id.cetPhoneNumber)
    ContainsEmojiEditText cetPhoneNumber;
    @ViewInject(R.id.cetPhoneCode)
    ContainsEmojiEditText cetPhoneCode;

    /**
     * Set true on each countdown tick and false when the countdown ends. While it is true, the
     * phone watcher skips all validation, so telPhoneCorrect keeps its last value.
     */
    private boolean isCountTimeDown;//是否处于倒计时（防止手机号修改时重置按钮的状态）

    /**
     * These two flags are combined in setLoginButtonStatus; the login button is enabled only when
     * both are true.
     */
    private boolean telPhoneCorrect;//手机号是否正确
    private boolean codePhoneCorrect;//验证码是否正确

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before initView, so notifications are cleared and push is stopped every time this
        // screen is created.
        destroyPushByPlatform();

        initView();
        setStatusBar(-1);
    }

    private void initView() {

        cetPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // During a countdown, editing the number neither re-enables get-code nor changes
                // the login button.
                if (isCountTimeDown == false) {
                    if (Functions.isMobileNO(cetPhoneNumber.getText().toString())) {
                        tvHintNumberError.setVisibility(View.INVISIBLE);
                        telPhoneCorrect = true;
                        setCanGetCodeStatus(true, "获取验证码");
                    } else {
                        // The error hint is shown only once exactly 11 characters are typed, so
                        // partial input is not flagged. For example, "1380" disables get-code with
                        // the hint still hidden. Shortening an invalid 11-character entry does not
                        // hide a hint that is already shown.
                        if (s.toString().length() == 11) {
                            tvHintNumberError.setVisibility(View.VISIBLE);
                        }
                        setCanGetCodeStatus(false, "获取验证码");
                        telPhoneCorrect = false;
                    }
                    // Runs after every phone-validity change, so the login button follows both
                    // fields.
                    setLoginButtonStatus();
                }
            }
        });

        cetPhoneCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code counts as correct by its length alone: exactly 4 characters, for
                // example "12ab", passes, and "123" or "12345" does not.
                if (s.toString().length()==4) {
                    codePhoneCorrect = true;
                    setLoginButtonStatus();
                } else {
                    codePhoneCorrect = false;
                    setLoginButtonStatus();
                }
            }
        });
    }

    /* 根据手机号和验证码是否正确设置按钮是否可点击*/

    private void setLoginButtonStatus() {
        // Both watchers call this method, so a change in either field re-evaluates the button.
        boolean clickEnable = false;

        if (codePhoneCorrect && telPhoneCorrect) {

            clickEnable = true;
        }

        //手机号和验证码都正确时，登录按钮可点击
        btvLogin.setClickable(clickEnable);
        if (clickEnable) {
            btvLogin.setBackGround(Color.parseColor("#FF282D31"), Color.parseColor("#FF282D31"));
        } else {
            btvLogin.setBackGround(Color.parseColor("#FFDADADA"), Color.parseColor("#FFDADADA"));
        }
    }

    @Override
    public void initNavigationBar() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected RegistPresenter createPresenter() {
        return new RegistPresenter();
    }

    /**
     * xUtils routes clicks on both views here. When setCanGetCodeStatus makes tvGetCode
     * non-clickable, it delivers no clicks.
     */
    @OnClick({R.id.btvLogin, R.id.tvGetCode})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvGetCode://获取验证码
                // The number is checked again here rather than relying on the watcher's flags.
                if (!Functions.isMobileNO(cetPhoneNumber.getText().toString())) {
                    tvHintNumberError.setVisibility(View.VISIBLE);
                } else {
                    tvHintNumberError.setVisibility(View.INVISIBLE);
                    // The presenter starts the 60-second countdown and sends the code request.
                    getPresenter().getVerifyCode(cetPhoneNumber.getText().toString());
                }
                break;
            case R.id.btvLogin://登录
                if (!Functions.isMobileNO(cetPhoneNumber.getText().toString())) {
                    tvHintNumberError.setVisibility(View.VISIBLE);
                } else {
                    tvHintNumberError.setVisibility(View.INVISIBLE);
                    // Both fields are re-checked on login. For example, a valid number with code
                    // "123" shows the password hint and sends nothing.
                    if (cetPhoneCode.getText().toString().length()!=4) {
                        tvHintPassWordError.setVisibility(View.VISIBLE);
                    } else {
                        tvHintPassWordError.setVisibility(View.INVISIBLE);
                        // The raw code goes to the presenter, which sends only a hash of the phone
                        // number joined with the code.
                        getPresenter().doLogin(cetPhoneNumber.getText().toString(),cetPhoneCode.getText().toString());
                    }
                }

                break;
        }
    }


    @Override
    public void showProgress() {
        // RegistPresenter.doLogin calls this before its request; doLoginResult closes the dialog
        // whatever the outcome.
        showProgressDialog("请稍后");
    }

    @Override
    public void closeProgress() {
        closeProgressDialog();
    }

    @Override
    public void startGetVerifyCodeCountTimeDown() {
        // Greys out get-code straight away. isCountTimeDown becomes true only at the first tick.
        setCanGetCodeStatus(false, "获取验证码");
    }

    @Override
    public void onGetVerifyCodeCountTimeDown(String msg) {
        // msg is the remaining-seconds text from the presenter, such as "59s".
        isCountTimeDown = true;
        setCanGetCodeStatus(false, msg);
    }

    @Override
    public void endGetVerifyCodeCountTimeDown() {
        // Reached when the timer finishes and also when the code request fails.
        isCountTimeDown = false;
        setCanGetCodeStatus(true, "获取验证码");
    }

    private void setCanGetCodeStatus(boolean canGet, String msg) {
        // Clickability and color follow canGet; the text is always msg.
        if (canGet) {
            tvGetCode.setClickable(true);
            tvGetCode.setText(msg);
            tvGetCode.setTextColor(Color.parseColor("#FF04C63C"));
        } else {
            tvGetCode.setText(msg);
            tvGetCode.setClickable(false);
            tvGetCode.setTextColor(Color.parseColor("#ff686868"));
        }
    }

    @Override
    public void onGetVerifyCodeSuccess(String code) {
     
        // The returned code is not used; only a toast is shown.
        showToast("验证码发送成功");
    }

    @Override
    public void onGetVerifyCodeFail(String msg) {
        setCanGetCodeStatus(true, "获取验证码");
        showToast(msg);
    }

    @Override
    public void doLoginResult(boolean isSuccess, Object data) {
       
        // The dialog closes for both success and failure.
        closeProgressDialog();
        if (isSuccess) {
            Intent intent = new Intent(this, DingDingMainActivity.class);
            startActivity(intent);
            // finish removes the login screen, so Back does not return to it.
            finish();
        } else {
            // data is joined with "" so that any object, including null, compares as text. The
            // presenter passes the bare code only for "10014" and "10015", and those two show the
            // password hint instead of a toast.
            if ("10014".equals(""+data) || "10015".equals(""+data)) {
                tvHintPassWordError.setVisibility(View.VISIBLE);
            } else {
                // An empty string, which the presenter sends on transport errors, shows no toast.
                if (!"".equals(""+data)) {
                    showToast(""+data);
                }
            }
        }
    }


    /**
     * 销毁推送服务
     */
    public void destroyPushByPlatform() {
        // Currently delegates only to destroyJPush.
        destroyJPush();
    }
    /**
     * 销毁极光推送服务
     */
    public void destroyJPush() {
        // The alias is set to "" and the tags to null, with this activity as the callback, before
        // push is stopped. Any exception is caught and ignored, so onCreate carries on.
        try {
            JPushInterface.clearAllNotifications(getApplicationContext());
            JPushInterface.setAlias(this.getApplicationContext(), "", this);
            JPushInterface.setTags(this.getApplicationContext(), null, this);
            JPushInterface.stopPush(this.getApplicationContext());
        } catch (Exception e) {

        }
    }

    /**
     * Receives the alias and tag results from destroyJPush; the result is ignored.
     */
    @Override
    public void gotResult(int responseCode, String s, Set<String> set) {

    }

}
