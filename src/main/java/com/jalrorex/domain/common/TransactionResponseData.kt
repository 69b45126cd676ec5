/*
 * Carries a transaction result as one immutable value holding amounts, card and gift-card details,
 * processor codes and EMV fields, with no logic of its own.
 */
package com.jalrorex.domain.common

import java.math.BigDecimal

/**
 * Only creditCardNetwork, responseCode, statusMessage and the three Boolean flags are non-null.
 * The generated equals and hashCode use all thirty properties, and BigDecimal equality counts
 * scale, so amounts of 1.0 and 1.00 make two instances unequal.
 */
data class TransactionResponseData(
    val accountNumber: String?,
    val amountApproved: BigDecimal?,
    val amountRequested: BigDecimal?,
    val authCode: String?,
    val availableBalance: BigDecimal?,
    val creditCardNetwork: String,
    val currencyCode: String?,
    val giftCardId: Long?,
    val giftCardReferenceId: String?,
    val giftCardType: String?,
    val debit: Boolean,
    val giftCard: Boolean,
    val partialAuth: Boolean,
    val last4: String?,
    val merchantNumber: String?,
    val processorResponseId: Long?,
    val response: String?,
    val responseCode: String,
    val statusCode: String?,
    val statusMessage: String,
    val terminalId: String?,
    val tipAmount: BigDecimal?,
    val totalAuthorized: BigDecimal?,
    val applicationId: String?,
    val applicationLabel: String?,
    val cryptogram: String?,
    val applicationTransactionCounter: String?,
    val transactionStatusInfo: String?,
    val terminalVerificationResults: String?,
    val emvData: String?,
)
