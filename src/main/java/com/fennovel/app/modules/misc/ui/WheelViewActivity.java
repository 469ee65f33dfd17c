/*
 * Shows one wheel of strings from the "selectData" extra, titled with the "type" extra, and
 * returns the chosen string under "wheelResult" with RESULT_OK. The wheel listener records each
 * selection in mSelected. If no selection was reported before confirming, the first item is
 * returned. The box holding the wheel gets misc_in when created and misc_out when finishing.
 */
package com.fennovel.app.modules.misc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.WheelView;

import java.util.ArrayList;

/**
 * 滚轮控件
 */
public class WheelViewActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Items passed by the caller; confirming without a selection reads index 0 from this list.
	 */
	private ArrayList<String>  mSelectData;
	private TextView mCancle,mCommit,mType;
	private LinearLayout mBox;
	/**
	 * mSelected stays null until the wheel listener reports an item.
	 */
	private String mTypeString,mSelected;
	@Override 
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.msic_wheel_view);
		mTypeString = this.getIntent().getStringExtra("type");
		mSelectData = this.getIntent().getStringArrayListExtra("selectData");
		mBox = (LinearLayout)this.findViewById(R.id.misc_wheeldate_wheel_layout);
		final WheelView vWheelView = (WheelView)this.findViewById(R.id.misc_wheeldate_view);
		mCancle = (TextView)this.findViewById(R.id.misc_wheeldate__cancle);
		mType = (TextView)this.findViewById(R.id.misc_wheeldate_type);
		mCommit = (TextView)this.findViewById(R.id.misc_wheeldate_yes);
		final Animation animation = AnimationUtils.loadAnimation(this, R.anim.misc_in);
		mBox.setAnimation(animation);
		mType.setText(mTypeString);
		mCancle.setOnClickListener(this);
		mCommit.setOnClickListener(this);
		
		vWheelView.setOffset(1);  
		vWheelView.setItems(this.mSelectData);  
		vWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {  
			
			@Override  
			public void onSelected(final int selectedIndex, final String item) {  
				mSelected = item;
			}  
			  
		});  
		
	}
	   
	
	@Override
	public void initNavigationBar() {
	}
	
	@Override
	public void finish() {
		// The exit animation is set on the box before the activity finishes; cancel and confirm
		// both finish through here.
		final Animation animation = AnimationUtils.loadAnimation(this, R.anim.misc_out);
		mBox.setAnimation(animation);
		super.finish();
	}
	
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.misc_wheeldate__cancle:
			this.finish();
			break;
		case R.id.misc_wheeldate_yes:
			// With no reported selection the first item counts as chosen, e.g. ["A", "B"] left
			// untouched returns "A".
			if (mSelected == null) {
				mSelected = mSelectData.get(0);
			}
			final Intent it = new Intent();
			it.putExtra("wheelResult", mSelected);
			this.setResult(Activity.RESULT_OK, it);
			this.finish();
			break;
		default:
			break;
		}
	}
  
	
}
