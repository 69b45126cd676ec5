/*
 * Picks which tip and signature screen class to launch for sale and pre-auth completion flows.
 * Each member walks its checks in a fixed priority: most start with whether the connected reader
 * supports a second screen, then fall back to the inherited terminalModelUIRequired or terminal
 * flags, and finally to tip settings and caller arguments. No state is kept; SettingsApi and
 * GeneralApi are fetched from Koin on each call, so results follow the current settings.
 */
package com.jalrorex.factory

import com.jalrorex.api.GeneralApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.core.log.NABLog
import com.jalrorex.di.util.LegacyKoinProvider
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.ui.sale.SignatureActivity
import com.jalrorex.ui.sale.TipActivity
import com.jalrorex.ui.sale.TipsWithSignatureActivity
import com.jalrorex.ui.secondscreen.sale.SecondScreenSignatureActivity
import com.jalrorex.ui.secondscreen.sale.SecondScreenTipsSignActivity
import com.jalrorex.ui.terminal.sale.TerminalTipsSignActivity
import com.jalrorex.ui.tipssignature.BaseTipsSignActivity
import org.koin.java.KoinJavaComponent

object TipSignActivityFactory : BaseActivitySwitchFactory() {

    /**
     * Queried fresh from the reader singleton each time, so a reader change takes effect on the
     * next call.
     */
    private fun isSecondScreenSupported(): Boolean =
        UniversalReaderFactory.getInstance().isSecondScreenSupportedReader

    @JvmStatic
    val nextActivityForPreAuthComplete: Class<out BaseTipsSignActivity>
        get() {
            val generalApi = KoinJavaComponent.get<GeneralApi>(GeneralApi::class.java)
            return if (isSecondScreenSupported()) {
                SecondScreenSignatureActivity::class.java
            } else if (generalApi.isRetailMode && !LegacyKoinProvider.deviceUtil.isSmartTerminal) {
                SignatureActivity::class.java
            } else {
                TerminalTipsSignActivity::class.java
            }
        }

    /**
     * Returns the signature activity for the current reader and mode.
     * Tips with signature is picked only when tip after transaction is allowed,
     * the tip amount is empty and neither flag is set.
     */
    @JvmStatic
    fun getSignActivityByTheme(
        tipAmount: String?, isTransCumFlow: Boolean,
        needManualTipDuringSale: Boolean,
    ): Class<out BaseTipsSignActivity> {
        val settingsApi: SettingsApi =
            KoinJavaComponent.get(SettingsApi::class.java)
        return if (isSecondScreenSupported()) {
            if (settingsApi.tipEnabled == true) {
                SecondScreenTipsSignActivity::class.java
            } else {
                SecondScreenSignatureActivity::class.java
            }
        } else {
            if (terminalModelUIRequired) {
                NABLog.d(
                    "TipSignActivityFactory",
                    ">>> Picking TerminalTipsSignActivity from getSignActivityByTheme"
                )
                TerminalTipsSignActivity::class.java
            } else {
                // tipAmount?.length == 0 is false for null, so a null tip amount falls to
                // SignatureActivity just like a non-empty one.
                if (settingsApi.isTipAfterTxnAllowed && tipAmount?.length == 0 && !isTransCumFlow && !needManualTipDuringSale) {
                    TipsWithSignatureActivity::class.java
                } else {
                    SignatureActivity::class.java
                }
            }
        }
    }

    /**
     * Returns SignActivity based on the theme
     *
     * @return Java class of signature activity for capture signature.
     */
    @JvmStatic
    fun getSignOnlyActivityByTheme(): Class<out BaseTipsSignActivity> {
        return if (isSecondScreenSupported()) {
            SecondScreenSignatureActivity::class.java
        } else SignatureActivity::class.java
    }

    /**
     * Returns Tip Activity based on the theme
     *
     * @return Java class of tip activity
     */
    @JvmStatic
    fun getTipActivityByTheme(): Class<out BaseTipsSignActivity> {
        val settingsApi: SettingsApi =
            KoinJavaComponent.get(SettingsApi::class.java)
        // Both conditions must hold; terminal UI without required signature still returns the
        // plain TipActivity.
        return if(BaseActivitySwitchFactory.terminalModelUIRequired && settingsApi.signatureRequiredEnabled) {
            TerminalTipsSignActivity::class.java
        } else {
            TipActivity::class.java
        }
    }

    /**
     * Tip-and-sign choice for a sale: second-screen readers first, then terminal UI, then tip
     * settings; with tips off or during a trans-cum flow it ends at SignatureActivity.
     */
    @JvmStatic
    fun getTipSignActivityByTheme(
        transType: String?,
        isTransCumFlow: Boolean
    ): Class<out BaseTipsSignActivity> {
        val settingsApi: SettingsApi =
            KoinJavaComponent.get(SettingsApi::class.java)
        if (isSecondScreenSupported()) {
            return if (settingsApi.tipEnabled) {
                // Tip-before-transaction returns the standard TipActivity even on a second-screen
                // reader.
                if (settingsApi.tipBeforeTransaction) {
                    TipActivity::class.java
                } else {
                    SecondScreenTipsSignActivity::class.java
                }
            } else SecondScreenSignatureActivity::class.java
        } else if(terminalModelUIRequired) {
            return TerminalTipsSignActivity::class.java
        } else if (settingsApi.tipEnabled && !isTransCumFlow) {
            return if (settingsApi.isTipAfterTxnAllowed) {
                // Combined tip and signature only when no transaction type is given; for example
                // tips enabled, tip after transaction allowed and an empty transType yield
                // TipsWithSignatureActivity, while a non-empty one yields TipActivity.
                if (transType == null || transType.isEmpty()) {
                    TipsWithSignatureActivity::class.java
                } else TipActivity::class.java
            } else TipActivity::class.java
        }
        return SignatureActivity::class.java
    }

    /**
     * Returns TipsSign activity
     *
     * @return Java class of TipSign activity
     */
    @JvmStatic
    val tipSignAfterPreAuthComplete: Class<out BaseTipsSignActivity>
        get() {
            return if (isSecondScreenSupported()) {
                SecondScreenSignatureActivity::class.java
            } else if (terminalModelUIRequired) {
                TerminalTipsSignActivity::class.java
            } else {
                val generalApi: GeneralApi =
                    KoinJavaComponent.get(GeneralApi::class.java)
                val settingsApi: SettingsApi =
                    KoinJavaComponent.get(SettingsApi::class.java)
                // Services are only resolved in this last branch; the combined screen needs
                // combineTipSignEnabled and a non-EPX setup.
                if (settingsApi.combineTipSignEnabled && !generalApi.isEPX) {
                    TipsWithSignatureActivity::class.java
                } else {
                    SignatureActivity::class.java
                }
            }
        }
}
