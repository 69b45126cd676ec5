/*
 * Passes the EMV application list from a ShowEmvAppSelection side effect to the listener; does
 * nothing when no listener is set.
 */
package com.jalrorex.reader.pax.poslinkseries

internal class ShowEmvAppSelectionNotifier(private val reader: PaxPosLinkSeriesReader,
    private val selection: PaxPosLinkSeriesReader.SideEffects.ShowEmvAppSelection) {
    suspend operator fun invoke() {
        reader.readerListener?.onRequestSelectApplication(selection.emvAppList)

    }
}
