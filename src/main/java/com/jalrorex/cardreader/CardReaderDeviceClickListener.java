/*
 * Callback that receives a non-null card reader device when one is clicked.
 */
package com.jalrorex.cardreader;

import com.jalrorex.reader.CardReaderDevice;

import org.jetbrains.annotations.NotNull;

public interface CardReaderDeviceClickListener {
    void onCardReaderDeviceClicked(@NotNull CardReaderDevice cardReaderDevice);
}
