/*
 * Immutable gift card result where only authorizedAmount is required; every other field may be
 * null.
 */
package com.jalrorex.domain.common.v2

import com.jalrorex.domain.common.Money
import com.jalrorex.domain.giftcard.GiftCardType

/**
 * Equality covers all thirteen fields, so responses differing only in httpStatusCode are unequal.
 */
data class GiftCardResponseData(
    val amountRequested: Money?,
    val authorizedAmount: Money,
    val availableBalance: Money?,
    val processorReferenceToken: String?,
    val response: String?,
    val statusCode: String?,
    val statusMessage: String?,
    val responseCode: String?,
    val processorResponseId: Long?,
    val last4: String?,
    val giftCardType: GiftCardType?,
    val giftCardReferenceId: String?,
    val httpStatusCode: Long?
)
