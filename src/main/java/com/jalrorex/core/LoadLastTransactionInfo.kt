/*
 * Reads the most recent transaction from the TransactionRepository in the activity's default Koin
 * scope, logs a failed result under BaseActivity.TAG, and returns the data or null.
 */
package com.jalrorex.core

import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.TransactionInfoData
import com.jalrorex.domain.transaction.TransactionRepository
import com.jalrorex.domain.util.Try
import com.jalrorex.domain.util.asTry
import org.koin.android.ext.android.getDefaultScope

suspend fun BaseActivity.loadLastTransactionInfo(): TransactionInfoData? {
    val transactionRepository: TransactionRepository =
        getDefaultScope().get(TransactionRepository::class, null, null)
    var lastTransactionInfo = transactionRepository.lastTransaction()
    // Only the logging step is guarded here; an exception thrown by lastTransaction() itself still
    // reaches the caller.
    try {
        when (lastTransactionInfo) {
            is Try.Success -> Unit
            is Try.Fail -> NABLog.e(BaseActivity.TAG, lastTransactionInfo.throwable)
        }
    } catch (e: Throwable) {
        // A throwable from logging replaces the result with a failed Try, so the caller gets the
        // default instead.
        lastTransactionInfo = e.asTry()
    }

    return lastTransactionInfo.getOrDefault(null)
}
