package com.jalrorex.data.giftcard

import com.jalrorex.api.TransactionResponse
import com.jalrorex.domain.common.TransactionResponseData

/**
 * Maps the raw response code string on the domain model to the API enum.
 */
val TransactionResponseData.responseCodeEnum
  get() = responseCode.toTransactionResponseCode()

/**
 * Matching is exact and case-sensitive: "apr" falls to GeneralError. "THLD" also maps to Approved,
 * and any unlisted or empty code becomes GeneralError rather than failing.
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
