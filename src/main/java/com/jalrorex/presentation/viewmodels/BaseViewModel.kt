/*
 * Holds a screen's UI state in a lazily created StateFlow and sends one-shot view effects through
 * a buffered channel. Subclasses supply the starting state, updateUiState applies reducers on
 * viewModelScope, and postViewEffect queues effects that viewEffects hands out to collectors.
 */
package com.jalrorex.presentation.viewmodels

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.util.CoroutineDispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

abstract class BaseViewModel<S : UiState>(
    val context: Context,
    val dispatchers: CoroutineDispatchers
) : ViewModel() {

    /**
     * Unlimited channel: effects posted with no active collector are queued until one collects.
     */
    private val viewEffectChannel = Channel<ViewEffect>(Channel.UNLIMITED)

    protected abstract fun initialState(): S

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    val _uiState: MutableStateFlow<S> by lazy {
        MutableStateFlow(initialState())
    }

    open val uiState: StateFlow<S>
        get() = _uiState.asStateFlow()

    /**
     * receiveAsFlow delivers each effect to only one collector, so two collectors split the
     * effects between them.
     */
    val viewEffects: Flow<ViewEffect>
        get() = viewEffectChannel.receiveAsFlow()

    protected fun postViewEffect(effect: ViewEffect) {
        // On an unlimited channel trySend fails only once the channel is closed, and that failure
        // is logged rather than thrown.
        val result = viewEffectChannel.trySend(effect)
        if (result.isFailure) {
            NABLog.d(this::class.simpleName, "ViewEffect[$effect] could not be delivered")
        }
    }

    fun updateUiState(update: S.() -> S) {
        // The change is applied later, not before this returns; update may rerun the reducer under
        // contention, so it should have no side effects.
        viewModelScope.launch {
            _uiState.update(update)
        }
    }
}
