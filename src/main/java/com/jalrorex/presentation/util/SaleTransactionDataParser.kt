package com.jalrorex.presentation.util

import android.os.Bundle
import com.jalrorex.api.model.SaleTransactionData

/** Reads back the sale data that [IntentGenerator] put into a screen's extras. */
interface SaleTransactionDataParser {
    /**
     * The bundle is expected to hold the extras an IntentGenerator wrote.
     */
    fun parse(extra: Bundle): SaleTransactionData
}
