/*
 * Base list adapter that diffs submitted lists asynchronously with the supplied item callback and
 * inflates every row from one layout before the subclass wraps it in a holder.
 */
package com.jalrorex.presentation.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

abstract class DifferListAdapter<CelType, VH: RecyclerView.ViewHolder>(differ: DiffUtil.ItemCallback<CelType>): ListAdapter<CelType, VH>(AsyncDifferConfig.Builder(differ).build()) {

    abstract fun createViewHolder(view: View, viewType: Int): VH

    protected abstract fun getLayoutId(): Int

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // attachToRoot is false because RecyclerView adds the row itself.
        val view = LayoutInflater.from(parent.context).inflate(getLayoutId(), parent, false)
        return createViewHolder(view, viewType)
    }

}
