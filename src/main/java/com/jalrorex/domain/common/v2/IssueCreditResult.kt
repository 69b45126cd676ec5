/*
 * Moshi-decoded result of issuing a credit, mapping each snake_case JSON key to a property;
 * amounts arrive as strings, not Money.
 */
package com.jalrorex.domain.common.v2

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The generated adapter rejects JSON lacking or nulling processor_response_id, refund_id,
 * status_code or receipt_id, since those four properties are non-null with no default.
 */
@JsonClass(generateAdapter = true)
data class IssueCreditResult(
    @Json(name = "amount_approved")
    val amountApproved: String?,
    @Json(name = "amount_requested")
    val amountRequested: String?,
    @Json(name = "auth_code")
    val authCode: String?,
    @Json(name = "credit_card_network")
    val creditCardNetwork: String?,
    @Json(name = "last4")
    val last4: String?,
    @Json(name = "processor_reference_token")
    val processorReferenceToken: String?,
    @Json(name = "processor_response_id")
    val processorResponseId: Int,
    @Json(name = "refund_id")
    val refundId: Long,
    @Json(name = "response_code")
    val responseCode: String?,
    @Json(name = "status_code")
    val statusCode: String,
    @Json(name = "status_message")
    val statusMessage: String?,
    @Json(name = "sold_by")
    val soldBy: String?,
    @Json(name = "receipt_id")
    val receiptId: Long
)
