/*
 * Backs a payment-types settings screen by holding one immutable UI state that is seeded from
 * feature checks, stored settings and general info. Each toggle method launches a coroutine on the
 * io dispatcher that saves the new value to settings, and all but the gift-card toggle first
 * record an enable or disable user action through general. The same method then updates the UI
 * state at once on the calling thread without waiting for that coroutine. As a result, the screen
 * shows the new value before it is saved, and nothing here reverts the state if saving fails.
 */
package com.jalrorex.ui.settings

import android.content.Context

import androidx.lifecycle.viewModelScope

import com.jalrorex.api.GeneralApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.device.FeaturesApi
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.presentation.viewmodels.BaseViewModel
import com.jalrorex.presentation.viewmodels.UiState

import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PaymentTypesViewModel(
    context: Context,
    dispatchers: CoroutineDispatchers,
    private val features: FeaturesApi,
    private val settings: SettingsApi,
    private val general: GeneralApi,
) : BaseViewModel<PaymentTypesViewModel.PaymentTypesUiState>(context, dispatchers) {

    /**
     * All defaults are true except autoVoidDupeTransactionEnabled, but initialState sets all
     * twelve fields, so the defaults only apply where this class is built without arguments.
     */
    data class PaymentTypesUiState(
        val shouldDisplayPinSettings: Boolean = true,
        val isStoreForwardSupportedEnv: Boolean = true,
        val isCitiPaySupportedEnv: Boolean = true,
        val forcePinDebitEnabled: Boolean = true,
        val isCashPaymentEnabled: Boolean = true,
        val citiPayEnabled: Boolean = true,
        val storeForwardEnabled: Boolean = true,
        val giftCardEnabled: Boolean = true,
        val ebtSnapEnabled: Boolean = true,
        val allowPinDebit: Boolean = true,
        val isTestDrive: Boolean = true,
        val autoVoidDupeTransactionEnabled: Boolean = false,
    ): UiState

    /**
     * Each value is read once here, and nothing in this class reads settings again afterwards.
     * Later changes to the state come only from the update methods below.
     */
    override fun initialState(): PaymentTypesUiState {
        return PaymentTypesUiState(
            shouldDisplayPinSettings = features.isPinDebitSettingSupported(),
            isStoreForwardSupportedEnv = features.isStoreForwardSupportedEnv(),
            isCitiPaySupportedEnv = features.isCitiPaySupportedEnv(),
            forcePinDebitEnabled = settings.forcePinDebitEnabled,
            isCashPaymentEnabled = settings.isCashPaymentEnabled,
            citiPayEnabled = settings.citiPayEnabled,
            storeForwardEnabled = settings.storeForwardEnabled,
            giftCardEnabled = settings.giftCardEnabled,
            ebtSnapEnabled = settings.ebtSnapEnabled,
            allowPinDebit = settings.allowPinDebit,
            isTestDrive = general.isTestDrive,
            autoVoidDupeTransactionEnabled = settings.autoVoidDupeTransactionsEnabled,
        )
    }

    /**
     * This is the pattern every toggle follows: the coroutine logs the user action and then saves
     * the setting, while the state update after launch runs right away without waiting for it.
     */
    fun updateAllowPinDebit(enabled: Boolean) {
        viewModelScope.launch(dispatchers.io) {
            appendMappedUserAction(
                isEnable = enabled,
                enableState = UserActions.ACTION_ENABLE_PIN_DEBIT,
                disableState = UserActions.ACTION_DISABLE_PIN_DEBIT
            )
            // This runs after the user action is appended, so if appending throws, the coroutine
            // ends and the setting is not saved, while the UI state already holds the new value.
            settings.setAllowPinDebit(enabled)
        }
        // copy replaces only this one field, and update applies it atomically to the current
        // state, so a concurrent change to another field is kept.
        _uiState.update { it.copy(allowPinDebit = enabled) }
    }

    fun updateEbtSnap(enabled: Boolean) {
        viewModelScope.launch(dispatchers.io) {
            appendMappedUserAction(
                isEnable = enabled,
                enableState = UserActions.ACTION_ENABLE_EBT_SNAP,
                disableState = UserActions.ACTION_DISABLE_EBT_SNAP
            )
            settings.setEbtSnapEnabled(enabled)
        }
        _uiState.update { it.copy(ebtSnapEnabled = enabled) }
    }

    fun updateCashPayment(enabled: Boolean) {
        viewModelScope.launch(dispatchers.io) {
            appendMappedUserAction(
                isEnable = enabled,
                enableState = UserActions.ACTION_ENABLE_CASH,
                disableState = UserActions.ACTION_DISABLE_CASH
            )
            settings.setCashPaymentEnabled(enabled)
        }
        _uiState.update { it.copy(isCashPaymentEnabled = enabled) }
    }

    fun updateCitiPay(enabled: Boolean) {
        viewModelScope.launch(dispatchers.io) {
            appendMappedUserAction(
                isEnable = enabled,
                enableState = UserActions.ACTION_ENABLE_CITI_PAY,
                disableState = UserActions.ACTION_DISABLE_CITI_PAY
            )
            settings.setCitiPayEnabled(enabled)
        }
        _uiState.update { it.copy(citiPayEnabled = enabled) }
    }

    /**
     * The state field is named autoVoidDupeTransactionEnabled, while the setting uses the plural
     * autoVoidDupeTransactionsEnabled; the two names must be kept matched by hand.
     */
    fun updateAutoVoidDupeTransaction(enabled: Boolean) {
        viewModelScope.launch(dispatchers.io) {
            appendMappedUserAction(
                isEnable = enabled,
                enableState = UserActions.ACTION_ENABLE_AUTO_VOID_DUPE_TRANSACTIONS,
                disableState = UserActions.ACTION_DISABLE_AUTO_VOID_DUPE_TRANSACTIONS
            )
            settings.setAutoVoidDupeTransactionsEnabled(enabled)
        }
        _uiState.update { it.copy(autoVoidDupeTransactionEnabled = enabled) }
    }

    /**
     * Gift cards have no user action of their own, so only the setting is saved.
     */
    fun updateGiftCard(enabled: Boolean) {
        viewModelScope.launch(dispatchers.io) {
            settings.setGiftCardEnabled(enabled)
        }
        _uiState.update { it.copy(giftCardEnabled = enabled) }
    }

    /**
     * Store-and-forward changes are logged under the OFFLINE_TRANSACTIONS actions.
     */
    fun updateStoreForward(enabled: Boolean) {
        viewModelScope.launch(dispatchers.io) {
            appendMappedUserAction(
                isEnable = enabled,
                enableState = UserActions.ACTION_ENABLE_OFFLINE_TRANSACTIONS,
                disableState = UserActions.ACTION_DISABLE_OFFLINE_TRANSACTIONS
            )
            settings.setStoreForwardEnabled(enabled)
        }
        _uiState.update { it.copy(storeForwardEnabled = enabled) }
    }

    /**
     * Force PIN debit changes are logged under the FORCE_PD actions.
     */
    fun updateForcePinDebit(enabled: Boolean) {
        viewModelScope.launch(dispatchers.io) {
            appendMappedUserAction(
                isEnable = enabled,
                enableState = UserActions.ACTION_ENABLE_FORCE_PD,
                disableState = UserActions.ACTION_DISABLE_FORCE_PD
            )
            settings.setForcePinDebitEnabled(enabled)
        }
        _uiState.update { it.copy(forcePinDebitEnabled = enabled) }
    }

    /**
     * Chooses which of the two actions to log from the flag; for example, updateCashPayment(false)
     * passes false and so appends ACTION_DISABLE_CASH. Exactly one action is appended per call.
     */
    fun appendMappedUserAction(isEnable: Boolean, enableState: UserActions, disableState:UserActions  ) {
        if (isEnable) {
            general.appendMappedUserAction(enableState)
        } else
            general.appendMappedUserAction(disableState)
    }
}
