/*
 * Picks the command object that handles a card read, based on the EntryMode in the terminal's
 * ManageResponse. EntryMode "0", "1" and "5" go to PaxESeriesMagSwipeCommand, "4" to
 * PaxESeriesEmvCommand and "2" to PaxESeriesNfcCommand. Any other code falls back to
 * ReaderStatusChangeCommand, which gets the params status instead of the response. A null
 * manageResponse also lands in that fallback.
 */
package com.jalrorex.reader.pax.eseries.factory

import android.content.Context
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.reader.interfaces.IReaderCommand
import com.jalrorex.reader.interfaces.ReaderCommandFactory
import com.jalrorex.reader.interfaces.ReaderCommandParams
import com.jalrorex.reader.pax.core.commands.ReaderStatusChangeCommand
import com.jalrorex.reader.pax.eseries.PaxESeriesReader
import com.jalrorex.reader.pax.eseries.commands.PaxESeriesEmvCommand
import com.jalrorex.reader.pax.eseries.commands.PaxESeriesMagSwipeCommand
import com.jalrorex.reader.pax.eseries.commands.PaxESeriesNfcCommand
import com.jalrorex.reader.utils.ReaderUtil

/**
 * The three dependencies are handed out per branch. The EMV command takes readerUtil and context
 * but not dispatchers. The NFC command takes all three, and the mag swipe and fallback commands
 * take only dispatchers.
 */
class PaxESeriesReaderCommandFactory(
    private val readerUtil: ReaderUtil,
    private val dispatchers: CoroutineDispatchers,
    private val context: Context
) : ReaderCommandFactory<PaxESeriesReader> {

    // Entry mode codes as reported in the terminal's ManageResponse
    override fun getReaderCommand(params: ReaderCommandParams<PaxESeriesReader>): IReaderCommand =
        when (params.manageResponse?.EntryMode) {
            "0",
            "1",
            "5" -> PaxESeriesMagSwipeCommand(
                params.reader,
                params.listener,
                params.manageResponse,
                dispatchers
            )
            "4" ->
                PaxESeriesEmvCommand(params.reader, params.listener, params.manageResponse, readerUtil, context)
            "2" ->
                PaxESeriesNfcCommand(
                    params.reader,
                    params.listener,
                    params.manageResponse,
                    readerUtil,
                    dispatchers,
                    context
                )
            else -> ReaderStatusChangeCommand(params.status, params.listener, dispatchers)
        }
}
