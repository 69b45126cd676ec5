/*
 * Opens a PosLink cash drawer and returns true only for the success code. A null response counts
 * as failure.
 */
package com.jalrorex.printer.pax.core

import com.pax.poslink.peripheries.POSLinkCashDrawer

class PaxPosLinkCashDrawerWrapper(private val cashDrawer: POSLinkCashDrawer) {
    // "000000" is the PosLink success code
    fun open():Boolean = cashDrawer.open()?.code == "000000"
}
