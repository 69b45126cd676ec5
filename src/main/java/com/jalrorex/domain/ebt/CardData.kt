/*
 * Holds an InputType, an encrypted PIN block and a key; the remaining card fields are optional and
 * default to null.
 */
package com.jalrorex.domain.ebt

import com.jalrorex.domain.payments.InputType

data class CardData(
    val inputType: InputType,
    val encryptedPinBlock: String,
    val pinKey: String,
    val name: String? = null,
    val lastFour: String? = null,
    val magneticSwipeData: String? = null,
    val number: String? = null,
)
