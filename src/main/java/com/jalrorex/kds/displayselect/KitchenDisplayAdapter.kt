/*
 * Shows SelectableKitchenDisplay items in a RecyclerView, with one row per display holding its
 * name, identifier and a selected marker. Lists are diffed by identifier. The options button
 * reports that identifier to the listener, and selectedDisplays reads the flags back from the
 * current list.
 */
package com.jalrorex.kds.displayselect

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.jalrorex.interfaces.OnPopupMenuClickedListener
import com.jalrorex.kds.databinding.KitchenDisplayItemBinding
import com.jalrorex.kds.model.KitchenDisplay

class KitchenDisplayAdapter(private val listener: OnPopupMenuClickedListener) : ListAdapter<SelectableKitchenDisplay, KitchenDisplayAdapter.KitchenDisplayViewHolder>(DIFF_CALLBACK) {

    /**
     * Reads the selected flag on the items held in currentList, as the submitted list set it.
     */
    fun selectedDisplays(): List<KitchenDisplay> {
        return currentList.filter { it.selected }.map { it.kitchenDisplay }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KitchenDisplayViewHolder =
        KitchenDisplayViewHolder(
            KitchenDisplayItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            ),
        )

    override fun onBindViewHolder(holder: KitchenDisplayViewHolder, position: Int) {
        with(holder.binding) {
            // getOrNull leaves the row unchanged instead of throwing if the position falls outside
            // currentList.
            val kitchenDisplay = currentList.getOrNull(position)
            kitchenDisplay?.let {
                name.setText(it.kitchenDisplay.name)
                displayId.text = it.kitchenDisplay.identifier
                // Set on every bind, so a recycled row never keeps the previous item's marker.
                selected.isVisible = (it.selected)
                // Replaced on each bind, so the click handler captures the item that was last
                // bound to this row.
                optionsMenu.setOnClickListener { view ->
                    handleOptionsClick(this@KitchenDisplayAdapter, kitchenDisplay, view)
                }
            }
        }
    }

    /**
     * Only the identifier reaches the listener, not the list position.
     */
    private fun handleOptionsClick(adapter: KitchenDisplayAdapter, selectableKitchenDisplay: SelectableKitchenDisplay, view: View) {
        adapter.listener.onPopupMenuOptionClicked(
            view,
            selectableKitchenDisplay.kitchenDisplay.identifier,
        )
    }

    class KitchenDisplayViewHolder(val binding: KitchenDisplayItemBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<SelectableKitchenDisplay>() {
            // Entries with equal identifiers count as the same row, so DiffUtil updates that row
            // in place.
            override fun areItemsTheSame(oldItem: SelectableKitchenDisplay, newItem: SelectableKitchenDisplay): Boolean =
                oldItem.kitchenDisplay.identifier == newItem.kitchenDisplay.identifier

            // Data-class equality compares kitchenDisplay and selected, so a change to selected
            // alone rebinds the row.
            override fun areContentsTheSame(oldItem: SelectableKitchenDisplay, newItem: SelectableKitchenDisplay): Boolean =
                oldItem == newItem
        }
    }
}
