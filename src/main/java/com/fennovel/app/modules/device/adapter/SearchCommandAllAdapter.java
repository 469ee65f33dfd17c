/*
 * Binds one instruction-log row on the command search results screen and handles its two buttons.
 * bindDataToView fills the inherited ViewHolder from a QueryInstructionLogResult and turns the
 * isExecute code into a status text and style. It writes that text into the item's status field. A
 * row tap opens CommandDetailActivity with the item attached. The status button asks before
 * cancelling a waiting instruction through the service proxy, and stores the row position on
 * CommandSearchResultActivity.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.fennovel.app.R;
import com.fennovel.app.entitys.QueryInstructionLogResult;
import com.fennovel.app.modules.device.CommandDetailActivity;
import com.fennovel.app.modules.device.CommandSearchResultActivity;
import com.fennovel.app.service.ServiceProcessProxy;

public class SearchCommandAllAdapter extends CommandAllAdapter {

	/**
	 * Kept in a field so the dialog's own button listeners can dismiss it.
	 */
	private AlertDialog mDialog;
	/**
	 * Stays null when ServiceProcessProxy.getInstance throws in the constructor, because the
	 * exception is only printed.
	 */
	private ServiceProcessProxy mSProxy;

	public SearchCommandAllAdapter(Context ctx) {
		super(ctx, null);

		try {
			mSProxy = ServiceProcessProxy.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void bindDataToView(CommandAllAdapter.ViewHolder holder, final QueryInstructionLogResult pQueryInstructionLogResult, final int position) {
		holder.name.setText(pQueryInstructionLogResult.codeName);
		holder.imei.setText("IMEI:" + pQueryInstructionLogResult.receiveDevice);
		holder.time.setText(pQueryInstructionLogResult.sendTime);
		
		// An isOffLine value of "1" selects the offline-send label. Any other value selects the
		// online-send label.
		holder.status.setText(mLanguageUtil.getString(pQueryInstructionLogResult.isOffLine.equals("1") ? "common_offline_send" : "common_online_send"));
		// Resets the button text to white on every bind, because state "3" turns it blue and row
		// views are reused.
		holder.cancle.setTextColor(mCtx.getResources().getColor(R.color.common_white));
		
		// "result" is the inherited field; unknown states clear it
		switch (pQueryInstructionLogResult.isExecute) {
			// Each known isExecute code sets the shared result text, the button label and the
			// button background. Only "3" also replaces the send-mode label set above.
			case "0":
				result = mLanguageUtil.getString("common_fail");
				holder.cancle.setText(mLanguageUtil.getString("common_fail"));
				holder.cancle.setBackgroundResource(R.drawable.common_item_state_static_shape);
				break;
			case "1":
				result = mLanguageUtil.getString("common_success");
				holder.cancle.setText(mLanguageUtil.getString("common_success"));
				holder.cancle.setBackgroundResource(R.drawable.common_item_state_running_shape);
				break;
			case "3":
				result = mLanguageUtil.getString("command_wait_send");
				holder.status.setText(mLanguageUtil.getString("command_wait_send"));
				holder.cancle.setText(mLanguageUtil.getString("cancle_command"));
				holder.cancle.setBackgroundResource(R.drawable.common_layout_border_blue_white_shape);
				holder.cancle.setTextColor(mCtx.getResources().getColor(R.color.common_blue));
				break;
			case "4":
				result = mLanguageUtil.getString("command_wait_cancled");
				holder.cancle.setText(mLanguageUtil.getString("command_wait_cancled"));
				holder.cancle.setBackgroundResource(R.drawable.common_item_state_offline_shape);
				break;
			default:
				result = "";
				break;
		}
		// Writes the computed text back onto the item, so the status travels with the object that
		// the row tap puts into the Intent.
		pQueryInstructionLogResult.status = result;
		holder.cancle.setVisibility(View.VISIBLE);
		// The whole row opens the detail screen with the item under the key
		// "QueryInstructionLogResult". The item must therefore be a type an Intent extra accepts.
		holder.view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent vIntent = new Intent(mCtx, CommandDetailActivity.class);
				vIntent.putExtra("QueryInstructionLogResult", pQueryInstructionLogResult);
				mCtx.startActivity(vIntent);
			}
		});
		holder.cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button only acts on waiting instructions ("3"). For any other state the tap
				// does nothing.
				if ("3".equals(pQueryInstructionLogResult.isExecute)) {
					
					AlertDialog.Builder vBuilder = new AlertDialog.Builder(mCtx);
					mDialog = vBuilder.setMessage(mLanguageUtil.getString("sure_to_cancle_command")).setPositiveButton(mLanguageUtil.getString("common_text_OK"), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mDialog.dismiss();
							// Sends CancelInstruction with the instruction id, then records this
							// row's position in a static field of CommandSearchResultActivity.
							mSProxy.Method("CancelInstruction", pQueryInstructionLogResult.id);
							CommandSearchResultActivity.itemPosition = position;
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

}
