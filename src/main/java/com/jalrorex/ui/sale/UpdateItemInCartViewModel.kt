/*
 * Drives the screen for editing one item already in the sale cart: changing its quantity, price,
 * options, express discount and express modifier, then updating it in the cart or removing it.
 * `initialize` must run first. It stores the item, seeds the working `ItemState`, then fetches
 * prices and option sets on the IO dispatcher and emits `LoadValues`. Every later edit goes
 * through `updateItemState`, which writes price and price id onto the item, recomputes the
 * discounted total, replaces `state` and emits `UpdateValues`. Submitting either removes the item
 * or runs a stock check. The stock check may show a dialog before `commitItemToCart` copies
 * `state` onto the item, calls `CartApi.updateItem` and emits `Exit`.
 */
package com.jalrorex.ui.sale

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.viewModelScope
import ban.card.payanywhere.R
import com.jalrorex.api.CartApi
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.ItemOptionsApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.Validator
import com.jalrorex.api.model.Category
import com.jalrorex.api.model.DbOptionSetMembers
import com.jalrorex.api.model.DbOptionSets
import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.SaleTransactionItem
import com.jalrorex.api.util.toMoney
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.common.toItemQuantity
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.string.ContextString
import com.jalrorex.presentation.string.stringRes
import com.jalrorex.presentation.viewmodels.BaseViewModel
import com.jalrorex.presentation.viewmodels.UiState
import com.jalrorex.util.CartUtil
import com.jalrorex.util.Consts
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds two pieces of mutable state: `currentItem`, the cart item itself, which edits change in
 * place before any commit, and `state`, the editable values used to recompute totals.
 */
