/*
 * Event with a flag reporting whether the transaction has changed.
 */
package com.jalrorex.events

data class TransactionChangeEvent(val isChanged: Boolean)
