/*
 * Builds the live cart receipt for the PAX E-series second screen and sends it as JSON. Each cart
 * item is turned into a main row followed by its discount, express modifier and option rows, and
 * cart-level discounts are added after all items. Tax, subtotal, labels and an optional cash
 * amount are added to the rows, and the whole is serialised with Moshi into the manage request's
 * title. The request then runs through the receiver's request service, and the callback is
 * notified whether or not it succeeded.
 */
package com.jalrorex.reader.pax.eseries.service

import com.jalrorex.api.CartApi
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.ReceiptInfoApi
import com.jalrorex.api.util.getPricesList
import com.jalrorex.api.util.toMoney
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.paymentengine.R
import com.jalrorex.reader.enums.SecondScreenTask
import com.jalrorex.reader.model.ReceiptData
import com.jalrorex.reader.model.ReceiptRow
import com.pax.poslink.ManageRequest
import com.squareup.moshi.Moshi

/**
 * Extension on the second-screen service, so context, settingsApi, requestResponseService and
 * notifyCallback come from the receiver.
 */
internal suspend fun PaxESeriesSecondScreenService.cartReceiptDisplay(
    moshi: Moshi,
    inventoryApi: InventoryApi,
    receiptInfoApi: ReceiptInfoApi,
    request: ManageRequest
) {
    val adapter = moshi.adapter(ReceiptData::class.java)
    val items = arrayListOf<ReceiptRow>()
    // Rows are appended in cart order, so each item's discount, modifier and option rows sit
    // directly under that item's row.
    val cartItems = CartApi.getCartItems()
    cartItems.forEach { cartItem ->
        val choices = cartItem.getPricesList(inventoryApi)
        // An item with no price choices gets the plain-name row in the else branch.
        if (choices.isNotEmpty()) {
            val appliedChoice =
                choices.firstOrNull { it.nabPk == cartItem.priceId }
            // The choice name is used only when a choice matches the item's priceId and its name
            // is non-empty; otherwise the row shows the bare item name.
            val inventoryName = if (appliedChoice?.name.isNullOrEmpty()) {
                cartItem.name
            } else {
                context.getString(
                    R.string.item_name_dash_mod,
                    cartItem.name,
                    appliedChoice?.name ?: ""
                )
            }
            // The line amount is price plus service fee in cents, e.g. 5.00 with a 0.25 fee gives
            // 525.
            items.add(
                ReceiptRow(
                    cartItem.quantity,
                    inventoryName,
                    Money.add(cartItem.price, cartItem.serviceFeeAmount).toLongInCents()
                )
            )
        } else {
            items.add(
                ReceiptRow(
                    cartItem.quantity,
                    cartItem.name,
                    Money.add(cartItem.price, cartItem.serviceFeeAmount).toLongInCents()
                )
            )
        }
        // Discount rows carry zero quantity and a negated amount, e.g. an applied discount of 1.50
        // becomes -150.
        if (cartItem.appliedDiscountAmount.isGreaterThanZero) {
            val discountTitle = if (cartItem.isDiscountPercent) {
                context.getString(R.string.express_discount_percent, cartItem.discountPercent.toString())
            } else {
                context.getString(R.string.express_discount)
            }
            items.add(
                ReceiptRow(
                    ItemQuantity.ZERO,
                    discountTitle,
                    cartItem.appliedDiscountAmount.toLongInCents() * -1L,
                    true
                )
            )
        }
        // The null check guards the !! below; a missing modifier name becomes an empty title.
        if (cartItem.expressModifierPrice != null) {
            items.add(
                ReceiptRow(
                    ItemQuantity.ZERO,
                    cartItem.expressModifierName ?: "",
                    cartItem.expressModifierPrice!!.toLongInCents(),
                    true
                )
            )
        }
        // A null option list adds no rows; each member adds one row priced at its applied price.
        cartItem.selectedOptionMembers?.forEach { member ->
            items.add(
                ReceiptRow(
                    ItemQuantity.ZERO,
                    member.option.name,
                    member.appliedPrice.toMoney().toLongInCents(),
                    true
                )
            )
        }
    }
    val cartDiscounts = CartApi.getCartDiscounts()
    cartDiscounts.forEach {
        // All '-' characters are stripped from the formatted amount before it is parsed and
        // negated, so "-2.00" and "2.00" both end up as -200.
        val formattedTitleAndTotal = CartApi.getFormattedDiscountTitleAndAmount(it)
        // Cart discounts are shown as negative line totals.
        items.add(
            ReceiptRow(
                null,
                formattedTitleAndTotal.first,
                -Money(formattedTitleAndTotal.second.replace("-".toRegex(), "")).toLongInCents(),
                false
            )
        )
    }

    // The cash amount is non-zero only when discounted-cash display and the service fee are both
    // enabled; it is getTotal(false) plus the tip.
    val cashAmountText = if (settingsApi.discountedCashDisplayEnabled && CartApi.isServiceFeeEnabled()) {
        Money.add(CartApi.getTotal(false), CartApi.getTip()).toLongInCents()
    } else 0L

    val receiptData = ReceiptData(
        merchantName = receiptInfoApi.receiptMerchantName,
        rows = items,
        taxAmount = CartApi.getTax().toLongInCents(),
        taxText = context.getString(R.string.star_tax),
        subTotalAmount = CartApi.getSubtotal().toLongInCents(),
        subTotalText = context.getString(R.string.star_subtotal),
        totalText = context.getString(
            if (settingsApi.cashDiscountEnabled) R.string.q10_retail_price_total else R.string.star_total
        ),
        cashText = context.getString(R.string.q10_pay_with_cash_total),
        cashAmount = cashAmountText
    )
    // The receipt JSON travels in the request's Title field.
    request.Title = adapter.toJson(receiptData)
    val response = requestResponseService.executeRequest(request)
    // A failed response is only logged, and the callback below still receives it.
    if (!response.isResponseOk) {
        NABLog.e("Response from showing live receipt message ${response.responseCode} $response")
    }
    notifyCallback(response, SecondScreenTask.SHOW_CART)
}
