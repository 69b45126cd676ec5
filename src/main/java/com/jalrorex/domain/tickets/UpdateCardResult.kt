package com.jalrorex.domain.tickets

/**
 * The result of putting a card payment on a ticket; each kind of ticket has its own.
 */
sealed interface UpdateCardResult
