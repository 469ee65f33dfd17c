/*
 * Shows a dropdown popup listing strings under an anchor view, and reports the tapped row's
 * position and text to the callback given at construction. The popup's content is a RecyclerView
 * driven by a private adapter subclass. Calling show replaces the adapter's data and then anchors
 * the window, and dismiss closes it.
 */
package com.fennovel.app.views.popup

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import com.fennovel.app.R
import com.fennovel.app.views.recycler.BaseReAdapter
import com.fennovel.app.views.recycler.RecyclerHolder

class ChooseImeiPopup(context: Context, doing: (Int, String) -> Unit) {

    private val mAdapter = ChooseAdapter()
    private var mPopupWindow:PopupWindow

    init {
        // The layout's root must be a RecyclerView, because it is cast to one directly.
        val inflate = LayoutInflater.from(context).inflate(R.layout.popup_choose_imei, null) as RecyclerView
        inflate.layoutManager = LinearLayoutManager(context)
        inflate.adapter = mAdapter
        mAdapter.setOnItemClickListener(doing)

        // The window wraps its content, is focusable and gets a transparent background.
        mPopupWindow=PopupWindow(inflate, WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT, true)
        mPopupWindow.setBackgroundDrawable(ColorDrawable())
        mPopupWindow.isTouchable=true

    }

    fun show(list: ArrayList<String>,view: View){
        mAdapter.setData(list)
        mPopupWindow.showAsDropDown(view)
    }

    fun dismiss()=mPopupWindow.dismiss()

    private class ChooseAdapter : BaseReAdapter<String>() {
        override val layoutId: Int
            get() = R.layout.item_choose_imei

        override fun bind(holder: RecyclerHolder, item: String) {
            holder.itemView.findViewById<TextView>(R.id.itemChooseImei).text=item
        }
    }
}
