package com.fennovel.app.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.fennovel.app.R;

import java.util.Calendar;

/**
 * Picks a day (year, month, day), today at first; OK hands it to the OnBirthListener.
 */
public class DateSelectNoHourDialog extends Dialog {
    protected NumberPicker mYear;
    protected NumberPicker mMonth;
    protected NumberPicker mDay;
    private OnBirthListener mListener;

    public interface OnBirthListener {
        void onClick(String year, String month, String day);
    }

    public DateSelectNoHourDialog(Context context) {
        super(context, R.style.views_alert_dialog);
    }

    public void setBirthdayListener(OnBirthListener pListener) {
        mListener = pListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.views_date_select_dialog);
        Calendar vNow = Calendar.getInstance();
        mYear = pick(R.id.date_select_year, vNow.get(Calendar.YEAR) - 10, vNow.get(Calendar.YEAR), vNow.get(Calendar.YEAR));
        mMonth = pick(R.id.date_select_month, 1, 12, vNow.get(Calendar.MONTH) + 1);
        mDay = pick(R.id.date_select_day, 1, vNow.getActualMaximum(Calendar.DAY_OF_MONTH), vNow.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener vDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar vMonth = Calendar.getInstance();
                vMonth.set(mYear.getValue(), mMonth.getValue() - 1, 1);
                mDay.setMaxValue(vMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        mYear.setOnValueChangedListener(vDays);
        mMonth.setOnValueChangedListener(vDays);
        findViewById(R.id.date_select_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
            }
        });
        findViewById(R.id.date_select_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    protected NumberPicker pick(int pId, int pMin, int pMax, int pValue) {
        NumberPicker vPicker = (NumberPicker) findViewById(pId);
        vPicker.setMinValue(pMin);
        vPicker.setMaxValue(pMax);
        vPicker.setValue(pValue);
        return vPicker;
    }

    protected void onOk() {
        if (mListener != null) {
            mListener.onClick(String.valueOf(mYear.getValue()), String.valueOf(mMonth.getValue()),
                    String.valueOf(mDay.getValue()));
        }
    }
}
