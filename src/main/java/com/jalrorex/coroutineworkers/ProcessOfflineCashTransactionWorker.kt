/*
 * A WorkManager coroutine worker that runs in the foreground, loads offline cash sales with the
 * default offline status through an ISaleService and hands them to a PAOfflineSaleHelper for batch
 * processing. A single lazily built notification builder is shared by the ongoing notification,
 * the per-transaction progress updates and the final result, and all of them are posted under one
 * id, so each post replaces the last. The batch callback counts approved results, writes failed
 * cash sales back as Unknown and, once the batch completes, reports success only if every
 * transaction was approved. The shared inProgress flag is cleared when the batch completes and
 * again in doWork's finally block.
 */
package com.jalrorex.coroutineworkers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.BitmapFactory
import android.os.Build

import androidx.annotation.VisibleForTesting
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters

import ban.card.payanywhere.R
import com.jalrorex.api.TransactionResponse.ResponseCode
import com.jalrorex.api.helpers.OfflineSaleHelper
import com.jalrorex.api.helpers.OfflineTransactionHelper
import com.jalrorex.api.interfaces.IOfflineTxnBatchProcessCallback
import com.jalrorex.api.interfaces.ISaleService
import com.jalrorex.api.model.DBOfflineCashSaleTransaction
import com.jalrorex.api.model.DBOfflineTransaction
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.paengine.sale.services.PAOfflineSaleHelper
import com.jalrorex.ui.transaction.listSummary.TransactionListActivity

import kotlinx.coroutines.withContext

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

class ProcessOfflineCashTransactionWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams), KoinComponent {

    companion object {
        private val TAG = ProcessOfflineCashTransactionWorker::class.simpleName
        /**
         * The same id is used for the foreground, progress and completion notifications, so each
         * one replaces the previous one in place.
         */
        const val NOTIFICATION_ID = 9821
        private const val CHANNEL_ID = "ProcessOfflineCashTransactionWorker.CHANNEL_ID"
        private const val CHANNEL_NAME = "ProcessOfflineCashTransactionWorker Notifications"

        private fun createBuilder(context: Context): NotificationCompat.Builder {
            return NotificationCompat.Builder(context, CHANNEL_ID)
        }
    }

    private val dispatchers: CoroutineDispatchers by inject()

    /**
     * Created on first access through the delegated builder property below; because one builder
     * object is reused, settings applied for the completion notification stay on it for any later
     * build.
     */
    private val builderLazy = lazy {
        createBuilder(appContext)
    }
    /**
     * Incremented for each Approved result; for example, 3 approved out of 3 gives the success
     * notification, while 2 out of 3 gives the failure notification.
     */
    private var successCount = 0

    @VisibleForTesting
    var notificationManager: NotificationManager

    @VisibleForTesting
    var saleService: ISaleService

