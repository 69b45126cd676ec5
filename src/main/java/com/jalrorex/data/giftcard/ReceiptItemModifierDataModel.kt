package com.jalrorex.data.giftcard

import com.jalrorex.data.util.orZero
import com.jalrorex.domain.common.ReceiptData
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal
import com.jalrorex.api.model.ReceiptItemModifiers
import com.jalrorex.domain.common.Money

@JsonClass(generateAdapter = true)
data class ReceiptItemModifierDataModel(
    @param:Json(name = "id") val id: Long?,
    @param:Json(name = "name") val name: String,
    @param:Json(name = "price") val price: BigDecimal,
    @param:Json(name = "appliedAmount") val appliedAmount: BigDecimal?,
    @param:Json(name = "serviceFeeAmount") val serviceFeeAmount: BigDecimal?
) {
    /**
     * Both nullable amounts go through orZero here, while the id is copied as it is.
     */
    fun toDomain() = ReceiptData.LineItemData.ReceiptItemModifierData(
        id = this.id,
        name = this.name,
        price = this.price,
        appliedAmount = this.appliedAmount.orZero(),
        serviceFeeAmount = this.serviceFeeAmount.orZero()
    )
}

/**
 * Copies field for field; the named arguments keep the different argument order from mixing up the
 * values.
 */
fun ReceiptData.LineItemData.ReceiptItemModifierData.toDataModel(): ReceiptItemModifierDataModel =
    ReceiptItemModifierDataModel(
        id = this.id,
        name = this.name,
        appliedAmount = this.appliedAmount,
        price = this.price,
        serviceFeeAmount = this.serviceFeeAmount,
    )

/**
 * A missing id becomes -1L, so a modifier whose id is null reaches the API with id -1.
 */
fun ReceiptData.LineItemData.ReceiptItemModifierData.toReceiptItemModifier() =
    ReceiptItemModifiers(
        this.id ?: -1L,
        this.name,
        Money(this.price),
        // The applied amount is the modifier's total.
        Money(this.appliedAmount),
        Money(this.serviceFeeAmount),
    )
