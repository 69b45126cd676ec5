/*
 * Voids or refunds each receipt transaction in a list on a background task and reports the result
 * to a callback. Gift-card credit card transactions go through the gift card repository as VOID
 * refunds. Other credit card and pre-auth transactions are voided through the sale service, and
 * cash transactions are refunded for their due amount. onPreExecute signals start,
 * doInNabAppBackground walks the list in order, and onPostExecute passes on the last response
 * stored.
 */
package com.jalrorex.tasks.payment

import com.jalrorex.api.GeneralApi
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.NabException
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.interfaces.ISaleService
import com.jalrorex.api.interfaces.ITransactionService
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.ReceiptCashTransaction
import com.jalrorex.api.model.ReceiptCreditCardTransaction
import com.jalrorex.api.model.ReceiptPreAuthTransaction
import com.jalrorex.api.model.ReceiptVoidTransaction
import com.jalrorex.api.model.RefundRequest
import com.jalrorex.api.model.VoidRequest
import com.jalrorex.api.model.getRestockItemsMap
import com.jalrorex.api.transaction.factory.TransactionServiceFactory
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.giftcard.GiftCardRefundResult
import com.jalrorex.domain.giftcard.GiftCardRepository
import com.jalrorex.tasks.NabAsyncTask
import com.jalrorex.tasks.interfaces.TaskCallBackWithResponse
import kotlinx.coroutines.runBlocking
import org.koin.java.KoinJavaComponent
import org.koin.java.KoinJavaComponent.inject
import java.util.Vector

class ProcessVoidOrRefundTask(
    private val transactionList: List<ReceiptTransaction>,
    private val callBack: TaskCallBackWithResponse,
    private val saleService: ISaleService,
    private val creditCard: CreditCard?
) : NabAsyncTask<Void?, Void?, TransactionResponse>() {
    /**
     * Overwritten by each void or cash refund, never by a gift card refund, so it ends up holding
     * the last such result.
     */
    var response: TransactionResponse? = null


    /**
     * Both flags are read during the background step, so they must be set before execution;
     * ignoreDuplicateTrans is only passed to cash refunds.
     */
    var externalNotificationRequired = false
    var ignoreDuplicateTrans = false

    private val transactionServiceFactory by inject<TransactionServiceFactory>(
        TransactionServiceFactory::class.java
    )
    /**
     * This initializer runs at construction, so the lazily injected factory is resolved from Koin
     * as soon as the task is created.
     */
    private val transactionService: ITransactionService = transactionServiceFactory.transactionService
    private val inventoryApi by inject<InventoryApi>(
        InventoryApi::class.java
    )

    private val giftCardRepository by inject<GiftCardRepository>(GiftCardRepository::class.java)

    internal fun getGiftCardRepository() = giftCardRepository

    internal fun getInventoryApi() = inventoryApi

    /**
     * Returns the void record attached to a credit card or pre-auth receipt so it can be saved;
     * any other type is logged and yields null.
     */
    private fun extractVoidTransaction(transaction: ReceiptTransaction): ReceiptVoidTransaction? {
        return when (transaction) {
            is ReceiptCreditCardTransaction -> transaction.voidTransaction
            is ReceiptPreAuthTransaction -> transaction.voidTransaction
            else -> {
                NABLog.e(" Unsupported ReceiptTransaction type: ${transaction::class.java.name}")
                null
            }
        }
    }

    /**
     * Builds a void request that always restocks items and stores the sale service's result in
     * response.
     */
    private fun submitVoid(transaction: ReceiptTransaction) {
        val request = VoidRequest.Builder()
            .creditCard(creditCard)
            .transaction(transaction)
            .restockItem(true)
            .externalNotificationRequired(externalNotificationRequired)
            .build()

        response = saleService.processVoid(request)
        // The void record is not saved in test-drive mode or when the void did not succeed; a null
        // response counts as not successful.
        if (!KoinJavaComponent.get<GeneralApi>(GeneralApi::class.java).isTestDrive && response?.isSuccess == true) {
            val voidTransaction = extractVoidTransaction(transaction)
            voidTransaction?.let {
                transactionService.updateTransaction(it)
            }
        }
    }



    override fun onPreExecute() {
        callBack.taskStart()
    }

    @Throws(InterruptedException::class)
    override fun doInNabAppBackground(): TransactionResponse {
        // Transactions are handled one at a time in list order; a caught failure does not stop the
        // remaining ones.
        for (transaction in transactionList) {
            when (transaction) {
                is ReceiptCreditCardTransaction -> {
                    if (transaction.isGiftCard) {
                        // runBlocking holds the background thread until the suspending gift card
                        // refund finishes, which keeps the transactions sequential.
                        runBlocking {
                            try {
                                val transactionId = transaction.id.toLong()
                                val refundAmount = transaction.getRefundableAmount().toBigDecimal()
                                val restockItemsMap = transaction.getRestockItemsMap(getInventoryApi())

                                val refundParams = GiftCardRepository.GiftCardRefundParams(
                                    transactionId,
                                    refundAmount,
                                    null,
                                    restockItemsMap,
                                    GiftCardRefundResult.RefundType.VOID
                                )

                                // PERFORM THE REFUND
                                getGiftCardRepository().processRefund(refundParams).getOrThrow()
                            } catch (e: Exception) {
                                // getOrThrow turns a failed refund result into an exception. That
                                // failure, and any failure while converting or building
                                // parameters, is logged here and leaves response unchanged.
                                NABLog.e(e)
                            }
                        }
                    } else {
                        submitVoid(transaction)
                    }
                }
                is ReceiptPreAuthTransaction -> {
                    submitVoid(transaction)
                }
                is ReceiptCashTransaction -> {
                    // Only NabException is caught; any other exception leaves the background step.
                    try {
                        val amount = transaction.dueAmount
                        val refundRequest = RefundRequest.Builder()
                            .creditCard(creditCard)
                            .transaction(transaction)
                            .refundTotal(amount)
                            .tipAmount(Money(0))
                            .restockItem(true)
                            .externalNotificationRequired(externalNotificationRequired)
                            .ignoreDuplicateTransaction(ignoreDuplicateTrans)
                            .build()

                        response = saleService.processRefund(refundRequest)

                    } catch (e: NabException) {
                        NABLog.e(e)
                    }
                }
            }
        }

        // If no void or cash refund stored a response, for example with an empty list or only gift
        // cards, an empty TransactionResponse is returned.
        return response ?: TransactionResponse()
    }

    override fun onPostExecute(response: TransactionResponse?) {
        callBack.taskComplete()

        // Index 0 holds the response and index 1 holds the constructor's credit card, which may be
        // null.
        val resultObject = Vector<Any?>()
        resultObject.add(response)
        resultObject.add(creditCard)

        callBack.handleResponse(resultObject)
    }


}
