package com.jalrorex.presentation.util

import kotlinx.coroutines.flow.FlowCollector

/**
 * A screen that renders a view model's UI state: it collects the view model's state flow, and
 * [emit] draws each state.
 */
interface UiStateFlowCollector<T> : FlowCollector<T>
