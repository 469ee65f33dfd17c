/*
 * MVP contract for the login screen. The presenter takes the phone number and code, and reports
 * countdown progress, code-request results and the login outcome back through the View callbacks.
 */
package com.fennovel.app.hedingding.regist.contract;

import com.fennovel.app.hedingding.base.BaseView;

public interface RegistContract {

    interface Model {

    }

    interface View extends BaseView {
        void startGetVerifyCodeCountTimeDown();

        void onGetVerifyCodeCountTimeDown(String msg);

        void endGetVerifyCodeCountTimeDown();

        void onGetVerifyCodeSuccess(String code);

        void onGetVerifyCodeFail(String msg);

        void doLoginResult(boolean isSuccess, Object data);


    }

    interface Presenter {
        void getVerifyCode(String phoneNumber);

        void doLogin(String phoneNumber, String phoneCode);
    }

}
