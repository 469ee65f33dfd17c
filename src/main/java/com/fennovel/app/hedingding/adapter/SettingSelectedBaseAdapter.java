/*
 * Binds a list of SettingSelected items to rows that show each item's name and a selection icon,
 * visible only when the item's isSelected flag is true. The adapter keeps no selection state of
 * its own and reads the list on every bind. Changes made to the items therefore appear when the
 * rows are next bound.
 */
package com.fennovel.app.hedingding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.hedingding.entity.SettingSelected;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingSelectedBaseAdapter extends BaseAdapter {

    private boolean hasNames;


    private Context contex;

    private List<SettingSelected> instructionDetails;
    private FrameLayout[] viewNames;
    private FrameLayout[] viewNums;
    private EditText[] etNames;
    private EditText[] etNums;
    private TextView[] tvNames;
    private TextView[] tvNums;
    private String[] strNames;
    private String[] strNums;

    public boolean isHasNames() {
        return hasNames;
    }

    private Map<String, String> mapNames = new HashMap<>();
    private Map<String, String> mapNums = new HashMap<>();

    public SettingSelectedBaseAdapter(List<SettingSelected> instructionDetails, Context contex) {
        this.instructionDetails = instructionDetails;
        this.contex = contex;

    }

    @Override
    public int getCount() {
        // There is no null check here, so the list passed to the constructor must be non-null.
        return instructionDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Recycled rows reuse their ViewHolder. Both the name and the icon visibility are set on
        // every bind, so nothing from a previous position remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(contex).inflate(R.layout.item_setting_selected_common, null);
            viewHolder = new ViewHolder(convertView, i);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvName1.setText(instructionDetails.get(i).name);
        if (instructionDetails.get(i).isSelected) {
            viewHolder.ivSelected.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, unlike GONE, so the row layout is the same whether
            // or not the item is selected.
            viewHolder.ivSelected.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }


    class ViewHolder {

        ImageView ivSelected;
        TextView tvName1;

        public ViewHolder(View convertView, int i) {
            ivSelected = convertView.findViewById(R.id.ivSelected);
            tvName1 = convertView.findViewById(com.fennovel.schoolCare.R.id.tvName1);
        }
    }
}
