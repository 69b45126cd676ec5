package com.jalrorex.presentation.datasync

import android.content.Context
import android.content.Intent
import com.jalrorex.api.GeneralApi
import com.jalrorex.core.broadcast.sendSafeBroadcast
import com.jalrorex.domain.interfaces.ReportAlarmManager
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.reader.core.UniversalReaderFactory
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Business object responsible for merchant settings synchronization.
 *
 * - Guards against concurrent syncs with an AtomicBoolean lock.
 * - Returns boolean success status.
 */
class MerchantSettingsSyncManager(
    private val applicationContext: Context,
    private val generalApi: GeneralApi,
    private val dispatchers: CoroutineDispatchers,
    private val scope: CoroutineScope,
    private val reportAlarmManager: ReportAlarmManager
) {

    companion object {
        const val EXTRA_SYNC_USER_MESSAGE = "userMsg"
    }

    private val syncInProgress = AtomicBoolean(false)

    val isSyncInProgress: Boolean
        get() = syncInProgress.get()

    /**
     * Synchronize merchant settings from the server.
     *
     * @return true if sync was successful, false if it failed or is already in progress
     */
    suspend fun syncMerchantSettings(): Boolean {
        // Only the caller that flips the flag from false to true runs the sync. A concurrent
        // caller gets false at once and does not wait for the running sync's result.
        if (!syncInProgress.compareAndSet(false, true)) {
            return false
        }

        UniversalReaderFactory.secondScreenService?.let { secondScreenService ->
            CoroutineScope(coroutineContext).launch {
                secondScreenService.reset()
            }
        }

        val isSuccess = generalApi.syncNonTransactionData()
        syncInProgress.set(false)
        return isSuccess
    }

    /**
     * Synchronize merchant settings and notify on the UI thread when it finishes
     */
    fun syncMerchantSettingsAsync() {
        scope.launch(dispatchers.io) {
            val success = syncMerchantSettings()
            withContext(dispatchers.main) {
                // A call rejected because a sync is already running also returns false, so it
                // broadcasts the error message too.
                val intent = Intent("com.jalrorex.ui.SYNC_COMPLETE").apply {
                    // Setting the package limits delivery of the broadcast to receivers in this
                    // app.
                    `package` = applicationContext.packageName
                    putExtra(
                        EXTRA_SYNC_USER_MESSAGE,
                        applicationContext.getString(if (success) R.string.sync_completed else R.string.sync_completed_with_error)
                    )
                }
                applicationContext.sendSafeBroadcast(intent)
                // The alarm starts only after a sync that returned true.
                if (success) {
                    reportAlarmManager.startAlarm()
                }
            }
        }
    }
}
