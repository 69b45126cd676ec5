/*
 * Immutable description of a card reader found for connection, carrying its driver object.
 */
package com.jalrorex.reader

data class CardReaderDevice(val name: String, val address: String, val isExternal: Boolean, val deviceType: String, val driverObject: Any)
