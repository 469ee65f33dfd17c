package com.fennovel.app.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.fennovel.app.R;

import java.util.Calendar;

/**
 * Picks a day and a time (year, month, day, hour, minute), now at first; OK hands them to the
 * OnBirthListener.
 */
public class DateSelectDialog extends DateSelectNoHourDialog {
    private NumberPicker mHour;
    private NumberPicker mMinute;
    private OnBirthListener mListener;

    public interface OnBirthListener {
        void onClick(String year, String month, String day, String hour, String min);
    }

    public DateSelectDialog(Context context) {
        super(context);
    }

    public void setBirthdayListener(OnBirthListener pListener) {
        mListener = pListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Calendar vNow = Calendar.getInstance();
        findViewById(R.id.date_select_time).setVisibility(View.VISIBLE);
        mHour = pick(R.id.date_select_hour, 0, 23, vNow.get(Calendar.HOUR_OF_DAY));
        mMinute = pick(R.id.date_select_minute, 0, 59, vNow.get(Calendar.MINUTE));
    }

    @Override
    protected void onOk() {
        if (mListener != null) {
            mListener.onClick(String.valueOf(mYear.getValue()), String.valueOf(mMonth.getValue()),
                    String.valueOf(mDay.getValue()), String.valueOf(mHour.getValue()),
                    String.valueOf(mMinute.getValue()));
        }
    }
}
