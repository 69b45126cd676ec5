package com.jalrorex.data.giftcard

import com.jalrorex.data.common.OptionMembersDataModel
import com.jalrorex.data.common.inventory.DiscountDataModel
import com.jalrorex.data.common.inventory.SalesItemDataModel
import com.jalrorex.data.network.adapters.TaxPercent
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.ReceiptData
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

/**
 * Maps a receipt line from JSON. Every field but quantity may be absent, so a payload without
 * "quantity" fails to parse. The server may send the same value under two names ("_amt" and
 * "_amount"), hence the paired fields.
 */
@JsonClass(generateAdapter = true)
data class LineItemDataModel(
    @Json(name = "id")
    val lineItemId: Long? = null,
    @Json(name = "quantity")
    val quantity: ItemQuantity,
    @Json(name = "unit_price_amount")
    val unitPriceAmount: BigDecimal? = null,
    @Json(name = "sale_item_name")
    val saleItemName: String? = null,
    @Json(name = "name")
    val name: String? = null,
    @Json(name = "discount_rate")
    val discountRate: BigDecimal? = null,
    @Json(name = "discount_amount")
    val discountAmount: BigDecimal? = null,
    @TaxPercent
    @Json(name = "tax_rate")
    val taxRate: BigDecimal? = null,
    @Json(name = "total_amount")
    val totalAmount: BigDecimal? = null,
    @Json(name = "amount")
    val amount: BigDecimal? = null,
    @Json(name = "amt")
    val amt: BigDecimal? = null,
    @Json(name = "line_number")
    val lineNumber: Long? = null,
    @Json(name = "remaining_stock")
    val remainingStock: ItemQuantity? = null,
    @Json(name = "service_fee_amount")
    val serviceFeeAmount: BigDecimal? = null,
    @Json(name = "sales_item_id")
    val salesItemId: Long? = null,
    @Json(name = "itemId")
    val itemId: Long? = null,
    @Json(name = "sales_item")
    val salesItem: SalesItemDataModel? = null,
    @Json(name = "invoice_number")
    val invoiceNumber: String? = null,
    @Json(name = "discount_lines")
    val discountLines: List<DiscountDataModel>? = null,
    @Json(name = "note")
    val note: String? = null,
    @Json(name = "is_express_item")
    val expressItem: Boolean? = null,
    @Json(name = "is_active")
    val active: Boolean? = null,
    @Json(name = "is_trackable")
    val trackable: Boolean? = null,
    @Json(name = "available_balance")
    val availableBalance: BigDecimal? = null,
    @Json(name = "image_id")
    val imageId: Long? = null,

    @Json(name = "options")
    val options: List<ReceiptItemModifierDataModel>? = null,
    @Json(name = "price_at_time")
    val priceAtTime:BigDecimal? = null,

    @Json(name = "price_total_amt") val priceTotalAmount: BigDecimal? = null,
    @Json(name = "price_total_amount") val priceTotalAmountAlt: BigDecimal? = null,

    @Json(name ="price_id") val priceId :Long?=null,

    @Json(name = "categoryId")
    val categoryId:Long?=null,

    @Json(name="option_members") val optionSetMemberIds:List<OptionMembersDataModel>?= null,

    @Json(name="express_options")
    val expressOptions:List<ExpressOptionDataModel>?=null,

    @Json(name = "sub_total_amt") val subtotalAmount: BigDecimal? = null,
    @Json(name = "sub_total_amount") val subtotalAmountAlt: BigDecimal? = null,
    @Json(name = "tax_amt") val taxAmount: BigDecimal? = null,
    @Json(name = "tax_amount") val taxAmountAlt: BigDecimal? = null,
) {
    // Converts to the domain line item, filling defaults for ids, counts and some amounts, and
    // converting nested sales item, discounts and options.
    fun toDomain(): ReceiptData.LineItemData {
        // A missing id becomes -1 rather than null, so the domain line item always carries a Long;
        // code that looks up by id has to skip -1.
        val finalLineItemId: Long = (lineItemId) ?: -1
        val finalQuantity = quantity
        // A missing unit price maps to zero, so a line with no price reads as free rather than
        // unknown.
        val finalUnitPriceAmount = (unitPriceAmount) ?: BigDecimal.ZERO
        val finalSaleItemName = saleItemName
        val finalName = name
        // Discount rate, discount amount, tax rate, total and amount stay nullable, so consumers
        // must still handle null for these even though the other money fields are defaulted.
        val finalDiscountRate = (discountRate)
        val finalDiscountAmount = (discountAmount)
        val finalTaxRate = (taxRate)
        val finalTotalAmount = (totalAmount)
        val finalAmount = (amount)
        // The domain "amt" is filled from the "amount" field as well
        val finalAmt = (amount)
        // A missing line number becomes -1, so readers must treat -1 as "absent", not as a real
        // position.
        val finalLineNumber: Long = (lineNumber) ?: -1
        // An absent stock count maps to ItemQuantity.ZERO, which cannot be told apart from a real
        // count of zero.
        val finalRemainingStock = (remainingStock) ?: ItemQuantity.ZERO
        val finalServiceFeeAmount = (serviceFeeAmount) ?: BigDecimal.ZERO
        val finalSubtotalAmount = (subtotalAmount) ?: BigDecimal.ZERO
        // Only "tax_amt" is read here; a value sent only as "tax_amount" lands in taxAmountAlt and
        // is dropped, giving zero. The subtotal pair behaves the same way.
        val finalTaxAmount = (taxAmount) ?: BigDecimal.ZERO
        val finalSalesItemId = (salesItemId)
        val finalItemId = itemId
        val finalSalesItem = salesItem?.toDomain()
        val finalInvoiceNumber = invoiceNumber
        val finalDiscountLines = discountLines?.map(DiscountDataModel::toDomain)
        val finalNote = note
        val finalIsExpressItem = expressItem
        val finalActive = active
        val finalTrackable = trackable
        val finalAvailableBalance = availableBalance
        val finalImageId = imageId
        val finalOptions = options?.map { it.toDomain() }

        // priceTotalAmount is passed through unchanged and may be null, unlike subtotal and tax,
        // which default to zero. The Alt fields, priceAtTime, priceId, categoryId, option members
        // and express options are not carried into the domain object.
        return ReceiptData.LineItemData(
            lineItemId = finalLineItemId,
            quantity = finalQuantity,
            unitPriceAmount = finalUnitPriceAmount,
            saleItemName = finalSaleItemName,
            name = finalName,
            discountRate = finalDiscountRate,
            discountAmount = finalDiscountAmount,
            taxRate = finalTaxRate,
            totalAmount = finalTotalAmount,
            amount = finalAmount,
            amt = finalAmt,
            priceTotalAmount = priceTotalAmount,
            lineNumber = finalLineNumber,
            remainingStock = finalRemainingStock,
            serviceFeeAmount = finalServiceFeeAmount,
            subtotalAmount = finalSubtotalAmount,
            taxAmount = finalTaxAmount,
            salesItemId = finalSalesItemId,
            itemId = finalItemId,
            salesItem = finalSalesItem,
            invoiceNumber = finalInvoiceNumber,
            discountLines = finalDiscountLines,
            note = finalNote,
            expressItem = finalIsExpressItem,
            active = finalActive,
            trackable = finalTrackable,
            availableBalance = finalAvailableBalance,
            imageId = finalImageId,
            options = finalOptions
        )
    }
}
