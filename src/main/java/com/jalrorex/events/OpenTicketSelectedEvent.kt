/*
 * Event carrying the selected open ticket receipt, which may be null.
 */
package com.jalrorex.events

import com.jalrorex.api.model.Receipt

data class OpenTicketSelectedEvent(val activeTicket: Receipt?)
