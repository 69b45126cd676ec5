package com.jalrorex.domain.settings

import com.jalrorex.domain.util.Try

/**
 * The merchant's and the user's settings, from the local database and the settings API.
 */
interface SettingsRepository {
    suspend fun getUserSettings(): Try<UserSettings>

    /**
     * Returns Settings directly, not a Try like getUserSettings, so callers handle any failure
     * themselves.
     */
    suspend fun paymentProcessingSettings(merchantAccountId: Long): Settings

    /**
     * lastSync tells the delta sync which point to start from, and version and deviceType are
     * passed along with it.
     */
    suspend fun settingsDeltaSync(
        merchantAccountId: Long,
        lastSync: String,
        version: String,
        deviceType: String,
    ): DeltaSync
}
