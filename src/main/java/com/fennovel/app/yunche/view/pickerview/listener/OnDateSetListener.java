package com.fennovel.app.yunche.view.pickerview.listener;

import com.fennovel.app.yunche.view.pickerview.TimePickerDialog;

/**
 * Told of the date a picker shows: onChangeListner on every turn of a wheel (month counted from
 * 1), onDateSet when a TimePickerDialog is confirmed.
 */
public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerView, long millseconds);

    void onChangeListner(int year, int month, int day);
}
