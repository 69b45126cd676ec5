/*
 * Shows exactly one row holding a message for the no-device case. Setting message asks that row to
 * redraw, and bind copies the current text in.
 */
package com.jalrorex.cardreader

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalrorex.panywhere.presentation.databinding.CardReaderNoDeviceRowBinding

class CardReaderNoDeviceAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var message: String = ""
        set(value) {
            // Only row 0 exists, so it is the only one notified. It rebinds later and reads the
            // value assigned on the next line.
            notifyItemChanged(0)
            field = value
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = CardReaderNoDeviceRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return NoDeviceViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as NoDeviceViewHolder).bind()
    }

    override fun getItemCount(): Int {
        return 1
    }

    private inner class NoDeviceViewHolder(private val binding: CardReaderNoDeviceRowBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind() {
            binding.message.text = message
        }
    }
}
