/*
 * Shows toasts through one shared Toast kept in a static field. It is created from the application
 * context on first use, and each later call reuses it with the new text and duration.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.fennovel.app.MainApplication;

public class ToastUtil {
    private static Toast toast;

    public static void showToast(Context ctx, String msg, int duration) {
        if (toast == null) {
            toast = Toast.makeText(ctx.getApplicationContext(), msg, duration);
        }
        // The y offset is a quarter of the screen height, for example 480 px below centre on a
        // 1920 px screen.
        toast.setGravity(Gravity.CENTER, 0, Functions.getScreenHeight(MainApplication.getInstance()) / 2 / 2);
        toast.setDuration(duration);
        toast.setText(msg);
        toast.show();
    }


    public static void showToast(Context ctx, int resId, int duration) {
        if (toast == null) {
            toast = Toast.makeText(ctx.getApplicationContext(), resId, duration);
        }
        // This overload leaves the shared toast's gravity as it already is.
        toast.setDuration(duration);
        toast.setText(resId);
        toast.show();
    }

    public static void showToast(Context ctx, String msg) {
        showToast(ctx, msg, 1000);
    }


    public static void showToast(Context ctx, int resId) {
        showToast(ctx, resId, 1000);
    }


}
