/*
 * Routes typed events through an unlimited channel to handleEvent, keeps state in a lazily built
 * StateFlow, and exposes its viewState part and one-shot effects as LiveData. Events from
 * dispatchEvent are handled in order by the collector started in init. An exception from
 * handleEvent is logged, and after that no further events reach handleEvent. viewState drops
 * repeated states, casts each one and debounces them before the LiveData conversion.
 */
package com.jalrorex.presentation.viewmodels

import android.content.Context
import android.content.Intent
import androidx.annotation.StringRes
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.SingleEvent
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

@Deprecated("Replace with BaseViewModel usage", ReplaceWith("BaseViewModel"))
abstract class BaseViewModelV1<
        E : ViewModelEvent,
        S : ViewModelState<VS>,
        VS : ViewModelViewState
        >(
    protected val context: Context,
    protected val dispatchers: CoroutineDispatchers
) : ViewModel() {

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    val state: MutableStateFlow<S> by lazy {
        MutableStateFlow(initialState)
    }

    private val eventChannel = Channel<E>(Channel.UNLIMITED)

    protected val _viewEffects: MutableLiveData<SingleEvent<ViewEffect>> = MutableLiveData()

    init {
        eventChannel.receiveAsFlow()
            .onEach {
                NABLog.d("VM: Event: $it")
                handleEvent(it)
            }
            .catch { NABLog.e(it) }
            .launchIn(viewModelScope)
    }

    protected fun applyEffect(effect: ViewEffect) {
        // LiveData.value may only be set on the main thread, hence the main dispatcher.
        viewModelScope.launch(dispatchers.main) {
            _viewEffects.value = toSingleEvent(effect)
        }
    }

    fun dispatchEvent(event: E) {
        // The send result is not checked; on an unlimited channel it fails only if the channel is
        // closed.
        eventChannel.trySend(event)
    }

    @Deprecated("Use viewEffects instead", ReplaceWith("viewEffects"))
    val navigationEvents = MutableLiveData<SingleEvent<Intent>>()

    val viewEffects: LiveData<SingleEvent<ViewEffect>>
        get() = _viewEffects

    val viewState: LiveData<VS> by lazy {
        // The buffer lets the state flow run ahead of the slower pipeline. distinctUntilChanged
        // compares whole states, so states that differ but share a viewState still pass.
        // debounce(16) emits only after 16 ms without a newer state: states A then B, 10 ms apart,
        // yield only B.
        state.buffer(5)
            .distinctUntilChanged()
            .onEach { NABLog.d("VM: viewState: $it") }
            .map {
                @Suppress("UNCHECKED_CAST")
                it.viewState as VS
            }
            .debounce(16)
            .asLiveData()
    }

    protected abstract val initialState: S

    protected abstract fun handleEvent(event: E)

    fun getString(@StringRes resId: Int): String {
        return this.context.getString(resId)
    }

    fun getString(@StringRes resId: Int, vararg formatArgs: Any): String {
        return this.context.getString(resId, *formatArgs)
    }
}

internal fun toSingleEvent(viewEffect: ViewEffect): SingleEvent<ViewEffect> = SingleEvent(viewEffect)
