/*
 * Completes a pre-authorization for the UI. processCompletePreAuth shows a progress dialog, then,
 * on the IO dispatcher within viewModelScope, packs its arguments into the use case's params and
 * runs it. A Try.Fail appears as a general error alert, and a Try.Success with a non-null payload
 * replaces the UI state with a PreAuthResponseUpdated holding it.
 */
package com.jalrorex.ui.transaction

import android.content.Context
import androidx.lifecycle.viewModelScope
import ban.card.payanywhere.R
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.api.model.Receipt
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.Try
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.viewmodels.BaseViewModel
import com.jalrorex.presentation.viewmodels.DialogViewEffect
import com.jalrorex.ui.transaction.usecases.ProcessCompletePreAuthUseCase
import kotlinx.coroutines.launch

class CompletePreAuthViewModel(
	context: Context,
	dispatchers: CoroutineDispatchers,
	private val processCompletePreAuthUseCase: ProcessCompletePreAuthUseCase
) : BaseViewModel<CompletePreAuthUiState>(context, dispatchers) {

	/**
	 * The state starts with a null response and has the same type later used for results.
	 */
	override fun initialState(): PreAuthResponseUpdated = PreAuthResponseUpdated()

	fun processCompletePreAuth(
		transaction: ReceiptTransaction?,
		receipt: Receipt?,
		signature: String?,
		amount: Money?,
		tipAmount: Money,
		stokedItemList: List<Long>,
		stockedQuantityList: List<ItemQuantity>
	) {
		// This is posted before launching so the dialog shows while the use case runs.
		postViewEffect(DialogViewEffect(DialogContent.ProgressDialogContent(stringRes(R.string.please_wait))))

		viewModelScope.launch(dispatchers.io) {

			val params = ProcessCompletePreAuthUseCase.ProcessCompletePreAuthParams(
				transaction,
				receipt,
				signature,
				amount,
				tipAmount,
				stokedItemList,
				stockedQuantityList
			)
			val result = processCompletePreAuthUseCase.run(params)

			when (result) {
				is Try.Fail -> {
					postViewEffect(
						DialogViewEffect(DialogContent.AlertDialogContent(stringRes(R.string.general_error)))
					)
				}
				is Try.Success -> {
					// A success with null data leaves the UI state unchanged.
					result.data?.let {
						updateUiState { PreAuthResponseUpdated(it) }
					}
				}
			}
		}
	}
}
