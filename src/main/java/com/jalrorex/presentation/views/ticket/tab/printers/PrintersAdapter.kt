package com.jalrorex.presentation.views.ticket.tab.printers

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.annotation.VisibleForTesting
import androidx.recyclerview.widget.RecyclerView
import com.jalrorex.api.model.Printer
import com.jalrorex.panywhere.presentation.databinding.AvailablePrinterRowBinding
import com.jalrorex.presentation.views.interfaces.ItemSelectionListener

/**
 * PrintersAdapter is the recycler view adapter to show available printers.
 *
 * @param itemSelectionListener to listen to the selection/deselection events
 */
class PrintersAdapter(private val itemSelectionListener: ItemSelectionListener<Printer>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Adapter-owned copy of the printers; it is filled only through refreshList.
     */
    private val printers = mutableListOf<Printer>()

    override fun getItemCount(): Int {
        return printers.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A negative position is skipped instead of being used as an index.
        if (position >= 0) (holder as AvailablePrinterHolder).bind(printers[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = AvailablePrinterRowBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return AvailablePrinterHolder(binding)
    }


    /**
     * To refresh the [printers] list with [newPrintersList]
     *
     * @param newPrintersList is the new list of printers
     */
    fun refreshList(newPrintersList: List<Printer>) {
        // Clearing before adding replaces the list rather than appending; an empty input leaves no
        // rows.
        printers.clear()
        printers += newPrintersList
        // The whole list is rebound because no per-item diff is computed.
        notifyDataSetChanged()
    }

    /**
     * AvailablePrinterHolder holds the [binding] for list
     *
     * @property binding to be hold
     */
    @VisibleForTesting
    inner class AvailablePrinterHolder(private val binding: AvailablePrinterRowBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Sets the read values to corresponding UI elements.
         */
        fun bind(printer: Printer) {
            binding.printerName.text = printer.providedName
            binding.printerCheckBox.setOnCheckedChangeListener(null)
            // The checked state always comes from the Printer model on bind, so a recycled row
            // shows this printer's selection, not the previous one's.
            binding.printerCheckBox.isChecked = printer.isSelected
            // Each bind installs a fresh listener, replacing the previous one and tying this row's
            // checkbox to the printer just bound.
            binding.printerCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
                onPrinterCheckedChanged(printer, buttonView, isChecked)
            }
        }

        private fun onPrinterCheckedChanged(
            printer: Printer,
            buttonView: CompoundButton,
            isChecked: Boolean
        ) {
            // Checking reports a selection and unchecking a deselection; nothing is stored here,
            // so the listener owns the selection state.
            if (isChecked) {
                itemSelectionListener.onItemSelected(printer)
            } else {
                itemSelectionListener.onItemDeselected(printer)
            }
        }
    }


}
