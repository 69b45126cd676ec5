/*
 * Carries a reader outcome code with optional driver error details; isSuccess compares that code
 * with Success.
 */
package com.jalrorex.reader

data class CardReaderResponse(
	val cardReaderCode: CardReaderCode = CardReaderCode.Success,
	val driverErrorCode: Int = -1,
	val driverErrorString: String? = null
) {
	val isError: Boolean
		get() = !isSuccess

	val isSuccess: Boolean
		get() = cardReaderCode == CardReaderCode.Success
}
