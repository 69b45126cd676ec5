/*
 * Feature switches for smart terminals, driven by settings rather than fixed values.
 */
package com.jalrorex.features

import com.jalrorex.api.GeneralApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.security.util.EncryptionUtil
import com.jalrorex.features.core.AbstractFeaturesApi
import com.jalrorex.reader.core.UniversalReaderFactory

/**
 * Feature API to add new user role based feature support's for smart terminals.
 */
class SmartTerminalFeaturesApi(
    generalApi: GeneralApi,
    settingsApi: SettingsApi,
    loginApi: LoginApi,
    encryptionUtil: EncryptionUtil,
    readerFactory: UniversalReaderFactory
) : AbstractFeaturesApi(generalApi, settingsApi, loginApi, encryptionUtil, readerFactory) {

    override fun isThemeSwitchingSupported(): Boolean {
        // Test-drive sessions may switch themes even when the setting is off.
        return settingsApi.themeSwitchingEnabled || generalApi.isTestDrive
    }

    override fun isInventorySupported(): Boolean {
        // Example: retail mode off but theme switching enabled still allows inventory, unless the
        // user is merchant staff.
        return (generalApi.isRetailMode || settingsApi.themeSwitchingEnabled) && !loginApi.isMerchantStaff
    }

}
