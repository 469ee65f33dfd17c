/*
 * Shows a non-cancelable password prompt with a text field, a positive button and a negative
 * button, reusing the AlertDialog theme but its own layout. createDialog replaces the parent's
 * version without calling it, so the inherited view fields stay unassigned and only this class's
 * own methods apply. The caller reads the entered text through getCommandPassword.
 */
package com.fennovel.app.views;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;

public class CommandDialog extends AlertDialog {
    private Button buttonPositive;
    private String commandPassword;
    private EditText etCommand;
    private final Activity context;


    public CommandDialog(Activity context) {
        super(context);
        this.context = context;
    }

    public AlertDialog createDialog() {

        View view = context.getLayoutInflater().inflate(R.layout.command_dialog_layout, null);

        etCommand = (EditText) view.findViewById(R.id.et_content);
        buttonPositive = (Button) view.findViewById(R.id.view_positive);
        buttonPositive.setText(LanguageUtil.getInstance().getString("common_ok"));

        TextView textTitle = (TextView) view.findViewById(R.id.dialog_title);
        textTitle.setText(LanguageUtil.getInstance().getString("command_password"));
        etCommand.setHint(LanguageUtil.getInstance().getString("command_password"));

        setContentView(view);
        // The back key does not close the dialog, so the negative button's dismiss handler is the
        // built-in way out.
        setCancelable(false);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        // Sets the width to 85 percent of the screen width, truncated to an int: a 1080-pixel-wide
        // display gives 918.
        lp.width = (int) (d.widthPixels * 0.85);
        Button buttonNegative = (Button) view.findViewById(R.id.views_negative);
        buttonNegative.setText(LanguageUtil.getInstance().getString("common_cancel_text"));


        dialogWindow.setAttributes(lp);

        buttonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommandDialog.this.dismiss();
            }
        });
        return this;
    }

    /**
     * Attaches the listener to the positive button; a null listener leaves that button's current
     * listener in place.
     */
    public void setButtonNegativeClickListener(View.OnClickListener listener) {
        if (listener != null) {
            buttonPositive.setOnClickListener(listener);
        }
    }

    /**
     * Reads the field fresh on every call and trims outer whitespace, so "  abc " yields "abc".
     */
    public String getCommandPassword(){
        commandPassword = etCommand.getText().toString().trim();
        return commandPassword;
    }
}