    init {
        notificationManager =
            appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Built from four Koin-resolved dependencies; it is a var so tests can replace it.
        saleService = OfflineSaleHelper(get(), get(), get(), get())
        // Notification channels exist only from API 26; on older versions NotificationCompat
        // ignores the channel id. VISIBILITY_SECRET keeps the notification off the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel =
                NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT)
            channel.enableLights(false)
            channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
            notificationManager.createNotificationChannel(channel)
        }
    }

    val builder: NotificationCompat.Builder by builderLazy

    /**
     * setOngoing(true) keeps the notification from being swiped away while work runs, and
     * setOnlyAlertOnce stops repeated sound or vibration as progress updates are posted.
     */
    private fun createOngoingNotification(): Notification {
        return builder.setContentTitle(applicationContext.getString(R.string.app_name))
            .setTicker(applicationContext.getString(R.string.app_name))
            .setContentText(applicationContext.getString(R.string.loading_transactions))
            .setSmallIcon(R.drawable.ic_stat_sync)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    applicationContext.resources,
                    R.mipmap.app_launcher
                )
            )
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setWhen(0)
            .setOnlyAlertOnce(true)
            .setOngoing(true)
            .build()
    }

    private fun showCompletionNotification(success: Boolean) {
        val resultText: String
        val resultIconRes: Int
        if (success) {
            resultText = applicationContext.getString(R.string.transactions_success)
            resultIconRes = R.drawable.ic_check_mark_green
        } else {
            resultText = applicationContext.getString(R.string.transactions_failure)
            resultIconRes = R.drawable.ic_error_red
        }

        // Switches the shared builder to a final state: not ongoing, removed on tap, allowed to
        // alert again, and opening the transaction list.
        builder.setStyle(NotificationCompat.BigTextStyle().bigText(resultText))
            .setContentText(resultText)
            .setContentIntent(createContentIntent())
            .setSmallIcon(resultIconRes).setOngoing(false)
            .setAutoCancel(true)
            .setOnlyAlertOnce(false)

        notificationManager.notify(NOTIFICATION_ID, builder.build())
    }

    /**
     * Create the [PendingIntent] for the main notifications, which will launch the
     * [TransactionListActivity].
     */
    private fun createContentIntent(): PendingIntent {
        val intent = Intent(applicationContext, TransactionListActivity::class.java)
        intent.putExtra(
            "currentPagePosition",
            1
        )
        intent.putExtra("reloadHomeActivityOnClose", true)
        val stackBuilder = TaskStackBuilder.create(applicationContext)
        stackBuilder.addNextIntent(intent)
        // Build pending intent
        val pendingIntentFlag: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        return stackBuilder.getPendingIntent(0, pendingIntentFlag)
    }

    private fun createBatchCallback() = object : IOfflineTxnBatchProcessCallback {
        override fun onSingleTxnComplete(
            transaction: DBOfflineTransaction?,
            code: ResponseCode?,
            current: Int,
            total: Int
        ) {
            NABLog.d(TAG, "onSingleTxnComplete: " + code?.name + " ")
            // Only Unknown is left untouched. Any other non-approved code, including null, takes
            // the reset branch, and the safe cast skips transactions that are not cash sales.
            if (code == ResponseCode.Approved) {
                successCount++
            } else if (code != ResponseCode.Unknown){
                // The transaction failed due to some error, so its status is set back to unknown
                NABLog.d(TAG, "onSingleTxnComplete: Transaction failed due to some error")
                val dbCashSale = transaction as? DBOfflineCashSaleTransaction
                if (dbCashSale != null) {
                    NABLog.d(TAG, "onSingleTxnComplete: Updating the transaction back to unknown")
                    dbCashSale.setStatus(ResponseCode.Unknown)
                    saleService.updateOfflineCashSale(dbCashSale)
                }
            }

            // Posts progress after every result, whatever its code.
            updateNotification(current, total)

        }

        override fun onLoadingTransactions() {
        }

        override fun onBatchProcessStart(total: Int) {
            updateNotification(0, total)
        }

        // Success means the approved count equals the total reported by the helper.
        override fun onBatchProcessComplete(total: Int, failed: Int) {
            // All transaction complete
            showCompletionNotification(successCount == total)
            inProgress.set(false)
        }

    }

    /**
     * Returns success on every path; a null or empty list returns at once without posting a
     * progress notification.
     */
    private fun processOfflineSales(): Result {
        val offlineSales =
            saleService.getOfflineCashSales(OfflineTransactionHelper.OFFLINE_DEFAULT_SALE_STATUS)

        val totalTransaction = offlineSales?.size ?: 0
        if (totalTransaction <= 0) {
            return Result.success()
        }

        updateNotification(0, totalTransaction)
        // The !! cannot fail here because a positive count means the list was not null.
        getOfflineSalesHelper().processAllOfflineCashTxnInBatch(offlineSales!!)
        return Result.success()

    }

    /**
     * setForeground runs first so processing happens as foreground work; processing moves to the
     * IO dispatcher, and the finally block clears inProgress whether it returns or throws, so
     * startProcessOfflineCashTransaction can enqueue again.
     */
    override suspend fun doWork(): Result {
        try {
            setForeground(getForegroundInfo())

            return withContext(dispatchers.io) {
                processOfflineSales()
            }
        } finally {
            inProgress.set(false)
        }
    }


    override suspend fun getForegroundInfo(): ForegroundInfo {
        // From API 29 the data sync foreground service type is passed; older versions use the
        // two-argument constructor.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(
                NOTIFICATION_ID,
                createOngoingNotification(),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else ForegroundInfo(NOTIFICATION_ID, createOngoingNotification())
    }

    /**
     * Creates a new helper on each call, with null constructor arguments and a callback that
     * reports into this worker's counters and notification.
     */
    @VisibleForTesting
    fun getOfflineSalesHelper(): PAOfflineSaleHelper {
        return PAOfflineSaleHelper(null, null).apply {
            this.setOfflineTxnBatchProcessCallback(createBatchCallback())
        }
    }

    /**
     * Writes the "current of total" text into the shared builder and reposts it under the same id.
     */
    fun updateNotification(current: Int, total: Int) {
        builder.setContentText(
            applicationContext.getString(
                com.jalrorex.paengine.R.string.processing_txn_s_s,
                current.toString(),
                total.toString()
            )
        )
        notificationManager.notify(NOTIFICATION_ID, builder.build())
    }

}
