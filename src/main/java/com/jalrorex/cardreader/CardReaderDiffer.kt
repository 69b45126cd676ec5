package com.jalrorex.cardreader

import androidx.recyclerview.widget.DiffUtil
import com.jalrorex.reader.CardReaderDevice

/**
 * Diffs the discovered card reader list: a reader keeps its row while its address stays the same,
 * and the row is rebound when any of its fields changes.
 */
class CardReaderDiffer : DiffUtil.ItemCallback<CardReaderDevice>() {
    /**
     * The address is the reader's identity, so a reader whose name changes keeps its row.
     */
    override fun areItemsTheSame(oldItem: CardReaderDevice, newItem: CardReaderDevice) = oldItem.address == newItem.address
    /**
     * Any changed field rebinds the row.
     */
    override fun areContentsTheSame(oldItem: CardReaderDevice, newItem: CardReaderDevice) = oldItem == newItem
}
