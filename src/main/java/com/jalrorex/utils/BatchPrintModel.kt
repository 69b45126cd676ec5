package com.jalrorex.utils

/**
 * Groups all batch records with summaries for credit, gift and EBT cards; clear() resets
 * everything.
 */
class BatchPrintModel(
    var allRecords: MutableList<BatchRecord> = mutableListOf(),
    val creditCard: BatchInfo = BatchInfo(),
    val giftCard: BatchInfo = BatchInfo(),
    val ebt: BatchInfo = BatchInfo()
) {
    fun clear() {
        allRecords = mutableListOf()
        creditCard.clear()
        giftCard.clear()
        ebt.clear()
    }
}
