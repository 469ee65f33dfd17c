/*
 * Shows FilterVehicleInfo items as fill_item2 rows of a vehicle name and a check icon, the icon
 * marked chosen only when the item's set flag equals "1". It mirrors FillAdapter's holder and
 * binding, looking up the same fill_item_text and fill_item_iv ids inside a different layout.
 */
package com.fennovel.app.modules.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.FilterVehicleInfo;
import com.fennovel.app.modules.BaseViewHolderAdapter;

public class FilterVehicleAdapter extends BaseViewHolderAdapter<FilterVehicleInfo, FilterVehicleAdapter.ViewHolder>
{
    public FilterVehicleAdapter(Context pCtx)
    {
        // Delegates with a null ImageHelper; this adapter never uses one.
        this(pCtx, null);
    }

    public FilterVehicleAdapter(Context pCtx, ImageHelper pImageHelper)
    {
        super(pCtx, pImageHelper);
    }

    @Override
    public View createItemView(LayoutInflater pInflater, int position)
    {
        return pInflater.inflate(R.layout.fill_item2, null);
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
    public void bindDataToView(ViewHolder pViewHolder, FilterVehicleInfo pEntity, int pPosition)
    {
        pViewHolder.tv.setText(pEntity.getVehicleName());
        // A null flag is safe here because equals is called on the literal; null or anything
        // besides "1" gets the unchecked icon, and the icon is reset on each bind.
        if("1".equals(pEntity.getSetFlag())){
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
