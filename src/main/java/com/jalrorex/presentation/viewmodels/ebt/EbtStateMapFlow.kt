package com.jalrorex.presentation.viewmodels.ebt

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps the internal state stream to the view state stream
class EbtStateMapFlow(private val source: Flow<EbtSnapVM.InternalState>) :
    Flow<EbtSnapVM.ViewState> {
    /**
     * Cold mapping: each collect starts a fresh collection of the source.
     */
    override suspend fun collect(collector: FlowCollector<EbtSnapVM.ViewState>) {
        source.collect(EbtStateMapCollector(collector))
    }
}
