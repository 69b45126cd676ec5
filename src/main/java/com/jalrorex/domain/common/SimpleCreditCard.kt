/*
 * Immutable card summary of name, last four digits, network and input type, each null by default.
 */
package com.jalrorex.domain.common

import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.domain.payments.InputType

data class SimpleCreditCard(
    val name: String? = null,
    val lastFour: String? = null,
    val cardNetwork: CreditCardNetwork? = null,
    val inputType: InputType? = null
)
