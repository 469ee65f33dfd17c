/*
 * Binds RunDetail records into item_run_detail rows. Each row shows the day text and may show
 * viewGroup as a year divider. ViewHolder caches the three views found once per item view.
 * bindDataToView fills them from the record, and for the divider it uses the year of row 0 kept in
 * yearFirst and the previous record from getItem.
 */
package com.fennovel.app.hedingding.track;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.hedingding.entity.RunDetail;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.message.AlarmFragment;

import java.math.BigDecimal;

/**
 * @Desc 行程列表页面的适配器
 */

public class HistoryTrackAdapter extends BaseViewHolderAdapter<RunDetail, HistoryTrackAdapter.ViewHolder> {
    private BigDecimal mBigDecimal;
    private AlarmFragment mAlarmFragment;

    /**
     * The history activity passes null for both the image helper and the fragment.
     */
    public HistoryTrackAdapter(Context ctx, ImageHelper imgloader, AlarmFragment fragment) {
        super(ctx, imgloader);
        mAlarmFragment = fragment;
    }

    //-------------------------------创建itemview
    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        View vInflate = inflater.inflate(R.layout.item_run_detail, null);
        return vInflate;
    }

    private boolean isShowSelect = false;

    public void showSelect(boolean pB) {

    }


    //-------------------------------ViewHolder创建和绑定
    @Override
    public ViewHolder createAndBindViewHolder(View view, int position) {
        ViewHolder vHolder = new ViewHolder();
        vHolder.tvDate = (TextView) view.findViewById(R.id.tvDate);
        vHolder.tvTotalKm = (TextView) view.findViewById(R.id.tvTotalKm);
        vHolder.viewGroup = view.findViewById(R.id.viewGroup);
        return vHolder;
    }

    class ViewHolder {
        TextView tvDate;
        TextView tvTotalKm;
        View viewGroup;
    }

    /**
     * Set only when position 0 binds, so every later row is compared with the year of whichever
     * row 0 was bound last.
     */
    private String yearFirst = "0";

    //-------------------------------item数据绑定
    @SuppressLint("NewApi")
    @Override
    public void bindDataToView(ViewHolder holder, RunDetail runDetail, int position) {
        // The text drops the first five characters of atDay; the first four of those are parsed as
        // the year below.
        holder.tvDate.setText((runDetail.atDay + "").substring(5, (runDetail.atDay + "").length()));
        // Reset on every bind so the divider appears only when the check below passes for this
        // row.
        holder.viewGroup.setVisibility(View.GONE);
        // Row 0 records its year. Only the first row whose year is exactly one less, the one after
        // a row of another year, shows viewGroup, marking the year boundary. Parsing fails on a
        // non-numeric year.
        if (position == 0) {
            yearFirst = runDetail.atDay.substring(0, 4);
        } else {
            String year = runDetail.atDay.substring(0, 4);
            if (Integer.parseInt(year) + 1 == Integer.parseInt(yearFirst)
                    && !getItem(position - 1).atDay.startsWith(year)) {
                holder.viewGroup.setVisibility(View.VISIBLE);
            }
        }
    }

}
