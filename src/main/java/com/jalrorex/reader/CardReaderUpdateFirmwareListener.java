/*
 * Receives the events of a firmware update started through CardReaderDriver.startFirmwareUpdate.
 * These cover the start, per-file progress and file completion, failure, cancellation, refreshed
 * reader info, the reconnect phase and final completion.
 */
package com.jalrorex.reader;

import org.jetbrains.annotations.NotNull;

public interface CardReaderUpdateFirmwareListener {
    void onFirmwareFileProgressCompleted(@NotNull String fileName);

    void onFirmwareUpdateStarted();

    void onFirmwareUpdateProgress(@NotNull String fileName, int progress);

    void onFirmwareUpdateFailed(@NotNull String message);

    void onFirmwareUpdateCancelled();

    void onReaderInfoUpdated();

    void onFirmwareUpdateComplete();

    void onReconnectStart(long duration);

    void onReconnectCompleted();
}
