/*
 * Describes an EBT SNAP balance inquiry for Moshi as two nested parts, the card data and the
 * transaction data. Many fields have defaults, so callers supply only what changes per request.
 * Every construction, including decoding by the generated adapter, recomputes requestId through
 * generateRequestId.
 */
package com.jalrorex.data.ebt

import com.jalrorex.data.common.UniqueTransactionRequest
import com.jalrorex.domain.common.Brand
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.TransactionType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BalanceRequest(
    val credit_card: CardInfo,
    val transaction_data: TransactionInfo
) : UniqueTransactionRequest() {

    // Built from the transaction type, a zero amount and the card's last four digits
    @Json(name = "request_id")
    override val requestId: String = generateRequestId(
        TransactionType.CC_EBT_SNAP_BALANCE,
        Money(0L),
        credit_card.card_number.takeLast(4)
    )

    /**
     * Only credit_card_network has a default here, so an adapter must know whether it was
     * supplied. The card_number property goes over the wire under the JSON key "number".
     */
    @JsonClass(generateAdapter = true)
    data class CardInfo(
        val input_type: String,
        val credit_card_network: String = "EB",
        val epb: String,
        val magnetic_stripe_data: String,
        val pin_key: String,
        @Json(name = "number") val card_number: String,
        val expiration_date: String
    )

    /**
     * amount is a string, so the default is "0.00" text and not a Money. transmission_type is the
     * only field that may be null.
     */
    @JsonClass(generateAdapter = true)
    data class TransactionInfo(
        val device: String,
        val amount: String = "0.00",
        val is_external_notification: Boolean = true,
        val app_name: String = Brand.PAYANYWHERE.toString(),
        val app_version: String,
        val transmission_type: String?,
        val transaction_source: String,
        val swiper_serial_number: String
    )
}
