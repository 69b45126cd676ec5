/*
 * Receives a card reader's connection changes: a successful connection brings device info, a
 * disconnection brings the device, and a failure brings the response that explains it.
 */
package com.jalrorex.reader;

import org.jetbrains.annotations.NotNull;

public interface CardReaderStatusListener {
    void onReaderConnected(@NotNull CardReaderDeviceInfo readerInfo);

    void onReaderDisconnected(@NotNull CardReaderDevice cardReaderDevice);

    void onReaderConnectionFailed(@NotNull CardReaderResponse cardReaderResponse);
}
