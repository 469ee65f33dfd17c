/*
 * Shows a menu at the bottom of the screen, built from the string list in the launching intent's
 * "menulist" extra. Picking a row returns its index as "dialogPosition" with RESULT_OK. The cancel
 * button and a touch outside the list close the activity without setting a result. finish is
 * overridden so that each of these exits first sets the slide-out animation on the list.
 */
package com.fennovel.app.modules.misc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.BaseViewHolderAdapter;

import java.util.List;

/**
 * 对话框在底部的dialog
 */
public class ActivityDialogInBottom extends BaseActivity {
	private TextView mCancleButton;
	private ListView mMenuListview;
	private DialogMenuAdapter mAdapter;
	private List<String> mMenuList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.misc_ui_dialog_bottom_page);
		// This is null if the caller left out the extra; it is passed straight to the adapter.
		mMenuList = getIntent().getStringArrayListExtra("menulist");
		mCancleButton = (TextView) findViewById(R.id.misc_ui_bt_dialogbotoom_cancle);
		mCancleButton.setText(mLanguageUtil.getString("common_cancel_text"));
		mMenuListview = (ListView) findViewById(R.id.misc_ui_list_dialogbotoom_menu);
		mCancleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// No image helper is passed, because the rows hold text only.
		mAdapter = new DialogMenuAdapter(this, null);
		mAdapter.setData(mMenuList);
		mMenuListview.setAdapter(mAdapter);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.misc_in);
		mMenuListview.setAnimation(animation);
		mMenuListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent();
				// The position is an index into the caller's "menulist", so the caller maps it
				// back to its own entry.
				it.putExtra("dialogPosition", position);
				ActivityDialogInBottom.this.setResult(RESULT_OK, it);
				finish();
			}
		});
	}

	@Override
	public void initNavigationBar() {
	}

	@Override
	public void finish() {
		// The cancel button, the item click and the outside touch all call this override, so each
		// of them sets the out animation.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.misc_out);
		mMenuListview.setAnimation(animation);
		super.finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Checking only ACTION_DOWN means one gesture closes the menu once and not again on move
		// or up.
		if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event)) {
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}

	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		// Compares the touch point with the list's size. For example, with a list 400 px tall, a
		// touch at y = 450 counts as outside.
		return (x > mMenuListview.getWidth()) || (y > mMenuListview.getHeight());
	}

	/**
	 * Holds the row's text view so that binding does not need to search for it again.
	 */
	private class ViewHoder {
		TextView vTV;
	}

	public class DialogMenuAdapter extends BaseViewHolderAdapter<String, ViewHoder> {
		public DialogMenuAdapter(Context ctx, ImageHelper imgloader) {
			super(ctx, imgloader);
		}

		@Override
		public View createItemView(LayoutInflater inflater, int position) {
			return ActivityDialogInBottom.this.getLayout(R.layout.misc_ui_dialog_bottom_item);
		}

		@Override
		public ViewHoder createAndBindViewHolder(View view, int position) {
			ViewHoder vViewHoder = new ViewHoder();
			vViewHoder.vTV = (TextView) view.findViewById(R.id.misc_ui_bt_dialogbotoom_item_menuitem);
			return vViewHoder;
		}

		@Override
		public void bindDataToView(ViewHoder holder, String t, int position) {
			holder.vTV.setText(t);
		}
	}
}
