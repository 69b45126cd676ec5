/*
 * Completes an earlier authorization: run copies its parameter bundle into a
 * PreAuthCompleteRequest through the builder, sends it to the sale service, and wraps the outcome
 * in Try. Any Exception thrown while building or sending is caught and returned as Try.Fail.
 * Callers therefore read failures from the result, not from a throw.
 */
package com.jalrorex.ui.transaction.usecases

import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.TransactionResponse
import com.jalrorex.api.interfaces.ISaleService
import com.jalrorex.api.model.PreAuthCompleteRequest
import com.jalrorex.api.model.Receipt
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.util.Try

class ProcessCompletePreAuthUseCase(
        private val saleService: ISaleService,
) : SuspendUseCase<ProcessCompletePreAuthUseCase.ProcessCompletePreAuthParams, Try<TransactionResponse?>> {
    override suspend fun run(params: ProcessCompletePreAuthParams): Try<TransactionResponse?> =
            try {
                // Restock item ids and their quantities go to the builder as two separate lists,
                // in the order the caller gave them.
                val request = PreAuthCompleteRequest.Builder()
                        .transaction(params.transaction)
                        .receipt(params.receipt)
                        .preAuthAmount(params.totalAmount)
                        .tipAmount(params.tipAmount)
                        .note(params.notes)
                        .restockItemIdList(params.stokedItemList)
                        .restockQuantityList(params.stockedQuantityList)
                        .build();
                // The declared result type allows a null response, and a null response is still
                // wrapped as Success.
                val response = saleService.processPreAuthComplete(request)
                Try.Success(response)
            } catch (e: Exception) {
                Try.Fail(e)
            }

    /**
     * Inputs for one completion. Only tipAmount and the two lists are non-null, so transaction,
     * receipt, notes and totalAmount may reach the builder as null.
     */
    data class ProcessCompletePreAuthParams(
            val transaction: ReceiptTransaction?,
            val receipt: Receipt?,
            val notes: String?,
            val totalAmount: Money?,
            val tipAmount: Money,
            val stokedItemList: List<Long>,
            val stockedQuantityList: List<ItemQuantity>,
    )
}
