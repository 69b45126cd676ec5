/*
 * Wraps one feedback creation date, kept as an unparsed nullable String.
 */
package com.jalrorex.domain.settings

data class Feedback(
    val createdDate: String? = null
)
