package com.jalrorex.presentation.util

import android.content.Context
import android.content.Intent
import com.jalrorex.api.model.SaleTransactionData

/** Builds the intent that carries a sale's data on to its next screen. */
interface IntentGenerator {
    /**
     * The sale data goes into the intent, for SaleTransactionDataParser to read back on the next
     * screen.
     */
    fun generateIntent(context: Context, saleTransactionData: SaleTransactionData): Intent
}
