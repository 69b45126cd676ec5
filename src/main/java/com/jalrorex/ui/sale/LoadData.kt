package com.jalrorex.ui.sale

import androidx.annotation.DrawableRes

import ban.card.payanywhere.R

import com.jalrorex.api.model.DbOptionSetMembers
import com.jalrorex.api.model.DbOptionSets
import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.presentation.string.ContextString
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.view.CustomDiscountEditText

import java.math.BigDecimal

/**
 * State holding the data loaded for adding an item to the cart.
 */
data class LoadData(
    val optionSetList: List<DbOptionSets>,
    val optionSetToOptionList: List<Pair<DbOptionSets, ArrayList<DbOptionSetMembers>>>,
    val currentItem: InventoryItem?,
    val prices: List<DbPrices>,
    val expressDiscountMode: CustomDiscountEditText.MoneyPickerMode = CustomDiscountEditText.MoneyPickerMode.AMOUNT,
    val expressDiscountValue: BigDecimal = BigDecimal.ZERO,
    val title: ContextString = R.string.add_item.stringRes(),
    @DrawableRes val navigationIcon: Int = R.drawable.close_darkblue,
    val itemQuantity: String = "1",
    val quantity: ItemQuantity = ItemQuantity.ONE,
) : AddItemInCartViewModelState
