/*
 * Collects user feedback from eight category check boxes, a required text body and an optional
 * contact name and phone, then submits it through the "AddSuggestion" proxy call. initView
 * localizes every label and collects the boxes into an ordered list whose positions become the
 * category indexes. confirm validates the input and sends the request, and the reply comes back as
 * an EventBus event handled on the main thread. The activity registers for events in onCreate and
 * unregisters in onDestroy, so replies are only delivered while it exists.
 */
package com.fennovel.app.modules.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@ContentView(R.layout.user_opinion_activity)
public class OpinionActivity extends BaseActivity {

	@ViewInject(R.id.user_opinion_list_item_track)
	CheckBox mCheckBox0;
	@ViewInject(R.id.user_opinion_list_item_in)
	CheckBox mCheckBox1;
	@ViewInject(R.id.user_opinion_list_item_command)
	CheckBox mCheckBox2;
	@ViewInject(R.id.user_opinion_list_item_1)
	CheckBox mCheckBox3;
	@ViewInject(R.id.device_list_item_2)
	CheckBox mCheckBox4;
	@ViewInject(R.id.user_opinion_list_item_3)
	CheckBox mCheckBox5;
	@ViewInject(R.id.user_opinion_list_item_4)
	CheckBox mCheckBox6;
	@ViewInject(R.id.device_list_item_5)
	CheckBox mCheckBox7;
	@ViewInject(R.id.user_option_content)
	EditText mContent;
	@ViewInject(R.id.user_option_contacts)
	EditText mContacts;
	@ViewInject(R.id.tv_phone_num)
	TextView tvPhoneNumber;
	@ViewInject(R.id.account_name)
	TextView tvAccountName;
	@ViewInject(R.id.bt_submit)
	Button buSubmit;
	@ViewInject(R.id.user_option_phone)
	EditText mPhone;

	private StringBuffer mString;
	/**
	 * List order fixes the numeric category each box reports: the box at position i is sent as
	 * index i, so reordering the adds below changes what the server receives.
	 */
	private ArrayList<CheckBox> mCheckBoxes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		initView();
	}

	private void initView() {

		tvPhoneNumber.setText(mLanguageUtil.getString("my_app_phone"));
		tvAccountName.setText(mLanguageUtil.getString("my_app_pepole"));
		mContent.setHint(mLanguageUtil.getString("my_app_feedback"));
		mCheckBox0.setText(mLanguageUtil.getString("common_track_text"));
		mCheckBox1.setText(mLanguageUtil.getString("common_trace_text"));
		mCheckBox2.setText(mLanguageUtil.getString("common_command_text"));
		mCheckBox3.setText(mLanguageUtil.getString("common_fence_text"));
		mCheckBox4.setText(mLanguageUtil.getString("common_alarm_text"));
		mCheckBox5.setText(mLanguageUtil.getString("common_my_question_text"));
		mCheckBox6.setText(mLanguageUtil.getString("common_func_text"));
		mCheckBox7.setText(mLanguageUtil.getString("common_other_text"));
		buSubmit.setText(mLanguageUtil.getString("common_commit_text"));

		mCheckBoxes = new ArrayList<CheckBox>();

		mCheckBoxes.add(mCheckBox0);
		mCheckBoxes.add(mCheckBox1);
		mCheckBoxes.add(mCheckBox2);
		mCheckBoxes.add(mCheckBox3);
		mCheckBoxes.add(mCheckBox4);
		mCheckBoxes.add(mCheckBox5);
		mCheckBoxes.add(mCheckBox6);
		mCheckBoxes.add(mCheckBox7);

	}

	@Override
	public void initNavigationBar() {
		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle(mLanguageUtil.getString("common_opinion_feedback_text"));
	}

	/**
	 * Every event delivered here closes the progress dialog, even an unrelated one; only the
	 * AddSuggestion flags change anything else. On the success flag, data code 0 shows a
	 * confirmation and finishes the screen, and any other code is turned into a message through
	 * RetCode.
	 */
	public void onEventMainThread(EventBusModel pEventBusModel) {
		closeProgressDialog();
		if (pEventBusModel.flag.equals(C.message.getSuccessFlag("AddSuggestion"))) {
			if (pEventBusModel.getData().code == 0) {
				showToast(mLanguageUtil.getString("opinion_fed_back_success"));
				finish();
			} else
				showToast(RetCode.getCodeMsg(this, pEventBusModel.getCode()));
		} else if (pEventBusModel.flag.equals(C.message.getFailureFlag("AddSuggestion"))) {
			closeProgressDialog();
			showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
		}
	}

	/**
	 * Checks run in order: at least one category must be checked, then the body must be non-blank
	 * once trimmed. The first failing check shows a toast and nothing is sent.
	 */
	public void confirm(View pView) {
		boolean flag = false;
		for (CheckBox cb : mCheckBoxes) {
			if (cb.isChecked()) {
				flag = true;
				break;
			}

		}

		if (!flag) {
			showToast(mLanguageUtil.getString("opinion_not_less_one"));
		} else if (mContent.getText().toString().trim().equals("")) {
			showToast(mLanguageUtil.getString("opinion_input_please"));
		} else {
			// Builds the comma-separated category list. For example, boxes 0, 3 and 7 checked give
			// "0,3,7,", and the substring drops the trailing comma to leave "0,3,7". The earlier
			// check guarantees at least one index, so the buffer is never empty here.
			mString = new StringBuffer();
			for (int i = 0; i < mCheckBoxes.size(); i++)
				if (mCheckBoxes.get(i).isChecked())
					mString.append(i + ",");
			String type = mString.substring(0, mString.length() - 1);
			// The body is sent untrimmed even though only its trimmed form was checked; contact
			// name and phone are sent as typed and may be empty.
			String content = mContent.getText().toString();
			String name = mContacts.getText().toString();
			String phone = mPhone.getText().toString();
			// The dialog stays up until onEventMainThread receives a reply event for this call.
			showProgressDialog(mLanguageUtil.getString("common_sending_request"));
			mSProxy.Method("AddSuggestion", type, content, phone, name);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
