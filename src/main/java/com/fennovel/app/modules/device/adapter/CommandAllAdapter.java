/*
 * Fills each row of a command-log list with one QueryInstructionLogResult entry: the command name,
 * the receiving device's IMEI, the send time, a send-mode label and a coloured state badge. The
 * isExecute code picks the badge text and background, and the chosen label is written back into
 * the entry's status field. Tapping a row opens CommandDetailActivity with the entry. Tapping the
 * badge of a pending entry ("3") asks for confirmation, then sends "CancelInstruction" with the
 * entry id through ServiceProcessProxy and records the row position in a static field of
 * CommandAllFragment.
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
import com.fennovel.app.modules.device.CommandAllFragment;
import com.fennovel.app.modules.device.CommandDetailActivity;
import com.fennovel.app.service.ServiceProcessProxy;

public class CommandAllAdapter extends BaseViewHolderAdapter<QueryInstructionLogResult,CommandAllAdapter.ViewHolder> {
    /**
     * Singleton proxy to the service process, used only by the cancel confirmation.
     */
    private ServiceProcessProxy mSProxy;
    /**
     * The confirmation dialog most recently shown; its button handlers dismiss it through this
     * field.
     */
    private AlertDialog mDialog;
    /**
     * Shared across all rows and reassigned on every bind, so it holds only the label of the last
     * bound entry.
     */
    protected String result;

    public CommandAllAdapter(Context ctx, ImageHelper imgloader) {
        super(ctx, imgloader);
        mCtx = ctx;
        // If getInstance throws, the trace is printed and construction still completes.
        try {
            mSProxy = ServiceProcessProxy.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        // Inflated with a null parent, so the root view's layout parameters from the XML are not
        // applied here.
        return inflater.inflate(R.layout.command_log_item,null);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View view, int position) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.view = view;
        // The lookups assume the view came from command_log_item, as createItemView produces.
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
        // An isOffLine of exactly "1" gives the offline label and any other value gives the online
        // one; for a pending entry ("3") the switch below replaces this text.
        holder.status.setText(queryInstructionLogResult.isOffLine.equals("1")?mLanguageUtil.getString("common_offline_send"):mLanguageUtil.getString("common_online_send"));
        // White is the default badge text colour; only the pending case sets a grey colour
        // instead.
        holder.cancle.setTextColor(mCtx.getResources().getColor(R.color.common_white));
        // Seeded with the server status, so an isExecute outside 0, 1, 3 and 4 leaves status
        // unchanged when it is written back below.
        result = queryInstructionLogResult.status;
        // For example, isExecute "1" shows the success text on the running-state shape, and status
        // becomes that success text.
        switch (queryInstructionLogResult.isExecute){
            case "0":
                result = mLanguageUtil.getString("common_fail");
                holder.cancle.setText(mLanguageUtil.getString("common_fail"));
                holder.cancle.setBackgroundResource(R.drawable.common_layout_faile_shape);
                break;
            case "1":
                result = mLanguageUtil.getString("common_success");
                holder.cancle.setText(mLanguageUtil.getString("common_success"));
                holder.cancle.setBackgroundResource(R.drawable.common_item_state_running_shape);
                break;
            case "3":
                result = mLanguageUtil.getString("command_wait_send");
                holder.status.setText(mLanguageUtil.getString("command_wait_send"));
                holder.cancle.setBackgroundResource(R.drawable.common_layout_border_blue_white_shape);
                holder.cancle.setText(mLanguageUtil.getString("cancle_command"));
                holder.cancle.setTextColor(mCtx.getResources().getColor(R.color.common_color_686868));
                break;
            case "4":
                result = mLanguageUtil.getString("command_wait_cancled");
                holder.cancle.setText(mLanguageUtil.getString("command_wait_cancled"));
                holder.cancle.setBackgroundResource(R.drawable.common_item_state_offline_shape);
                break;
        }
        // The label replaces the entry's status, so the detail screen gets the localized text
        // instead of the server value.
        queryInstructionLogResult.status = result;
        holder.cancle.setVisibility(View.VISIBLE);
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mCtx, CommandDetailActivity.class);
                // This putExtra overload needs the entry to be Serializable or Parcelable.
                intent.putExtra("QueryInstructionLogResult",queryInstructionLogResult);
                mCtx.startActivity(intent);
            }
        });
        holder.cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only commands still waiting to be sent can be cancelled
                if("3".equals(queryInstructionLogResult.isExecute)){
                    // Badges in every other state ignore taps, because nothing else happens in
                    // this handler.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                    mDialog = builder.setMessage(mLanguageUtil.getString("sure_to_cancle_command"))
                            .setPositiveButton(mLanguageUtil.getString("common_text_OK"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mDialog.dismiss();
                                    // Cancellation is requested by method name with the entry id;
                                    // nothing in this handler reads a return value.
                                    mSProxy.Method("CancelInstruction", queryInstructionLogResult.id);
                                    // The position is stored in a static field, so it is shared by
                                    // every CommandAllFragment instance and holds only the last
                                    // cancelled row.
                                    CommandAllFragment.itemPosition =position;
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

    class ViewHolder{
        View view;
        TextView name;
        TextView imei;
        TextView time;
        TextView status;
        TextView cancle;
    }
}
