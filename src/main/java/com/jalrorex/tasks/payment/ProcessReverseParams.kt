package com.jalrorex.tasks.payment

import com.jalrorex.api.ReceiptTransaction

/**
 * Parameters for ProcessReverseUseCase
 * @param transaction The receipt transaction to reverse
 * @param note Optional note sent with the reversal
 * @param ignoreDuplicateTrans Whether to ignore the duplicate transaction check
 */
data class ProcessReverseParams(
    val transaction: ReceiptTransaction,
    val note: String? = null,
    val ignoreDuplicateTrans: Boolean
)
