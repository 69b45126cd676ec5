/*
 * Supplies settings from two sources: user settings come from the local core database, and
 * payment-processing and delta-sync settings come from the settings Retrofit API. Each call runs
 * on the IO dispatcher and maps its result to domain types.
 */
package com.jalrorex.data.settings

import com.jalrorex.api.helpers.CoreDbHelper
import com.jalrorex.data.di.AppRunningModeScope
import com.jalrorex.data.network.retrofit.SettingsRetrofitApi
import com.jalrorex.domain.settings.DeltaSync
import com.jalrorex.domain.settings.Settings
import com.jalrorex.domain.settings.SettingsRepository
import com.jalrorex.domain.settings.UserSettings
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.Try
import kotlinx.coroutines.withContext

class SettingsRepositoryImpl(
    private val settingsService: SettingsRetrofitApi,
    private val dispatchers: CoroutineDispatchers,
) : SettingsRepository {
    override suspend fun getUserSettings(): Try<UserSettings> {
        return Try.of {
            withContext(dispatchers.io) {
                // CoreDbHelper is resolved on every call, inside the IO context.
                val coreDbHelper = AppRunningModeScope.get(CoreDbHelper::class.java)
                val coreReceiptInfo = coreDbHelper.receiptInfo
                // A missing settings row makes error() throw IllegalStateException inside the
                // Try.of block.
                val coreSettings = coreDbHelper.setting ?: error("Database Settings could not be loaded")
                coreSettings.toUserSettings(coreReceiptInfo)
            }
        }
    }

    override suspend fun paymentProcessingSettings(merchantId: Long): Settings {
        // Unlike getUserSettings, exceptions from the network call or the mapping are not wrapped
        // and reach the caller.
        return withContext(dispatchers.io) {
            settingsService.paymentProcessingSettings(merchantId).toDomain()
        }
    }

    override suspend fun settingsDeltaSync(
        merchantId: Long,
        fromDate: String,
        toDate: String,
        timeZone: String
    ): DeltaSync {
        return withContext(dispatchers.io) {
            // replace changes every "T", not only the date-time separator; for example, "aaTbb"
            // becomes "aa bb". The time zone is sent unchanged.
            val formattedFrom = fromDate.replace("T", " ")
            val formattedTo = toDate.replace("T", " ")
            settingsService.settingsDeltaSync(
                merchantId,
                formattedFrom,
                formattedTo,
                timeZone
            ).toDomain()
        }
    }
}
