/*
 * Input bundle: the receipt to update and the optional selected customer.
 */
package com.jalrorex.presentation.usecase.transactions

import com.jalrorex.api.model.Customer
import com.jalrorex.api.model.Receipt

data class SaveSplitTenderParams(
    val receipt: Receipt,
    val customer: Customer?,
)
