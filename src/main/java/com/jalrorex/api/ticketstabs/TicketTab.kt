package com.jalrorex.api.ticketstabs

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Every field is a var with a default, so an empty constructor works. isTicketTab and isTab are
 * independent flags, and nothing here keeps them consistent. identifierNabPk uses -1 to mean
 * unset, and a null soldByOverride means no override. Parcelize generates the Parcelable code from
 * the constructor properties.
 */
@Parcelize
data class TicketTab(
    /**
     * The name of the ticket/tab
     */
    var ticketName: String? = null,

    /**
     * Note attached to the ticket
     */
    var ticketNote: String? = null,

    /**
     * is this the object for a ticket or a tab?
     */
    var isTicketTab: Boolean = false,

    /**
     * Whether this is a tab rather than a ticket
     */
    var isTab: Boolean = false,

    /**
     * when this is true we need to create a ticket rather than just add an order
     */
    var isCreateTicket: Boolean = false,

    /**
     * Whether the ticket is being closed
     */
    var isCloseTicket: Boolean = false,

    /**
     * Identifier of the ticket, -1 when not set
     */
    var identifierNabPk: Long = -1,

    /**
     * Whether the last card used when closing this tab was declined
     */
    var previousCardDeclinedWhenClosingTab: Boolean = false,

    /**
     * Whether the service fee is included
     */
    var serviceFeeIncluded: Boolean = false,

    /**
     * Ticket order id to append order
     */
    var ticketOrderId: String? = null,

    /**
     * Whether this is a quick-service order
     */
    var isQsr: Boolean = false,

    /**
     * Overrides the sold-by value
     */
    var soldByOverride: Long? = null
) : Parcelable
