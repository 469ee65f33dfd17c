/*
 * Shows the strings passed in the "selectList" intent extra, each with a checkbox, and returns the
 * checked ones. Checked state lives only in mCheckMap, keyed by row position with that row's
 * string as the value. Row checkbox listeners and the check-all button both change the map, and
 * every bind reads it back. Commit wraps the map in a SerializableMap under "selectListResult" and
 * finishes with RESULT_OK; back finishes without setting a result.
 */
package com.fennovel.app.modules.misc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.SerializableMap;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.BaseViewHolderAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择列表页面
 */
public class SelectListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Rows come straight from the intent extra, and their positions in this list are the keys used
	 * in mCheckMap.
	 */
	private List<String> mList;
	private TextView mBack, mCommit;
	private Button mCheckAll;
	private ListView mListView;
	private Map<Integer, String> mCheckMap;
	/**
	 * Only the check-all button changes this flag, so unchecking single rows does not reset it;
	 * the next press may then clear everything instead of checking all.
	 */
	private boolean mIsAll = false;
	private SelectListAdapter mAdapter;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.misc_ui_select_list_page);
		mList = getIntent().getStringArrayListExtra("selectList");
		mCheckMap = new HashMap<Integer, String>();

		mBack = ((TextView) findViewById(R.id.misc_ui_selectlist_title_back));
		mCommit = (TextView) findViewById(R.id.misc_ui_text_selectlist_title_commit);
		mCheckAll = (Button) findViewById(R.id.misc_ui_selectlist_checkall);
		mListView = (ListView) findViewById(R.id.misc_ui_select_list);
		mBack.setOnClickListener(this);
		mCommit.setOnClickListener(this);
		mCheckAll.setOnClickListener(this);
		// Passed a null ImageHelper; the rows show text and a checkbox only.
		mAdapter = new SelectListAdapter(this, null);
		mAdapter.addData(mList);
		mListView.setAdapter(mAdapter);
	}


	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.misc_ui_selectlist_title_back:
				finish();
				break;
			case R.id.misc_ui_text_selectlist_title_commit:
				// Positions map to their strings, e.g. checking rows 0 and 2 of [a, b, c] returns
				// {0=a, 2=c}.
				final SerializableMap<Integer, String> vSM = new SerializableMap<Integer, String>();
				vSM.setMap(mCheckMap);
				final Intent it = new Intent();
				final Bundle vBundle = new Bundle();
				vBundle.putSerializable("selectListResult", vSM);
				it.putExtras(vBundle);
				setResult(Activity.RESULT_OK, it);
				finish();
				break;
			// Flips the flag, checks or clears every item in mCheckMap, and rebinds the rows.
			case R.id.misc_ui_selectlist_checkall:
				if (mIsAll) {
					mIsAll = false;
					mCheckMap.clear();
				} else {
					mIsAll = true;
					for (int i = 0; i < mList.size(); i++) {
						mCheckMap.put(i, mList.get(i));
					}
				}
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}


	@Override
	public void initNavigationBar() {
	}


	/**
	 * Holds one row's text view and checkbox.
	 */
	private class ViewHoder {
		TextView vTv;
		CheckBox vCb;
	}


	/**
	 * 选择列表适配器
	 */
	public class SelectListAdapter extends BaseViewHolderAdapter<String, ViewHoder> {

		public SelectListAdapter(final Context ctx, final ImageHelper imgloader) {
			super(ctx, imgloader);
		}


		@Override
		public View createItemView(final LayoutInflater inflater, final int type) {
			// The row is inflated through the activity's getLayout; the inflater and type
			// arguments are not used.
			return SelectListActivity.this.getLayout(R.layout.misc_ui_select_list_item);
		}


		@Override
		public ViewHoder createAndBindViewHolder(final View convertView, final int position) {
			final ViewHoder vViewHoder = new ViewHoder();
			vViewHoder.vTv = (TextView) convertView.findViewById(R.id.misc_ui_text_selectlist_item);
			vViewHoder.vCb = (CheckBox) convertView.findViewById(R.id.misc_ui_box_selectlist_item);
			return vViewHoder;
		}


		@Override
		public void bindDataToView(final ViewHoder holder, final String data, final int position) {
			// The text is read from mList by position, not from the data argument.
			holder.vTv.setText(mList.get(position));
			// Every bound row takes its state from mCheckMap.
			holder.vCb.setOnCheckedChangeListener(null);
			// The null listener set just before keeps this setChecked from firing a listener left
			// on a recycled row for another position, which would add or remove the wrong key.
			holder.vCb.setChecked(mCheckMap.containsKey(position));
			holder.vCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					// The containsKey checks mean a check never overwrites an existing entry and
					// an uncheck of an absent position does nothing.
					if (isChecked) {
						if (!mCheckMap.containsKey(position)) {
							mCheckMap.put(position, mList.get(position));
						}
					} else {
						if (mCheckMap.containsKey(position)) {
							mCheckMap.remove(position);
						}
					}
				}
			});
		}
	}

}
