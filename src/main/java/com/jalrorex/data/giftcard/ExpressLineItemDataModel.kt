package com.jalrorex.data.giftcard

import com.jalrorex.data.common.inventory.PriceDataModel
import com.jalrorex.data.network.adapters.TaxPercent
import com.jalrorex.domain.common.ReceiptData
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

/**
 * When a key with a Kotlin default is missing, the generated adapter keeps that default. If
 * "total_amount" is absent, totalAmountRedundant takes the value read from "total_amt". If both
 * keys are present, the two amounts can differ.
 */
@JsonClass(generateAdapter = true)
data class ExpressLineItemDataModel(
    @Json(name = "is_taxable")
    val taxable: Boolean = false,
    @Json(name = "name")
    val name: String,
    @Json(name = "is_favorite")
    val favorite: Boolean = false,
    @Json(name = "is_trackable")
    val trackable: Boolean = false,

    @Json(name = "allow_outof_stock")
    val allowOutOfStock: Boolean = true,

    @Json(name="merchant_account_id")
    val merchantAccountId: String?,

    @Json(name = "is_active")
    val active: Boolean = true,
    @Json(name = "is_one_time_use")
    val oneTimeUse: Boolean,
    @Json(name = "total_amt")
    val totalAmount: BigDecimal? = null,
    @Json(name = "sub_total_amount")
    val subtotalAmount: BigDecimal? = null,
    @Json(name = "tax_amount")
    val taxAmount: BigDecimal? = null,
    @Json(name = "service_fee_amount")
    val serviceFeeAmount: BigDecimal? = null,
    @Json(name = "tax_rate")
    @TaxPercent
    val taxRate: BigDecimal? = null,
    @Json(name = "express_options")
    val expressOptions: List<ExpressOptionDataModel>? = null,
    @Json(name = "prices")
    val prices: List<PriceDataModel>,
    @Json(name = "total_amount")
    val totalAmountRedundant: BigDecimal? = totalAmount
) {
    /**
     * Copies each field across unchanged except totalAmountRedundant, which is not passed on. A
     * null expressOptions becomes an empty list. Prices are mapped element by element, so an empty
     * list stays empty.
     */
    fun toDomain(): ReceiptData.ExpressLineItemData {
        return ReceiptData.ExpressLineItemData(
            taxable = taxable,
            name = name,
            favorite = favorite,
            trackable = trackable,
            allowOutOfStock = allowOutOfStock,
            merchantAccountId = merchantAccountId,
            active = active,
            oneTimeUse = oneTimeUse,
            totalAmount = totalAmount,
            subtotalAmount = subtotalAmount,
            taxAmount = taxAmount,
            serviceFeeAmount = serviceFeeAmount,
            taxRate = taxRate,
            expressOptions = expressOptions?.map { it.toDomain() } ?: listOf(),
            prices = prices.map { it.toDomain() }
        )
    }
}
