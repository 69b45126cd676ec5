/*
 * Entry point that starts the offline cash worker at most once at a time, using a process-wide
 * flag that the worker clears when it finishes.
 */
@file:JvmName("ProcessOfflineCashTransactionWorkerKt")

package com.jalrorex.coroutineworkers

import android.content.Context

import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Set by startProcessOfflineCashTransaction and cleared by the worker.
 */
internal val inProgress = AtomicBoolean(false)

fun isOfflineTransactionInProgress(): Boolean {
    return inProgress.get()
}

private const val PROCESS_OFFLINE_CASH_TRANSACTION_WORK = "ProcessOfflineCashTransactionWorker"

fun startProcessOfflineCashTransaction(context: Context) {
    // compareAndSet lets only one caller through until the flag is cleared; further calls do
    // nothing, and KEEP leaves any existing work with the same unique name in place.
    if (inProgress.compareAndSet(false, true)) {

        val constraints =
            Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

        // Expedited when quota allows, otherwise run as regular work, and only with a connected
        // network.
        val request = OneTimeWorkRequest.Builder(ProcessOfflineCashTransactionWorker::class.java)
            .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            .setConstraints(constraints)
            .build()

        WorkManager.getInstance(context).enqueueUniqueWork(
            PROCESS_OFFLINE_CASH_TRANSACTION_WORK,
            ExistingWorkPolicy.KEEP,
            request
        )
    }
}
