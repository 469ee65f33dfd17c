/*
 * Lists FailureList records, one row per record, from the device_vehicle_malfunction_item layout.
 * The holder keeps six TextViews; binding writes code, GPS time and address straight from the
 * record, builds the type line from proType plus an optional describe, and fills the two caption
 * views with strings looked up by key through mLanguageUtil.
 */
package com.fennovel.app.modules.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.FailureList;
import com.fennovel.app.modules.BaseViewHolderAdapter;

/**
 * 设备故障下列表数据
 */
public class DeviceMaifunctionAdapter extends BaseViewHolderAdapter<FailureList, DeviceMaifunctionAdapter.ViewHolder>
{
    public DeviceMaifunctionAdapter(Context pCtx, ImageHelper pImageHelper)
    {
        super(pCtx, pImageHelper);
    }

    @Override
    public View createItemView(LayoutInflater pInflater, int pPosition)
    {
        // Passing null as parent means the layout's root is not attached here and its layout_
        // attributes are not resolved against a parent.
        View vInflate = pInflater.inflate(R.layout.device_vehicle_malfunction_item, null);
        return vInflate;
    }

    @Override
    public ViewHolder createAndBindViewHolder(View pContentView, int pPosition)
    {
        ViewHolder vHolder = new ViewHolder();
        vHolder.tvCode = (TextView) pContentView.findViewById(R.id.tvCode);
        vHolder.tvTime = (TextView) pContentView.findViewById(R.id.tvTime);
        vHolder.tvAddress = (TextView) pContentView.findViewById(R.id.tvAddress);
        vHolder.tvType = (TextView) pContentView.findViewById(R.id.tvType);
        vHolder.tvAddressLeft = (TextView) pContentView.findViewById(R.id.tvAddressLeft);
        vHolder.tvTypeLeft = (TextView) pContentView.findViewById(R.id.tvTypeLeft);
        return vHolder;
    }

    @Override
    public void bindDataToView(ViewHolder pViewHolder, FailureList pEntity, int pPosition)
    {
        pViewHolder.tvCode.setText(pEntity.code);
        pViewHolder.tvTime.setText(pEntity.gpsTime);
        // Both a null and an empty describe fall back to the bare proType; otherwise proType "A"
        // with describe "B" shows as "A(B)".
        if (pEntity.describe != null && !"".equals(pEntity.describe))
        {
            pViewHolder.tvType.setText(pEntity.proType + "(" + pEntity.describe + ")");
        }
        else
        {
            pViewHolder.tvType.setText(pEntity.proType);
        }
        pViewHolder.tvAddress.setText(pEntity.addr);
        // Captions are set on every bind from the keys common_vehicle_type and
        // common_vehicle_address rather than fixed in the layout, so they follow whatever strings
        // mLanguageUtil returns for those keys.
        pViewHolder.tvTypeLeft.setText(mLanguageUtil.getString("common_vehicle_type"));
        pViewHolder.tvAddressLeft.setText(mLanguageUtil.getString("common_vehicle_address"));
    }

    class ViewHolder
    {
        TextView tvCode;
        TextView tvTime;
        TextView tvAddress;
        TextView tvType;
        TextView tvTypeLeft;
        TextView tvAddressLeft;
    }

}
