/*
 * Fills rows of a command-log list, in the same way as the adapter for the full list, but takes
 * the service proxy from its caller. The row's send-mode label comes only from isExecute: pending
 * entries ("3") show the waiting text, and the other handled codes show the offline-send label.
 * The badge text, colour and background follow the same code, and the resulting label is stored in
 * the entry's status. Confirming a cancel sends "CancelInstruction" through the proxy and records
 * the row position in MineCommandFragmentOffline.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.QueryInstructionLogResult;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.device.CommandDetailActivity;
import com.fennovel.app.modules.device.MineCommandFragmentOffline;
import com.fennovel.app.service.ServiceProcessProxy;

public class CommandListAdapter extends BaseViewHolderAdapter<QueryInstructionLogResult, CommandListAdapter.ViewHolder> {
    /**
     * Passed in by the caller; the cancel confirmation uses it without a null check.
     */
    private ServiceProcessProxy mSProxy;
    /**
     * Holds the latest confirmation dialog so its buttons can dismiss it.
     */
    private AlertDialog mDialog;

    public CommandListAdapter(Context ctx, ImageHelper imgloader, ServiceProcessProxy sproxy) {
        super(ctx, imgloader);
        mCtx = ctx; mSProxy = sproxy;
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        // Inflated without a parent, so layout parameters on the item's root are not applied here.
        return inflater.inflate(R.layout.command_log_item,null);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View view, int position) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.view = view;
        // These ids must exist in command_log_item, the layout createItemView inflates.
        viewHolder.name = (TextView) view.findViewById(R.id.device_command_title_tv);
        viewHolder.imei = (TextView) view.findViewById(R.id.device_command_imei_tv);
        viewHolder.time = (TextView) view.findViewById(R.id.device_command_time_tv);
        viewHolder.status = (TextView) view.findViewById(R.id.device_command_status_tv);
        viewHolder.cancle = (TextView) view.findViewById(R.id.device_command_cancle_tv);
        return viewHolder;
    }

    @Override
    public void bindDataToView(ViewHolder holder, final QueryInstructionLogResult queryInstructionLogResult, final int position) {
        holder.name.setText(queryInstructionLogResult.codeName);
        holder.imei.setText("IMEI:"+queryInstructionLogResult.receiveDevice);
        holder.time.setText(queryInstructionLogResult.sendTime);
        // Starts empty, so an isExecute outside 0, 1, 3 and 4 stores an empty status and leaves
        // the badge text and status text as they were.
        String statu= "";
        // For example, "0" shows the offline-send label, the failure text in white and the
        // static-state shape, and status becomes the failure text.
        switch (queryInstructionLogResult.isExecute) {
            case "0":
                statu = mLanguageUtil.getString("common_fail");
                // The offline-send label is used whatever isOffLine holds.
                holder.status.setText(mLanguageUtil.getString("common_offline_send"));
                holder.cancle.setText(statu);
                holder.cancle.setTextColor(mCtx.getResources().getColor(R.color.common_white));
                holder.cancle.setBackgroundResource(R.drawable.common_item_state_static_shape);
                break;
            case "1":
                statu = mLanguageUtil.getString("common_success");
                holder.status.setText(mLanguageUtil.getString("common_offline_send"));
                holder.cancle.setText(statu);
                holder.cancle.setTextColor(mCtx.getResources().getColor(R.color.common_white));
                holder.cancle.setBackgroundResource(R.drawable.common_item_state_running_shape);
                break;
            // Pending is the one case with blue badge text, and the badge reads as a cancel action
            // instead of a state.
            case "3":
                statu = mLanguageUtil.getString("command_wait_send");
                holder.cancle.setText(mLanguageUtil.getString("cancle_command"));
                holder.cancle.setTextColor(mCtx.getResources().getColor(R.color.common_blue));
                holder.status.setText(statu);
                holder.cancle.setBackgroundResource(R.drawable.common_layout_border_blue_white_shape);
                break;
            case "4":
                statu = mLanguageUtil.getString("command_wait_cancled");
                holder.status.setText(mLanguageUtil.getString("common_offline_send"));
                holder.cancle.setText(statu);
                holder.cancle.setTextColor(mCtx.getResources().getColor(R.color.common_white));
                holder.cancle.setBackgroundResource(R.drawable.common_item_state_offline_shape);
                break;
        }
        // The detail screen receives this label through the entry passed in the intent below.
        queryInstructionLogResult.status=statu;
        holder.cancle.setVisibility(View.VISIBLE);
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mCtx, CommandDetailActivity.class);
                // The entry itself goes into the intent, so its class must be Serializable or
                // Parcelable for this overload.
                intent.putExtra("QueryInstructionLogResult",queryInstructionLogResult);
                mCtx.startActivity(intent);
            }
        });
        holder.cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only commands still waiting to be sent can be cancelled
                if("3".equals(queryInstructionLogResult.isExecute)){
                    // Badges in other states do nothing when tapped.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                    mDialog = builder.setMessage(mLanguageUtil.getString("sure_to_cancle_command"))
                            .setPositiveButton(mLanguageUtil.getString("common_text_OK"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mDialog.dismiss();
                                    // The entry id identifies the command to cancel; no result
                                    // from the proxy is used here.
                                    mSProxy.Method("CancelInstruction", queryInstructionLogResult.id);
                                    // A static field shared by every MineCommandFragmentOffline
                                    // instance; each confirmed cancel overwrites it with the
                                    // latest row position.
                                    MineCommandFragmentOffline.itemPosition =position;
                                }
                            }).setNegativeButton(mLanguageUtil.getString("common_cancel_text"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mDialog.dismiss();
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * Caches the row's views so binding does not repeat the findViewById lookups.
     */
    class ViewHolder{
        View view;
        TextView name;
        TextView imei;
        TextView time;
        TextView status;
        TextView cancle;
    }
}
