package com.jalrorex.api.model

/**
 * An immutable snapshot of a list the UI observes (inventory items, categories, discounts, option
 * sets).
 */
data class ListState<T>(val items: List<T> = emptyList())

/**
 * Wraps this list as it is, without copying it.
 */
fun <T> List<T>.toListState(): ListState<T> = ListState(this)
