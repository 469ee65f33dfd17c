/*
 * Lists BatterySetting entries with one TextView per row. mFlag, fixed in the constructor, chooses
 * the field shown: 0 the battery type as a display label, 1 the type name, 2 the capacitance, 3
 * the kilometre value.
 */
package com.fennovel.app.yunche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.yunche.entity.BatterySetting;

import java.util.List;

public class BatteryTypeAdapter extends BaseAdapter {
    private Context mContext;
    private List<BatterySetting> mBatterySetting;
    private int mFlag =0;

    public BatteryTypeAdapter(List<BatterySetting> batterySetting,Context context,int flag){
        mContext = context;
        mBatterySetting = batterySetting;
        mFlag = flag;
    }

    @Override
    public int getCount() {
        // A null list gives an empty adapter, so getView is never asked for a row in that case.
        return mBatterySetting == null?0:mBatterySetting.size();
    }

    @Override
    public Object getItem(int position) {
        return mBatterySetting == null?null:mBatterySetting.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_battery_type,null);
        TextView tvName = (TextView) itemView.findViewById(R.id.tvName);
        // A flag outside 0–3 leaves the layout's default text.
        if (mFlag == 0){
            tvName.setText(getBatteryType(mBatterySetting.get(position).getBatteryType()));
        }else if (mFlag == 1){
            tvName.setText(mBatterySetting.get(position).getTypeName());
        }else if (mFlag == 2){
            // Appending "" turns the value into a String, so it is shown as text.
            tvName.setText(mBatterySetting.get(position).getCapacitance()+"");
        }else if (mFlag == 3){
            tvName.setText(mBatterySetting.get(position).getKilometre()+"");
        }

        return itemView;
    }

    /**
     * Maps the two known constants to Chinese labels; any other value, null included, is returned
     * unchanged.
     */
    String getBatteryType(String type) {
        if ("LEAD_ACID_BATTERY".equals(type)) {
            type = "铅酸电池";
        } else if ("LI_BATTERY".equals(type)) {
            type = "锂电池";
        }
        return type;
    }
}
