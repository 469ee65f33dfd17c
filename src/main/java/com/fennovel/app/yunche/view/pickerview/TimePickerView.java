package com.fennovel.app.yunche.view.pickerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.fennovel.app.yunche.view.pickerview.data.WheelCalendar;
import com.fennovel.app.yunche.view.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

/**
 * Three wheels, year, month and day, that tell the callback the date after every turn. The day
 * wheel follows the length of the month shown.
 */
public class TimePickerView extends LinearLayout implements NumberPicker.OnValueChangeListener {
    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;
    private OnDateSetListener callBack;

    public TimePickerView(Context context) {
        this(context, null);
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        year = addWheel(1900, 2100);
        month = addWheel(1, 12);
        day = addWheel(1, 31);
        setCurrentMillseconds(System.currentTimeMillis());
    }

    private NumberPicker addWheel(int min, int max) {
        NumberPicker wheel = new NumberPicker(getContext());
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setOnValueChangedListener(this);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    public void setCallBack(OnDateSetListener callBack) {
        this.callBack = callBack;
    }

    public void setCurrentMillseconds(long millseconds) {
        WheelCalendar date = new WheelCalendar(millseconds);
        if (date.isNoRange()) {
            return;
        }
        year.setValue(date.year);
        month.setValue(date.month);
        fitDays();
        day.setValue(date.day);
    }

    public long getCurrentMillSeconds() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year.getValue(), month.getValue() - 1, day.getValue());
        return calendar.getTimeInMillis();
    }

    private void fitDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (picker != day) {
            fitDays();
        }
        if (callBack != null) {
            callBack.onChangeListner(year.getValue(), month.getValue(), day.getValue());
        }
    }
}
