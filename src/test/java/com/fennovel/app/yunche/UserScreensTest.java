package com.fennovel.app.yunche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.NumberPicker;

import com.fennovel.app.R;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.yunche.activity.AgreeMentActivity;
import com.fennovel.app.yunche.activity.BirthdaySelectActivity;
import com.fennovel.app.yunche.activity.ResetPassWordActivity;
import com.fennovel.app.yunche.activity.RestPhoneNumberActivity;
import com.fennovel.app.yunche.activity.SexSelectActivity;
import com.fennovel.app.yunche.activity.UserInfromationActivity;
import com.fennovel.app.yunche.entity.MineInfo;
import com.fennovel.app.yunche.view.pickerview.TimePickerView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserScreensTest extends ScreenTestBase {

    /** The user as the account screen hands it on (GetSystemUserInfo's answer). */
    private Intent withMineInfo() {
        return new Intent().putExtra("mineInfo", new Gson().fromJson(user(), MineInfo.class));
    }

    @Test
    public void sexChosenIsSaved() {
        user().addProperty("sex", "1");
        SexSelectActivity sex = open(SexSelectActivity.class, withMineInfo().putExtra("mSex", "1"));
        click(sex.findViewById(R.id.view2));
        click(sex.findViewById(R.id.btSubmit));
        until(sex::isFinishing);

        assertTrue(sex.isFinishing());
        assertEquals("2", str(user(), "sex"));
        assertEquals("Li Hua", str(user(), "userName"));
    }

    @Test
    public void birthdayTurnedOnTheWheelsIsSaved() {
        BirthdaySelectActivity birthday = open(BirthdaySelectActivity.class, withMineInfo());
        assertEquals(str(user(), "birthDay"), text(birthday, R.id.tvBirthday));
        TimePickerView wheels = birthday.findViewById(R.id.timePickerView);
        NumberPicker year = (NumberPicker) wheels.getChildAt(0);
        year.setValue(1990);
        shadowOf(year).getOnValueChangeListener().onValueChange(year, 1985, 1990);
        assertEquals("1990年06月01日", text(birthday, R.id.tvBirthday));
        click(birthday.findViewById(R.id.btSubmit));
        until(birthday::isFinishing);

        assertTrue(birthday.isFinishing());
        assertEquals("1990-06-01", str(user(), "birthDay"));
    }

    @Test
    public void wrongOldPasswordIsRefusedByTheServer() {
        ResetPassWordActivity password = open(ResetPassWordActivity.class, new Intent());
        type(password, R.id.mOldPassWord, "not-my-password");
        type(password, R.id.mPassWord, "abc12345");
        type(password, R.id.mPassWordAgin, "abc12345");
        click(password.findViewById(R.id.btNext));
        until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(password.isFinishing());
    }

    @Test
    public void passwordChangedWithTheOldOneIsTheNewLogin() {
        ResetPassWordActivity password = open(ResetPassWordActivity.class, new Intent());
        type(password, R.id.mOldPassWord, "123456");
        type(password, R.id.mPassWord, "abc12345");
        type(password, R.id.mPassWordAgin, "abc12346");
        click(password.findViewById(R.id.btNext));
        assertEquals("两次密码输入不一致，请确认重新输入", ShadowToast.getTextOfLatestToast());

        type(password, R.id.mPassWordAgin, "abc12345");
        click(password.findViewById(R.id.btNext));
        until(password::isFinishing);
        assertTrue(password.isFinishing());
        assertEquals("d6b0ab7f1c8ab8f514db9a6d85de160a", str(user(), "password"));
    }

    @Test
    public void newPhoneConfirmedWithItsCodeReplacesTheOldOne() {
        RestPhoneNumberActivity phone = open(RestPhoneNumberActivity.class, new Intent());
        type(phone, R.id.mAccountEdit, "13900139000");
        click(phone.findViewById(R.id.mBtnGetCode));
        until(() -> server.codeFor("13900139000") != null);
        type(phone, R.id.mValidCodeEdit, server.codeFor("13900139000"));
        click(phone.findViewById(R.id.btNext));
        until(phone::isFinishing);

        assertTrue(phone.isFinishing());
        assertEquals("13900139000", str(user(), "phone"));
    }

    @Test
    public void headImageAndAgreementScreensOpen() {
        UserInfromationActivity head = open(UserInfromationActivity.class, new Intent());
        assertTrue(AppStart.visibleTexts(head).contains("头像"));
        AgreeMentActivity agreement = open(AgreeMentActivity.class, new Intent());
        assertEquals("注册协议", agreement.getNavigation().getNavTitleView().getText().toString());
    }
}
