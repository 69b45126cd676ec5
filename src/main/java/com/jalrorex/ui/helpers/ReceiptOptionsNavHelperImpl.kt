/*
 * Chooses which receipt-options activity class to open. A reader that supports a second screen
 * takes priority over terminal mode, and the standard receipt-options screen is the fallback when
 * neither applies.
 */
package com.jalrorex.ui.helpers

import com.jalrorex.api.GeneralApi
import com.jalrorex.presentation.views.interfaces.ReceiptOptionsNavHelper
import com.jalrorex.reader.core.UniversalReaderFactory
import com.jalrorex.ui.secondscreen.sale.SecondScreenReceiptOptionsActivity
import com.jalrorex.ui.share.ReceiptOptionsActivity
import com.jalrorex.ui.terminal.receipt.TerminalReceiptOptionsActivity

class ReceiptOptionsNavHelperImpl(
    private val generalApi: GeneralApi,
    private val readerFactory: UniversalReaderFactory
) : ReceiptOptionsNavHelper {

    override fun receiptOptionsActivityByTheme(): Class<*> = when {
        readerFactory.isSecondScreenSupportedReader -> SecondScreenReceiptOptionsActivity::class.java
        generalApi.isTerminalMode -> TerminalReceiptOptionsActivity::class.java
        else -> ReceiptOptionsActivity::class.java
    }
}
