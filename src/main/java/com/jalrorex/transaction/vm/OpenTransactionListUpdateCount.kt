/*
 * Tab-title state whose inherited transactionCount always stays at the empty default.
 */
package com.jalrorex.transaction.vm

data class OpenTransactionListUpdateCount(val openTransactionListTabTitle: String) : BaseOpenTransactionState()
