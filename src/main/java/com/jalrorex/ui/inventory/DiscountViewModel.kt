/*
 * Manages the discounts shown on an inventory screen: it loads them from the inventory API when
 * created, checks proposed names for duplicates, and creates, edits or deletes a discount. Edits
 * and deletes first post a progress dialog effect, then run the matching use case on the IO
 * dispatcher and turn its outcome into either the UpdateDiscountSuccessful or the
 * UpdateDiscountFailed state. Within this class, discountList is refilled only by loadDiscounts,
 * so name checks reflect the last load and not later uploads or deletes.
 */
package com.jalrorex.ui.inventory

import android.content.Context
import androidx.lifecycle.viewModelScope
import ban.card.payanywhere.R
import com.google.common.annotations.VisibleForTesting
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.model.Discount
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.Try
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.viewmodels.BaseViewModel
import com.jalrorex.presentation.viewmodels.DialogViewEffect
import com.jalrorex.ui.inventory.usecases.DeleteDiscountUseCase
import com.jalrorex.ui.inventory.usecases.UploadDiscountUseCase
import com.jalrorex.view.CustomDiscountEditText
import java.math.BigDecimal
import kotlinx.coroutines.launch

class DiscountViewModel(
    context: Context,
    dispatchers: CoroutineDispatchers,
    private val inventoryApi: InventoryApi,
    private val uploadDiscountUseCase: UploadDiscountUseCase,
    private val deleteDiscountUseCase: DeleteDiscountUseCase
) : BaseViewModel<DiscountUiState>(context, dispatchers) {

    companion object {
        val TAG: String? = DiscountViewModel::class.simpleName
    }

    /**
     * Local copy of inventoryApi.discounts.items, used only for duplicate-name checks.
     */
    @VisibleForTesting
    val discountList: MutableList<Discount> = mutableListOf()

    init {
        // Runs on the constructing thread, so the list is filled before any name check can be
        // made.
        loadDiscounts()
    }

    override fun initialState(): InitialStateDiscount {
        return InitialStateDiscount.INSTANCE
    }

    /**
     * A null mode falls through to the else branch as well.
     */
    private fun toDiscountType(mode: CustomDiscountEditText.MoneyPickerMode?): Discount.DiscountType {
        return when (mode) {
            CustomDiscountEditText.MoneyPickerMode.AMOUNT -> Discount.DiscountType.FLAT
            // Default to discount percentage
            else -> Discount.DiscountType.PERCENT
        }
    }

    private fun uploadDiscount(discount: Discount) {
        viewModelScope.launch(dispatchers.io) {
            val response = uploadDiscountUseCase.run(UploadDiscountUseCase.UploadDiscountParams(discount))
            when (response) {
                is Try.Success -> {
                    // A Success whose result is false means the call completed but was rejected;
                    // it ends in the same failed state as Try.Fail and differs only by the logged
                    // message, if one is present.
                    if (response.data.result) {
                        updateUiState { markUpdateSuccessful(this) }
                    } else {
                        response.data.errorMessage?.let { NABLog.e(TAG, it) }
                        updateUiState { markUpdateFailedWithError(this) }
                    }
                }
                is Try.Fail -> updateUiState { markUpdateFailed(this) }
            }
        }
    }

    /**
     * Each mark helper ignores the incoming state and returns a fixed object; delete outcomes
     * reuse the update states, so the UI cannot tell a delete from an update by state alone.
     */
    private fun markUpdateFailed(state: DiscountUiState): DiscountUiState {
        return UpdateDiscountFailed
    }

    private fun markUpdateSuccessful(state: DiscountUiState): DiscountUiState {
        return UpdateDiscountSuccessful
    }

    private fun markUpdateFailedWithError(state: DiscountUiState): DiscountUiState {
        return UpdateDiscountFailed
    }

    private fun markDeleteFailed(state: DiscountUiState): DiscountUiState {
        return UpdateDiscountFailed
    }

    private fun markDeleteSuccessful(state: DiscountUiState): DiscountUiState {
        return UpdateDiscountSuccessful
    }

    private fun markDeleteFailedWithError(state: DiscountUiState): DiscountUiState {
        return UpdateDiscountFailed
    }

    /**
     * The deleted discount stays in discountList until loadDiscounts runs again, so its name still
     * counts as taken.
     */
    fun deleteDiscount(discount: Discount) {
        postViewEffect(DialogViewEffect(
            DialogContent.ProgressDialogContent(
                stringRes(R.string.processing))))
        viewModelScope.launch(dispatchers.io) {
            val response = deleteDiscountUseCase.run(DeleteDiscountUseCase.DeleteDiscountParams(discount))
            when (response) {
                is Try.Success -> {
                    if (response.data.result) {
                        updateUiState { markDeleteSuccessful(this) }
                    } else {
                        response.data.errorMessage?.let { NABLog.e(TAG, it) }
                        updateUiState { markDeleteFailedWithError(this) }
                    }
                }
                is Try.Fail -> updateUiState { markDeleteFailed(this) }
            }
        }
    }

    fun discountNameAlreadyExists(discountName: String): Boolean {
        // Exact, case-sensitive match: with "Promo" loaded, "promo" returns false; an empty list
        // always returns false.
        return discountList.firstOrNull { it.name == discountName } != null
    }

    @VisibleForTesting
    fun loadDiscounts() {
        discountList.clear()
        discountList.addAll(inventoryApi.discounts.items)
    }

    fun updateDiscount(name: String, value: BigDecimal, color: Int, moneyMode: CustomDiscountEditText.MoneyPickerMode, discount: Discount?) {
        val type: Discount.DiscountType = toDiscountType(moneyMode)

        // Show spinner while processing...
        postViewEffect(DialogViewEffect(DialogContent.ProgressDialogContent(stringRes(R.string.processing))))

        // The passed object is changed before the upload runs, so the caller sees the new values
        // even if the upload later fails.
        if(discount != null) {
            discount.name = name
            discount.value = value
            discount.type = type
            discount.color = color

            // Upload discount...
            uploadDiscount(discount)

        } else {
            // The created discount is not added to discountList, so its name is not yet seen by
            // discountNameAlreadyExists.
            val newDiscount: Discount? = inventoryApi.newDiscount(name, value, type, color)

            // When newDiscount returns null nothing is uploaded and the update is marked as
            // failed.
            if(newDiscount != null) {
                // Upload discount...
                uploadDiscount(newDiscount)
            } else {
                updateUiState { markUpdateFailed(this) }
            }
        }
    }
}
