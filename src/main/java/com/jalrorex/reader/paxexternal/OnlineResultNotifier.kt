/*
 * Turns an online response code into a card-read result for the reader listener.
 */
package com.jalrorex.reader.paxexternal

import com.jalrorex.api.TransactionResponse
import com.jalrorex.reader.enums.CardReadResult

internal class OnlineResultNotifier(
    private val code: TransactionResponse.ResponseCode?,
    private val driver: D135Driver
) {
    operator fun invoke() {
        // Approved and AvsCheckFailed both report APPROVED. Every other code, including null,
        // reports DECLINED.
        if (code == TransactionResponse.ResponseCode.Approved ||
            code == TransactionResponse.ResponseCode.AvsCheckFailed
        ) {
            driver.readerListener?.onCardRead(CardReadResult.APPROVED, null)
        } else {
            driver.readerListener?.onCardRead(CardReadResult.DECLINED, null)
        }
    }
}
