package com.fennovel.app.modules.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.os.Looper;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.XmlUtils;
import com.fennovel.app.entitys.UserInfo;
import com.belverio.bl.ble.BleManagerControlService;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.testsupport.StandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The seed's user signed in on its seeded session, with the app's texts loaded from its assets. */
public final class SeededUser {
    public static final String ACCOUNT = "13800138000";
    public static final String PASSWORD = "123456";

    private SeededUser() {
    }

    /** Lets the main looper run (server answers arrive on it) until pDone holds, for at most 20 s. */
    public static void waitFor(BooleanSupplier pDone) {
        long vEnd = System.currentTimeMillis() + 20000;
        while (!pDone.getAsBoolean() && System.currentTimeMillis() < vEnd) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app as the seeded user, as a later launch after login does (texts loaded). */
    public static void launch() {
        StandIn.start();
        SharedPre vPre = SharedPre.getInstance(RuntimeEnvironment.getApplication());
        vPre.saveHasLogin(true);
        vPre.saveToken("seed-session-1001");
        vPre.saveUserId("1001");
        vPre.putString("code", "rt-seed-session-1001");
        AppStart.launch();
    }

    /** The home page binds the BLE service; Android hands the service's own binder back. */
    public static void bindBleService() {
        Application vApp = RuntimeEnvironment.getApplication();
        shadowOf(vApp).setComponentNameAndServiceForBindService(new ComponentName(vApp, BleManagerControlService.class),
                Robolectric.setupService(BleManagerControlService.class).onBind(new Intent()));
    }

    /** Taps the header of the group named pGroup in a device picker and returns the row of its first device. */
    public static View firstDeviceOfGroup(ExpandableListView pGroups, String pGroup) {
        int vGroup = -1;
        for (int i = 0; i < pGroups.getChildCount(); i++) {
            TextView vName = pGroups.getChildAt(i).findViewById(R.id.tv_groupname);
            if (vName != null && pGroup.contentEquals(vName.getText())) {
                vGroup = i;
                pGroups.performItemClick(pGroups.getChildAt(i), i, pGroups.getItemIdAtPosition(i));
            }
        }
        AppStart.idle();
        int vFlat = pGroups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(vGroup, 0));
        return pGroups.getChildAt(vFlat - pGroups.getFirstVisiblePosition());
    }

    public static void signIn() {
        StandIn.start();
        Application vApp = RuntimeEnvironment.getApplication();
        try (InputStream vIn = vApp.getAssets().open("language/zh_ALL.xml")) {
            LanguageUtil.setInstance(XmlUtils.xmlToMap(vIn));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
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
        vUser.loginToken = "seed-session-1001";
        GlobalData.setUser(vUser);
    }
}
