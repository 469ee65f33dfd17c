package com.fennovel.app.views;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.fennovel.app.R;

/**
 * The "please wait" dialog: a turning mark and a message.
 */
public class WaitProgressDialog {
    private Dialog mDialog;

    public void show(Context pContext, String pMsg, boolean pCancelable) {
        dismiss();
        mDialog = new Dialog(pContext, R.style.views_alert_dialog);
        mDialog.setContentView(R.layout.view_wait_progress_dialog);
        ((TextView) mDialog.findViewById(R.id.view_wait_progress_msg)).setText(pMsg);
        mDialog.findViewById(R.id.view_wait_progress_img).startAnimation(
                AnimationUtils.loadAnimation(pContext, R.anim.view_wait_progress_dialog));
        mDialog.setCancelable(pCancelable);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public Dialog getDailog() {
        return mDialog;
    }
}
