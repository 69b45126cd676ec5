package com.jalrorex.reader.pax.core.interfaces

import com.jalrorex.api.model.CreditCard
import com.jalrorex.reader.interfaces.IReaderCommand

/**
 * For invalidKsn, null gives false, "0000" gives true and "00A0" gives false.
 */
interface IPaxReaderCommand : IReaderCommand {
	/**
	 Parse card data and return the credit card if available.
	 */
	suspend fun parseCardData(): CreditCard?

	/**
	 * Returns true when the given KSN is considered invalid; ksn may be null. A KSN of all zeros
	 * means the reader has no usable key.
	 */
	fun invalidKsn(ksn: String?): Boolean = ksn != null && ksn.replace("0", "").isEmpty()
}
