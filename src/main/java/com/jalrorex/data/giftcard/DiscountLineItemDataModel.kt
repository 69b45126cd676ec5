/*
 * Converts discount lines between three shapes: the JSON model, the domain
 * ReceiptData.DiscountLineItemData, and the API ReceiptDiscount. Model and domain copy each other
 * field for field. Conversions to and from ReceiptDiscount reshape the data: the type becomes a
 * string, and on the way back the type, rate, amount and coupon are rebuilt from the string and
 * from whichever number is positive.
 */
package com.jalrorex.data.giftcard

import com.jalrorex.domain.common.ReceiptData
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal
import com.jalrorex.api.membership.enums.MembershipBrand
import com.jalrorex.api.membership.enums.MembershipValueType
import com.jalrorex.api.membership.model.Coupon
import com.jalrorex.api.model.Discount
import com.jalrorex.api.model.ReceiptDiscount
import com.jalrorex.domain.common.Money

@JsonClass(generateAdapter = true)
data class DiscountLineItemDataModel(
    @param:Json(name = "id")
    val id: Long?,
    @param:Json(name = "name")
    val name: String?,
    @param:Json(name = "type")
    val discountType: String?,
    @param:Json(name = "percentage")
    val discountPercent: BigDecimal?,
    @param:Json(name = "rate")
    val discountRate: BigDecimal?,
    @param:Json(name = "amount")
    val discountAmount: BigDecimal?,
    @param:Json(name = "transaction_id")
    val couponTransactionId: String?,
    @param:Json(name = "lava_id")
    val lavaId: String?
) {
    /**
     * A one-to-one copy. toDataModel below is its inverse and passes arguments by position, so
     * their order must follow this constructor.
     */
    fun toDomain(): ReceiptData.DiscountLineItemData {
        return ReceiptData.DiscountLineItemData(
            id = id,
            name = name,
            discountType = discountType,
            discountPercent = discountPercent,
            discountRate = discountRate,
            discountAmount = discountAmount,
            couponTransactionId = couponTransactionId,
            lavaId = lavaId
        )
    }
}

internal fun ReceiptData.DiscountLineItemData.toDataModel(): DiscountLineItemDataModel {
    return DiscountLineItemDataModel(
        id,
        name,
        discountType,
        discountPercent,
        discountRate,
        discountAmount,
        couponTransactionId,
        lavaId
    )
}

/**
 * Express discounts lose their id. The ReceiptDiscount rate goes into the JSON percentage slot,
 * and the rate slot is always null. The coupon id and membership profile id become transaction_id
 * and lava_id, or null when there is no coupon.
 */
internal fun ReceiptDiscount.toDiscountLineItemDataModel(): DiscountLineItemDataModel {
    return DiscountLineItemDataModel(
        if(isExpressDiscount) null else id,
        name,
        discountType.toString(),
        discountRate,
        null,
        discountAmount.toBigDecimal(),
        coupon?.id,
        coupon?.membershipProfileId
    )
}

/**
 * A missing id becomes -1L. The type first comes from the string, then is overridden by the first
 * positive number, checked in the order percent, rate, amount.
 */
internal fun ReceiptData.DiscountLineItemData.toReceiptDiscount(): ReceiptDiscount {
    return ReceiptDiscount().apply {
        id = this@toReceiptDiscount.id ?: -1L
        name = this@toReceiptDiscount.name
        // Only these three strings set a type here; any other string leaves it for the numeric
        // checks below.
        when(this@toReceiptDiscount.discountType){
            "percent" -> discountType = Discount.DiscountType.PERCENT
            "flat" -> discountType = Discount.DiscountType.FLAT
            // associate values with a coupon
            "lava" -> {
                // A lava line becomes a flat discount carrying a LAVA coupon with a fixed value.
                // The transaction id, lava id and name are copied only when non-null.
                discountType = Discount.DiscountType.FLAT
                coupon = Coupon().apply {
                    brand = MembershipBrand.LAVA
                    valueType = MembershipValueType.FIXED
                    this@toReceiptDiscount.couponTransactionId?.let { id = it }
                    this@toReceiptDiscount.lavaId?.let { membershipProfileId = it }
                    this@toReceiptDiscount.name?.let { name = it }
                }
            }
        }
        // Elvis binds tighter than <, so null counts as zero. For example, percent 10 with rate 5
        // gives rate 10 and PERCENT, and the 5 is ignored. This also turns a lava line into
        // PERCENT while keeping its coupon.
        if(BigDecimal.ZERO < this@toReceiptDiscount.discountPercent ?: BigDecimal.ZERO) {
            discountRate = this@toReceiptDiscount.discountPercent
            discountType = Discount.DiscountType.PERCENT
            // Returning early stops the amount branch from replacing the type with FLAT.
            return this
        }
        if(BigDecimal.ZERO < this@toReceiptDiscount.discountRate ?: BigDecimal.ZERO){
            discountRate = this@toReceiptDiscount.discountRate
            discountType = Discount.DiscountType.PERCENT
            return this
        }
        // Reached only when neither percent nor rate is positive. If all three numbers are null or
        // non-positive, the result keeps only id, name and the type taken from the string.
        if(BigDecimal.ZERO < this@toReceiptDiscount.discountAmount ?: BigDecimal.ZERO){
            discountAmount = Money(this@toReceiptDiscount.discountAmount)
            discountType = Discount.DiscountType.FLAT
            // For a coupon discount, as reported by isCouponDiscount, the coupon's value is set to
            // the same amount.
            if(isCouponDiscount) coupon.value = Money(this@toReceiptDiscount.discountAmount)
        }

    }
}
