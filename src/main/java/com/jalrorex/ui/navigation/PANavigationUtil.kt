package com.jalrorex.ui.navigation

import com.jalrorex.api.GeneralApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.model.CreditCard
import com.jalrorex.domain.payments.PayMode
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.factory.TipSignActivityFactory
import com.jalrorex.presentation.views.interfaces.ReceiptOptionsNavHelper
import org.koin.java.KoinJavaComponent.get

object PANavigationUtil {

    /**
     * Get the next Activity to navigate to after a successful sale, or null
     * if there is none to navigate to.
     */
    @JvmStatic
    fun getNextNavigationActivityAfterSale(payMode: PayMode?, tmode: TransactionMode?, ccard: CreditCard?, readerTipSupported: Boolean): Class<*>? {
        val generalApi: GeneralApi = get(GeneralApi::class.java)
        val settingsApi: SettingsApi = get(SettingsApi::class.java)
        val receiptOptionsNavHelper: ReceiptOptionsNavHelper = get(ReceiptOptionsNavHelper::class.java)
        // Because && binds tighter than ||, the tip setting counts only when the reader can't take
        // the tip, while a required on-screen signature is enough alone.
        if (payMode == PayMode.CREDIT) {
            // figure out where we want to go depending on the settings
            val tipOrSignOnRegister = generalApi.isSignatureOnScreenRequired || generalApi.isTipOnScreenRequired && !readerTipSupported

            // are we going to the tip/sign activity?
            if ((ccard != null && ccard.isDebit || !tipOrSignOnRegister) || tmode === TransactionMode.PREAUTH) {
                // don't nav anywhere if the setting to use the receipt options screen is not default.
                return if (settingsApi.isReceiptOptionsScreenDefault) {
                    // Debit cards, preauths, and sales with nothing to collect on the register all
                    // skip the tip/sign screens.
                    receiptOptionsNavHelper.receiptOptionsActivityByTheme()
                } else null
            } else if (tmode === TransactionMode.SALE) {
                // pick the proper TipSignActivity
                if (readerTipSupported) {
                    // The reader collects the tip, so only the signature is taken on screen.
                    return TipSignActivityFactory.getSignOnlyActivityByTheme()
                } else if (ccard != null) {
                    return if (generalApi.isSignatureOnScreenRequired) {
                        TipSignActivityFactory.getTipSignActivityByTheme(ccard.barcode, false)
                    } else {
                        TipSignActivityFactory.getTipActivityByTheme()
                    }
                } else {
                    return TipSignActivityFactory.getTipSignActivityByTheme("", false)
                }
            } else if (tmode === TransactionMode.CITI) {
                return TipSignActivityFactory.getSignActivityByTheme("", false, true)
            }
        } else if (payMode == PayMode.CASH) {
            return receiptOptionsNavHelper.receiptOptionsActivityByTheme()
        }

        // Reached by other pay modes and by credit with a mode other than SALE, CITI or PREAUTH.
        return null
    }
}
