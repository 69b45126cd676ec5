/*
 * Shows a list of printers as rows with a name and a checkbox, and reports the user's checkbox
 * changes to the given selection listener. refreshList replaces the adapter's own list and redraws
 * every row. Each bind reads the checked state from the printer itself, then forwards later
 * toggles as select or deselect calls.
 */
package com.jalrorex.ui.sale.printers

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.annotation.VisibleForTesting
import androidx.recyclerview.widget.RecyclerView
import com.jalrorex.api.model.Printer
import com.jalrorex.panywhere.presentation.databinding.AvailablePrinterRowBinding
import com.jalrorex.presentation.views.interfaces.ItemSelectionListener

class PrintersAdapter(private val selectionListener: ItemSelectionListener<Printer>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Owned by the adapter; refreshList copies items in, so later changes to the caller's list
     * show only after the next refresh.
     */
    private var printers: MutableList<Printer> = mutableListOf()

    override fun getItemCount(): Int = printers.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A negative position binds nothing.
        if (position >= 0) {
            (holder as AvailablePrinterHolder).bind(printers[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Not attached here because RecyclerView attaches the row itself.
        val view = AvailablePrinterRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return AvailablePrinterHolder(view)
    }

    /**
     * Clearing first leaves exactly the new items, duplicates included; an empty list empties the
     * view.
     */
    fun refreshList(newPrintersList: List<Printer>) {
        printers.clear()
        printers.addAll(newPrintersList)
        notifyDataSetChanged()
    }

    @VisibleForTesting
    inner class AvailablePrinterHolder(private val binding: AvailablePrinterRowBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(printer: Printer) {
            binding.printerName.text = printer.providedName
            // The recycled row's listener is removed first, so setting the state here reports no
            // change for this printer or the row's previous one.
            binding.printerCheckBox.setOnCheckedChangeListener(null)
            // The initial state comes from printer.isSelected, not from any earlier tap on this
            // row.
            binding.printerCheckBox.isChecked = printer.isSelected
            binding.printerCheckBox.setOnCheckedChangeListener { selectionCheckBox, isChecked ->
                notifySelectionChanged(printer, selectionCheckBox, isChecked)
            }
        }

        private fun notifySelectionChanged(
            printer: Printer,
            selectionCheckBox: CompoundButton,
            isChecked: Boolean
        ) {
            // A checked box reports onItemSelected and an unchecked box reports onItemDeselected,
            // each with the printer bound when the listener was set.
            if (isChecked) {
                selectionListener.onItemSelected(printer)
            } else {
                selectionListener.onItemDeselected(printer)
            }
        }
    }
}
