/*
 * Holds the invoice-numbering settings screen's state and turns UI events into local setting
 * changes and cloud saves. Callers send Events through sendEvent. A single collector started at
 * construction dispatches each event to a handler. Each handler updates the LiveData state, writes
 * the value into SettingsApi, and then sends createRequest's JSON through saveToCloud. The state
 * copy and the SettingsApi values are separate, so every handler changes both. The only value they
 * do not both carry is the one-shot starting-number flag, which createRequest reads and clears.
 */
package com.jalrorex.ui.settings

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.settings.SettingsResponse
import com.jalrorex.domain.util.CoroutineDispatchers
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import org.json.JSONObject

class InvoiceNumberingViewModel(
    val dispatchers: CoroutineDispatchers,
    val settingsApi: SettingsApi,
    val loginApi: LoginApi
) : ViewModel() {

    /**
     * Unlimited capacity means trySend in sendEvent is not refused for lack of room while the
     * channel is open. Events are handled one at a time in the order they were sent.
     */
    private val eventChannel: Channel<Events> = Channel(Channel.UNLIMITED)
    private val stateData = MutableLiveData<InvoiceNumberingState?>().apply { value = InvoiceNumberingState() }

    /**
     * Set on an io coroutine by resetInvoiceNumbering and cleared by createRequest, so it is
     * atomic. It marks that the next request must carry the starting number.
     */
    @VisibleForTesting
    var startingNumberUpdated = AtomicBoolean()

    val state: LiveData<InvoiceNumberingState?> get() = stateData

    /**
     * The collector starts here, so events sent right after construction wait in the channel until
     * it runs.
     */
    init {
        collectEvents()
    }

    /**
     * The numbering-enabled and numbering-required handlers clear each other's stored flag, so
     * after either one runs, SettingsApi never holds both as true.
     */
    sealed class Events {
        object LoadCustomInvoiceNumberingSettings : Events()
        data class UpdateSettingInvoiceNumbering(val customInvoiceNumberingEnabled: Boolean) : Events()
        data class UpdateSettingInvoiceNumberingApplyAllPortfolio(val applyToAllPortfolio: Boolean) : Events()
        data class UpdateSettingResetInvoiceNumberingPerBatch(val resetPerBatch: Boolean) : Events()
        data class UpdateSettingResetInvoiceNumbering(val number: Int) : Events()

        data class UpdateSettingCustomNumberingRequired(val enabled: Boolean): Events()
    }

    @VisibleForTesting
    private fun noOp() {
    }

    /**
     * Each handler only launches coroutines and returns, so a slow cloud save does not hold up the
     * next event.
     */
    private fun collectEvents() {
        eventChannel.receiveAsFlow()
            .catch { error ->
                NABLog.e(error)
            }
            .onEach { event ->
                when (event) {
                    Events.LoadCustomInvoiceNumberingSettings -> loadCustomInvoiceNumberingSettings()
                    is Events.UpdateSettingInvoiceNumbering -> updateCustomInvoiceNumberingEnabled(event.customInvoiceNumberingEnabled)
                    is Events.UpdateSettingInvoiceNumberingApplyAllPortfolio -> updateApplyToAllPortfolio(event.applyToAllPortfolio)
                    is Events.UpdateSettingResetInvoiceNumberingPerBatch -> updateResetPerBatch(event.resetPerBatch)
                    is Events.UpdateSettingResetInvoiceNumbering -> resetInvoiceNumbering(event.number)
                    is Events.UpdateSettingCustomNumberingRequired -> updateCustomNumberingRequired(event.enabled)
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * If apply-to-portfolio is stored but the login has exactly one merchant account, the flag is
     * cleared in SettingsApi only, with no cloud save. The state is then rebuilt from SettingsApi
     * on main, after the io block finishes. For example, one account with the flag true results in
     * a state with customInvoiceApplyToPortfolio false.
     */
    private fun loadCustomInvoiceNumberingSettings() {
        viewModelScope.launch(dispatchers.main) {
            withContext(dispatchers.io) {
                val isAlreadyApplyCustomInvoiceToAllPortfolioSelected =
                    settingsApi.customInvoiceApplyToPortfolio && loginApi.getMerchantAccounts().size == 1
                if (isAlreadyApplyCustomInvoiceToAllPortfolioSelected) {
                    settingsApi.setCustomInvoiceApplyToPortfolio(false)
                }
            }
            setState {
                copy(
                    isFailure = false,
                    isLoading = false,
                    customInvoiceNumberingEnabled = settingsApi.customInvoiceNumberingEnabled,
                    customInvoiceNumberingStartingNumber = settingsApi.customInvoiceStartingNumber,
                    customInvoiceNumberingRestartBatches = settingsApi.customInvoiceRestartBatches,
                    customInvoiceApplyToPortfolio = settingsApi.customInvoiceApplyToPortfolio,
                    isMerchantOwnerOrAdmin = loginApi.isMerchantOwnerOrAdmin,
                    isManualCapture = settingsApi.isManualBatchCloseEnabled,
                    customInvoiceNumberingRequiredEnabled = settingsApi.customInvoiceNumberingRequiredEnabled
                )
            }
        }
    }

    /**
     * Assigns synchronously through value, which LiveData only allows on the main thread. Its
     * caller therefore runs on dispatchers.main. If the current value is null, the state stays
     * null.
     */
    private suspend fun setState(transformer: suspend InvoiceNumberingState.() -> InvoiceNumberingState) {
        stateData.value = stateData.value?.transformer()
    }

    /**
     * Turning "required" on also switches custom numbering off in the state. The stored
     * numbering-enabled flag is set to false for either argument, while the state keeps it when
     * the argument is false.
     */
    private fun updateCustomNumberingRequired(enabled: Boolean) {
        viewModelScope.launch(dispatchers.main) {
            updateState {
                if (enabled) {
                    copy(customInvoiceNumberingRequiredEnabled = true, customInvoiceNumberingEnabled = false)
                } else {
                    copy(customInvoiceNumberingRequiredEnabled = false)
                }
            }
        }
        // This coroutine is launched separately from the state update above, so neither waits for
        // the other.
        viewModelScope.launch(dispatchers.io) {
            settingsApi.setCustomInvoiceNumberingRequiredEnabled(enabled)
            settingsApi.setCustomInvoiceNumberingEnabled(false)
            settingsApi.saveToCloud(loginApi, createRequest())
        }
    }

    /**
     * Whatever the argument is, the required flag is cleared both in the state and in storage.
     */
    private fun updateCustomInvoiceNumberingEnabled(customInvoiceNumberingEnabled: Boolean) {
        viewModelScope.launch(dispatchers.main) {
            updateState {
                copy(
                    customInvoiceNumberingEnabled = customInvoiceNumberingEnabled,
                    customInvoiceNumberingRequiredEnabled = false
                )
            }
        }
        viewModelScope.launch(dispatchers.io) {
            settingsApi.setCustomInvoiceNumberingEnabled(customInvoiceNumberingEnabled)
            settingsApi.setCustomInvoiceNumberingRequiredEnabled(false)
            settingsApi.saveToCloud(loginApi, createRequest())
        }
    }

    private fun updateApplyToAllPortfolio(applyToAllPortfolio: Boolean) {
        viewModelScope.launch(dispatchers.main) {
            updateState { copy(customInvoiceApplyToPortfolio = applyToAllPortfolio) }
        }
        viewModelScope.launch(dispatchers.io) {
            settingsApi.setCustomInvoiceApplyToPortfolio(applyToAllPortfolio)
            settingsApi.saveToCloud(loginApi, createRequest())
        }
    }

    /**
     * Launches without a dispatcher, so these coroutines run on viewModelScope's default main
     * dispatcher.
     */
    private fun resetInvoiceNumbering(number: Int) {
        viewModelScope.launch {
            updateState { copy(customInvoiceNumberingStartingNumber = number) }
        }
        // The flag is set before createRequest runs, so this save's JSON includes the new starting
        // number.
        viewModelScope.launch {
            val requestResult = withContext(dispatchers.io) {
                settingsApi.setCustomInvoiceStartingNumber(number)
                startingNumberUpdated.set(true)
                settingsApi.saveToCloud(loginApi, createRequest())
            }
            // Any response other than SettingsResponse.OK is shown as a failure, and isSuccess and
            // isFailure are always set as opposite values.
            if (requestResult == SettingsResponse.OK) {
                updateState {
                    copy(
                        isSuccess = true,
                        isFailure = false
                    )
                }
            } else {
                updateState {
                    copy(
                        isSuccess = false,
                        isFailure = true
                    )
                }
            }
        }
    }

    /**
     * Unlike the other handlers, this one runs the state update and the save in order in a single
     * coroutine.
     */
    private fun updateResetPerBatch(resetPerBatch: Boolean) {
        viewModelScope.launch(dispatchers.main) {
            updateState {
                copy(customInvoiceNumberingRestartBatches = resetPerBatch)
            }
            withContext(dispatchers.io) {
                settingsApi.setCustomInvoiceRestartBatches(resetPerBatch)
                settingsApi.saveToCloud(loginApi, createRequest())
            }
        }
    }

    /**
     * postValue delivers the new state on the main thread later. If several posts happen before
     * delivery, only the last one is dispatched. The new state is built from the value that is
     * current now.
     */
    private suspend fun updateState(body: suspend InvoiceNumberingState.() -> InvoiceNumberingState) {
        stateData.postValue(stateData.value?.body())
    }

    /**
     * Builds the request from SettingsApi, not from the UI state, so a setter must run before this
     * for its value to be sent.
     */
    @VisibleForTesting
    fun createRequest(): JSONObject {
        return JSONObject().apply {
            put("merchant_settings", JSONObject().apply {
                // Reading the flag also resets it. For example, after resetInvoiceNumbering(500)
                // the next request contains 500, and any later request leaves the key out until
                // the number is reset again.
                if (startingNumberUpdated.compareAndSet(true, false)) {
                    put("custom_invoice_starting_number", settingsApi.customInvoiceStartingNumber)
                }
                put("custom_invoice_apply_to_portfolio", settingsApi.customInvoiceApplyToPortfolio)
                put("custom_invoice_restart_batches", settingsApi.customInvoiceRestartBatches)
                put("custom_invoice_numbering_enabled", settingsApi.customInvoiceNumberingEnabled)
                put("invoice_number_required", settingsApi.customInvoiceNumberingRequiredEnabled)
            })
        }
    }

    /**
     * Returns at once without waiting. The returned result is ignored.
     */
    fun sendEvent(event: Events) {
        eventChannel.trySend(event)
    }

    /**
     * The defaults are used until loadCustomInvoiceNumberingSettings fills the state, with the
     * starting number defaulting to 1.
     */
    data class InvoiceNumberingState(
        val isLoading: Boolean = false,
        val isFailure: Boolean = false,
        val isSuccess: Boolean = false,
        val customInvoiceNumberingEnabled: Boolean = false,
        val customInvoiceNumberingStartingNumber: Int = 1,
        val customInvoiceNumberingRestartBatches: Boolean = false,
        val customInvoiceApplyToPortfolio: Boolean = false,
        val isMerchantOwnerOrAdmin: Boolean = false,
        val isManualCapture: Boolean = false,
        val customInvoiceNumberingRequiredEnabled: Boolean = false
    ) {
        /**
         * Gives the starting number as text, such as "1" for the default state.
         */
        fun customInvoiceNumberingStartingNumberStr(): String = customInvoiceNumberingStartingNumber.toString()
    }
}
