/*
 * Edits a device's do-not-disturb settings held in the string array passed in as the "arg" extra:
 * index 2 is the on/off flag ("0" means on), and indices 3 and 4 are the start and end times as
 * "HH:mm". Tapping a time opens an hour list, and the chosen hour rewrites the matching index.
 * Confirm sends the whole array as "SetConfigure". The EventBus reply then either returns the
 * array to the caller and closes the window, or shows a failure toast.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@ContentView(R.layout.disturb_window)
public class DisturbWindow extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any request is sent so the SetConfigure reply reaches
		// onEventMainThread; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		mArgs = getIntent().getStringArrayExtra("arg");
		initview();
	}

	/**
	 * The caller's array is edited in place, then sent and returned whole; initview reads indices
	 * 2 to 4, so it must hold at least five entries.
	 */
	private String[] mArgs;
	@ViewInject(R.id.confirm)
	Button btConfirm;
	@ViewInject(R.id.common_msg_end_tv)
	TextView tvEndTime;
	@ViewInject(R.id.common_msg_start_tv)
	TextView tvStartTime;

	private void initview() {
		btConfirm.setText(mLanguageUtil.getString("common_ok"));
		tvEndTime.setText(mLanguageUtil.getString("common_ends_time_text"));
		tvStartTime.setText(mLanguageUtil.getString("common_start_time_text"));
		tvNoDistub.setText(mLanguageUtil.getString("common_distub_text"));
		mShowTimeList = new ArrayList<>();
		mCommitTimeList = new ArrayList<>();
		// The two lists are index-aligned: position 7 shows "7" and commits "07:00", so one list
		// position yields both the label and the stored value.
		for (int i = 0; i < 24; i++) {
			mShowTimeList.add(i + "");
		}
		for (int i = 0; i < 24; i++) {
			if (i < 10) {
				mCommitTimeList.add("0" + i + ":00");
			} else {
				mCommitTimeList.add(i + ":00");
			}
		}
		mCheckBox.setChecked(mArgs[2].equals("0"));
		// Only the hour is shown: "07:30" splits to "07", which drops its leading zero to become
		// "7" and so matches the picker labels; "12:00" keeps "12".
		String startTime = mArgs[3].split(":")[0];
		if (startTime.startsWith("0") && startTime.length() == 2) {
			startTime = startTime.substring(1, 2);
		}
		String enTime = mArgs[4].split(":")[0];
		if (enTime.startsWith("0") && enTime.length() == 2) {
			enTime = enTime.substring(1, 2);
		}
		mStartTime.setText(startTime);
		mEndTime.setText(enTime);
		// Swallow clicks on the popup so they don't reach the layout behind it
		mPopView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

	}

	@ViewInject(R.id.disturb_window_bottom_pop)
	private View mPopView;
	private ArrayList<String> mShowTimeList;
	private ArrayList<String> mCommitTimeList;
	@ViewInject(R.id.time_listview)
	private ListView mListview;
	private ArrayAdapter<String> mAdapter;
	@ViewInject(R.id.common_msg_notice1_tv)
	TextView tvNoDistub;

	// 防打扰设置
	@OnClick({ R.id.confirm,
			R.id.common_msg_notice1_ll, R.id.common_msg_time_tv1,
			R.id.other_layout, R.id.common_msg_time_tv2 })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			// Only the flag is read here; the picked times were already written into mArgs by the
			// item listener in showPopup.
			mArgs[2] = mCheckBox.isChecked() ? "0" : "1";
			mSProxy.Method("SetConfigure", mArgs);
			break;
		case R.id.common_msg_time_tv1:
			// mAdapter must be assigned before showPopup, which binds whatever the field holds at
			// that moment.
			mAdapter = new ArrayAdapter<String>(this, R.layout.spiner_style,
					mShowTimeList);
			showPopup(mStartTime, null);
			break;
		case R.id.common_msg_time_tv2:
			mAdapter = new ArrayAdapter<String>(this, R.layout.spiner_style,
					mShowTimeList);
			showPopup(null, mEndTime);
			break;
		case R.id.other_layout:
			// A tap outside first closes an open hour list, and closes the window only when no
			// list is showing.
			if (mListview.getVisibility() == View.GONE) {
				finish();
			} else {
				mListview.setVisibility(View.GONE);
			}
			break;
		}
	}

	@ViewInject(R.id.common_msg_notice1_cb)
	private CheckBox mCheckBox;
	@ViewInject(R.id.common_msg_time_tv1)
	private TextView mStartTime;
	@ViewInject(R.id.common_msg_time_tv2)
	private TextView mEndTime;

	/**
	 * The non-null view decides whether a pick writes index 3 (start) or index 4 (end); the list
	 * hides after each pick.
	 */
	public void showPopup(final TextView tvStart, final TextView tvEnd) {
		mListview.setVisibility(View.VISIBLE);
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				if (tvStart != null) {
					mArgs[3] = mCommitTimeList.get(pos);
					tvStart.setText(mShowTimeList.get(pos));
					mListview.setVisibility(View.GONE);
				}
				if (tvEnd != null) {
					mArgs[4] = mCommitTimeList.get(pos);
					tvEnd.setText(mShowTimeList.get(pos));
					mListview.setVisibility(View.GONE);
				}
			}
		});
	}

	public void onEventMainThread(EventBusModel m) {
		// Only SetConfigure results are acted on; any other flag on the bus falls through both
		// branches.
		if (m.flag.equals(C.message.getSuccessFlag("SetConfigure"))) {
			Intent intent = new Intent();
			intent.putExtra("arg", mArgs);
			// The result carries the updated array; on failure the window stays open.
			this.setResult(RESULT_OK, intent);
			finish();
		} else if (m.flag.equals(C.message
				.getFailureFlag("SetConfigure"))) {
			showToast(mLanguageUtil.getString("set_fail"));

		}
	}

	@Override
	public void initNavigationBar() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
