/*
 * Holds the JSON request body for a gift card transaction, which a Moshi-generated adapter reads
 * and writes. Only the properties named with @Json map to JSON keys. transactionType and
 * totalAmount are marked @Transient, so they stay out of the JSON and serve only as inputs to the
 * request ID built when the object is created.
 */
package com.jalrorex.data.giftcard

import com.jalrorex.data.common.TaxInfoDataModel
import com.jalrorex.data.common.UniqueTransactionRequest
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.payments.TransactionType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

@JsonClass(generateAdapter = true)
data class TransactionDataDataModel(
    @Transient
    val transactionType: TransactionType = TransactionType.UNKNOWN,
    @Transient
    val totalAmount: Money = Money(0),
    @Json(name = "app_name")
    val appName: String,
    @Json(name = "app_version")
    val appVersion: String,
    @Json(name = "transaction_source")
    val transactionSource: String,
    @Json(name = "swiper_serial_number")
    val swiperSerialNumber: String? = null,
    @Json(name = "reader_serial_number")
    val readerSerialNumber: String? = null,
    @Json(name = "amount")
    val amount: BigDecimal,
    @Json(name = "amt")
    val amt: BigDecimal,
    @Json(name = "tip_amount")
    val tipAmount: BigDecimal = BigDecimal.ZERO,
    @Json(name = "is_external_notification")
    val externalNotification: Boolean = false,
    @Json(name = "is_velocity_epx")
    val velocityEpx: Boolean = false,
    @Json(name = "push_id")
    val pushId: String? = null,
    @Json(name = "is_repayment")
    val repayment: Boolean = false,
    @Json(name = "instant_fund")
    val instantFunding: Boolean = false,
    @Json(name = "longitude")
    val longitude: BigDecimal? = null,
    @Json(name = "latitude")
    val latitude: BigDecimal? = null,
    @Json(name = "zip_code")
    val zipCode: String? = null,
    @Json(name = "street_numeral")
    val streetNumber: String? = null,
    @Json(name = "tax_info")
    val taxInfo: TaxInfoDataModel? = null,
    @Json(name = "create_open_ticket")
    val createOpenTicket: Boolean? = null,
    @Json(name = "is_qsr")
    val isQsr: Boolean? = null,
    // Sent by the ticket card update: auto capture on a plain card update, and the pre-auth flag
    // on the QSR pre-authorization.
    @Json(name = "auto_capture")
    val autoCapture: Boolean? = null,
    @Json(name = "is_preauth")
    val preAuth: Boolean? = null,
) : UniqueTransactionRequest() {
    // This runs once during construction, after the constructor properties are set, so it uses the
    // values passed in. For an instance decoded from JSON, the transient inputs fall back to their
    // defaults, and the ID comes from UNKNOWN and a zero amount.
    override val requestId: String = generateRequestId(transactionType, totalAmount)
}
