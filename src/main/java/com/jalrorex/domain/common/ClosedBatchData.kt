package com.jalrorex.domain.common

/**
 * A closed batch: its id and the transactions it holds.
 */
interface ClosedBatchData {
    /**
     * Both fields are nullable and writable, so readers must check for null.
     */
    var id: Long?
    var transactions: List<TransactionInfoData>?
}
