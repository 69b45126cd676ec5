/*
 * Extension functions on BaseReceiptOptionsActivity that wrap the barcode scanner and finish the
 * receipt-options flow once a transaction is saved. saveTransactionCallbackPositiveResult loads
 * transaction details on the IO dispatcher and resolves the loyalty status, reusing one already
 * stored on the activity or else fetching and storing it. It shows that status to the user, the
 * PAX second screen and the customer, then copies the sold-by override name. Finally mTaskMode
 * decides between closing through closeReceiptOptionProperly and starting the send-receipt tasks.
 */
@file:JvmName("BaseReceiptOptionsActivityExt")

package com.jalrorex.ui.receipts

import androidx.lifecycle.lifecycleScope
import com.jalrorex.BarcodeScanResult
import com.jalrorex.api.model.Receipt
import com.jalrorex.barcodescanner.OnBeforeCameraStartListener
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.loyalty.LoyaltyProgram
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.enums.ReceiptTaskType
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.presentation.viewmodels.loyalty.getDiscountDescription
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.reader.pax.eseries.service.PaxESeriesSecondScreenService
import com.jalrorex.transactionstate.TransactionState
import com.jalrorex.transactionstate.resetTransactionState
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Job
import org.koin.java.KoinJavaComponent.get

/**
 * runBlocking holds the calling thread until the camera scan returns, so this must not be called
 * where blocking is unacceptable; a null result passes straight through.
 */
fun BaseReceiptOptionsActivity.handleCameraBarcodeScan(onBeforeCameraStartListener: OnBeforeCameraStartListener): BarcodeScanResult? = runBlocking {
    barcodeScannerApi.startCameraBarcodeScanner(onBeforeCameraStartListener)
}

/**
 * The release runs in lifecycleScope, so it is cancelled with the activity; the returned Job lets
 * callers wait for it.
 */
fun BaseReceiptOptionsActivity.releaseBarcodeScanner(): Job = lifecycleScope.launch {
    barcodeScannerApi.releaseBarcodeScanner()
}

private const val LOG_TAG = "BaseReceiptOptionsActivityExt"

fun BaseReceiptOptionsActivity.closeReceiptOptionProperly() {
    // Transaction state is reset before either navigation branch runs.
    resetTransactionState()

    if (intent.getBooleanExtra("returnToTransactionList", false)) {
        startTransactionListActivityClearTop()
    } else {
        // A stored loyalty status means the second screen may already show loyalty details, so the
        // thank-you view is skipped.
        if (UniversalReaderFactory.isSecondScreenSupportedReader && loyaltyStatus == null) {
            showThankYouScreen()
        }
        startHomeActivityClearTop()
    }

    // Both branches end here, so the activity always finishes after starting the next screen.
    finish()
}

/** Thanks the customer on the second screen once the receipt options close. */
private fun BaseReceiptOptionsActivity.showThankYouScreen() =
    showSecondScreenThankYouView(getString(R.string.thank_you), "", "", 1)

/**
 * Does nothing if the activity is already finishing, so no message or navigation follows a close.
 */
fun BaseReceiptOptionsActivity.saveTransactionCallbackPositiveResult(
    savedReceipt: Receipt?,
    dispatchers: CoroutineDispatchers
) {
    // If the screen is already closing, don't bother with the popup
    if (isFinishing) return

    lifecycleScope.launch {
        var transactionDetails: Receipt? = null
        // Any failure is only logged; transactionDetails stays null and the rest of the flow still
        // runs.
        withContext(dispatchers.io) {
            try {
                if (savedReceipt != null) {
                    transactionDetails = transactionService.getTransactionDetails(savedReceipt.id)
                }
            } catch (t: Throwable) {
                NABLog.e(LOG_TAG, "Error fetching transaction details receipt", t)
            }
        }
        if (savedReceipt != null) {
            val loyaltyProgram = get<LoyaltyProgram>(LoyaltyProgram::class.java)
            // If no loyalty status is set yet, fetch it for this transaction.
            val loyaltyStatus = this@saveTransactionCallbackPositiveResult.loyaltyStatus ?: run {
                val transactionState = get<TransactionState>(TransactionState::class.java)
                withContext(dispatchers.io) {
                    // Storing the fetched value means later calls reuse it, and
                    // closeReceiptOptionProperly then skips the thank-you screen.
                    loyaltyProgram.loyaltyStatusForTransaction(savedReceipt.id, transactionState, transactionDetails)
                }.also { this@saveTransactionCallbackPositiveResult.loyaltyStatus = it }
            }
            loyaltyStatus?.let {
                val earnedPoints = it.loyaltyPointsEarned
                val thresholdPoints = it.loyaltyPointRewardThreshold
                val rewardString = it.getDiscountDescription(context)
                val msg = when {
                    // the earned points reached the threshold, so the reward was earned.
                    earnedPoints >= thresholdPoints -> {
                        // Reaching or passing the threshold counts, so 10 of 10 shows the reward message while 7
                        // of 10 shows progress.
                        getString(R.string.loyalty_status_reward_earned_message, rewardString)
                    }
                    else -> {
                        // With 7 earned and a threshold of 10, the message receives "7", "10", the
                        // points alias and the reward text.
                        getString(
                            R.string.loyalty_status_reward_progress_message,
                            earnedPoints.toString(),
                            thresholdPoints.toString(),
                            loyaltyProgram.loyaltyPointsAlias,
                            rewardString
                        )
                    }
                }
                showSnackBarMessageLong(msg)

                // The safe cast means only a PaxESeriesSecondScreenService shows the status; any
                // other service is skipped silently.
                val secondScreenService = mReaderFactory.secondScreenService
                (secondScreenService as? PaxESeriesSecondScreenService)?.showLoyaltyStatus(it)

                // Modify the transaction customer
                getLinkedOrTransactionCustomer()?.loyaltyStatus = it
            }
        }
        // Runs even with no saved receipt; if the details fetch failed, the override name is set
        // to null.
        transaction?.receipt?.soldByOverrideName = transactionDetails?.soldByOverrideName

        // Task modes other than these two leave the screen open with nothing further to do.
        when (mTaskMode) {
            ReceiptTaskType.TASK_SAVE_TRANSACTION_FINISH -> {
                closeReceiptOptionProperly()
            }
            ReceiptTaskType.TASK_SAVE_TRANSACTION_NO_FINISH -> {
                // Set execute send receipt task.
                prepareSendReceiptTaskQueue()
                executeSendReceiptTasks()
            }
            else -> {}
        }
    }
}
