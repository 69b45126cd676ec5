/*
 * Forwards each internal state to the wrapped view state collector by emitting its viewState.
 */
package com.jalrorex.presentation.viewmodels.ebt

import kotlinx.coroutines.flow.FlowCollector

class EbtStateMapCollector(private val collector: FlowCollector<EbtSnapVM.ViewState>) :
    FlowCollector<EbtSnapVM.InternalState> {
    override suspend fun emit(value: EbtSnapVM.InternalState) = collector.emit(value.viewState)
}
