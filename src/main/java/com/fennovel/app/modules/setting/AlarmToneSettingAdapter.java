/*
 * Lists AlarmToneEntity items by their display name, colouring the checked tone #3e99ff and all
 * others #7d7d7d.
 */
package com.fennovel.app.modules.setting;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.AlarmToneEntity;
import com.fennovel.app.modules.BaseViewHolderAdapter;

public class AlarmToneSettingAdapter extends BaseViewHolderAdapter<AlarmToneEntity, AlarmToneSettingAdapter.ViewHolder> {

    private Context mContext;

    public AlarmToneSettingAdapter(Context activity) {
        super(activity, null);
        mContext = activity;
    }

    @Override
    public View createItemView(LayoutInflater layoutInflater, int position) {
        return layoutInflater.inflate(R.layout.alarm_tone_setting_list_item, null);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View view, int position) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.alarmTone = (TextView) view.findViewById(R.id.alarm_tone_name);
        return viewHolder;
    }

    @Override
    public void bindDataToView(ViewHolder holder, AlarmToneEntity alarmToneEntity, int position) {
        holder.alarmTone.setText(alarmToneEntity.getPromptToneShowName());
        // Both branches set a colour, so a reused row never keeps the highlight of the tone it
        // showed before.
        if(alarmToneEntity.isChecked()){
            holder.alarmTone.setTextColor(Color.parseColor("#3e99ff"));
        }else{
            holder.alarmTone.setTextColor(Color.parseColor("#7d7d7d"));
        }
    }

    class ViewHolder {
        TextView alarmTone;
    }



}
