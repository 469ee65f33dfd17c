/*
 * Builds a scrollable calendar of six consecutive months, ending with the current one, and marks
 * the days on which the device has mileage records. initDate walks back month by month. Each
 * addDate call appends a padded day grid to beanList and sends a getMailageFlagByMonth request for
 * that month. Replies arrive through EventBus in onEventMainThread, which matches each reply to a
 * month by year and month and stores its dates in routeDateMap. After six success replies, the map
 * goes to the adapter and the progress dialog is closed.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.CalendarHelper;
import com.fennovel.app.common.Functions;
import com.fennovel.app.entitys.DateBean;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.CalendarBaseAdapter;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.text_sunday)
	private TextView mTextSunday;
	@ViewInject(R.id.text_monday)
	private TextView mTextMonday;
	@ViewInject(R.id.text_tuesday)
	private TextView mTextTuesday;
	@ViewInject(R.id.text_wednesday)
	private TextView mTextWednesday;
	@ViewInject(R.id.text_thursday)
	private TextView mTextThursday;
	@ViewInject(R.id.text_friday)
	private TextView mTextFriday;
	@ViewInject(R.id.text_saturday)
	private TextView mTextSaturday;
    private String mDeviceImei;
	private CalendarBaseAdapter calendarBaseAdapter;
	private ListView calendarList;
	private List<String> dateList;
	/**
	 * One DateBean per month, added newest first by initDate and then reversed so the oldest month
	 * sits at the top of the list.
	 */
	private List<DateBean> beanList = new ArrayList<DateBean>();
	/**
	 * currentYear and currentMonth start at today and are decremented by initDate; lastMonth
	 * counts down from 12 once the walk has crossed into the previous year.
	 */
	private int currentYear, currentMonth, lastMonth = 12;
	/**
	 * Maps a position in beanList to the route dates found for that month.
	 */
	private Map<Integer,  List<String>> routeDateMap = new HashMap<Integer, List<String>>();
	/**
	 * Number of success replies seen; six means one per requested month.
	 */
	private int index = 0;
	private List<String> routeList = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_calandar);
		super .onCreate(savedInstanceState);
		initViews();
		// Read before initDate because addDate sends this IMEI with each request.
		this.mDeviceImei = getIntent().getStringExtra("device_imei");
		EventBus.getDefault().register(this);
		currentYear = CalendarHelper.getCurrentYear();
		currentMonth = CalendarHelper.getCurrentMonth();

		calendarList = (ListView) findViewById(R.id.calendar_list);
		initDate();
		// The list is reversed after the requests go out, but main-thread events are handled only
		// after onCreate returns, so indices stored in routeDateMap refer to the reversed order.
		Collections.reverse(beanList);
		calendarBaseAdapter = new CalendarBaseAdapter(CalendarActivity.this, beanList);
		calendarList.setAdapter(calendarBaseAdapter);
		// Scrolls to the last entry, the current month.
		calendarList.setSelection(beanList.size() - 1);
		showProgressDialog(mLanguageUtil.getString("calendar_prograss"), true);
	}
	
	private void initViews() {
		mTextSunday.setText(mLanguageUtil.getString("sunday"));
		mTextMonday.setText(mLanguageUtil.getString("monday"));
		mTextTuesday.setText(mLanguageUtil.getString("tuesday"));
		mTextWednesday.setText(mLanguageUtil.getString("wednesday"));
		mTextThursday.setText(mLanguageUtil.getString("thursday"));
		mTextFriday.setText(mLanguageUtil.getString("friday"));
		mTextSaturday.setText(mLanguageUtil.getString("saturday"));
	}


	@Override
	public void initNavigationBar() {
		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle(mLanguageUtil.getString("route_list_title"));
		getNavigation().setShowRightImage(true);
		getNavigation().setShowRightButton(false);
		getNavigation().setShowRightButton(true);
		getNavigation().getRightButton().setText(mLanguageUtil.getString("common_today"));
		getNavigation().getRightButton().setOnClickListener(this);
	}

	public void onEventMainThread(EventBusModel pEventBusModel) {
		if (pEventBusModel.flag.equals(C.message.getSuccessFlag("getMailageFlagByMonth"))){
			routeList = new ArrayList<String>();
			// Counted for every success-flag reply, including ones with a nonzero code or no
			// records.
			++index;
			if (pEventBusModel.getCode() == 0){
				PackageModel<List<DateBean>> model = null;
				try {
					model = pEventBusModel.getData();
				} catch (Exception e) {
					closeProgressDialog();
					return;
				}
				if (!model.isNullRecord) {
					List<DateBean> dataList = model.getData();

					for (int i = 0; i < dataList.size(); i++) {
						DateBean dateBean = dataList.get(i);
						// Keeps only the part of atDay before the first space.
						String[] split = dateBean.atDay.split(" ");
						routeList.add(CalendarHelper.getDateString(split[0]));
					}

					for (int i = 0; i < beanList.size(); i++) {
						DateBean dateBean = beanList.get(i);
						// Padding in dayList is only leading, so its last entry is always the
						// month's final day; for example "2024-3-31" gives year "2024" and month
						// "3".
						String[] dateYear = dateBean.dayList.get(dateBean.dayList.size() - 1).split("-");
						// The first route date decides the month, so a reply with records must
						// carry at least one day; only the first matching month is stored.
						String s = routeList.get(0);
						if ( s.split("-")[0].equals(dateYear[0]) && s.split("-")[1].equals(dateYear[1])) {
							routeDateMap.put(i, routeList);
							break;
						}
					}
				}
			}

			if (index == 6){
				if (routeDateMap.size()>0){
					calendarBaseAdapter.setRouteDate(routeDateMap);
				}
				closeProgressDialog();
			}
		}
		
		// A failure reply closes the dialog but is not counted toward the six.
		if (pEventBusModel.flag.equals(C.message.getFailureFlag("getMailageFlagByMonth"))){
			closeProgressDialog();
		}
	}

	private void initDate() {
		// Worked example with month 2 of year Y: months 2 and 1 of Y come from the first branch,
		// then currentMonth reaches 0, the year drops to Y-1, and months 12, 11, 10 and 9 follow
		// from lastMonth.
		for (int i = 0; i < 6; i++) {
			if (currentMonth > 0) {
				// 这个月的日期
				addDate(currentYear, currentMonth, CalendarHelper.getDaysofMonth(currentYear, currentMonth), CalendarHelper.getDayofWeek(currentYear, currentMonth, 1));
			} else if (currentMonth == 0) {
				// 上一个年份的12月日期
				currentYear = currentYear - 1;
				addDate(currentYear, lastMonth, CalendarHelper.getDaysofMonth(currentYear, lastMonth), CalendarHelper.getDayofWeek(currentYear, lastMonth, 1));
				lastMonth = lastMonth - 1;
			} else {
				addDate(currentYear, lastMonth, CalendarHelper.getDaysofMonth(currentYear, lastMonth), CalendarHelper.getDayofWeek(currentYear, lastMonth, 1));
				lastMonth = lastMonth - 1;
			}
			currentMonth = currentMonth - 1;
		}

	}

	// 往数对象里添加数据
	private void addDate(int year, int month, int dayCount, int firstDayloca) {
		// One grid is firstDayloca blank cells followed by one "year-month-day" string per day;
		// with 30 days and firstDayloca 3 that is 33 cells: three "" cells, then "Y-M-1" through
		// "Y-M-30".
		dateList = new ArrayList<String>();

		for (int i = 0, k = 1; i < dayCount + firstDayloca; i++) {
			if (i < firstDayloca || k > dayCount) {
				dateList.add("");
			} else {
				dateList.add(year + "-" + month + "-" + (k++));
			}
			
		}
		DateBean dateBean = new DateBean();
		if (Functions.isEngLanguageLocation(this)) {
			dateBean.dateYear = month + "/" + year;
		} else {
			dateBean.dateYear = year + "年" + month + "月";
			
		}
		dateBean.dayList = dateList;
		beanList.add(dateBean);
		// The request month is zero-padded to two digits, as in 2024-03, while the grid entries
		// keep the unpadded month.
		if (month > 9) {
			mSProxy.Method("getMailageFlagByMonth",mDeviceImei,  year + "-" + month);
		} else {
			mSProxy.Method("getMailageFlagByMonth",mDeviceImei, year + "-0" + month);
		}
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
		// Only the navigation bar's today button is registered here, and it scrolls back to the
		// current month.
		calendarList.setSelection(beanList.size() - 1);
	}

}
