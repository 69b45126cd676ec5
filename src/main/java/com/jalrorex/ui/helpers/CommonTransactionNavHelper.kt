/*
 * Shared base for TransactionNavHelper implementations that supplies the home-screen Intent.
 */
package com.jalrorex.ui.helpers

import android.content.Context
import android.content.Intent
import com.jalrorex.api.GeneralApi
import com.jalrorex.presentation.views.interfaces.TransactionNavHelper
import com.jalrorex.ui.navigation.HomeActivity
import com.jalrorex.ui.terminal.sale.TerminalHomeActivity

abstract class CommonTransactionNavHelper(
    protected val context: Context,
    protected val generalApi: GeneralApi,
) : TransactionNavHelper {
    /**
     * The retail-mode flag is read on every call, so a mode change affects the next Intent. Retail
     * mode opens HomeActivity, and any other mode opens TerminalHomeActivity.
     */
    override fun navigateHome(): Intent =
        Intent(
            context,
            if (generalApi.isRetailMode) HomeActivity::class.java else TerminalHomeActivity::class.java,
        )
}
