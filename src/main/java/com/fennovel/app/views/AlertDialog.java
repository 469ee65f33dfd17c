/*
 * Builds a themed modal dialog with a title, message, warning icon and two buttons from an
 * inflated layout, extending the platform Dialog. The caller constructs it, calls createDialog to
 * inflate the layout and bind the view fields, then uses the setters to fill in text, colors and
 * listeners before showing it. Every setter reads a field that is assigned only in createDialog,
 * so calling a setter first throws a NullPointerException.
 */
package com.fennovel.app.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;

public class AlertDialog extends Dialog{

    private Activity mContext;

    private TextView msg, views_title;

    private Button ok, cancel;

    private ImageView imagWarnIcon;

    public AlertDialog(Activity pContext, int pTheme) {
        super(pContext, pTheme);
        mContext = pContext;
    }

    public AlertDialog(Activity pContext) {
        // Delegates to the two-argument constructor, using the views_alert_dialog style as the
        // window theme.
        this(pContext, R.style.views_alert_dialog);
        mContext = pContext;
    }

    public void setButtonOkTextColor(int pColor)
    {
        ok.setTextColor(pColor);
    }

    public void setButtonCancelTextColor(int pColor)
    {
        cancel.setTextColor(pColor);
    }

    /**
     * Inflates the layout without a parent, makes it the dialog content and binds the view fields,
     * returning this so calls can chain. By default only the cancel button has a listener, and it
     * dismisses the dialog; OK does nothing until setOkOnClickListener is called.
     */
    public AlertDialog createDialog() {

        //得到加载view
        LayoutInflater layoutInflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.views_alert_dialog, null);
        //置内容
        setContentView(layout);

        //得到加载的view的窗口
        Window dialogWindow = getWindow();
        //得到窗口属性
        dialogWindow.getAttributes();

        msg = (TextView) layout.findViewById(R.id.views_msg);
        views_title = (TextView) layout.findViewById(R.id.views_title);
        views_title.setTextColor(Color.parseColor("#FF000000"));
        msg.setTextColor(Color.parseColor("#ff000000"));
        cancel = (Button) layout.findViewById(R.id.views_cancel);
        cancel.setText("取消");
        imagWarnIcon = (ImageView) layout.findViewById(R.id.warn_icon);
        ok = (Button) layout.findViewById(R.id.views_ok);
        ok.setText("确定");
        cancel.setOnClickListener(mOnClickListener);
        return this;
    }

    /**
     * Shared default handler whose switch has only a default branch, so any view it is attached to
     * dismisses the dialog.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                default:
                    AlertDialog.this.dismiss();
                    break;
            }

        }
    };

    public void setMsg(CharSequence pMsg)
    {
        msg.setText(pMsg);
    }
    public void setViews_title(CharSequence pMsg)
    {
        views_title.setText(pMsg);
        views_title.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the default dismissing handler, so the given listener must call dismiss itself if
     * the dialog should close.
     */
    public void setCancelOnClickListener(View.OnClickListener pOnClickListener)
    {
        cancel.setOnClickListener(pOnClickListener);
    }

    public void setOkOnClickListener(View.OnClickListener pOnClickListener)
    {
        ok.setOnClickListener(pOnClickListener);
    }
    /**
     * Uses GONE rather than INVISIBLE, so a hidden icon takes no space in the layout.
     */
    public void setWarnIconVisibity(boolean isVisibity){
        if (isVisibity){
            imagWarnIcon.setVisibility(View.VISIBLE);
        } else {
            imagWarnIcon.setVisibility(View.GONE);
        }
    }


}
