/*
 * Holds one flag, showDataRequired, and nothing else.
 */
package com.jalrorex.transaction

data class EmptyEvent(
    val showDataRequired: Boolean
)
