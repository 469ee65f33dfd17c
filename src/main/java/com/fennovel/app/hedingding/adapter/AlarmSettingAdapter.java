/*
 * Binds a list of alarm settings to rows, and each row shows the alarm type name and a check box
 * that is checked when the alarm status equals 1. Clicks on a check box are not handled here. They
 * are passed, with the row's setting, to the callback given at construction, so the owner decides
 * what a toggle means.
 */
package com.fennovel.app.hedingding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.AlarmSetting;

import java.util.List;

/**
 * 报警设置页面Adapter
 */

public class AlarmSettingAdapter extends BaseAdapter {

    private List<AlarmSetting> alarmSettings;

    private AlarmSettingCallBack alarmSettingCallBack;

    private Context contex;

    public AlarmSettingAdapter(List<AlarmSetting> alarmSettings, Context contex, AlarmSettingCallBack alarmSettingCallBack) {
        this.alarmSettings = alarmSettings;
        this.alarmSettingCallBack = alarmSettingCallBack;
        this.contex = contex;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return alarmSettings == null ? 0 : alarmSettings.size();
    }

    @Override
    public Object getItem(int position) {
        return alarmSettings == null ? null : alarmSettings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no state carries over
        // between positions.
        convertView = LayoutInflater.from(contex).inflate(R.layout.item_alarm_setting, null);
        final CheckBox cbOpen = convertView.findViewById(R.id.cbOpen);
        TextView tvOpenLeft = convertView.findViewById(R.id.tvOpenLeft);
        tvOpenLeft.setText(alarmSettings.get(position).getAlarmTypeName());
        cbOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check box has already toggled itself by the time this runs, so the callback
                // sees the new checked state. With a null callback, a click only changes the box.
                if (alarmSettingCallBack != null) {
                    alarmSettingCallBack.doSetting(alarmSettings.get(position), cbOpen);
                }
            }
        });
        // setChecked does not fire the click listener, so restoring the stored state while binding
        // never reaches the callback.
        if (alarmSettings.get(position).getAlarmStatus() == 1) {
            cbOpen.setChecked(true);
        } else {
            cbOpen.setChecked(false);
        }
        return convertView;
    }

    public interface AlarmSettingCallBack {
        void doSetting(AlarmSetting alarmSetting, CheckBox checkBox);
    }
}
