/*
 * Backs a dialog for adding gift cards to a cart. Preset amounts from settings become sorted
 * option states, and the user either picks one or types a custom amount, sets a quantity, then
 * confirms. Mutable fields hold the current selection, quantity and custom amount, and each
 * handler pushes matching changes into the UI state through updateUiState. Confirming emits a
 * single event carrying the amount and quantity, and a positive custom amount wins over the
 * selected preset.
 */
package com.jalrorex.presentation.viewmodels.sale

import android.content.Context
import androidx.annotation.StyleRes
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import com.jalrorex.api.SettingsApi
import com.jalrorex.data.giftcard.toMoneyList
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.ext.toMoney
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.domain.util.SingleEvent
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.presentation.string.ContextString
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.string.textOnly
import com.jalrorex.presentation.viewmodels.BaseViewModel
import com.jalrorex.presentation.viewmodels.UiState
import com.jalrorex.presentation.viewmodels.ViewModelViewState
import com.jalrorex.util.DeviceUtil
import kotlin.math.max
import kotlin.math.min

class AddGiftCardToCartViewModel(
    context: Context,
    dispatchers: CoroutineDispatchers,
    settingsApi: SettingsApi,
    deviceUtil: DeviceUtil
) : BaseViewModel<AddGiftCardToCartViewModel.ViewState>(context, dispatchers) {
    private val presetAmounts = settingsApi.giftCardPresetAmounts.toMoneyList()
    /**
     * Options are sorted by numeric value, so index 0 is the lowest preset, which matches both the
     * default selectedIdx of 0 and the initial selectedOption.
     */
    private val giftCardOptions = presetAmounts
        .sortedBy { it.toBigDecimal() }
        .map { price ->
            GiftCardOptionState(
                visible = true,
                enabled = true,
                optionText = stringRes(R.string.gift_card_item_description_template, price.toInt()),
                tag = price,
                secondaryText = textOnly(price.toDollarString())
            )
        }

    /**
     * With no presets this falls back to a default option whose tag is 0.00.
     */
    private var selectedOption = giftCardOptions.firstOrNull() ?: GiftCardOptionState()
    private var quantity = MIN_QUANTITY
    private var customAmount = Money("0.00")
    private val tablet = deviceUtil.isTablet()

    @VisibleForTesting
    val loadGiftCardEvent = MutableLiveData<SingleEvent<Pair<Money, Int>>>()

    @StyleRes
    fun getDialogTheme() = if (tablet) R.style.PayAnywhere_Dialog_MinWidth else R.style.PayAnywhere_Dialog

    // Dialog style flag: 1 on tablets, 0 otherwise
    fun getDialogStyle() = if (tablet) DialogFragment.STYLE_NO_TITLE else DialogFragment.STYLE_NORMAL

    fun isTablet() = tablet

    /**
     * A custom amount above zero overrides the preset; e.g. custom 25.00 with preset 10.00
     * selected and quantity 3 emits (25.00, 3).
     */
    fun onAddGiftCardClicked() {
        val amount = if (customAmount.isGreaterThanZero())
            customAmount
        else
            selectedOption.tag
        loadGiftCardEvent.value = SingleEvent(amount to quantity)
    }

    fun onCustomAmountChanged(text: String) {
        // Text equal to the current amount's dollar string causes no state update, so re-sending
        // the already formatted value does nothing.
        if (text == customAmount.toDollarString()) return
        customAmount = text.toMoney()
        // The add button is recomputed here. With presets it stays enabled; with none, it is
        // enabled only when the custom amount is positive.
        updateUiState { copy(
            customAmountText = textOnly(text),
            // Preset options stay enabled only while no custom amount is entered
            giftCardOptions = uiState.value.giftCardOptions.map { it.copy(
                enabled = text.isBlank() || customAmount.isEqualToZero()
            )},
            addToCartButtonEnabled = hasSelectableAmount(presetAmounts, customAmount)
        ) }
    }

    fun onDecrementQuantityClicked() {
        // The decrement is floored at MIN_QUANTITY, so clicking at 1 leaves the quantity at 1.
        quantity = max(MIN_QUANTITY, quantity - 1)
        updateUiState { copy(quantityText = textOnly(quantity.toString())) }
    }

    fun onGiftCardQuantityUpdated(text: String) {
        // Blank or non-numeric text falls back to a quantity of 1, while the field keeps showing
        // the raw text rather than the parsed value.
        quantity = text.toIntOrNull() ?: 1
        updateUiState { copy(quantityText = textOnly(text)) }
    }

    fun onIncrementQuantityClicked() {
        // The increment is capped at MAX_QUANTITY, so clicking at 999 leaves the quantity
        // unchanged.
        quantity = min(MAX_QUANTITY, quantity + 1)
        updateUiState { copy(quantityText = textOnly(quantity.toString())) }
    }

    fun onPredefinedGiftCardAmountSelected(selection: GiftCardOptionState) {
        // Matching uses data-class equality against the built options, so a selection not found in
        // the list is ignored and the state is left unchanged.
        val idx = giftCardOptions.indexOf(selection)
        if (idx != -1) {
            selectedOption = selection
            updateUiState { copy(selectedIdx = idx) }
        }
    }

    override fun initialState() = ViewState(
        giftCardOptions = giftCardOptions,
        addToCartButtonEnabled = hasSelectableAmount(presetAmounts)
    )

    /**
     * Returns true whenever presets exist. With an empty preset list only a positive custom amount
     * counts; e.g. an empty list with the default zero returns false.
     */
    private fun hasSelectableAmount(
        presetAmounts: List<Money>,
        customAmount: Money = Money.ZERO
    ) = if (presetAmounts.isEmpty()) {
        customAmount.isGreaterThanZero()
    } else {
        true
    }

    data class ViewState(
        val giftCardOptions: List<GiftCardOptionState> = listOf(),
        val selectedIdx: Int = 0,
        val quantityText: ContextString = textOnly("1"),
        val customAmountText: ContextString = textOnly(""),
        val addToCartButtonEnabled: Boolean = false
    ): ViewModelViewState, UiState

    data class GiftCardOptionState(
        val visible: Boolean = false,
        val enabled: Boolean = true,
        val optionText: ContextString = textOnly(""),
        val tag: Money = Money("0.00"),
        val secondaryText: ContextString = textOnly("")
    )

    companion object {
        private const val MIN_QUANTITY = 1
        private const val MAX_QUANTITY = 999
    }
}
