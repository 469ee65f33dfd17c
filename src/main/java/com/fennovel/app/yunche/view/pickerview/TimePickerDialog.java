package com.fennovel.app.yunche.view.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fennovel.app.yunche.view.pickerview.listener.OnDateSetListener;

/**
 * A TimePickerView in a dialog with a confirm button that hands the chosen date to the listener.
 */
public class TimePickerDialog extends Dialog {

    public TimePickerDialog(Context context, final OnDateSetListener listener) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        final TimePickerView picker = new TimePickerView(context);
        picker.setCallBack(listener);
        content.addView(picker);
        Button sure = new Button(context);
        sure.setText(android.R.string.ok);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDateSet(TimePickerDialog.this, picker.getCurrentMillSeconds());
                dismiss();
            }
        });
        content.addView(sure);
        setContentView(content);
    }
}
