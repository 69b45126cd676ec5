package com.jalrorex.domain.settings.usecases

import com.jalrorex.domain.base.SuspendUseCase
import com.jalrorex.domain.settings.SettingsRepository
import com.jalrorex.domain.settings.UserSettings
import com.jalrorex.domain.util.Try

/**
 * The functionality of this class is to fetch user settings from the local DB.
 */
class GetUserSettingsFromDb(
        private val settingsRepo: SettingsRepository
) : SuspendUseCase<Void, Try<UserSettings>> {

    /**
     * The params value is never read, so callers can pass anything typed as Void; the repository
     * result is returned unchanged.
     */
    override suspend fun run(params: Void): Try<UserSettings> {
        return settingsRepo.getUserSettings()
    }
}