class UpdateItemInCartViewModel(
    context: Context,
    dispatchers: CoroutineDispatchers,
    private val cartUtil: CartUtil,
    private val inventoryApi: InventoryApi,
    private val loginApi: LoginApi,
    private val generalApi: GeneralApi,
    private val itemOptionsApi: ItemOptionsApi
) : BaseViewModel<UpdateItemInCartViewModel.UpdateItemInCartUiState>(context, dispatchers) {
    companion object {
        private val TAG = UpdateItemInCartViewModel::class.simpleName
    }

    interface UpdateItemInCartUiState : UiState

    /**
     * Full screen state, emitted once when `initialize` finishes loading. The defaults, such as an
     * empty name and a price id of -1, are shown until then.
     */
    data class LoadValues(
        val expressDiscountValue: BigDecimal = BigDecimal.ZERO,
        val expressModifierPrice: Money? = null,
        val hasPercentExpressDiscount: Boolean = false,
        val itemPrice: Money = Money(),
        val itemPriceId: Long = -1L,
        val itemQuantity: ItemQuantity = ItemQuantity.ZERO,
        val expressModifierName: String? = null,
        val itemCategory: Category? = null,
        val itemImagePath: String? = null,
        val itemName: String = "",
        val options: Map<DbOptionSets, List<DbOptionSetMembers>>? = null,
        val pricesList: List<DbPrices>? = null,
        val selectedOptions: List<DbOptionSetMembers>? = null,
        val showStockAlert: Boolean = false,
        val submitButtonText: ContextString = stringRes(R.string.update_cart),
        val submitButtonVisibility: Boolean = false,
        val totalPrice: Money = Money()
    ) : UpdateItemInCartUiState

    /**
     * Partial state emitted after each recalculation. It carries only the fields an edit can
     * change.
     */
    data class UpdateValues(
        val itemQuantity: ItemQuantity = ItemQuantity.ZERO,
        val totalPrice: Money,
        val submitButtonText: ContextString,
        val submitButtonVisibility: Boolean,
        val hasPercentExpressDiscount: Boolean,
        val expressDiscountValue: BigDecimal
    ) : UpdateItemInCartUiState

    data class ShowDialog(val dialogContent: DialogContent) : UpdateItemInCartUiState

    /**
     * `updatedItem` is null when the item was removed and holds the edited item when it was
     * updated.
     */
    data class Exit(val updatedItem: SaleTransactionItem? = null) : UpdateItemInCartUiState

    /**
     * Working copy of the values the user can edit. An empty `expressModifierName` means no custom
     * name was entered, and `commitItemToCart` treats that case separately.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    data class ItemState(
        val hasPercentExpressDiscount: Boolean = false,
        val expressDiscountValue: BigDecimal = BigDecimal(0),
        val expressModifierPrice: Money? = null,
        val expressModifierName: String = "",
        val itemQuantity: ItemQuantity = ItemQuantity.ZERO,
        val itemPrice: Money = Money(),
        val itemPriceId: Long = -1L,
        val totalPrice: Money = Money()
    )

    override fun initialState() = LoadValues()

    /**
     * Set only by `initialize`. Any handler called before it throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var currentItem: SaleTransactionItem

    private var state: ItemState = ItemState()

    /**
     * Runs inside the submit coroutine, so the price lookup can switch to the IO dispatcher. When
     * no `DbPrice` is found for the item's price id, or the quantity is not out of stock, the item
     * is committed without a dialog.
     */
    private suspend fun checkStockAndShowDialog() {
        generalApi.mappedUserActions = UserActions.ACTION_UPDATE_ITEM_IN_CART.actionIdentifier
        setUserAction(UserActions.ACTION_UPDATE_ITEM_IN_CART)
        val dbPrice = withContext(dispatchers.io) {
            inventoryApi.getDbPriceByPk(currentItem.priceId)
        }
        val quantity = state.itemQuantity
        val isOutOfStock = cartUtil.checkCartItemOutOfStock(dbPrice, quantity, currentItem)
        if (dbPrice != null && isOutOfStock) {
            val dialogTitle = stringRes(R.string.error)
            // Positive stock means the requested quantity exceeds what is on hand. Zero or
            // negative stock gets the no-stock message, which names the item and the price (an
            // empty string when the price has no name).
            val dialogMessage = if (dbPrice.stockQuantity > ItemQuantity.ZERO) {
                stringRes(R.string.alert_exceeds_stock_message)
            } else {
                stringRes(
                    R.string.alert_no_stock_message,
                    "${currentItem.name} (${dbPrice.name ?: ""})"
                )
            }
            // Owners, admins and managers get a second, override button when the inventory item
            // allows out-of-stock sales. Its callback commits the item anyway, while the other
            // callback only dismisses. Other users only get an OK button.
            val dialogContent = if (loginApi.isMerchantOwnerOrAdminOrManager && currentItem.inventoryItem?.allowOutOfStock == true) {
                val overrideText = stringRes(R.string.override)
                val okText = stringRes(R.string.ok)
                DialogContent.AlertDialogContent(
                    dialogMessage,
                    dialogTitle,
                    okText,
                    overrideText,
                    { di -> dismissDialog(di) },
                    {
                        commitItemToCart()
                    })
            } else {
                val okText = stringRes(R.string.ok)
                DialogContent.AlertDialogContent(
                    dialogMessage,
                    dialogTitle,
                    okText,
                    positiveAction = { di -> dismissAlert(di) }
                )
            }
            updateUiState {
                ShowDialog(dialogContent)
            }
        } else {
            commitItemToCart()
        }
    }

    private fun dismissDialog(dialog: DialogInterface) {
        dialog.dismiss()
    }

    private fun dismissAlert(dialog: DialogInterface) {
        dialog.dismiss()
    }

    /**
     * Turns a discount into a money amount. For a percent, the validated percent is multiplied by
     * the total and divided by 100 with HALF_UP rounding, and the quotient keeps the scale of the
     * product. For example, 10 percent of 25.50 gives 2.550, which rounds to 2.55. For a flat
     * amount, the value is checked by `Validator` against the total.
     */
    private fun calculateDiscount(total: Money, hasPercent: Boolean, discount: BigDecimal): Money {
        return if (hasPercent) {
            val itemTotalDecimal = total.toBigDecimal()
            val validDiscount = Validator.checkPercentDiscountIsValid(discount)

            // (discount * total) / 100
            return validDiscount.multiply(itemTotalDecimal)
                .divide(BigDecimal(100), RoundingMode.HALF_UP).toMoney()
        } else {
            val validDiscount =
                Validator.checkFlatRateDiscountIsValid(
                    discount,
                    total.toBigDecimal()
                )
            validDiscount.toMoney()
        }
    }

    /**
     * Unit price is the sum of the option member prices (members with a null price are skipped),
     * the express modifier price and the item price, multiplied by quantity. For example, options
     * of 0.50 and 1.00, a modifier of 2.00 and a price of 5.00 at quantity 3 give 25.50. A zero
     * quantity returns zero Money.
     */
    private fun calculateItemTotal(
        options: ArrayList<DbOptionSetMembers>?,
        expressModifierPrice: Money?,
        quantity: ItemQuantity
    ): Money {
        val runningTotal = Money()
        options?.forEach { member ->
            member.price?.let { runningTotal.add(it) }
        }
        expressModifierPrice?.let { runningTotal.add(it) }
        runningTotal.add(currentItem.price)
        return runningTotal.let {
            if (quantity != ItemQuantity.ZERO) {
                Money.multiply(it, quantity.toBigDecimal())!!
            } else {
                Money()
            }
        }
    }

    /**
     * Reads the options straight from `currentItem.selectedOptionMembers`, so option edits must
     * change that list before this runs.
     */
    private fun calculateDiscountedTotal(
        hasPercentDiscount: Boolean,
        expressDiscountValue: BigDecimal,
        expressModifierPrice: Money?,
        quantity: ItemQuantity
    ): Money {
        val itemTotal = calculateItemTotal(
            currentItem.selectedOptionMembers,
            expressModifierPrice,
            quantity
        )

        // Flat discount value scaled by the quantity; a percent applies to the whole total as is
        val totalDiscountDecimal = if (hasPercentDiscount) {
            // A percent is applied once to the whole total, and a flat `expressDiscountValue` is
            // treated as a per-unit amount. For example, a total of 25.50 at quantity 3 with a
            // flat 1.00 gives a 3.00 discount and 22.50, while 10 percent gives 2.55 off and
            // 22.95.
            expressDiscountValue
        } else {
            expressDiscountValue.multiply(quantity.toBigDecimal())
        }

        // No discount is taken when the total is zero or negative or the discount is not positive,
        // so the result is then the undiscounted total.
        val dollarsDiscount = if (itemTotal.isGreaterThanZero() && totalDiscountDecimal > BigDecimal.ZERO) {
            calculateDiscount(itemTotal, hasPercentDiscount, totalDiscountDecimal)
        } else {
            Money()
        }

        return Money.subtract(itemTotal, dollarsDiscount)!!
    }

    /**
     * Gives the per-unit flat discount stored on the item at commit. It is validated against the
     * unit price plus any express modifier price, and option prices and quantity are not included.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun calculateFlatDiscountAmount(itemState: ItemState): Money {
        return Validator.checkFlatRateDiscountIsValid(
            itemState.expressDiscountValue,
            itemState.itemPrice.toBigDecimal().let { itemPrice ->
                itemState.expressModifierPrice?.let {
                    it.toBigDecimal().add(itemPrice)
                } ?: itemPrice
            }
        ).toMoney()
    }

    /**
     * Only a zero-or-negative total together with a zero quantity turns the button into the remove
     * action, and `onSubmitButtonClicked` uses the same test to decide between removing and
     * updating.
     */
    private fun submitButtonText(totalDiscountedPrice: Money, quantity: ItemQuantity): ContextString =
        if (totalDiscountedPrice.isGreaterThanZero() || quantity > ItemQuantity.ZERO) {
            stringRes(R.string.update_cart)
        } else {
            stringRes(R.string.remove_from_cart)
        }

    /**
     * Sets whether the submit button is visible. A negative total is never accepted, and a
     * positive total always is. A zero total is accepted only for owners, admins and managers.
     */
    private fun isTotalAcceptable(totalDiscountedPrice: Money): Boolean =
        if (totalDiscountedPrice.isLessThanZero()) {
            false
        } else if (loginApi.isMerchantOwnerOrAdminOrManager && totalDiscountedPrice.isEqualToZero()) {
            true
        } else {
            !totalDiscountedPrice.isEqualToZero()
        }

    /**
     * Copies the edited values onto `currentItem`, passes them to `CartApi.updateItem`, and then
     * emits `Exit` with the item. It is called either directly after the stock check or from the
     * override callback.
     */
    private fun commitItemToCart() {
        currentItem.isDiscountPercent = state.hasPercentExpressDiscount
        // For a percent, the value passed to the cart is the percent itself. For a flat discount,
        // it is the per-unit amount just stored in `discountAmount`.
        val discountValue = if (state.hasPercentExpressDiscount) {
            currentItem.discountPercent = state.expressDiscountValue
            state.expressDiscountValue
        } else {
            currentItem.discountAmount = calculateFlatDiscountAmount(state)
            currentItem.discountAmount.toBigDecimal()
        }

        val expressModifierPrice = state.expressModifierPrice
        // With no custom name and a modifier price of zero or less, the modifier is dropped
        // entirely. With no custom name otherwise, the price is kept, which may be null, and it
        // gets the default additional-price label.
        if (state.expressModifierName.isEmpty() && expressModifierPrice != null && expressModifierPrice.isLessThanOrEqualZero()) {
            currentItem.expressModifierPrice = null
            currentItem.expressModifierName = null
        } else if (state.expressModifierName.isEmpty()) {
            currentItem.expressModifierPrice = state.expressModifierPrice
            currentItem.expressModifierName = context.getString(R.string.additional_price)
        } else {
            // With a custom name, a price of zero or less is stored as zero Money so that the
            // named modifier stays on the item. Otherwise the price is stored as it is, which may
            // be null.
            if (state.expressModifierPrice != null && state.expressModifierPrice!!.isLessThanOrEqualZero()) {
                currentItem.expressModifierPrice = Money()
                currentItem.expressModifierName = state.expressModifierName
            } else {
                currentItem.expressModifierPrice = state.expressModifierPrice
                currentItem.expressModifierName = state.expressModifierName
            }
        }
        NABLog.d(TAG, "updateItemInCart: $currentItem")
        CartApi.updateItem(
            currentItem,
            state.itemQuantity,
            currentItem.price,
            currentItem.priceId,
            currentItem.selectedOptionMembers,
            discountValue,
            state.hasPercentExpressDiscount,
            false
        )
        updateUiState {
            Exit(currentItem)
        }
    }

    /**
     * The equality check happens before clamping, so a value outside the range still reaches
     * `updateItemState`. For example, decrementing from 0 yields -1, which differs from 0, is
     * clamped back to 0, and still recomputes and emits.
     */
    private fun setQuantity(quantity: ItemQuantity) {
        NABLog.d(TAG, "setItemQuantity($quantity)")
        if (state.itemQuantity == quantity) return

        updateItemState(
            hasPercentExpressDiscount = state.hasPercentExpressDiscount,
            expressDiscountValue = state.expressDiscountValue,
            expressModifierPrice = state.expressModifierPrice,
            quantity = quantity.coerceIn(ItemQuantity.ZERO, Consts.ITEM_QUANTITY_LIMIT),
            itemPrice = state.itemPrice,
            itemPriceId = state.itemPriceId
        )
    }

    /**
     * The dialog argument is not used. Removal proceeds right away.
     */
    private fun removeItemConfirmed(it: DialogInterface) {
        removeItemFromCart()
    }

    /**
     * Single recalculation path for all edits. Price and price id are written onto `currentItem`
     * first because `calculateItemTotal` reads `currentItem.price`, so reversing the order would
     * total the old price. `expressModifierName` is carried over unchanged by the copy.
     */
    private fun updateItemState(
        hasPercentExpressDiscount: Boolean,
        expressDiscountValue: BigDecimal,
        expressModifierPrice: Money?,
        quantity: ItemQuantity,
        itemPrice: Money,
        itemPriceId: Long
    ) {
        currentItem.price = itemPrice
        currentItem.priceId = itemPriceId
        val discountedTotal = calculateDiscountedTotal(
            hasPercentExpressDiscount,
            expressDiscountValue,
            expressModifierPrice,
            quantity
        )
        val buttonText = submitButtonText(discountedTotal, quantity)
        val isAcceptable = isTotalAcceptable(discountedTotal)
        state = state.copy(
            hasPercentExpressDiscount = hasPercentExpressDiscount,
            expressDiscountValue = expressDiscountValue,
            expressModifierPrice = expressModifierPrice,
            itemQuantity = quantity,
            itemPrice = itemPrice,
            itemPriceId = itemPriceId,
            totalPrice = discountedTotal
        )

        updateUiState {
            UpdateValues(
                quantity,
                discountedTotal,
                buttonText,
                isAcceptable,
                state.hasPercentExpressDiscount,
                expressDiscountValue
            )
        }
    }

    /**
     * Must be called before any other handler. The discounted total is computed synchronously
     * here, while prices, option sets and the stock alert are loaded in a coroutine.
     */
    fun initialize(item: SaleTransactionItem) {
        currentItem = item
        val name = item.name
        val priceId = item.priceId
        val imagePath = item.imagePath
        val itemCategory = item.category
        val loadValues = LoadValues(itemPriceId = priceId, itemCategory = itemCategory, itemImagePath = imagePath, itemName = name)
        val hasPercentDiscount: Boolean
        val discountedValue: BigDecimal
        // An existing percent discount is validated as a percent. An existing flat amount is
        // validated against the item's total without discount. Items without a discount start in
        // flat mode with zero.
        if (item.isDiscountExists) {
            hasPercentDiscount = item.isDiscountPercent
            discountedValue = if (item.isDiscountPercent) {
                Validator.checkPercentDiscountIsValid(item.discountPercent)
            } else {
                Validator.checkFlatRateDiscountIsValid(
                    item.discountAmount.toBigDecimal(),
                    item.itemTotalWithoutDiscount().toBigDecimal()
                )
            }
        } else {
            hasPercentDiscount = false
            discountedValue = BigDecimal.ZERO
        }
        state = state.copy(
            hasPercentExpressDiscount = hasPercentDiscount,
            expressDiscountValue = discountedValue,
            expressModifierPrice = item.expressModifierPrice,
            itemQuantity = item.quantity,
            itemPrice = item.price,
            itemPriceId = item.priceId
        )
        // `item.quantity` is passed directly here because `state` was just copied from the same
        // item.
        val itemTotalAfterDiscount = calculateDiscountedTotal(hasPercentDiscount, discountedValue, item.expressModifierPrice, item.quantity)

        viewModelScope.launch {
            val dbPrices = withContext(dispatchers.io) {
                inventoryApi.getItemPrices(item)
            }
            // Maps each option set of the item to its members, with all lookups made in one IO
            // block.
            val options  = withContext(dispatchers.io) {
                itemOptionsApi.getOptionSetsForItem(item)
                    .associateWith { itemOptionsApi.getOptionSetMembersForOptionSet(it) }
            }
            var showStockAlert = false
            // The alert is shown only for trackable items. It is set when any stock-enabled price
            // is at or below its low-stock level or at zero, so stock 3 with a low level of 5
            // raises it, and the loop stops at the first match.
            if (item.isTrackable && dbPrices.isNotEmpty()) {
                for (dbPrice in dbPrices) {
                    if (!dbPrice.stockEnabled) continue

                    val stockQuantity = dbPrice.stockQuantity
                    val lowStock = dbPrice.lowStock
                    if (stockQuantity <= lowStock || stockQuantity == ItemQuantity.ZERO) {
                        showStockAlert = true
                        break
                    }
                }
            }
            updateUiState {
                loadValues.copy(
                    expressDiscountValue = discountedValue,
                    expressModifierPrice = item.expressModifierPrice,
                    hasPercentExpressDiscount = hasPercentDiscount,
                    itemQuantity = item.quantity,
                    expressModifierName = item.expressModifierName,
                    options = options,
                    pricesList = dbPrices,
                    selectedOptions = item.selectedOptionMembers,
                    showStockAlert = showStockAlert,
                    submitButtonText = submitButtonText(itemTotalAfterDiscount, state.itemQuantity),
                    submitButtonVisibility = isTotalAcceptable(itemTotalAfterDiscount),
                    totalPrice = itemTotalAfterDiscount
                )
            }
        }
    }

    private fun setUserAction(actionId: UserActions) {
        generalApi.mappedUserActions = actionId.actionIdentifier
    }

    /**
     * Switching between percent and flat resets the discount value to zero, so the old number is
     * never reinterpreted in the other mode.
     */
    private fun applyDiscountMode(isPercent: Boolean) {
        updateItemState(
            hasPercentExpressDiscount = isPercent,
            expressDiscountValue = BigDecimal.ZERO,
            expressModifierPrice = state.expressModifierPrice,
            quantity = state.itemQuantity,
            itemPrice = state.itemPrice,
            itemPriceId = state.itemPriceId
        )
    }

    fun onDecrementQuantityClicked() {
        NABLog.d(TAG, "onDecrementQuantityClicked()")
        setQuantity(state.itemQuantity.minus(ItemQuantity.ONE))
    }

    fun onDollarDiscountButtonClicked() {
        NABLog.d(TAG, "onDollarDiscountButtonClicked()")
        applyDiscountMode(false)
    }

    fun onExpressDiscountValueChanged(
        newDiscountValue: BigDecimal
    ) {
        NABLog.d(TAG, "onExpressDiscountValueChanged($newDiscountValue)")
        // `BigDecimal` inequality also compares scale, so 1.0 and 1.00 count as a change and
        // trigger a recalculation.
        if (state.expressDiscountValue != newDiscountValue) {
            updateItemState(
                hasPercentExpressDiscount = state.hasPercentExpressDiscount,
                expressDiscountValue = newDiscountValue,
                expressModifierPrice = state.expressModifierPrice,
                quantity = state.itemQuantity,
                itemPrice = state.itemPrice,
                itemPriceId = state.itemPriceId
            )
        }
    }

    /**
     * The name does not affect the total, so only `state` changes and nothing is emitted. It is
     * read when the item is committed.
     */
    fun onExpressModifierNameChanged(value: String) {
        NABLog.d(TAG, "onExpressModifierNameChanged($value)")
        if (value == state.expressModifierName) return

        state = state.copy(expressModifierName = value)
    }

    fun onExpressModifierPriceChanged(value: String) {
        NABLog.d(TAG, "onExpressModifierPriceChanged($value)")
        // The parsed price is compared with the stored one, and a recalculation happens only when
        // they differ.
        val parsedPrice: Money? = Money(value)
        if (state.expressModifierPrice != parsedPrice) {
            updateItemState(
                hasPercentExpressDiscount = state.hasPercentExpressDiscount,
                expressDiscountValue = state.expressDiscountValue,
                expressModifierPrice = parsedPrice,
                quantity = state.itemQuantity,
                itemPrice = state.itemPrice,
                itemPriceId = state.itemPriceId
            )
        }
    }

    fun onIncrementQuantityClicked() {
        NABLog.d(TAG, "onIncrementQuantityClicked()")
        setQuantity(state.itemQuantity.plus(ItemQuantity.ONE))
    }

    /**
     * Removes the member from the item's own option list, which is left untouched when the list is
     * null. The recalculation then reads the changed list through `calculateDiscountedTotal`.
     */
    fun onItemOptionDeselected(member: DbOptionSetMembers) {
        NABLog.d(TAG, "onItemOptionDeselected($member)")
        currentItem.selectedOptionMembers?.remove(member)
        updateItemState(
            hasPercentExpressDiscount = state.hasPercentExpressDiscount,
            expressDiscountValue = state.expressDiscountValue,
            expressModifierPrice = state.expressModifierPrice,
            quantity = state.itemQuantity,
            itemPrice = state.itemPrice,
            itemPriceId = state.itemPriceId
        )
    }

    /**
     * Adds the member to the item's own option list before recalculating. Nothing happens when the
     * list is null.
     */
    fun onItemOptionSelected(member: DbOptionSetMembers) {
        NABLog.d(TAG, "onItemOptionSelected($member)")
        currentItem.selectedOptionMembers?.add(member)
        updateItemState(
            hasPercentExpressDiscount = state.hasPercentExpressDiscount,
            expressDiscountValue = state.expressDiscountValue,
            expressModifierPrice = state.expressModifierPrice,
            quantity = state.itemQuantity,
            itemPrice = state.itemPrice,
            itemPriceId = state.itemPriceId
        )
    }

    /**
     * The chosen price's `nabPk` becomes the item's price id, and `updateItemState` writes both
     * the price and the id onto `currentItem`.
     */
    fun onItemPriceSelected(price: DbPrices) {
        NABLog.d(TAG, "onItemPriceSelected($price)")
        updateItemState(
            hasPercentExpressDiscount = state.hasPercentExpressDiscount,
            expressDiscountValue = state.expressDiscountValue,
            expressModifierPrice = state.expressModifierPrice,
            quantity = state.itemQuantity,
            itemPrice = Money(price.price),
            itemPriceId = price.nabPk
        )
    }

    fun onPercentDiscountButtonClicked() {
        NABLog.d(TAG, "onPercentDiscountButtonClicked()")
        applyDiscountMode(true)
    }

    /**
     * Text that cannot be parsed is logged and ignored, so the previous quantity stays in effect.
     */
    fun onQuantityTextChanged(value: String) {
        NABLog.d(TAG, "onQuantityChanged($value)")
        val quantity: ItemQuantity
        try {
            quantity = value.toItemQuantity()
        } catch (nfe: NumberFormatException) {
            NABLog.e(TAG, "Invalid quantity: $value", nfe)
            return
        }
        setQuantity(quantity)
    }

    /**
     * Asks for confirmation first. Removal happens only through the callback passed to the dialog.
     */
    fun onRemoveItemClicked() {
        NABLog.d(TAG, "onRemoveItemClicked()")
        val dialogTitle = stringRes(R.string.dialog_remove_cart_item_title)
        val dialogMessage = stringRes(R.string.dialog_remove_cart_item_message)
        val positiveButtonText = stringRes(R.string.yes)
        val negativeButtonText = stringRes(R.string.no)
        val deleteItem = DialogContent.AlertDialogContent(
            dialogMessage,
            dialogTitle,
            positiveButtonText,
            negativeButtonText,
            { di -> removeItemConfirmed(di) }
        )
        updateUiState {
            ShowDialog(deleteItem)
        }
    }

    fun onSubmitButtonClicked() {
        NABLog.d(TAG, "onSubmitButtonClicked()")
        // Creates the cart if none exists before either path touches it. A positive total or a
        // positive quantity leads to the stock check and an update, and anything else removes the
        // item.
        viewModelScope.launch {
            if (!CartApi.cartExists()) {
                CartApi.init()
            }
            if (state.totalPrice.isGreaterThanZero() || state.itemQuantity > ItemQuantity.ZERO) {
                checkStockAndShowDialog()
            } else {
                removeItemFromCart()
            }
        }
    }

    /**
     * Records the remove action, removes the item from the cart, and emits `Exit` with no item so
     * that the observer can tell a removal from an update.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun removeItemFromCart() {
        setUserAction(UserActions.ACTION_REMOVE_FROM_CART)
        CartApi.removeFromCart(currentItem)
        updateUiState {
            Exit()
        }
    }
}
