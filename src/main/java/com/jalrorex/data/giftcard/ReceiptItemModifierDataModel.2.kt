package com.jalrorex.data.giftcard

import com.jalrorex.api.model.ReceiptItemModifiers
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.ReceiptData

fun ReceiptData.LineItemData.ReceiptItemModifierData.toDataModel(): ReceiptItemModifierDataModel =
    ReceiptItemModifierDataModel(
        id = this.id,
        name = this.name,
        appliedAmount = this.appliedAmount,
        price = this.price,
        serviceFeeAmount = this.serviceFeeAmount,
    )

/**
 * A null id becomes -1L, so every modifier sent to the API carries an id. Money amounts are
 * wrapped in Money as they are.
 */
fun ReceiptData.LineItemData.ReceiptItemModifierData.toReceiptItemModifier() =
    ReceiptItemModifiers(
        id = this.id ?: -1L,
        name = this.name,
        price = Money(this.price),
        appliedAmount = Money(this.appliedAmount),
        serviceFeeAmount = Money(this.serviceFeeAmount),
        )
