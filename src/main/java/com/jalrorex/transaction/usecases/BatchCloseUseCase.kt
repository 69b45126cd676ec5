/*
 * Closes the given batches through the repository and turns the backend's text reply into a
 * Boolean. The result is true only when the reply matches the localized success string, ignoring
 * case. Exceptions are logged and reported as false, so callers never see them thrown.
 */
package com.jalrorex.transaction.usecases

import android.content.Context
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.repositories.IBatchesRepository

/**
 * Asks the backend to close the given batches and reports whether the close succeeded.
 */
class BatchCloseUseCase(
    private val batchRepo: IBatchesRepository,
    private val context: Context,
) :
    SuspendUseCase<BatchCloseUseCase.BatchCloseUseCaseParams, Boolean> {
        companion object {
            private val logTag = BatchCloseUseCase::class.java.simpleName
        }

    data class BatchCloseUseCaseParams(
        val batchIds: MutableList<Long>,
    )

    override suspend fun run(params: BatchCloseUseCaseParams): Boolean {
        try {
            NABLog.d(logTag, "Calling Batch close with params: $params")
            val responseString = batchRepo.getBatchClose(params.batchIds.toTypedArray())
            NABLog.d(logTag, "Batch close response from BE: $responseString")
            // The reply must equal the resource text, so a different or localized-mismatched reply
            // gives false.
            return context.getString(R.string.batch_close_success).equals(responseString,
                ignoreCase = true)
        } catch (exception: Exception) {
            NABLog.e(logTag, "Failed closing the batch", exception)
        }
        return false
    }

}
