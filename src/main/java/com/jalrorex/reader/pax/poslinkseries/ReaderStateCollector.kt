package com.jalrorex.reader.pax.poslinkseries

import com.jalrorex.reader.model.ReaderState
import kotlinx.coroutines.flow.FlowCollector

internal class ReaderStateCollector(private val reader: PaxPosLinkSeriesReader) :
    FlowCollector<ReaderState> {
    /**
     * Every state other than Starting is ignored; repeated Starting values each start a new
     * request.
     */
    override suspend fun emit(value: ReaderState) {
        // Only a starting state triggers a new input account request
        if (value is ReaderState.Starting) {
            // Runs with the reader as receiver because startInputAccountRequest is called on it.
            with(reader) {
                startInputAccountRequest(value.cardDataRequest)
            }
        }
    }
}
