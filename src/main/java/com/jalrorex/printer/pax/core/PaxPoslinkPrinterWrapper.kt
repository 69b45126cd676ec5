package com.jalrorex.printer.pax.core

import android.graphics.Bitmap

/**
 * The POSLink printer; by default the image is printed with alignment 0 and 4 lines fed after it
 * (PaxPoslinkPrinterWrapperDefaults), and the status reads 0.
 */
interface PaxPoslinkPrinterWrapper {
	suspend fun print(bitmap: Bitmap, alignment: Int = 0, printlines: Int = 4): PaxPrinterListenerResult

	/**
	 * Implementations may override this getter; otherwise the value comes from
	 * PaxPoslinkPrinterWrapperDefaults for this instance.
	 */
	val printerStatus: Int
		get() = PaxPoslinkPrinterWrapperDefaults.defaultPrinterStatus(this)
}
