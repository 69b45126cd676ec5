/*
 * Callbacks at the start and end of a printer refresh, plus updates for a single printer.
 */
package com.jalrorex.printer.listeners;

import com.jalrorex.api.model.Printer;

import org.jetbrains.annotations.Nullable;

public interface OnPrinterChangedListener {
	void onRefreshStarted();
	void onRefreshCompleted();
	/**
	 * The printer passed to onUpdate may be null.
	 */
	void onUpdate(@Nullable Printer printer);
}
