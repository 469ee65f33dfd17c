package com.fennovel.app.modules.device;

import android.app.Application;

import com.fennovel.app.GlobalData;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.XmlUtils;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.testsupport.StandIn;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;

/** The seed's user signed in on its seeded session, with the app's texts loaded from its assets. */
final class SeededUser {
    static final String ACCOUNT = "13800138000";
    static final String PASSWORD = "123456";

    private SeededUser() {
    }

    static void signIn() throws IOException {
        StandIn.start();
        Application vApp = RuntimeEnvironment.getApplication();
        try (InputStream vIn = vApp.getAssets().open("language/zh_ALL.xml")) {
            LanguageUtil.setInstance(XmlUtils.xmlToMap(vIn));
        }
        SharedPre vSp = SharedPre.getInstance(vApp);
        vSp.saveToken("seed-session-1001");
        vSp.saveUserID("1001");
        vSp.saveAccount(ACCOUNT);
        UserInfo vUser = new UserInfo();
        vUser.id = "1001";
        vUser.orgId = "1";
        vUser.name = "Li Hua";
        vUser.userTel = ACCOUNT;
        GlobalData.setUser(vUser);
    }
}
