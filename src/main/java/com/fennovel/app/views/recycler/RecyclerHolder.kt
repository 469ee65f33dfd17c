/*
 * A plain view holder that adds nothing to RecyclerView.ViewHolder.
 */
package com.fennovel.app.views.recycler

import android.support.v7.widget.RecyclerView
import android.view.View

class RecyclerHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
