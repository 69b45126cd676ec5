/*
 * Feature switches for non-terminal devices: theme switching is always allowed and inventory is
 * denied only to merchant staff. All five dependencies go unchanged to AbstractFeaturesApi, and
 * the loginApi read below is the one held there.
 */
package com.jalrorex.features

import com.jalrorex.api.GeneralApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.security.util.EncryptionUtil
import com.jalrorex.features.core.AbstractFeaturesApi
import com.jalrorex.reader.core.UniversalReaderFactory

/**
 * Feature API to add new user role based feature support's for merchant reader.
 */
class NonTerminalFeaturesApi(
    generalApi: GeneralApi,
    settingsApi: SettingsApi,
    loginApi: LoginApi,
    encryptionUtil: EncryptionUtil,
    readerFactory: UniversalReaderFactory
) : AbstractFeaturesApi(generalApi, settingsApi, loginApi, encryptionUtil, readerFactory) {


    override fun isThemeSwitchingSupported(): Boolean {
        return true
    }

    override fun isInventorySupported(): Boolean {
        return !loginApi.isMerchantStaff
    }

}
