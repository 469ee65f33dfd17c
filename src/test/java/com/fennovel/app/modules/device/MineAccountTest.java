package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.testsupport.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The account pages against the server stand-in: the user's info and the password. */
@RunWith(RobolectricTestRunner.class)
public class MineAccountTest {

    @Before
    public void setUp() throws Exception {
        SeededUser.signIn();
    }

    private static Activity open(Class<? extends Activity> pClass, Intent pIntent) {
        Activity vActivity = Robolectric.buildActivity(pClass, pIntent).setup().get();
        AppStart.idle();
        return vActivity;
    }

    private static Activity openInfo() {
        Activity vInfo = open(MineInfoActivity.class, null);
        SeededUser.waitFor(() -> nickName(vInfo).length() > 0);
        return vInfo;
    }

    private static String nickName(Activity pInfo) {
        return ((TextView) pInfo.findViewById(R.id.etNickName)).getText().toString();
    }

    /** Edits the nickname from the info page and returns the nickname a new info page reads back. */
    private static String editNickName(String pName) {
        Activity vInfo = openInfo();
        vInfo.findViewById(R.id.viewNickName).performClick();
        Intent vModify = shadowOf(vInfo).getNextStartedActivity();
        Activity vEdit = open(MineInfoModifyActivity.class, vModify);
        ((EditText) vEdit.findViewById(R.id.mine_account_content_text)).setText(pName);
        vEdit.findViewById(R.id.bt_confirm).performClick();
        SeededUser.waitFor(vEdit::isFinishing);
        assertTrue("the edit page closes once the server took the edit", vEdit.isFinishing());
        return nickName(openInfo());
    }

    @Test
    public void editedNickNameIsReadBack() {
        assertEquals("Li Hua", nickName(openInfo()));
        try {
            assertEquals("Li Lei", editNickName("Li Lei"));
        } finally {
            editNickName("Li Hua");
        }
    }

    /** Sends a password change from the password page and returns the page. */
    private static Activity submitPassword(String pOld, String pNew) {
        Activity vPwd = open(DeviceMineModifyPwd.class, null);
        ((EditText) vPwd.findViewById(R.id.mine_oldpwd_tv)).setText(pOld);
        ((EditText) vPwd.findViewById(R.id.mine_newpwd_tv)).setText(pNew);
        ((EditText) vPwd.findViewById(R.id.mine_confirmpwd_tv)).setText(pNew);
        vPwd.findViewById(R.id.bt_confirm).performClick();
        return vPwd;
    }

    private static void changePassword(String pOld, String pNew) {
        Activity vPwd = submitPassword(pOld, pNew);
        SeededUser.waitFor(vPwd::isFinishing);
        assertTrue("the password page closes once the server took the change", vPwd.isFinishing());
    }

    @Test
    public void aWrongOldPasswordIsShownAsSuch() {
        Activity vPwd = submitPassword("abc999", "abc123");
        TextView vError = vPwd.findViewById(R.id.password_set_error);
        SeededUser.waitFor(() -> vError.getText().length() > 0);
        assertEquals("原密码错误", vError.getText().toString());
        assertFalse(vPwd.isFinishing());
    }

    /** Logs in on the login screen; returns the screen it opens next, or null when it stays. */
    private static Intent login(String pPassword) {
        Activity vLogin = open(LoginActivity.class, null);
        while (shadowOf(vLogin).getNextStartedActivity() != null) {
            // what its start opens (the home page) set aside
        }
        ((EditText) vLogin.findViewById(R.id.user_login_account)).setText(SeededUser.ACCOUNT);
        ((EditText) vLogin.findViewById(R.id.user_personal_phone)).setText(pPassword);
        ShadowToast.reset();
        vLogin.findViewById(R.id.user_button_login).performClick();
        SeededUser.waitFor(() -> shadowOf(vLogin).peekNextStartedActivity() != null
                || ShadowToast.getLatestToast() != null);
        return shadowOf(vLogin).getNextStartedActivity();
    }

    @Test
    public void changedPasswordLetsTheNextLoginThroughAndTheOldOneFails() throws Exception {
        changePassword(SeededUser.PASSWORD, "abc123");
        try {
            Intent vWithNew = login("abc123");
            assertEquals(MainActivity.class.getName(), vWithNew.getComponent().getClassName());
            Intent vWithOld = login(SeededUser.PASSWORD);
            assertTrue(vWithOld == null
                    || !MainActivity.class.getName().equals(vWithOld.getComponent().getClassName()));
        } finally {
            // The screen refuses an all-digit password, so the seed's is put back through the
            // request path alone.
            ServiceProcessProxy.getInstance().Method("EditPassword", SeededUser.ACCOUNT, "abc123", SeededUser.PASSWORD);
            AppStart.idle();
        }
    }
}
