/*
 * Static helpers that supply default values for PaxPoslinkPrinterWrapper. The printer status
 * defaults to 0. printWithDefaults fills in the alignment and line-feed arguments flagged in a
 * bitmask and then delegates to the wrapper's own print.
 */
package com.jalrorex.printer.pax.core;

import android.graphics.Bitmap;

import kotlin.coroutines.Continuation;

@SuppressWarnings("unchecked")
public final class PaxPoslinkPrinterWrapperDefaults {
	/**
	 * Returns 0 regardless of the receiver.
	 */
	public static int defaultPrinterStatus(PaxPoslinkPrinterWrapper receiver) {
		return 0;
	}

	// Fills in the default alignment and line feed for arguments flagged in the mask
	public static Object printWithDefaults(PaxPoslinkPrinterWrapper receiver, Bitmap bitmap, int alignType, int lineFeed, Continuation<? super PaxPrinterListenerResult> continuation, int mask, Object handler) {
		// Any non-null handler is rejected before defaults are applied.
		if (handler != null) throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: print");
		// Bit 0b10 resets alignType to 0 and bit 0b100 sets lineFeed to 4, so a mask of 0b110
		// replaces both arguments.
		if ((mask & 0b10) != 0) alignType = 0;
		if ((mask & 0b100) != 0) lineFeed = 4;
		return receiver.print(bitmap, alignType, lineFeed, continuation);
	}
}
