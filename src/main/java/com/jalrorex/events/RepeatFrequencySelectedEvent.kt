/*
 * Event carrying the chosen repeat frequency as a plain string.
 */
package com.jalrorex.events

data class RepeatFrequencySelectedEvent(val frequency: String)
