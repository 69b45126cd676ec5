package com.jalrorex.api.helpers

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Body of the send-receipt call: the transaction to share and where to send it. A null list or
 * flag is left out of the body.
 */
@JsonClass(generateAdapter = true)
data class ShareReceiptRequest(
    @Json(name = "transaction_id") val transactionId: Long,
    @Json(name = "transaction_type") val transactionType: String,
    @Json(name = "email_addresses") val emailList: List<String>? = null,
    @Json(name = "phone_numbers") val phoneNumbersList: List<String>? = null,
    @Json(name = "loyalty_sms_opt_in") val optInLoyaltySms: Boolean? = null,
)
