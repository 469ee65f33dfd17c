/*
 * Shows the details of one instruction log passed in the "QueryInstructionLogResult" serializable
 * extra. initViews first fills in the localized labels, then onCreate copies the log's fields into
 * the value views. The extra must be present and its codeName must not be null.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.QueryInstructionLogResult;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.command_detail_activity)
public class CommandDetailActivity extends BaseActivity {
	@ViewInject(R.id.device_command_sos_tv)
	TextView name;
	@ViewInject(R.id.device_command_send_tv)
	TextView type;
	@ViewInject(R.id.device_command_commands_tv)
	TextView command;
	@ViewInject(R.id.device_command_time_tv)
	TextView time;
	@ViewInject(R.id.device_command_imei_tv)
	TextView imei;
	@ViewInject(R.id.device_command_result_tv)
	TextView content;
	@ViewInject(R.id.device_command_sos_status)
	TextView status;
	@ViewInject(R.id.device_command_perform_tv)
	TextView platfrom;
	@ViewInject(R.id.device_command_down_tv)
	TextView sender;
	@ViewInject(R.id.text_content)
	TextView mTextContent;
	@ViewInject(R.id.text_perform)
	TextView mTextPerform;
	@ViewInject(R.id.text_send_type)
	TextView mTextSendType;
	@ViewInject(R.id.text_command)
	TextView mTextCommand;
	@ViewInject(R.id.send_time)
	TextView mTextSendTime;
	
	@ViewInject(R.id.text_sender)
	TextView mTextSender;
	@ViewInject(R.id.text_imie)
	TextView mTextImei;
	
	@ViewInject(R.id.tv_cancel_time)
	TextView mCancelTime;
	
	@ViewInject(R.id.tv_cancel_sender)
	TextView mCancelSender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the values are set, so name ends up showing the log's value rather than the
		// label initViews gave it.
		initViews();
		QueryInstructionLogResult vLogResult = (QueryInstructionLogResult) getIntent()
				.getSerializableExtra("QueryInstructionLogResult");
		// An empty codeName falls back to the receiving device.
		name.setText(vLogResult.codeName.equals("") ? vLogResult.receiveDevice
				: vLogResult.codeName);
		// isOffLine "0" and "1" pick the online or offline text; any other value leaves the type
		// view as the layout set it.
		if ("0".equals(vLogResult.isOffLine)) {
			type.setText(mLanguageUtil.getString("device_command_on_text"));
		} else if ("1".equals(vLogResult.isOffLine)) {
			type.setText(mLanguageUtil.getString("device_command_off_text"));
		}
		status.setText(vLogResult.status);
		command.setText(vLogResult.code);
		time.setText(vLogResult.sendTime);
		imei.setText(vLogResult.receiveDevice);
		content.setText(vLogResult.content);
		platfrom.setText(vLogResult.platform);
		sender.setText(vLogResult.sender);
		// The cancel user and time come from updateUserName and updateTime.
		mCancelSender.setText(vLogResult.updateUserName);
		mCancelTime.setText(vLogResult.updateTime);
	}

	private void initViews() {
		name.setText(mLanguageUtil.getString("device_command_sos_text"));
		mTextSendType.setText(mLanguageUtil.getString("device_command_send_text"));
		mTextCommand.setText(mLanguageUtil.getString("common_commond"));
		mTextSendTime.setText(mLanguageUtil.getString("device_command_time_text"));
		mTextImei.setText(mLanguageUtil.getString("common_imei"));
		mTextContent.setText(mLanguageUtil.getString("device_command_result_text"));
		mTextPerform.setText(mLanguageUtil.getString("device_command_perform_text"));
		mTextSender.setText(mLanguageUtil.getString("device_command_down_text"));
	}

	@Override
	public void initNavigationBar() {
		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle(mLanguageUtil.getString("common_command_detail_text"));
	}
}
