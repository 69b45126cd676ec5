/*
 * Holds one card type's batch records with their count and page total.
 */
package com.jalrorex.utils

class BatchInfo(
    var batchRecords: List<BatchRecord> = listOf(),
    var count: Int = 0,
    var totalPage: Int = 0,
) {
    fun clear() {
        this.batchRecords = listOf()
        this.count = 0
        this.totalPage = 0
    }
}
