/*
 * Lists months, one per row, each with a title and an embedded day grid whose CalandarAdapter is
 * built fresh from that row's DateBean on every bind. Route dates come in as a map keyed by row
 * position and go to that row's grid. The adapter also handles day clicks in every grid: a click
 * on a day that is not after today returns that date as the activity's result and finishes the
 * activity.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.DateBean;
import com.fennovel.app.modules.device.CalendarActivity;
import com.fennovel.app.views.DeviceCalendarView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarBaseAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private final List<DateBean> baseDate;

	private final CalendarActivity context;

	/**
	 * Keyed by row position, not by month; each value lists dates in the grid cells' string
	 * format.
	 */
	private Map<Integer, List<String>> routeMap = new HashMap<>();

	class ViewHolder {

		public DeviceCalendarView calendarView;

		public TextView calendarTitle;

	}

	public CalendarBaseAdapter(CalendarActivity context, List<DateBean> sourcelist) {

		this.context = context;

		this.baseDate = sourcelist;

	}

	/**
	 * A null map clears the old route dates without a redraw.
	 */
	public void setRouteDate(Map<Integer, List<String>> routeDateMap){
		routeMap.clear();
		if (routeDateMap != null) {
			routeMap.putAll(routeDateMap);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {

		return baseDate.size();
	}

	@Override
	public Object getItem(int position) {

		return baseDate.get(position);

	}

	@Override
	public long getItemId(int position) {

		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView== null) {

			convertView = LayoutInflater.from(context).inflate(R.layout.calendar_list_item, null);

			ViewHolder viewHolder = new ViewHolder();

			viewHolder.calendarView = convertView.findViewById(R.id.calendar_view);

			viewHolder.calendarTitle = convertView.findViewById(R.id.calendar_date);

			// Set once at inflation, because the grid view is reused with the row and only its
			// adapter changes.
			viewHolder.calendarView.setOnItemClickListener(this);

			convertView.setTag(viewHolder);

		}

		ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		String today=baseDate.get(position).dateYear;

		viewHolder.calendarTitle.setText(today);

		// A new adapter on each bind keeps a recycled row from showing another month's days;
		// setDate has to run before setAdapter because setDate does not notify.
		CalandarAdapter calandarAdapter=new CalandarAdapter(context);

		calandarAdapter.setDate(baseDate.get(position).dayList);

		viewHolder.calendarView.setAdapter(calandarAdapter);

		if (routeMap.size() > 0 && routeMap.containsKey(position)){
			// Runs after setAdapter; setRouteDate notifies, so the grid redraws with the markers.
			calandarAdapter.setRouteDate(routeMap.get(position));
		}

		return convertView;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Uses the clicked grid's own adapter for the comparison with today.
		CalandarAdapter calandarAdapter = (CalandarAdapter) parent.getAdapter();
		LinearLayout layout = (LinearLayout) view;
		TextView textDate = layout.findViewById(R.id.calendar_day);

		// Null for a blank cell that was never tagged, and such clicks are ignored.
		String tagTime = (String) textDate.getTag();

		// Only past or current days can be picked; the chosen date is returned to the caller
		if (tagTime != null && !calandarAdapter.isMaxWithToday(tagTime)){
			Intent intent = new Intent();
			intent.putExtra(CalandarAdapter.TIMEKEY, tagTime);
			// The result is set before finish so it goes back to the caller when the activity
			// closes.
			context.setResult(android.app.Activity.RESULT_OK, intent);
			context.finish();
		}


	}
}
