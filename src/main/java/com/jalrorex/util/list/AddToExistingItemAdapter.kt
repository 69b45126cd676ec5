/*
 * Lists inventory items by name and lets the user pick one as existingItem, copying the choice
 * into the caller's name field and enabling the caller's price fields. Each bind sets a row click
 * listener that calls handleClick and calls updateCheckMark, which shows the check mark only on
 * rows whose name equals the selected item's name. handleClick decides between select and deselect
 * from the check mark's current visibility. After a selection it calls notifyDataSetChanged, so
 * every row rebinds and the previously checked row loses its mark.
 */
package com.jalrorex.util.list

import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityItemModifiersPickerItemBinding

import com.jalrorex.api.model.InventoryItem
import com.jalrorex.core.log.NABLog
import com.jalrorex.paengine.view.PreventCursorPositionEditText
import com.jalrorex.presentation.list.DifferListAdapter

import kotlin.jvm.JvmField

class AddToExistingItemAdapter(
    @JvmField var existingItem: InventoryItem?,
    private val itemNameView: EditText,
    private val itemPriceNameView: EditText,
    private val itemPriceValueView: PreventCursorPositionEditText
) : DifferListAdapter<InventoryItem, AddToExistingItemAdapter.ViewHolder>(InventoryItemDiffCallback()) {

    override fun getLayoutId(): Int = R.layout.activity_item_modifiers_picker_item

    /**
     * Call this when an item is selected.
     */
    internal fun handleClick(existingItem: InventoryItem?, view: ImageView) {
        if (view.visibility == View.VISIBLE) {
            // It's already selected, so we should hide the
            // checkbox and reset the class variable
            view.visibility = View.GONE
            // The selection is cleared only when the tapped row is the selected item, compared by
            // name; the price fields stay enabled.
            if (this@AddToExistingItemAdapter.existingItem?.name == existingItem?.name) {
                this@AddToExistingItemAdapter.existingItem = null
                itemNameView.setText(R.string.select_item_below)
            }
        } else {
            this@AddToExistingItemAdapter.existingItem = existingItem
            itemNameView.setText(existingItem?.name)
            itemPriceNameView.isEnabled = true
            itemPriceValueView.isEnabled = true
            // It wasn't selected, so we should show the
            // checkmark and set the class variable
            view.visibility = View.VISIBLE
            // Rebinding all rows re-runs updateCheckMark, so the mark moves off the previously
            // chosen row.
            notifyDataSetChanged()
        }
    }

    internal fun updateCheckMark(item: InventoryItem, view: ImageView) {
        // Show iff this is the current existing item
        view.visibility = if (existingItem?.name == item.name) View.VISIBLE else View.GONE
    }

    override fun createViewHolder(view: View, viewType: Int): ViewHolder {
        val binding = ActivityItemModifiersPickerItemBinding.bind(view)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // If the position is past the end of currentList, a breadcrumb is logged and the holder
        // keeps whatever it showed before.
        if (position >= currentList.size) {
            NABLog.breadcrumb("AddToExistingItemAdapter, Invalid position: $position, list size: ${currentList.size}")
            return
        }
        // The non-null assertion throws if getItem returns null for an in-range position.
        val item = getItem(position)!!
        holder.bind(item, 
            { existingItem, imageView -> handleClick(existingItem, imageView) },
            { item, imageView -> updateCheckMark(item, imageView) }
        )
    }

    class ViewHolder(val binding: ActivityItemModifiersPickerItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(
            item: InventoryItem,
            handleClickCallback: (InventoryItem, ImageView) -> Unit,
            updateCheckMarkCallback: (InventoryItem, ImageView) -> Unit
        ) {
            binding.fieldNameTextView.text = item.name

            binding.root.setOnClickListener {
                // The listener captures this bind's item, so a recycled row always reports the
                // item it currently shows.
                handleClickCallback(item, binding.imageViewCheckMarkPosition)
            }

            // Runs after the listener is set, so a recycled view's mark is recomputed on every
            // bind.
            updateCheckMarkCallback(item, binding.imageViewCheckMarkPosition)
        }
    }
}
