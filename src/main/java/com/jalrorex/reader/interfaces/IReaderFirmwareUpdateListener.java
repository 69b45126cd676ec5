/*
 * Receives firmware update progress as a double and a final status result.
 */
package com.jalrorex.reader.interfaces;

import com.jalrorex.reader.enums.ReaderFirmwareUpdateStatus;

import org.jetbrains.annotations.NotNull;

public interface IReaderFirmwareUpdateListener {
	void onProgressUpdate(double total);
	
	void onResult(@NotNull ReaderFirmwareUpdateStatus status);
}
