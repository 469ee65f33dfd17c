/*
 * Wraps a platform AlertDialog built from a custom layout with a title and two text buttons, and
 * exposes a fluent setter API. createDialog must run first, because it creates the dialog and
 * binds the text views that every other method uses; showDialog then displays it. Clicks on the
 * two buttons go through this object's onClick to whichever of two listener kinds is set. The
 * second kind also receives a caller-supplied tag, so one listener can serve several dialogs.
 */
package com.fennovel.app.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;

public class CommonDialog implements View.OnClickListener{
    private final Context context;
    private TextView mTvTitle, mTvOk, mTvCancel;
    private OnDialogButtonClickListener2 listener;
    private OnDialogButtonClickListener mOnDialogButtonClickListener;
    private AlertDialog mAlertDialog;
    /**
     * Only passed to the second listener type and returned by getTag.
     */
    private Object tag;

    public CommonDialog(Context pContext)
    {
        context = pContext;

    }

    public CommonDialog(Context pContext, Object tag){
        this.context = pContext;
        this.tag = tag;
    }

    public CommonDialog setOnDialogButtonClickListener(OnDialogButtonClickListener pListener)
    {
        mOnDialogButtonClickListener = pListener;
        return this;
    }

    public CommonDialog createDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.frame_common_dialog_layout, null);

        mTvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        mTvOk = (TextView) view.findViewById(R.id.tv_ok);
        mTvOk.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);

        builder.setView(view);

        mAlertDialog = builder.create();
        // Touching outside does not dismiss, so the dialog closes through the buttons,
        // closeDialog, or the back key.
        mAlertDialog.setCanceledOnTouchOutside(false);
        return this;
    }


    @Override
    public void onClick(View v) {
        // Each listener is checked on its own, so both can fire for one click, and the dialog is
        // dismissed after each callback runs. With no listener set, a button click does nothing
        // and the dialog stays open.
        int vId = v.getId();
        if(mOnDialogButtonClickListener != null)
        {
            if(vId == R.id.tv_ok)
            {
                mOnDialogButtonClickListener.onPositiveButtonClick();
                mAlertDialog.dismiss();
            } else if (vId == R.id.tv_cancel)
            {
                mOnDialogButtonClickListener.onNegativeButtonClick();
                mAlertDialog.dismiss();
            }
        }

        if(listener != null){
            if(vId == R.id.tv_ok){
                listener.onPositiveButtonClick(tag);
                mAlertDialog.dismiss();
            }else if(vId == R.id.tv_cancel){
                listener.onNegativeButtonClick(tag);
                mAlertDialog.dismiss();
            }
        }
    }

    public CommonDialog showDialog()
    {
        mAlertDialog.show();
        return this;
    }

    public void closeDialog()
    {
        mAlertDialog.dismiss();
    }

    /**
     * Tag-free callbacks, registered through the overload that takes this type.
     */
    public interface OnDialogButtonClickListener
    {
        void onPositiveButtonClick();
        void onNegativeButtonClick();
    }
    /**
     * The same callbacks, but each receives the current tag, which setTag may change after
     * creation.
     */
    public interface OnDialogButtonClickListener2
    {
        void onPositiveButtonClick(Object tag);
        void onNegativeButtonClick(Object tag);
    }

    public CommonDialog setTextOk(String pTextOk)
    {
        mTvOk.setText(pTextOk);
        return this;
    }

    public CommonDialog setTextCancel(String pTextCancel)
    {
        mTvCancel.setText(pTextCancel);
        return this;
    }

    public void setTextTitleColor(int pTextTitleColor)
    {
        mTvTitle.setTextColor(pTextTitleColor);
    }

    public void setTextOkColor(int pTextOkColor)
    {
        mTvOk.setTextColor(pTextOkColor);
    }

    public void setTextCancelColor(int pTextCancelColor)
    {
        mTvCancel.setTextColor(pTextCancelColor);
    }

    public CommonDialog setTextTitle(String pTextTitle)
    {
        mTvTitle.setText(pTextTitle);
        return this;
    }

    public CommonDialog setOnDialogButtonClickListener(OnDialogButtonClickListener2 pListener2){
        this.listener = pListener2;
        return this;
    }

    public CommonDialog setTag(Object pTag){
        this.tag = pTag;
        return this;
    }

    public Object getTag(){
        return tag;
    }
}
