/*
 * Shows the current birthday from a profile passed in the intent, lets the user pick a new date,
 * and saves it. onCreate fills both the label and the picker from the stored date string, and each
 * picker change through onChangeListner rewrites the shared data string and the label. The submit
 * button sends data with the other profile fields to EditSystemUserInfo, and onEventMainThread
 * handles the reply, closing the screen on code 0. EventBus registration in onCreate is paired
 * with unregistration in onDestroy.
 */
package com.fennovel.app.yunche.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.entity.MineInfo;
import com.fennovel.app.yunche.view.pickerview.TimePickerDialog;
import com.fennovel.app.yunche.view.pickerview.TimePickerView;
import com.fennovel.app.yunche.view.pickerview.listener.OnDateSetListener;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;

@ContentView(R.layout.acticity_select_birthday)
public class BirthdaySelectActivity extends BaseActivity implements View.OnClickListener, OnDateSetListener {
    /**
     * Profile passed as the serialized extra "mineInfo"; when it is absent the label starts empty
     * and submit does nothing.
     */
    private MineInfo mineInfo;

    @ViewInject(R.id.timePickerView)
    TimePickerView timePickerView;
    @ViewInject(R.id.tvBirthday)
    TextView tvBirthday;
    public static final int CODE_SELECT_DATA = 0xca;

    /**
     * Birthday as year, month and day joined by dashes; it starts as the stored value and is what
     * submit sends, so if the picker is never moved the old birthday is sent back.
     */
    String data;


    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("修改生日");
        getNavigation().getRightButton().setTextColor(Color.parseColor("#868686"));
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mineInfo = (MineInfo) getIntent().getSerializableExtra("mineInfo");
        data = mineInfo == null ? "" : mineInfo.getBirthDay();
        tvBirthday.setText(data);

        timePickerView.setCallBack(this);
        Calendar calendar = Calendar.getInstance();
        // Clears every field, including time of day, so the millis handed to the picker are
        // midnight of the stored date rather than carrying the current time.
        calendar.clear();

        if (data != null && !"".equals(data)) {

            // Expects at least three dash-separated numbers; fewer parts or non-numeric text makes
            // this parse throw.
            String[] d = data.split("-");
            calendar.set(Calendar.YEAR, Integer.valueOf(d[0]));
            // Calendar months start at 0, so "1990-03-07" sets MONTH to 2.
            calendar.set(Calendar.MONTH, Integer.valueOf(d[1]) - 1);
            calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(d[2]));
            Date date = calendar.getTime();
            timePickerView.setCurrentMillseconds(date.getTime());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.btSubmit})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSubmit:
                if (mineInfo == null) {
                    break;
                }
                mSProxy.Method("EditSystemUserInfo", mineInfo.getUserName(), mineInfo.getSex(), data, mineInfo.getHeadImage());
                break;

        }
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        // The local Date shadows the data field, so this only shows a toast and leaves the
        // birthday string unchanged.
        Date data = new Date(millseconds);
        showToast(data.getYear() + "==" + data.getMonth() + "===" + data.getDay());
    }

    @Override
    public void onChangeListner(int year, int month, int day) {
        // Pads a one-digit month and day with a zero: year 1990, month 3, day 7 gives data
        // "1990-03-07" and the label 1990年03月07日.
        data = year + "-" + (("" + month).length() == 1 ? "0" + month + "-" : month + "-") + (("" + day).length() == 1 ? "0" + day : "" + day);
        tvBirthday.setText(year + "年" + (("" + month).length() == 1 ? "0" + month : "" + month) + "月" + (("" + day).length() == 1 ? "0" + day : "" + day) + "日");
    }

    public void onEventMainThread(EventBusModel vEventBusModel) {
        // Only replies to EditSystemUserInfo are handled; code 0 shows the server message and
        // closes the screen, while any other code or a failure flag only shows the message.
        if (vEventBusModel.flag.equals(C.message.getSuccessFlag("EditSystemUserInfo"))) {
            closeProgressDialog();
            if (vEventBusModel.getCode() == 0) {
                showToast(vEventBusModel.getData().msg);
                finish();
            } else {
                showToast(vEventBusModel.getData().msg);
            }
        } else if (vEventBusModel.flag.equals(C.message.getFailureFlag("EditSystemUserInfo"))) {
            closeProgressDialog();
            showToast(vEventBusModel.getData().msg);
        }
    }


}
