/*
 * Loads an inventory item with its prices, option sets and each set's members on the IO
 * dispatcher, then publishes them as UI state. It later recomputes the line total from the
 * quantity, selected option members, express modifier price, current price and a percent or flat
 * discount. init must run first so itemPk is set before loadItem reads it. State moves from
 * Loading to LoadData, then UpdateData on each valid recalculation, with AddItemToCartAndFinish
 * when the request asks to finish.
 */
package com.jalrorex.ui.sale

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.viewModelScope
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.ItemOptionsApi
import com.jalrorex.api.Validator
import com.jalrorex.api.model.DbOptionSetMembers
import com.jalrorex.api.model.DbOptionSets
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.presentation.viewmodels.BaseViewModel
import com.jalrorex.util.Consts
import com.jalrorex.view.CustomDiscountEditText
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * This is class MVVM logic of [AddItemToCartFragment].
 */
class AddItemToCartViewModel(
        context: Context,
        dispatchers: CoroutineDispatchers,
        private val inventoryApi: InventoryApi,
        private val itemOptionsApi: ItemOptionsApi
) : BaseViewModel<AddItemInCartViewModelState>(context, dispatchers) {

    /**
     * Set only by init. When null, no item or option sets are queried, and LoadData carries a null
     * item and empty option lists.
     */
    private var itemPk: Long? = null

    companion object {
        private val TAG = AddItemToCartViewModel::class.java.simpleName
    }

    /**
     * This method selects used item, its option sets and option set members, sets their to UI
     */
    private fun loadItem() = viewModelScope.launch(dispatchers.io) {
        updateUiState {
            Loading
        }
        val item = itemPk?.let {
            inventoryApi.getItem(it)
        }

        val prices = withContext(dispatchers.io) {
            inventoryApi.getItemPrices(item)
        }

        val optionSets = item?.let {
            itemOptionsApi.getOptionSetsForItem(it)
        } ?: emptyList()

        // Pairs each option set with a copied list of its members, in the order
        // getOptionSetsForItem returned the sets.
        val optionSetToOptionList = mutableListOf<Pair<DbOptionSets, ArrayList<DbOptionSetMembers>>>()
        optionSets.forEach {
            optionSetToOptionList.add(it to ArrayList(itemOptionsApi.getOptionSetMembersForOptionSet(it)))
        }

        updateUiState {
            LoadData(
                    optionSetList = optionSets,
                    optionSetToOptionList = optionSetToOptionList,
                    currentItem = item,
                    prices = prices
            )
        }
    }

    /**
     * Recalculates totals when the requested quantity is within the allowed range,
     * otherwise only finishes if the request asks for it
     */
    fun updateItemAndRecalculateTotals(request: UpdateRequest) {
        NABLog.d(TAG, "updateItemAndRecalculateTotals: $request")

        // Both bounds are inclusive. A quantity outside them emits no UpdateData, so the shown
        // total stays unchanged; it only emits the finish state when the request asks for it.
        if (request.quantity >= ItemQuantity.ZERO && request.quantity <= Consts.ITEM_QUANTITY_LIMIT) {
            recalculateTotal(request)
        } else if (request.addItemToCartAfterUpdateAndFinish) {
            updateUiState {
                AddItemToCartAndFinish
            }
        }
    }

    @SuppressLint("VisibleForTests")
    private fun recalculateTotal(request: UpdateRequest) {
        NABLog.d(TAG, "recalculateTotal: $request")
        val quantity = request.quantity
        val selectedOptionSetMembers = request.selectedOptionSetMembers
        val currentItem = request.currentItem
        val currentPrice = request.currentPrice
        val isDiscountPercent = request.isDiscountPercent
        val expressDiscountMode = request.expressDiscountMode
        val expressDiscountValue = request.expressDiscountValue
        val addItemToCartAfterUpdateAndFinish = request.addItemToCartAfterUpdateAndFinish

        // calculate all add modifiers and discounts for current item
        val items = Money()
        // The per-unit price is the sum of the selected member prices, the optional express
        // modifier and the current price. For example, members 1.00 and 0.50 with price 5.00 give
        // 6.50.
        selectedOptionSetMembers.forEach { items.add(it.price) }
        currentItem?.expressModifierPrice?.let { items.add(it) }
        items.add(currentPrice)
        val modifiersAndDiscountForDisplay = items.toDouble()

        // multiple modifiers and discounts with item quantity
        val totalModifiersAndDiscountPrice = if (quantity != ItemQuantity.ZERO) {
            Money.multiply(items, quantity.toBigDecimal())!!
        } else {
            Money()
        }

        val hasDiscounts: Boolean
        //calculate and display discount
        val totalDiscountedPrice: Money
        val validatedDiscountValue: BigDecimal?
        var perDiscount: BigDecimal? = null
        // The percent path needs both the flag and PERCENT mode. With 10% of 13.00, HALF_UP gives
        // a discount of 1.30 and a total of 11.70. Any other combination uses the flat path.
        if (isDiscountPercent && expressDiscountMode == CustomDiscountEditText.MoneyPickerMode.PERCENT) {
            validatedDiscountValue = Validator.checkPercentDiscountIsValid(expressDiscountValue)
            perDiscount = validatedDiscountValue?.multiply(totalModifiersAndDiscountPrice.toBigDecimal())?.divide(BigDecimal(100), RoundingMode.HALF_UP)
            totalDiscountedPrice = Money(perDiscount)
        } else {
            // A flat discount is validated against the per-unit price, then multiplied by
            // quantity. A 1.00 discount × 2 takes 2.00 off 13.00, giving 11.00.
            validatedDiscountValue = Validator.checkFlatRateDiscountIsValid(expressDiscountValue, BigDecimal(modifiersAndDiscountForDisplay))
            totalDiscountedPrice = Money.multiply(Money(validatedDiscountValue), quantity.toBigDecimal())
        }

        val resultTotal = Money.subtract(totalModifiersAndDiscountPrice, totalDiscountedPrice)
        // Adding is enabled only for a non-zero result, so a total discounted to exactly zero
        // disables it.
        hasDiscounts = !resultTotal.isEqualToZero()

        updateUiState {
            UpdateData(
                    addItemEnabled = hasDiscounts,
                    totalPrice = resultTotal,
                    discountValue = validatedDiscountValue,
                    quantity = quantity
            )
        }

        // This is emitted after UpdateData, so the finish state follows the new total.
        if (addItemToCartAfterUpdateAndFinish) {
            updateUiState { AddItemToCartAndFinish }
        }
    }

    override fun initialState(): AddItemInCartViewModelState = Loading

    /**
     * Stores the key before starting the load, because loadItem reads itemPk. Calling it again
     * reloads with the new key.
     */
    fun init(itemPk: Long?) {
        this.itemPk = itemPk
        loadItem()
    }
}
