/*
 * Lists the order types and maps them to localized labels and to the API's text values. The two
 * mapping functions are not exact inverses, because reading falls back to DINE_IN.
 */
package com.jalrorex.kds.enums

import android.content.Context
import androidx.annotation.StringRes
import com.jalrorex.kds.R

enum class OrderType(
    @param:StringRes private val displayNameResId: Int
) {
    DINE_IN(R.string.order_type_dine_in),
    TO_GO(R.string.order_type_to_go),
    PICK_UP(R.string.order_type_pick_up);

    /**
     * Resolves the label from string resources on each call, so it follows the context's current
     * locale.
     */
    fun getDisplayName(context: Context): String {
        return context.getString(displayNameResId)
    }
}

/**
 * The when is exhaustive, so adding a constant without a mapping here fails to compile.
 */
fun OrderType.toApiSupportedValue(): String {
    return when(this) {
        OrderType.DINE_IN -> "For Here"
        OrderType.TO_GO -> "ToGo"
        OrderType.PICK_UP -> "Pickup"
    }
}

/**
 * Matching is exact and case-sensitive. Null or any unknown text gives DINE_IN, so "togo" becomes
 * DINE_IN, not TO_GO.
 */
fun fromApiValue(value: String?): OrderType {
    return when (value) {
        "For Here" -> OrderType.DINE_IN
        "ToGo" -> OrderType.TO_GO
        "Pickup" -> OrderType.PICK_UP
        else -> OrderType.DINE_IN
    }
}
