/*
 * Lets the user pick a date on three wheels and returns it as a "year-month-day" string under
 * "wheelDateResult" with RESULT_OK. Each wheel's listener stores its selected item in mYear,
 * mMonth or mDay. A part stays null until its wheel reports a selection, and on confirm any null
 * part falls back to 2001, 1 or 1. The day is capped on confirm by getMaxDay, so a day past the
 * end of the month becomes its last day. Every finish plays a closing animation.
 */
package com.fennovel.app.modules.misc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 选择日期
 */
public class WheelDateActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Item lists filled by getData; onCreate builds them before any setItems call.
	 */
	private ArrayList<String> years, months, days;
	/**
	 * Selected values as wheel strings, null until that wheel's listener fires; mDate holds the
	 * composed result.
	 */
	private String mYear, mMonth, mDay, mDate;
	private TextView mCancle, mCommit, mType;

	
 @Override 
 protected void onCreate(final Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);  
	  setContentView(R.layout.misc_wheeldate_page);
	  
	  final WheelView vYear = (WheelView)this.findViewById(R.id.misc_wheeldate_year);
	  final WheelView vMonth = (WheelView)this.findViewById(R.id.misc_wheeldate_month);
	  final WheelView vDay = (WheelView)this.findViewById(R.id.misc_wheeldate_day);
	  
	  this.mCancle = (TextView)this.findViewById(R.id.misc_wheeldate__cancle);
	  this.mCancle.setText(mLanguageUtil.getString("common_cancel_text"));
	  this.mType = (TextView)this.findViewById(R.id.misc_wheeldate_type);
	  this.mType.setText(mLanguageUtil.getString("misc_wheeldate_date"));
	  this.mCommit = (TextView)this.findViewById(R.id.misc_wheeldate_yes);
	  this.mCommit.setText(mLanguageUtil.getString("common_ok"));
	  this.mCancle.setOnClickListener(this);
	  this.mCommit.setOnClickListener(this);
	  
	  this.getData();
	  
	  vYear.setOffset(1);  
	  vYear.setItems(this.years);  
	  vYear.setOnWheelViewListener(new WheelView.OnWheelViewListener() {  
       @Override  
       public void onSelected(final int selectedIndex, final String item) {  
    	   mYear = item;  
       }  
	  });  
	  
	  vMonth.setOffset(1);  
	  vMonth.setItems(this.months);  
	  vMonth.setOnWheelViewListener(new WheelView.OnWheelViewListener() {  
		  
      @Override  
      public void onSelected(final int selectedIndex, final String item) {  
          mMonth = item;  
      }  
	});  
      
	  vDay.setOffset(1);  
	  vDay.setItems(this.days);  
	  vDay.setOnWheelViewListener(new WheelView.OnWheelViewListener() {  
	      @Override  
	      public void onSelected(final int selectedIndex, final String item) { 
	          mDay = item;
	      } 
	  });
	  
 }

	@Override
	public void initNavigationBar() {
	}
	
	/**
	 * Loop ends are exclusive: years 2001 to 2050 (50 items), months 1 to 12, days 1 to 31. Values
	 * have no zero padding, so March is "3".
	 */
	private void getData() {
		this.years = new ArrayList<String>();
		this.months = new ArrayList<String>();
		this.days = new ArrayList<String>();
		for (int vYear = 2001; vYear < 2051; vYear++) {
			this.years.add(vYear +"");
		}
		
		for (int vMonth = 1; vMonth < 13; vMonth++) {
			this.months.add(vMonth + "");
		}
		
		for (int vDay = 1; vDay < 32; vDay++) {
			this.days.add(vDay + "");
		}
	}
	
	
	/**
	 * Asks Calendar for the last day of the selected month, using 2001 and January when nothing is
	 * selected. clear() drops the current time first, so only YEAR and MONTH decide. The wheel
	 * counts months from 1 and Calendar from 0, hence the minus 1. E.g. year "2024" with month "2"
	 * gives 29; with no month selected it gives 31.
	 */
	private int getMaxDay() {
		final Calendar vCal = Calendar.getInstance();
		vCal.clear();
		vCal.set(Calendar.YEAR, this.mYear == null ? 2001 : Integer.parseInt(this.mYear));
		vCal.set(Calendar.MONTH, this.mMonth == null ? 0 : Integer.parseInt(this.mMonth) - 1);
		return vCal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.misc_wheeldate__cancle:
			this.finish();
			break;
		case R.id.misc_wheeldate_yes:
			final StringBuilder vSB = new StringBuilder();
			if (this.mYear == null) {
				vSB.append("2001");
			} else {
				vSB.append(this.mYear);
			}
			vSB.append("-");
			if (this.mMonth ==  null) {
				vSB.append("1");
			} else {
				vSB.append(this.mMonth);
			}
			vSB.append("-");
			if (this.mDay ==  null) {
				vSB.append("1");
			} else {
				// The day is capped at the month's length: day "31" with year "2010" and month "4"
				// becomes 30, giving "2010-4-30".
				vSB.append(Math.min(Integer.parseInt(this.mDay), this.getMaxDay()));
			}
			this.mDate = vSB.toString();
			
			final Intent it = new Intent();
			it.putExtra("wheelDateResult", this.mDate);
			setResult(Activity.RESULT_OK, it);
			this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Cancel and confirm both come through here, so the screen always leaves with misc_out and the
	 * screen shown next gets no entry animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.misc_out);
	}
}
