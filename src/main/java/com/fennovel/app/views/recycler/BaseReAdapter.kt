/*
 * A generic RecyclerView adapter that holds its items in one list. Subclasses supply only a layout
 * id and a bind step, while the base inflates rows, forwards clicks and long clicks, and keeps the
 * list and its change notifications in step. Each method that changes dataList then posts the
 * matching notify call, so data should be changed only through these methods.
 */
package com.fennovel.app.views.recycler

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
* 备注：通用adapter，只要重写布局和binding即可
*/

abstract class BaseReAdapter<ITEM> : RecyclerView.Adapter<RecyclerHolder>() {

    var dataList = ArrayList<ITEM>()
        private set
    private var itemClickDoing: ((Int, ITEM) -> Unit)? = null
    private var itemLongClickDoing: ((Int, ITEM) -> Unit)? = null

    // 定义头部视图个数
    var headViewCount: Int = 0

    // 定义底部视图个数
    var footerViewCount: Int = 0

    fun setOnItemClickListener(doing: ((Int, ITEM) -> Unit)) {
        this.itemClickDoing = doing
    }

    fun setOnItemLongClickListener(doing: ((Int, ITEM) -> Unit)) {
        this.itemLongClickDoing = doing
    }

    fun setData(value: List<ITEM>?) {
        if (value == null) {
            clearData()
        } else {
            // Keeps the passed list itself rather than a copy, so later edits here also change the
            // caller's list.
            dataList = value as ArrayList<ITEM>
            this.notifyDataSetChanged()
        }
    }

    fun removeItem(position: Int) {
        dataList.removeAt(position)
        this.notifyItemRemoved(position)
    }

    fun getItem(position: Int): ITEM = dataList[position]

    fun insertItem(item: ITEM, position: Int) {
        var index = position
        // Clamps the position: with 3 items, position 7 appends at index 3 and position -2 inserts
        // at 0.
        if (index >= itemCount) {
            index = itemCount
            dataList.add(item)
        } else if (index < 0) {
            index = 0
            dataList.add(index, item)
        } else {
            dataList.add(index, item)
        }
        notifyItemInserted(index)
    }

    open fun clearData() {
        dataList.clear()
        this.notifyDataSetChanged()
    }

    fun addData(moreData: List<ITEM>?) {
        if (moreData != null) {
            val start = dataList.size
            val count = moreData.size
            dataList.addAll(moreData)
            // The range starts at the old size, so 4 items plus 2 new ones notifies (4, 2).
            notifyItemRangeInserted(start, count)
        }
    }

    fun addNewData(item: ITEM) {
        dataList.add(item)
        notifyItemInserted(itemCount-1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        var view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return RecyclerHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
        // Listeners are attached only if they were registered before the row is bound. The
        // position is read at click time, so it stays correct after moves that skip rebinding.
        if (itemClickDoing != null) {
            holder.itemView.setOnClickListener {
                val positionvallue = getPosition(holder)
                itemClickDoing?.invoke(positionvallue, dataList[positionvallue])
            }
        }

        if (itemLongClickDoing != null) {
            holder.itemView.setOnLongClickListener {
                val positionvallue = getPosition(holder)
                itemLongClickDoing?.invoke(positionvallue, dataList[positionvallue])
                true
            }
        }

        bind(holder, getItem(position))
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    protected abstract val layoutId: Int
    protected abstract fun bind(holder: RecyclerHolder, item: ITEM)

    fun getPosition(holder: RecyclerHolder): Int {
        // Removes header rows from the layout position, so layout position 5 with one header maps
        // to dataList index 4.
        return holder.layoutPosition - headViewCount
    }
}
