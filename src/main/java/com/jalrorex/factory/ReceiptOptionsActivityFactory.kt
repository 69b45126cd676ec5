package com.jalrorex.factory

import com.jalrorex.api.GeneralApi
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.ui.receipts.BaseReceiptOptionsActivity
import com.jalrorex.ui.secondscreen.sale.SecondScreenReceiptOptionsActivity
import com.jalrorex.ui.share.ReceiptOptionsActivity
import com.jalrorex.ui.terminal.receipt.TerminalReceiptOptionsActivity
import org.koin.java.KoinJavaComponent

/**
 * Factory that returns receipt activity based on taking account of
 * theme as well as other supported readers
 */
@Deprecated("use ReceiptOptionsNavHelper instead")
object ReceiptOptionsActivityFactory : BaseActivitySwitchFactory() {

    /**
     * Returns ReceiptOptionsActivity for Receipt Option based on the selected theme.
     * default will be [ReceiptOptionsActivity]
     * Second screen will be [SecondScreenReceiptOptionsActivity]
     * Terminals will be [TerminalReceiptOptionsActivity]
     */
    @JvmStatic
    val receiptOptionsActivityByTheme: Class<out BaseReceiptOptionsActivity>
        get() {
            // The Koin lookup happens even when the second-screen branch returns first.
            val generalApi: GeneralApi = KoinJavaComponent.get(GeneralApi::class.java)
            // Second-screen readers win over terminal mode. A second-screen reader in terminal
            // mode still gets SecondScreenReceiptOptionsActivity.
            return if (UniversalReaderFactory.getInstance().isSecondScreenSupportedReader) {
                SecondScreenReceiptOptionsActivity::class.java
            } else if (generalApi.isTerminalMode) {
                TerminalReceiptOptionsActivity::class.java
            } else {
                ReceiptOptionsActivity::class.java
            }
        }

}
