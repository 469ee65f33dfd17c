/*
 * Builds a non-cancelable dialog with a text field and two buttons, sized to 85% of screen width.
 * createDialog must run before the listener setter or the text getter, since it looks up the views
 * they use. The cancel button only dismisses, while the caller supplies the confirm action and
 * reads the trimmed entry.
 */
package com.fennovel.app.views.wheelview;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.fennovel.app.R;
import com.fennovel.app.views.AlertDialog;

public class CommandDialog extends AlertDialog {

	private EditText etCommand;

	private Button buttonPositive;

	private final Activity context;
	private String commandPassword;

	public CommandDialog(final Activity context) {
		super(context);
		this.context = context;
	}

	@Override
	public AlertDialog createDialog() {
		View view = context.getLayoutInflater().inflate(R.layout.command_dialog_layout, null);
		this.setContentView(view);
		// The back key and outside touches cannot close it, so only the buttons can.
		this.setCancelable(false);
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		// On a 1080-pixel-wide screen this gives 918 pixels, applied once setAttributes is called
		// below.
		lp.width = (int) (d.widthPixels * 0.85);
		etCommand = view.findViewById(R.id.et_content);
		buttonPositive = view.findViewById(R.id.view_positive);

		Button buttonNegative = view.findViewById(R.id.views_negative);
		dialogWindow.setAttributes(lp);
		buttonNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommandDialog.this.dismiss();
			}
		});
		return this;
	}

	public void setButtonNegativeClickListener(View.OnClickListener onClickListener) {
		// A null listener is ignored, leaving any earlier listener on the button in place.
		if (onClickListener != null) {
			buttonPositive.setOnClickListener(onClickListener);
		}
	}

	public String getCommandPassword() {
		// Trimmed, so input made only of spaces comes back empty.
		commandPassword = etCommand.getText().toString().trim();
		return commandPassword;
	}
}
