/*
 * Holds receipt data as immutable Kotlin data classes: a top-level receipt with nested types for
 * the sales transaction summary, line items with their modifier options, receipt-level discount
 * lines and express line items. The only computed value is itemName on a line item; everything
 * else is stored fields, with equality, copy and toString generated by the data class. Most
 * top-level fields are nullable and default to null, so a receipt can be built from a partial set
 * of values.
 */
package com.jalrorex.domain.common

import java.math.BigDecimal

/**
 * Every field but note is nullable and defaults to null, so callers must null-check amounts and
 * lists before using them.
 */
data class ReceiptData(
    val receiptId: Long? = null,
    val receiptDate: String? = null,
    val subTotalAmount: BigDecimal? = null,
    val taxAmount: BigDecimal? = null,
    val totalAmount: BigDecimal? = null,
    val serviceFeeAmount: BigDecimal? = null,
    val unpaidAmount: BigDecimal? = null,
    val salesTransactionReceipt: SalesTransactionReceiptData? = null,
    val lineItems: List<LineItemData>? = null,
    val lineDiscounts: List<DiscountLineItemData>? = null,
    val expressLineItems: List<ExpressLineItemData>? = null,
    val invoice: Boolean? = null,
    val invoiceNumber: String? = null,
    val latitude: BigDecimal? = null,
    val longitude: BigDecimal? = null,
    val note: String = "",
    val soldBy: String? = null,
    val availableBalance: BigDecimal? = null,
    val achSettledDate: String? = null,
    val isAchBatchOpen: Boolean? = null
) {

    /**
     * subTotalAmount and totalAmount have no defaults and must be supplied; service fee, tax and
     * discount default to zero, while a missing tip stays null rather than zero.
     */
    data class SalesTransactionReceiptData(
        val serviceFeeAmount: BigDecimal = BigDecimal.ZERO,
        val subTotalAmount: BigDecimal,
        val taxAmount: BigDecimal = BigDecimal.ZERO,
        val tipAmount: BigDecimal? = null,
        val totalAmount: BigDecimal,
        val totalDiscountAmount: BigDecimal = BigDecimal.ZERO,
        val invoiceNumber: String? = null
    )

    /**
     * No parameter has a default, so every field, nullable ones included, must be passed when a
     * line item is built.
     */
    data class LineItemData(
        val lineItemId: Long,
        val quantity: ItemQuantity,
        val unitPriceAmount: BigDecimal,
        val saleItemName: String?,
        val name: String?,
        val discountRate: BigDecimal?,
        val discountAmount: BigDecimal?,
        val taxRate: BigDecimal?,
        val totalAmount: BigDecimal?,
        val amt: BigDecimal?,
        val amount: BigDecimal?,
        val priceTotalAmount: BigDecimal?,
        val lineNumber: Long,
        val remainingStock: ItemQuantity,
        val serviceFeeAmount: BigDecimal,
        val subtotalAmount: BigDecimal,
        val taxAmount: BigDecimal,
        val salesItemId: Long?,
        val itemId: Long?,
        val salesItem: SalesItemData?,
        val invoiceNumber: String?,
        val discountLines: List<DiscountData>?,
        val note: String?,
        val expressItem: Boolean?,
        val active: Boolean?,
        val trackable: Boolean?,
        val availableBalance: BigDecimal?,
        val imageId: Long?,
        val options: List<ReceiptItemModifierData>?
    ) {
        // Falls back to name when saleItemName is missing; "cash price" lines are shown as express items
        val itemName
            get() = when {
                // Example: saleItemName null and name "Latte" gives "Latte"; if both are null, the
                // else branch returns null.
                saleItemName == null && name != null -> name
                // Reached only when saleItemName is non-null, since the safe call yields null and
                // fails the == true test; "Cash Price 5" becomes "Express Item".
                saleItemName?.contains("cash price", ignoreCase = true) == true -> "Express Item"
                else -> saleItemName
            }

        /**
         * Also used for the options of ExpressLineItemData.
         */
        data class ReceiptItemModifierData(
            val id: Long?,
            val name: String,
            val price: BigDecimal,
            val appliedAmount: BigDecimal,
            val serviceFeeAmount: BigDecimal
        )
    }

    /**
     * Every field is nullable with no defaults, so each must be passed explicitly.
     */
    data class DiscountLineItemData(
        val id: Long?,
        val name: String?,
        val discountType: String?,
        val discountPercent: BigDecimal?,
        val discountRate: BigDecimal?,
        val discountAmount: BigDecimal?,
        val couponTransactionId: String?,
        val lavaId: String?
    )

    /**
     * Flags default to false except allowOutOfStock and active, which default to true; name,
     * merchantAccountId, oneTimeUse, expressOptions and prices must be supplied.
     */
    data class ExpressLineItemData(
        val taxable: Boolean = false,
        val name: String,
        val favorite: Boolean = false,
        val trackable: Boolean = false,
        val allowOutOfStock: Boolean = true,
        val merchantAccountId: String?,
        val active: Boolean = true,
        val oneTimeUse: Boolean,
        val totalAmount: BigDecimal? = null,
        val subtotalAmount: BigDecimal? = null,
        val taxAmount: BigDecimal? = null,
        val serviceFeeAmount: BigDecimal? = null,
        val taxRate: BigDecimal? = null,
        val expressOptions: List<LineItemData.ReceiptItemModifierData>,
        val prices: List<PriceData>
    )
}
