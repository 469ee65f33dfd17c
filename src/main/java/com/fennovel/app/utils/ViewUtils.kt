/*
 * Helpers that resize a dialog's window and read the display height in pixels, so a dialog can be
 * sized relative to the screen.
 */
package com.fennovel.app.utils

import android.content.Context
import android.support.v7.app.AlertDialog
import kotlin.jvm.JvmStatic

object ViewUtils {

    @JvmStatic
    fun setDialogHeight(dialog: AlertDialog, height: Int) {
        val params = dialog.window.attributes
        params.height = height
        dialog.window.attributes = params
    }

    @JvmStatic
    fun getScreenHeight(context: Context): Int {
        val dm = context.resources.displayMetrics
        return dm.heightPixels
    }
}
