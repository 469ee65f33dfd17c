/*
 * Lists ReportResponse entries through BaseViewHolderAdapter's split. createItemView inflates the
 * row, createAndBindViewHolder finds its four TextViews once, and bindDataToView fills them from
 * one report. Each row shows the report number, status, vehicle name and creation time.
 */
package com.fennovel.app.yunche.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.yunche.entity.ReportResponse;

public class LostCarHistoryAdapter extends BaseViewHolderAdapter<ReportResponse, LostCarHistoryAdapter.ViewHolder> {

    public LostCarHistoryAdapter(Context ctx, ImageHelper imgloader) {
        super(ctx, imgloader);
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        View vInflate = inflater.inflate(R.layout.item_lost_car_history, null);
        return vInflate;
    }

    @Override
    public ViewHolder createAndBindViewHolder(View view, int position) {
        ViewHolder vHolder = new ViewHolder();
        vHolder.tvReportNumber = (TextView) view
                .findViewById(R.id.tvReportNumber);
        vHolder.tvReportStatus = (TextView) view
                .findViewById(R.id.tvReportStatus);
        vHolder.tvCarName = (TextView) view
                .findViewById(R.id.tvCarName);
        vHolder.tvTime = (TextView) view
                .findViewById(R.id.tvTime);
        return vHolder;
    }

    @SuppressLint("NewApi")
	@Override
    public void bindDataToView(ViewHolder holder, ReportResponse report,
                               int position) {
        // The id is shown after a fixed Chinese label.
        holder.tvReportNumber.setText("挂失编号:"+report.getId());
        // Status is compared as the string "1". Any other value, null included, takes the grey
        // revoked branch. Both branches set text and colour, so a row never keeps a colour from an
        // earlier report.
        if ("1".equals(report.getStatus())){
        	holder.tvReportStatus.setText("挂失中");
        	holder.tvReportStatus.setTextColor(Color.parseColor("#ffaa05"));
        }else {
        	holder.tvReportStatus.setTextColor(Color.parseColor("#ff727272"));
        	holder.tvReportStatus.setText("已撤销");
		}
        
        holder.tvCarName.setText(report.getVehicleName());
        holder.tvTime.setText(report.getCreateTime());
    }
    /**
     * Caches the row's TextViews so bindDataToView does not look them up again.
     */
    class ViewHolder {
        TextView tvReportNumber,tvCarName,tvReportStatus,tvTime;
    }

}
