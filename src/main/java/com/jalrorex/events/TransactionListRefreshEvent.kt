package com.jalrorex.events

/**
 * Posted on the event bus when the transaction lists must reload.
 */
object TransactionListRefreshEvent
