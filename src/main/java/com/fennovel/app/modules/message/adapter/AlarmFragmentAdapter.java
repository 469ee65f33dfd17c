/*
 * Renders AlarmInfo items as rows showing address, push time and a label picked from the item's
 * status, and supports a delete mode in which the label row also shows a per-item selection
 * drawable. showSelect switches that mode, clearing every item's selection flag and redrawing;
 * getSelectedIds later gathers the ids of items whose flag is set. Each row is inflated from
 * device_alarm_item, its three TextViews are looked up into a ViewHolder, and bindDataToView fills
 * them from one item.
 */
package com.fennovel.app.modules.message.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.message.AlarmFragment;

public class AlarmFragmentAdapter extends BaseViewHolderAdapter<AlarmInfo, AlarmFragmentAdapter.ViewHolder>
{
    private AlarmFragment mAlarmFragment;
    /**
     * Delete-mode switch: written only by showSelect and read by bindDataToView to decide whether
     * any selection drawable is drawn.
     */
    private boolean isShowSelect = false;

    public AlarmFragmentAdapter(Context pCtx, ImageHelper pImageHelper, AlarmFragment pAlarmFragment)
    {
        super(pCtx, pImageHelper);
        this.mAlarmFragment = pAlarmFragment;
    }

    @Override
    public View createItemView(LayoutInflater pInflater, int position)
    {
        View vInflate = pInflater.inflate(R.layout.device_alarm_item, null);
        return vInflate;
    }

    public void showSelect(boolean isShow)
    {
        isShowSelect = isShow;
        // Flags are reset on both entering and leaving delete mode, so a new session starts with
        // nothing selected and getSelectedIds returns an empty string until rows are flagged
        // again.
        for (AlarmInfo vInfo : mDatas)
        {
            vInfo.setSelect(false);
        }
        notifyDataSetChanged();
    }

    /** The ids of the rows selected in delete mode, comma-separated; empty when none is. */
    public String getSelectedIds()
    {
        String vIds = "";
        for (AlarmInfo vInfo : mDatas)
        {
            if (vInfo.isSelect())
            {
                // The comma is added only once vIds is non-empty, so selected ids 3 and 7 give
                // "3,7" with no leading separator.
                vIds += (vIds.isEmpty() ? "" : ",") + vInfo.getId();
            }
        }
        return vIds;
    }

    @Override
    public ViewHolder createAndBindViewHolder(View pContentView, int pPosition)
    {
        ViewHolder vHolder = new ViewHolder();
        vHolder.tvAlarmType = (TextView) pContentView.findViewById(R.id.tvAlarmType);
        vHolder.tvImei = (TextView) pContentView.findViewById(R.id.tvImei);
        vHolder.tvTime = (TextView) pContentView.findViewById(R.id.tvTime);
        return vHolder;
    }

    @SuppressLint("NewApi")
    @Override
    public void bindDataToView(final ViewHolder pViewHolder, final AlarmInfo model, final int position)
    {
        pViewHolder.tvImei.setText("" + model.getAddr());
        pViewHolder.tvTime.setText("" + model.getPushTime());
        // In delete mode the type row carries the selection mark of DeviceRecordAdapter's rows.
        pViewHolder.tvAlarmType.setCompoundDrawablesWithIntrinsicBounds(0, 0, !isShowSelect ? 0
                : model.isSelect() ? R.drawable.delete_record_item_select : R.drawable.delete_record_item_normal, 0);
        // A status matching none of these branches leaves tvAlarmType with whatever text it held
        // before, since no branch clears it.
        if ("1".equals(model.getStatus()))
        {
            pViewHolder.tvAlarmType.setText("SOS提醒");
        }
        else if ("12".equals(model.getStatus()))
        {
            pViewHolder.tvAlarmType.setText("开机提醒");
        }
        else if ("16".equals(model.getStatus()))
        {
            pViewHolder.tvAlarmType.setText("请注意，学生卡中的SIM被更换！");
        }
        else if ("17".equals(model.getStatus()))
        {
            pViewHolder.tvAlarmType.setText("关机提醒");
        }
        else if ("25".equals(model.getStatus()))
        {
            pViewHolder.tvAlarmType.setText("低电提醒");
        }
        else if ("in".equals(model.getStatus()))
        {
            // The "in" and "out" statuses wrap getGeoName in full-width parentheses after a fixed
            // prefix.
            pViewHolder.tvAlarmType.setText("进入（" + model.getGeoName() + "）");
        }
        else if ("out".equals(model.getStatus()))
        {
            pViewHolder.tvAlarmType.setText("离开（" + model.getGeoName() + "）");
        }
    }

    class ViewHolder
    {
        TextView tvAlarmType;
        TextView tvImei;
        TextView tvTime;
    }
}
