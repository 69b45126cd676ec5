package com.jalrorex.features.core

import androidx.annotation.VisibleForTesting
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.security.util.EncryptionUtil
import com.jalrorex.domain.device.FeaturesApi
import com.jalrorex.domain.payments.AddServiceFeeData
import com.jalrorex.reader.core.UniversalReaderFactory

/**
 * Base for the feature gates; each check reads current settings, login role and reader state on
 * every call, so results change as those change.
 */
abstract class AbstractFeaturesApi(
    protected val generalApi: GeneralApi,
    protected val settingsApi: SettingsApi,
    protected val loginApi: LoginApi,
    private val encryptionUtil: EncryptionUtil,
    protected val readerFactory: UniversalReaderFactory
) : FeaturesApi {

    //used to determine if invoices can be sent
    override fun isSendInvoiceSupported(): Boolean {
        // A merchant manager also needs the manager-can-create-invoice setting; any other role
        // only needs live mode and invoices enabled.
        return generalApi.isLiveMode &&
                settingsApi.isPavtInvoiceEnabled &&
                (!loginApi.isMerchantManager || (loginApi.isMerchantManager && settingsApi.managerCanCreateInvoiceAndEditInventory))
    }

    //used to determine if service fee should be added along with the payment
    override fun isAddServiceFeeRequired(data: AddServiceFeeData?): Boolean {
        // Null data always means no fee; split tender and cash sales never get one, and debit
        // cards only do for CBD or MJ merchants.
        return data != null &&
                settingsApi.serviceFeeEnabledPerCheckout &&
                !data.isSplitTender &&
                !data.isCashSale &&
                (
                        !data.isDebitCard || (settingsApi.isCbdMerchant || settingsApi.isMJMerchant)
                        )
    }

    //used to determine if the tip adjustments for cards transactions can be performed
    override fun isAdjustTipsSupported(): Boolean {
        // Tip adjustment also requires auto batch close, so turning that off hides tip adjustment
        // too.
        return settingsApi.isAdjustTipsEnabled && settingsApi.isAutoBatchCloseEnabled && generalApi.isLiveMode
    }

    //used to determine if auto batch close is supported
    override fun isAutoBatchCloseSupported(): Boolean {
        return settingsApi.isAutoBatchCloseEnabled && generalApi.isLiveMode
    }

    //used to determine if Citipay is supported and enabled
    override fun isCitiPaySupported(): Boolean {
        // The environment check runs first, so the CitiPay setting is only read when cashier, EPX,
        // live mode, forced PIN debit and QSR conditions allow it.
        return isCitiPaySupportedEnv() && settingsApi.citiPayEnabled
    }

    //used to determine if the environment supports Citipay at all
    final override fun isCitiPaySupportedEnv(): Boolean =
            !loginApi.isMerchantCashier &&
            generalApi.isEPX &&
            generalApi.isLiveMode &&
            !settingsApi.forcePinDebitEnabled &&
            !settingsApi.qsrMode

    //used to determine if the EBT SNAP button should be displayed
    override fun isEbtSnapButtonSupported(): Boolean {
        return settingsApi.ebtSnapEnabled && isPinDebitReadyMode()
    }

    /**
     * Shared by the EBT SNAP and PIN debit button checks: live EPX, PIN debit allowed, and a
     * connected reader with PIN pad and keypad.
     */
    @VisibleForTesting
    fun isPinDebitReadyMode(): Boolean =
            isPinDebitSupportedEnv() &&
            settingsApi.allowPinDebit &&
            readerFactory.isPinAndKeyPadSupportedReaderAndConnected

    //used to determine if the PIN Debit setting should be displayed
    override fun isPinDebitSettingSupported(): Boolean {
        // Unlike the button check, this ignores the allow-PIN-debit setting, so the setting can be
        // shown while it is off.
        return isPinDebitSupportedEnv() &&
                loginApi.isMerchantOwnerOrAdminOrManager &&
                readerFactory.isPinAndKeyPadSupportedReaderAndConnected
    }

    //used to determine if the PIN Debit button should be displayed
    override fun isPinDebitButtonSupported(): Boolean {
        // With forced PIN debit on, the button is only kept for terminal mode on a PAX E-series
        // reader.
        return isPinDebitReadyMode() &&
                (!settingsApi.forcePinDebitEnabled || (generalApi.isTerminalMode && readerFactory.isPaxESeriesReader)) &&
                readerFactory.shouldDisplayDebitMode()
    }

    //used to determine if store and forward is supported and enabled
    override fun isStoreForwardSupported(): Boolean =
            settingsApi.storeForwardEnabled &&
            isStoreForwardSupportedEnv()

    //used to determine if the environment supports store and forward
    final override fun isStoreForwardSupportedEnv(): Boolean =
            generalApi.isLiveMode &&
            loginApi.doesMerchantHaveOfflineTransactionPermissions &&
            encryptionUtil.isKeyStoreSupported()

    override fun isManualBatchCloseSupported(): Boolean = settingsApi.isManualBatchCloseEnabled && generalApi.isLiveMode

    override fun isPinDebitSupportedEnv() = generalApi.isLiveMode && generalApi.isEPX
}
