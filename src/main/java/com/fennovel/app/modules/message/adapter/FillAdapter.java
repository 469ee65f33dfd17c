/*
 * Shows AlarmTypeEntity items as fill_item rows of a label and a check icon, where the icon is the
 * chosen one only when the item's alarm config equals "1". The view holder keeps the TextView and
 * ImageView found by id, and binding rewrites both on every call.
 */
package com.fennovel.app.modules.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.AlarmTypeEntity;
import com.fennovel.app.modules.BaseViewHolderAdapter;

public class FillAdapter extends BaseViewHolderAdapter<AlarmTypeEntity, FillAdapter.ViewHolder>
{
    public FillAdapter(Context pCtx)
    {
        // Passes null for the ImageHelper; no code in this adapter reads it.
        this(pCtx, null);
    }

    public FillAdapter(Context pCtx, ImageHelper pImageHelper)
    {
        super(pCtx, pImageHelper);
    }

    @Override
    public View createItemView(LayoutInflater pInflater, int position)
    {
        return pInflater.inflate(R.layout.fill_item, null);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View pContentView, int pPosition)
    {
        ViewHolder vViewHolder = new ViewHolder();
        vViewHolder.tv = (TextView) pContentView.findViewById(R.id.fill_item_text);
        vViewHolder.iv = (ImageView) pContentView.findViewById(R.id.fill_item_iv);
        return vViewHolder;
    }

    @Override
    public void bindDataToView(ViewHolder pViewHolder, AlarmTypeEntity pEntity, int pPosition)
    {
        pViewHolder.tv.setText(pEntity.getValue());
        // Comparing from the literal keeps a null config from throwing; null or any value other
        // than "1" shows the unchecked icon.
        if("1".equals(pEntity.getAlarmConfig())){
            pViewHolder.iv.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.password_choose_icon));
        }else{
            pViewHolder.iv.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.password_unchecked_icon));
        }
    }

    class ViewHolder
    {
        public TextView tv;
        public ImageView iv;
    }
}
