/*
 * Fills a one-month grid of day cells from date strings in unpadded year-month-day form, where an
 * empty string is a blank cell. Each cell shows the day number, is highlighted if it is today,
 * turns grey if it is later than today in the current month, and shows a marker image if its date
 * is in the route list. setDate does not notify, so it must run before the adapter is attached;
 * setRouteDate does notify. A day cell keeps its full date string as the text view's tag, so a
 * click handler can read it back.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.CalendarHelper;
import com.fennovel.app.modules.device.CalendarActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class CalandarAdapter extends BaseAdapter {

	/**
	 * Intent extra key under which a picked date string is returned.
	 */
	public static final String TIMEKEY = "clickTime";

	/**
	 * One entry per grid cell; "" marks a cell with no day.
	 */
	private List<String> calandarDate = new ArrayList<String>();

    /**
     * Dates, in the same format as the cells, that get the marker image.
     */
    private List<String> routeDateList = new ArrayList<String>();

	private final CalendarActivity context;

	/**
	 * Uses the same unpadded pattern as the cell strings so that equals() and the field-by-field
	 * compare in isMaxWithToday line up.
	 */
	private String today;

	public String todaySplit [];

	class ViewHolder

	{

		public LinearLayout textDateParent;

		public TextView textDate;
        public ImageView textrouteDate;
        /**
         * Taken from the freshly inflated cell, so a recycled cell that once showed today can be
         * put back to its normal look.
         */
        public Drawable defaultBackground;
        public ColorStateList defaultTextColors;
	}

	public CalandarAdapter(CalendarActivity context)
    {

		this.context = context;
        today = CalendarHelper.getCurrentDate("yyyy-M-d");
        todaySplit = today.split("-");

    }

    /**
     * Does not notify; CalendarBaseAdapter calls this before setAdapter, so the first draw already
     * sees the days.
     */
    public void setDate(List<String> sourList) {
        calandarDate.clear();
        calandarDate.addAll(sourList);
    }

    /**
     * A null argument still clears the old dates but does not trigger a redraw.
     */
    public void setRouteDate(List<String> routeDateList){
        this.routeDateList.clear();
        if (routeDateList != null) {
            this.routeDateList.addAll(routeDateList);
            notifyDataSetChanged();
        }
    }

	@Override
	public int getCount() {

		return calandarDate.size() ;
	}
	@Override
	public String getItem(int position) {

		return calandarDate.get(position);

	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView== null)
        {
			convertView = LayoutInflater.from(context).inflate(R.layout.date_item_layout, null);
			ViewHolder viewHolder = new ViewHolder();
            viewHolder.textDate = convertView.findViewById(R.id.calendar_day);
            viewHolder.textrouteDate = convertView.findViewById(R.id.device_routeDate);
			viewHolder.textDateParent = convertView.findViewById(R.id.calendar_parent);
			viewHolder.defaultBackground = viewHolder.textDate.getBackground();
			viewHolder.defaultTextColors = viewHolder.textDate.getTextColors();
			convertView.setTag(viewHolder);

		}

		ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		String date = calandarDate.get(position);

        if (today.equals(date)){

            viewHolder.textDate.setBackgroundResource(R.drawable.date_selected_shape);
            viewHolder.textDate.setTextColor(Color.WHITE);

        } else {
            viewHolder.textDate.setBackground(viewHolder.defaultBackground);
            viewHolder.textDate.setTextColor(viewHolder.defaultTextColors);
        }

        // Runs after the colour is set above, so grey overrides both today's white and the default
        // colour. Blank cells are skipped because "".split("-") has one element and isMaxWithToday
        // would fail reading element 2.
        if (!"".equals(date) && isMaxWithToday(date)){
            viewHolder.textDate.setTextColor(Color.parseColor("#b1b1b1"));
        }

        if (routeDateList.size() > 0 && routeDateList.contains(date)){
            viewHolder.textrouteDate.setVisibility(View.VISIBLE);
        }else{
            viewHolder.textrouteDate.setVisibility(View.INVISIBLE);
        }

		if (!"".equals(date))
		{

			// Shows only the third field, so a cell whose string ends in "-15" displays "15".
			viewHolder.textDate.setText(date.split("-")[2]);

			// The click handler reads this tag; it is only set on cells that have a day.
			viewHolder.textDate.setTag(date);

		}
		else
		{

			viewHolder.textDate.setText(date);

		}

		return convertView;

	}

    /**
     * True only when the year and month equal today's and the day is greater as a number, which
     * makes "10" later than "9". With today on day 5, day 12 of the same month gives true and day
     * 5 gives false. Any other month, even a later one, gives false.
     */
    public boolean isMaxWithToday(String date){

        String dateSplit [] = date.split("-");

        return dateSplit[0].equals(todaySplit[0]) && dateSplit[1].equals(todaySplit[1]) && Integer.parseInt(dateSplit[2]) > Integer.parseInt(todaySplit[2]);

    }
}
