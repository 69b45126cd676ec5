/*
 * Lists card reader devices through a diffing list base, showing the name and type in each row and
 * passing row taps to the supplied listener. Rows are made from card_reader_device_row and bound
 * from currentList.
 */
package com.jalrorex.cardreader

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.CardReaderDeviceRowBinding
import com.jalrorex.presentation.list.DifferListAdapter
import com.jalrorex.presentation.util.SmartDividerAdapter
import com.jalrorex.reader.CardReaderDevice

class CardReaderDeviceAdapter(private val clickListener: CardReaderDeviceClickListener): DifferListAdapter<CardReaderDevice, RecyclerView.ViewHolder>(CardReaderDiffer()), SmartDividerAdapter {

    private val layoutId = R.layout.card_reader_device_row

    override fun getLayoutId(): Int = layoutId

    override fun createViewHolder(v: View, viewType: Int): RecyclerView.ViewHolder {
        val binding = CardReaderDeviceRowBinding.bind(v)
        return DeviceViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A negative position is skipped rather than used to index currentList.
        if (position>=0) (holder as DeviceViewHolder).bind(currentList[position])
    }

    /**
     * The last row gets no divider: with 3 items, positions 0 and 1 return true and 2 returns
     * false.
     */
    override fun shouldDrawDivider(position: Int): Boolean =
        position < itemCount - 1

    private inner class DeviceViewHolder(private val binding: CardReaderDeviceRowBinding) : RecyclerView.ViewHolder(binding.root) {

        private fun onRowClicked(adapter: CardReaderDeviceAdapter, device: CardReaderDevice, view: View) {
            adapter.clickListener.onCardReaderDeviceClicked(device)
        }

        fun bind(cardReaderDevice: CardReaderDevice) {
            binding.deviceName.text = cardReaderDevice.name
            binding.deviceType.text = cardReaderDevice.deviceType
            // The listener is replaced on every bind, so a reused row reports the device it now
            // shows.
            binding.root.setOnClickListener {
                onRowClicked(this@CardReaderDeviceAdapter, cardReaderDevice, it)
            }
        }
    }
}
