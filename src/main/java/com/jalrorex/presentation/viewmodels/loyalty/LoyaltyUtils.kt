/*
 * Extension functions that turn loyalty discount data into display text. Dollar discounts become
 * money strings, and percent discounts use a localized string resource with the percentage cut to
 * a whole number.
 */
package com.jalrorex.presentation.viewmodels.loyalty

import android.content.Context
import com.jalrorex.data.loyalty.LoyaltyProgramDiscount
import com.jalrorex.data.loyalty.LoyaltyProgramDiscountType
import com.jalrorex.data.loyalty.LoyaltyStatusDisplayInfo
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.ext.toMoney
import com.jalrorex.panywhere.presentation.R

/**
 * The Dollar branch prefixes the amount's dollar string with a minus sign. The Percent branch puts
 * the localized percent text in parentheses and appends the negative dollar value when one exists.
 */
fun LoyaltyProgramDiscount.getDescription(context: Context): String {
    return when (type) {
        LoyaltyProgramDiscountType.Dollar -> {
            "-${amount.toMoney().toDollarString()}"
        }

        LoyaltyProgramDiscountType.Percent -> {
            var description = "(" + context.getString(
                R.string.loyalty_status_description_percent_off,
                amount.toInt().toString()
            ) + ")"
            // When dollarAmount is null, only the parenthesized percent text is returned.
            dollarAmount?.let {
                description +=
                    " -${it.toDollarString()}"
            }
            description
        }
    }
}
fun LoyaltyStatusDisplayInfo.getDiscountDescription(context: Context): String {
    return when (discountType) {
        LoyaltyProgramDiscountType.Dollar -> {
            context.getString(
                R.string.loyalty_status_description_dollar_amount_off,
                Money(discountAmount).toDollarString(),
            )
        }

        LoyaltyProgramDiscountType.Percent -> {
            // discountAmount is converted to Double first, and then toInt truncates it, so 12.7 is
            // shown as 12.
            context.getString(
                R.string.loyalty_status_description_percent_off,
                discountAmount.toDouble().toInt().toString()
            )
        }
    }
}
