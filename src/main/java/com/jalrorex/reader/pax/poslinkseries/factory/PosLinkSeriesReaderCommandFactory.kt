/*
 * Picks the command that handles an account-input result from a PAX POSLink series reader, using
 * the entry mode string in params.inputAccountResponse. Modes "5", "0" and "1" go to the mag swipe
 * command, "2" to the NFC command and "4" to the EMV command. Each of these gets the reader,
 * listener and the response. The NFC and EMV commands also get readerUtil and context, and only
 * the EMV command gets the request/response service. The dispatchers go to every command built
 * here.
 */
package com.jalrorex.reader.pax.poslinkseries.factory

import android.content.Context

import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.reader.interfaces.IReaderCommand
import com.jalrorex.reader.interfaces.ReaderCommandFactory
import com.jalrorex.reader.interfaces.ReaderCommandParams
import com.jalrorex.reader.pax.core.commands.ReaderStatusChangeCommand
import com.jalrorex.reader.pax.poslinkseries.PaxPosLinkSeriesReader
import com.jalrorex.reader.pax.poslinkseries.commands.PaxPosLinkSeriesEmvCommand
import com.jalrorex.reader.pax.poslinkseries.commands.PaxPosLinkSeriesMagSwipeCommand
import com.jalrorex.reader.pax.poslinkseries.commands.PaxPosLinkSeriesNfcCommand
import com.jalrorex.reader.pax.poslinkseries.interfaces.IPaxPosLinkSeriesRequestResponseService
import com.jalrorex.reader.utils.ReaderUtil

class PosLinkSeriesReaderCommandFactory(
    private val requestResponseService: IPaxPosLinkSeriesRequestResponseService,
    private val readerUtil: ReaderUtil,
    private val dispatchers: CoroutineDispatchers,
    private val context: Context
) : ReaderCommandFactory<PaxPosLinkSeriesReader> {
    override fun getReaderCommand(params: ReaderCommandParams<PaxPosLinkSeriesReader>): IReaderCommand {
        // The entry mode reported by the reader selects the command; any other mode only reports the status
        when (params.inputAccountResponse?.entryMode) {
            "5",
            "0",
            "1" ->
                return PaxPosLinkSeriesMagSwipeCommand(params.reader, params.listener, params.inputAccountResponse, dispatchers)

            "2" -> return PaxPosLinkSeriesNfcCommand(
                params.reader, params.listener, params.inputAccountResponse,
                readerUtil, dispatchers, context
            )

            "4" -> return PaxPosLinkSeriesEmvCommand(
                params.reader,
                requestResponseService,
                params.listener,
                params.inputAccountResponse,
                readerUtil,
                dispatchers,
                context
            )
            else -> {
                // DO NOTHING
            }
        }
        // Reached when inputAccountResponse is null (the safe call yields null) or its mode is
        // none of the listed strings, so the listener only receives params.status.
        return ReaderStatusChangeCommand(params.status, params.listener, dispatchers)
    }
}
