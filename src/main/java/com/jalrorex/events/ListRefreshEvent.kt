/*
 * Event with a flag telling listeners whether a list should refresh.
 */
package com.jalrorex.events

data class ListRefreshEvent(val refresh: Boolean)
