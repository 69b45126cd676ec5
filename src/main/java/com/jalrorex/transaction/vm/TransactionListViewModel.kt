/*
 * Builds the open-transactions tab title from batch-close settings and publishes it as UI state. A
 * count update launches on viewModelScope and replaces the state with one holding the new title.
 */
package com.jalrorex.transaction.vm

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.jalrorex.api.SettingsApi
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.presentation.viewmodels.BaseViewModel
import kotlinx.coroutines.launch

class TransactionListViewModel(
    private val settingsApi: SettingsApi,
    dispatchers: CoroutineDispatchers,
    context: Context,
) : BaseViewModel<BaseOpenTransactionState>(context, dispatchers) {

    /**
     * Settings are checked in order: auto close with paper sign-and-tip gives adjust tips, then
     * manual close gives open, then auto close alone gives summaries, else plain open. Only the
     * first two insert a non-blank count. For example, manual close with "5" formats open_s with
     * 5.
     */
    fun getOpenTransactionTabTitle(txnCount: String = ""): String {
        val openLabel = context.getString(R.string.open)
        return if (settingsApi.isAutoBatchCloseEnabled && settingsApi.signAndTipOnPaperEnabled) {
            if (txnCount.isBlank())
                context.getString(R.string.adjust_tips)
            else
                context.getString(R.string.adjust_tips_s, txnCount)
        } else if (settingsApi.isManualBatchCloseEnabled) {
            if (txnCount.isBlank())
                context.getString(R.string.open)
            else
                context.getString(R.string.open_s, txnCount)
        } else if (settingsApi.isAutoBatchCloseEnabled && !settingsApi.signAndTipOnPaperEnabled) {
            context.getString(R.string.summaries)
        } else {
            openLabel
        }
        // append txnCount only if txn count is found
    }

    fun updateTransactionCount(count: Int) {
        viewModelScope.launch {
            updateUiState {
                OpenTransactionListUpdateCount(
                    openTransactionListTabTitle = getOpenTransactionTabTitle(
                        count.toString()
                    )
                )
            }
        }
    }

    override fun initialState(): BaseOpenTransactionState =
        BaseOpenTransactionState()
}
