/*
 * Builds ExpressLineItemDataModel from two sources. Domain receipt data is copied field by field
 * with no I/O. A SaleTransactionItem also needs the logged-in merchant and the item prices from
 * the inventory API. That second path pulls its collaborators from the global Koin container on
 * every call, so they must be registered before it runs.
 */
package com.jalrorex.data.giftcard

import com.jalrorex.api.InventoryApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.model.SaleTransactionItem
import com.jalrorex.data.common.inventory.PriceDataModel
import com.jalrorex.data.common.inventory.toDataModel
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.ReceiptData
import com.jalrorex.domain.util.CoroutineDispatchers
import java.math.BigDecimal
import kotlinx.coroutines.withContext

/**
 * expressOptions and totalAmountRedundant are not passed, so they take the model's defaults; each
 * price is converted one to one.
 */
fun ReceiptData.ExpressLineItemData.toDataModel(): ExpressLineItemDataModel {
    return ExpressLineItemDataModel(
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
        prices = this.prices.map { it.toDataModel() },
    )
}

/** Builds an [ExpressLineItemDataModel] from a [SaleTransactionItem] on the IO dispatcher,
 *  with one base price per entry returned by [InventoryApi.getItemPrices]. */
suspend fun SaleTransactionItem.toExpressLineItemDataModel(): ExpressLineItemDataModel {
    val item = this
    val dispatchers: CoroutineDispatchers = org.koin.java.KoinJavaComponent.getKoin().get()
    val loginApi: LoginApi = org.koin.java.KoinJavaComponent.getKoin().get()
    val inventoryApi: InventoryApi = org.koin.java.KoinJavaComponent.getKoin().get()

    return withContext(dispatchers.io) {
        // No logged-in merchant, or a nabPk of -1, leaves merchantAccountId null; otherwise the
        // key becomes decimal text, so 42 becomes "42".
        val merchant = loginApi.loggedInMerchant
        // oneTimeUse is always true on this path. expressOptions is a one-element list only when
        // expressModifierPrice is above zero and expressModifierName is non-blank; otherwise it is
        // null, so a modifier price of 0 gives null.
        ExpressLineItemDataModel(
            taxable = item.isTaxable,
            name = item.name,
            favorite = item.isFavorite,
            trackable = item.isTrackable,
            allowOutOfStock = item.allowOutOfStock,
            merchantAccountId = merchant?.let { if (it.nabPk != -1L) it.nabPk.toString() else null },
            active = item.isActive,
            oneTimeUse = true,
            totalAmount = item.totalAmount.toBigDecimal(),
            taxRate = item.taxRate,
            subtotalAmount = item.subtotalAmount.toBigDecimal(),
            taxAmount = item.taxAmount.toBigDecimal(),
            serviceFeeAmount = item.serviceFeeAmount.toBigDecimal(),
            prices = inventoryApi.getItemPrices(item).map {
                // The entries' contents are ignored. Three returned entries yield three identical
                // Base Price records built from item.price and item.quantity, and an empty result
                // gives an empty list.
                PriceDataModel(
                    name = "Base Price",
                    price = item.price.toBigDecimal(),
                    quantity = item.quantity,
                    stockEnabled = false,
                    lowStockAlertAmount = ItemQuantity.ZERO,
                )
            },
            expressOptions = item.expressModifierPrice
                ?.takeIf { it.isGreaterThanZero() && !item.expressModifierName.isNullOrBlank() }
                ?.let { price ->
                    listOf(ExpressOptionDataModel(
                        name = item.expressModifierName ?: "",
                        price = price.toBigDecimal() ?: BigDecimal.ZERO,
                        totalAmount = item.expressModifierAdjustedPrice?.toBigDecimal(),
                        serviceFeeAmount = item.expressModifierServiceFee?.toBigDecimal() ?: BigDecimal.ZERO,
                    ))
                },
        )
    }
}
