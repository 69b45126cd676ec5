package com.jalrorex.tasks.transaction

/**
 * Result of saving transaction.
 */
data class SaveTransactionResult @JvmOverloads constructor(
    val success: Boolean,
    val customerCreationFailed: Boolean = false
)
