package com.jalrorex.data.giftcard

import com.jalrorex.domain.common.TransactionResponseData
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal
import com.jalrorex.api.TransactionResponse

@JsonClass(generateAdapter = true)
data class TransactionResponseDataModel(
    @Json(name = "account_nbr")         val accountNumber: String?,
    @Json(name = "amount_approved")     val amountApproved: BigDecimal?,
    @Json(name = "approved_amount")     val amountApprovedV2: BigDecimal?,
    @Json(name = "amount_requested")    val amountRequested: BigDecimal?,
    @Json(name = "total_authorized")    val totalAuthorized: BigDecimal?,
    @Json(name = "auth_code")           val authCode: String?,
    @Json(name = "available_balance")   val availableBalance: BigDecimal?,
    @Json(name = "credit_card_network") val creditCardNetwork: String?,
    @Json(name = "currency_code")       val currencyCode: String?,
    @Json(name = "gc_id")               val giftCardId: Long?,
    @Json(name = "gift_card_reference_id") val giftCardReferenceId: String?,
    @Json(name = "gift_card_type")      val giftCardType: String?,
    @Json(name = "is_debit")            val debit: Boolean,
    @Json(name = "is_gift_card")        val giftCard: Boolean?,
    @Json(name = "is_partial_auth")     val partialAuth: Boolean,
    @Json(name = "last4")               val last4: String?,
    @Json(name = "merchant_number")     val merchantNumber: String?,
    @Json(name = "processor_response_id") val processorResponseId: Long?,
    @Json(name = "response")            val response: String?,
    @Json(name = "response_code")       val responseCode: String,
    @Json(name = "status_code")         val statusCode: String?,
    @Json(name = "status_message")      val statusMessage: String,
    @Json(name = "terminal_id")         val terminalId: String?,
    @Json(name = "tip_amount")          val tipAmount: BigDecimal?,
    @Json(name = "application_id")       val applicationId: String?,
    @Json(name = "application_label")    val applicationLabel: String?,
    // EMV tag values
    @Json(name = "cryptogram")          val cryptogram: String?,
    @Json(name = "atc")                 val applicationTransactionCounter: String?,
    @Json(name = "tsi")                 val transactionStatusInfo: String?,
    @Json(name = "tvr")                 val terminalVerificationResults: String?,
    @Json(name = "emv_data")             val evmData: String?,
) {
    // Copies each field across, applying three fallbacks. The approved amount prefers
    // amountApproved and uses amountApprovedV2 only when the first is null. For example, a payload
    // with only "approved_amount": 12.50 yields 12.50, and if both keys are absent the result is
    // null. A null creditCardNetwork becomes an empty string. giftCard is true only when the JSON
    // value is true, so null maps to false. The property evmData feeds the domain field emvData.
    fun toDomain(): TransactionResponseData = TransactionResponseData(
        accountNumber               = accountNumber,
        amountApproved              = amountApproved ?: amountApprovedV2,
        amountRequested             = amountRequested,
        authCode                    = authCode,
        availableBalance            = availableBalance,
        creditCardNetwork           = creditCardNetwork ?: "",
        currencyCode                = currencyCode,
        giftCardId                  = giftCardId,
        giftCardReferenceId         = giftCardReferenceId,
        giftCardType                = giftCardType,
        debit                       = debit,
        giftCard                    = giftCard == true,
        partialAuth                 = partialAuth,
        last4                       = last4,
        merchantNumber              = merchantNumber,
        processorResponseId         = processorResponseId,
        response                    = response,
        responseCode                = responseCode,
        statusCode                  = statusCode,
        statusMessage               = statusMessage,
        terminalId                  = terminalId,
        tipAmount                   = tipAmount,
        totalAuthorized             = totalAuthorized,
        applicationId               = applicationId,
        applicationLabel            = applicationLabel,
        cryptogram                  = cryptogram,
        applicationTransactionCounter = applicationTransactionCounter,
        transactionStatusInfo       = transactionStatusInfo,
        terminalVerificationResults = terminalVerificationResults,
        emvData                     = evmData
    )
}

/**
 * Reads the domain object's responseCode and maps it through toTransactionResponseCode. This
 * function never returns null: any code that is not recognised comes back as GeneralError.
 */
fun TransactionResponseData.getResponseCodeEnum() = responseCode.toTransactionResponseCode()

/** The same code as [getResponseCodeEnum], for the callers that read it as a property. */
@get:JvmName("responseCodeEnumOf")
val TransactionResponseData.responseCodeEnum: TransactionResponse.ResponseCode
    get() = getResponseCodeEnum()

/**
 * Matching is exact and case-sensitive. Both "APR" and "THLD" map to Approved. Any other string,
 * including a lowercase "apr" or an unknown code such as "XYZ", falls through to GeneralError
 * rather than throwing.
 */
fun String.toTransactionResponseCode(): TransactionResponse.ResponseCode = when (this) {
  "APR" -> TransactionResponse.ResponseCode.Approved
  "AVS" -> TransactionResponse.ResponseCode.AvsCheckFailed
  "DCL" -> TransactionResponse.ResponseCode.Declined
  "DUP" -> TransactionResponse.ResponseCode.Duplicate
  "HST" -> TransactionResponse.ResponseCode.HostError
  "INF" -> TransactionResponse.ResponseCode.InvalidField
  "PKP" -> TransactionResponse.ResponseCode.PickUpCard
  "REF" -> TransactionResponse.ResponseCode.Referral
  "TDM" -> TransactionResponse.ResponseCode.TestDriveMode
  "THLD" -> TransactionResponse.ResponseCode.Approved
  else -> TransactionResponse.ResponseCode.GeneralError
}
