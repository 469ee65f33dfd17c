/*
 * Binds each AlarmReceiveEntity to a row with its text and a checkbox, and passes checkbox clicks
 * to AlarmReceiveSettingActivity.onAlarmClick along with the entity, position and holder, so the
 * activity can send the change and revert that row if it fails.
 */
package com.fennovel.app.modules.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.AlarmReceiveEntity;
import com.fennovel.app.modules.BaseViewHolderAdapter;

public class AlarmReceiveSettingAdapter extends BaseViewHolderAdapter<AlarmReceiveEntity, AlarmReceiveSettingAdapter.ViewHolder> {

    private AlarmReceiveSettingActivity mActivity;

    public AlarmReceiveSettingAdapter(AlarmReceiveSettingActivity activity) {
        super(activity, null);
        mActivity = activity;
    }

    @Override
    public View createItemView(LayoutInflater layoutInflater, int position) {
        return layoutInflater.inflate(R.layout.alarm_receive_setting_item, null);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View view, int position) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.alarmType = (TextView) view.findViewById(R.id.alarm_receive_setting_item_tv);
        viewHolder.alarmStatu = (CheckBox) view.findViewById(R.id.alarm_receive_setting_item_cb);
        // This label is replaced by the entity's value in bindDataToView.
        viewHolder.alarmType.setText( mLanguageUtil.getString("common_msg_alarm_text"));
        return viewHolder;
    }

    @Override
    public void bindDataToView(final ViewHolder holder, final AlarmReceiveEntity entity, final int position) {
        holder.alarmType.setText(entity.getValue());
        String config = entity.getAlarmConfig();
        // Only "0" unchecks the box; "1", any other string, or null leaves it checked.
        if ("0".equals(config)) {
            holder.alarmStatu.setChecked(false);
        } else {
            holder.alarmStatu.setChecked(true);
        }
        // The listener is set again on every bind, so a reused row reports the entity and position
        // it currently shows.
        holder.alarmStatu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onAlarmClick(entity, position, holder);
            }
        });
    }

    class ViewHolder {
        TextView alarmType;
        CheckBox alarmStatu;
    }

    /**
     * Changes the config of the entry at that index of mDatas without redrawing the list.
     */
    public void setAlarmConfig(int position, String flag) {
        mDatas.get(position).setAlarmConfig(flag);
    }

}
