package com.jalrorex.reader.model

import com.jalrorex.api.model.CreditCard
import com.jalrorex.domain.common.Money
import kotlin.jvm.JvmStatic

/**
 * Amount and card used when prompting for a PIN.
 */
data class PinRequest(
    val amount: Money? = null,
    val card: CreditCard? = null,
) {
    /**
     * getInstance lets Java callers use the default arguments, which the constructor alone does
     * not offer them.
     */
    companion object {

        @JvmStatic
        fun getInstance(amount: Money? = null, card: CreditCard? = null) =
            PinRequest(amount, card)
    }
}
