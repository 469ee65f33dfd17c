package me.drakeet.uiview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for the UIView library's UIButton (stubs/): a plain button that shows the library's
 * pressed colour while pressed. Its own attributes (radius, ripple) are not read: their ids
 * cannot be pinned by this build.
 */
public class UIButton extends Button {

	public UIButton(Context context) {
		this(context, null);
	}

	public UIButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		StateListDrawable vStates = new StateListDrawable();
		vStates.addState(new int[] {android.R.attr.state_pressed},
				new ColorDrawable(context.getResources().getColor(R.color.color_pressed)));
		vStates.addState(new int[0], getBackground() != null ? getBackground()
				: new ColorDrawable(context.getResources().getColor(R.color.transparent)));
		setBackground(vStates);
	}
}
