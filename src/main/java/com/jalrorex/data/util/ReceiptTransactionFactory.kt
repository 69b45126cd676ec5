/*
 * Turns a completed sale into a receipt transaction record. create picks the builder from the
 * payment method's transaction type: cash goes to createCashReceiptTransaction, and credit card
 * sales go to createCreditCardReceiptTransaction with the result's entity and transaction
 * response. The credit card builder rejects missing inputs with IllegalArgumentException, while
 * the cash builder leaves missing amounts null.
 */
package com.jalrorex.data.util

import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.model.ReceiptCashTransaction
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.util.toDateInLocalTimeZone
import com.jalrorex.api.util.toMoney
import com.jalrorex.data.giftcard.getResponseCodeEnum
import com.jalrorex.domain.common.CashPaymentMethodData
import com.jalrorex.domain.common.EntityDataV2
import com.jalrorex.domain.common.PaymentMethodData
import com.jalrorex.domain.common.TransactionResponseData
import com.jalrorex.domain.common.v2.TransactionSaleResult
import com.jalrorex.domain.payments.TransactionType
import com.jalrorex.domain.payments.toCreditCardNetwork
import com.jalrorex.domain.payments.toInputType

class ReceiptTransactionFactory() {

    @Throws(IllegalArgumentException::class)
    fun create(
        paymentMethodData: PaymentMethodData,
        result: TransactionSaleResult
    ): ReceiptTransaction {
        val applicationTransactionData = paymentMethodData

        // Any type other than CASH or CC_SALE throws UnsupportedOperationException.
        return when (val type = applicationTransactionData.transactionType) {
            TransactionType.CASH -> {
                createCashReceiptTransaction(paymentMethodData = paymentMethodData, result)
            }

            TransactionType.CC_SALE -> createCreditCardReceiptTransaction(
                transactionType = type,
                entity = result.entity,
                transactionResponse = result.transactionResponse
            )
            else -> throw UnsupportedOperationException("$type not supported")
        }
    }

    @Throws(IllegalArgumentException::class)
    fun createCreditCardReceiptTransaction(
        transactionType: TransactionType,
        entity: EntityDataV2?,
        transactionResponse: TransactionResponseData?
    ): ReceiptCreditCardTransaction {
        return ReceiptCreditCardTransaction().apply {
            // Both checks run before any field is set, so a failed call returns no partly filled
            // transaction.
            if (entity == null) {
                throw IllegalArgumentException("Create failed: entity is null")
            }
            if (transactionResponse == null) {
                throw IllegalArgumentException("Create failed: transactionResponse is null")
            }
            // Inside the nested lets, data names the transaction response, and after each one
            // closes it again names the entity. So id, date, name on card and input type come from
            // the entity, while network, last four and the amounts come from the response.
            entity.let { data ->
                id = data.transactionId
                date = data.dateTime.toDateInLocalTimeZone()
                transactionResponse.let { data ->
                    creditCardNetwork = data.creditCardNetwork.toCreditCardNetwork()
                    lastFour = data.last4
                }

                nameOnCard = data.nameOnCard
                // The entity's inputType takes precedence, and creditCardInputType is used only
                // when it is null.
                inputType = (data.inputType ?: data.creditCardInputType).toInputType()

                transactionResponse.let { data ->
                    requestedAmount = data.amountRequested.toMoney()
                    tipAmount = data.tipAmount.toMoney()
                    type = transactionType
                    availableBalance = data.availableBalance.toMoney()
                    // this. is needed because the transactionResponse parameter shadows the
                    // property of the same name.
                    this.transactionResponse = data.getResponseCodeEnum()
                    this.authCode = data.authCode
                    applicationId = data.applicationId
                    applicationLabel = data.applicationLabel
                    cryptogram = data.cryptogram
                    atcNumber = data.applicationTransactionCounter
                    tsiNumber = data.transactionStatusInfo
                    tvrNumber = data.terminalVerificationResults
                    emvData = data.emvData
                }
            }

        }
    }

    fun createCashReceiptTransaction(
        paymentMethodData: PaymentMethodData,
        result: TransactionSaleResult
    ): ReceiptCashTransaction {
        // If the payment data is not CashPaymentMethodData, the due and tendered amounts stay
        // null, while the date and change still come from the result.
        val cashTransaction = paymentMethodData as? CashPaymentMethodData

        val transaction = ReceiptCashTransaction()
        transaction.date = result.datetime.toDateInLocalTimeZone()
        transaction.dueAmount = cashTransaction?.cashPayment?.dueAmount?.toMoney()
        transaction.changeAmount = result.changeAmount?.toMoney()
        transaction.tenderedAmount = cashTransaction?.cashPayment?.tenderedAmount?.toMoney()

        return transaction
    }
}
