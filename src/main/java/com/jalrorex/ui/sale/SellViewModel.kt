/*
 * Keeps the sell screen's state: a filtered inventory list, the cart summary, and which labels and
 * images to show for the charge button and for an empty list. Items reach the state in two ways.
 * observeInventory filters every inventory emission against contentFilterFlow, and loadItemsList
 * does a one-shot fetch using the same filter. Cart figures are re-read from the injected cart and
 * CartApi whenever updateCartInformation runs. All changes go through updateUiState into an
 * immutable SellState, whose derived properties the screen reads.
 */
package com.jalrorex.ui.sale

import android.content.Context
import androidx.lifecycle.viewModelScope
import ban.card.payanywhere.R
import com.jalrorex.api.CartApi
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.LoginApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.model.Cart
import com.jalrorex.api.model.Category
import com.jalrorex.api.model.CreditCard
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.toItemQuantity
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.enums.ItemDisplayMode
import com.jalrorex.enums.SellListContentType
import com.jalrorex.presentation.viewmodels.BaseViewModel
import com.jalrorex.presentation.viewmodels.UiState
import com.jalrorex.util.DeviceUtil
import java.math.BigDecimal
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class SellViewModel(
    context: Context,
    coroutineDispatchers: CoroutineDispatchers,
    val inventoryApi: InventoryApi,
    val settingsApi: SettingsApi,
    val deviceUtil: DeviceUtil,
    val loginApi: LoginApi,
    private val cart: Cart,
) : BaseViewModel<SellViewModel.SellState>(context, coroutineDispatchers) {

    // Current list filter: content type and optional category
    private val contentFilterFlow = MutableStateFlow<Pair<SellListContentType, Category?>>(
        SellListContentType.ALL_ITEMS to null
    )

    /**
     * Starts observing as soon as the view model exists, so the list fills without a call to
     * loadItemsList.
     */
    init {
        observeInventory()
    }

    /**
     * Whenever the inventory items or the filter change, combine re-runs filterItems with the
     * latest value of each. Both items and initialItems are replaced, and isRefreshRequired is set
     * to true. Because catch comes before collect, an upstream error is logged and then the
     * combined flow completes, so this collector receives no further updates.
     */
    private fun observeInventory() {
        viewModelScope.launch {
            combine(
                inventoryApi.itemsFlow.map { it.items },
                contentFilterFlow
            ) { items, (contentType, category) ->
                filterItems(items, contentType, category)
            }.catch { e ->
                NABLog.e(e)
            }.collect { items ->
                updateUiState {
                    copy(
                        isLoading = false,
                        isSuccess = true,
                        isRefreshRequired = true,
                        items = items,
                        initialItems = items
                    )
                }
            }
        }
    }

    /**
     * Example: ALL_ITEMS with a null category returns the input list unchanged, and
     * ITEMS_BY_FAVORITES ignores the category.
     */
    private fun filterItems(
        items: List<InventoryItem>,
        contentType: SellListContentType,
        category: Category?
    ): List<InventoryItem> = when (contentType) {
        // With ALL_ITEMS, a category still narrows the list when one is given.
        SellListContentType.ALL_ITEMS ->
            category?.let { cat -> items.filter { it.category == cat } } ?: items
        // With ITEMS_BY_CATEGORY, a null category keeps every item rather than none.
        SellListContentType.ITEMS_BY_CATEGORY ->
            items.filter { category == null || it.category == category }
        SellListContentType.ITEMS_BY_FAVORITES ->
            items.filter { it.isFavorite }
        else -> items // DISCOUNTS not here
    }

    /**
     * Sets only screen context, not the list filter. The contentType stored here is what the
     * empty-list image and texts read. switchContentType changes contentFilterFlow but leaves this
     * field untouched. settingsApi.ticketsEnabled is read once, at the moment this runs.
     */
    fun initViewModel(
        card: CreditCard? = null,
        transactionMode: TransactionMode = TransactionMode.SALE,
        regularOrFreeItem: Boolean = false,
        contentType: SellListContentType? = SellListContentType.ALL_ITEMS
    ) {
        viewModelScope.launch(dispatchers.main) {
            updateUiState {
                copy(
                    isRefreshRequired = false,
                    card = card,
                    transactionMode = transactionMode,
                    isCartHasRegularOrFreeItemForSale = regularOrFreeItem,
                    ticketsEnabled = settingsApi.ticketsEnabled,
                    lastFourCardDigits = card?.lastFour,
                    contentType = contentType
                )
            }
        }
    }

    /**
     * Sets hasLoadRequest to true, which is the only way isEmptyItems can become true.
     */
    fun loadItemsList() {
        viewModelScope.launch(dispatchers.io) {
            try {
                updateUiState { copy(hasLoadRequest = true, isLoading = true) }
                // Takes a snapshot of the current filter, so a filter change made during the fetch
                // is applied only by observeInventory.
                val (contentType, category) = contentFilterFlow.value
                val items = filterItems(inventoryApi.getItems(), contentType, category)
                updateUiState {
                    copy(
                        isLoading = false,
                        isSuccess = true,
                        isRefreshRequired = false,
                        items = items,
                        initialItems = items
                    )
                }
            } catch (e: Exception) {
                // e.message.toString() stores the text "null" when the exception has no message.
                NABLog.e(e)
                updateUiState {
                    copy(
                        isLoading = false,
                        isSuccess = false,
                        isFailure = true,
                        isRefreshRequired = false,
                        errorMessage = e.message.toString()
                    )
                }
            }
        }
    }

    /**
     * Only failures change state here, and errorMessage holds e.toString(), so it includes the
     * exception class name.
     */
    fun populateInventory() {
        viewModelScope.launch(dispatchers.io) {
            try {
                inventoryApi.populateInventory()
            } catch (e: Exception) {
                updateUiState {
                    copy(
                        isLoading = false,
                        isSuccess = false,
                        isFailure = true,
                        errorMessage = e.toString()
                    )
                }
            }

        }
    }

    /**
     * Setting a new pair makes observeInventory re-filter the latest inventory emission
     * immediately.
     */
    fun switchContentType(contentType: SellListContentType, category: Category?) {
        contentFilterFlow.value = contentType to category
    }

    /**
     * hasTicket and labelId come from the caller. The cart counts, total and gift-card check are
     * read fresh on each call.
     */
    fun updateCartInformation(hasTicket: Boolean, labelId: Int) {
        viewModelScope.launch(dispatchers.main) {
            // The cart counts as ready if CartApi reports it ready. It also counts as ready for a
            // user who is not a merchant cashier when the cart holds a free item and totals zero.
            val isCartReady =
                if ((!loginApi.isMerchantCashier && CartApi.isCartContainFreeItemAndTotalIsZero()) || CartApi.isCartReady()) {
                    true
                } else false
            val cartHasAGiftCardItem = CartApi.cartHasAGiftCardItem()

            // A gift card in the cart always blocks ticket creation. It blocks payment only while
            // a ticket is active. Example: a ready cart with a gift card and hasTicket false gives
            // ticketTabAllowed false and allowProceedWithPayment true.
            val ticketTabAllowed = isCartReady && !cartHasAGiftCardItem
            val allowProceedWithPayment =
                isCartReady && (!hasTicket || !cartHasAGiftCardItem)
            updateUiState {
                // The cart is read inside the update lambda, so its values reflect the cart at the
                // moment the state is rebuilt.
                val cartItems = cart.getItems()
                val cartTotal = cart.calculatedAmounts.value.total.toDollarString()
                // Quantities are summed as BigDecimal so fractional ones stay exact. For example,
                // 2 and 1.5 give 3.5.
                val sumQuantity = cartItems.fold(BigDecimal.valueOf(0L)) { acc, item -> acc.add(item.quantity.toBigDecimal()) }
                val itemsCount = sumQuantity.toItemQuantity()
                // This flag tells cartItemsCountString whether to format the count with fractions.
                val hasFractionalQty = cartItems.any { it.usesFractionalQuantity }
                copy(
                    isRefreshRequired = false,
                    cartItemsCount = itemsCount,
                    hasFractionalItem = hasFractionalQty,
                    cartTotal = cartTotal,
                    isCartHasRegularOrFreeItemForSale = isCartReady,
                    headerAndTicketLabelText = labelId,
                    isTicketActive = hasTicket,
                    allowCreateOrSaveTicketTab = ticketTabAllowed,
                    allowProceedWithPayment = allowProceedWithPayment
                )
            }
        }

    }

    /**
     * Changes only the display mode, which isModeList reads.
     */
    fun updateDisplayMode(itemDisplayMode: ItemDisplayMode) {
        viewModelScope.launch(dispatchers.compute) {
            updateUiState {
                copy(itemDisplayMode = itemDisplayMode)
            }
        }
    }

    /**
     * isTablet is fixed at creation and is never updated afterwards.
     */
    override fun initialState(): SellState {
        return SellState(
            isTablet = deviceUtil.isTablet()
        )
    }


    /**
     * A snapshot of the screen, replaced with copy on every update. The functions and getters
     * below derive visibility and labels from its fields.
     */
    data class SellState(
        val hasLoadRequest: Boolean = false,
        val isLoading: Boolean = false,
        val isSuccess: Boolean = false,
        val isFailure: Boolean = false,
        val isRefreshRequired: Boolean = false,
        val errorMessage: String? = null,
        val items: List<InventoryItem>? = null,
        val initialItems: List<InventoryItem>? = null,
        val isTablet: Boolean = false,
        val card: CreditCard? = null,
        val transactionMode: TransactionMode = TransactionMode.SALE,
        val itemDisplayMode: ItemDisplayMode = ItemDisplayMode.LIST,
        val cartItemsCount: ItemQuantity = ItemQuantity.ZERO,
        val hasFractionalItem: Boolean = false,
        val cartTotal: String = "$0.00",
        val isCartHasRegularOrFreeItemForSale: Boolean = false,
        val headerAndTicketLabelText: Int? = null,
        val ticketsEnabled: Boolean = false,
        val isTicketActive: Boolean = false,
        val allowCreateOrSaveTicketTab: Boolean = true,
        val allowProceedWithPayment: Boolean = false,
        val lastFourCardDigits: String? = "",
        val contentType: SellListContentType? = SellListContentType.ALL_ITEMS
    ) : UiState {
        val isModeList: Boolean get() = itemDisplayMode == ItemDisplayMode.LIST
        val isPreAuthSellCheckoutMode: Boolean get() = transactionMode == TransactionMode.PREAUTH
        fun displayItemsList(): Boolean = items?.isNotEmpty() == true
        /**
         * The ticket button appears only on phones, and only while tickets are enabled in
         * settings.
         */
        val isTicketButtonEnabled: Boolean get() = !isTablet && ticketsEnabled
        val isPhoneAndItemsExists: Boolean get() = !isTablet && cartItemsCount > ItemQuantity.ZERO
        /**
         * Stays false until loadItemsList has been called, so an empty list from observeInventory
         * alone never shows the empty state.
         */
        val isEmptyItems: Boolean
            get() =
                if (!hasLoadRequest) false else (items.isNullOrEmpty() && !isLoading)
        val isCartHasRegularOrFreeItemForSaleAndItemsExists: Boolean
            get() = isCartHasRegularOrFreeItemForSale

        fun cartItemsCountString(): String = cartItemsCount.toDisplayString(hasFractionalItem)

        //region Empty list

        /**
         * Return a drawable res for empty inventory
         */
        fun emptyContentImage(): Int {
            // A null or non-empty list falls back to the generic image. Only an empty list is
            // specific to the content type: for example, empty favorites gives no_favorites.
            val list: List<InventoryItem> = items ?: return R.drawable.no_items
            return when {
                list.isNotEmpty() -> R.drawable.no_items
                else -> when (contentType) {
                    SellListContentType.ALL_ITEMS -> R.drawable.no_items
                    SellListContentType.ITEMS_BY_FAVORITES -> R.drawable.no_favorites
                    SellListContentType.ITEMS_BY_CATEGORY -> R.drawable.no_categories
                    SellListContentType.DISCOUNTS -> R.drawable.no_discounts
                    else -> R.drawable.no_items
                }
            }
        }

        /**
         * Follows the same fallback rules as emptyContentImage, but returns the short text
         * resource.
         */
        fun emptyContentShortText(): Int {
            val list: List<InventoryItem> = items ?: return R.string.no_items
            return when {
                list.isNotEmpty() -> R.string.no_items
                else -> when (contentType) {
                    SellListContentType.ALL_ITEMS -> R.string.no_items
                    SellListContentType.ITEMS_BY_FAVORITES -> R.string.no_favorites
                    SellListContentType.ITEMS_BY_CATEGORY -> R.string.category_empty
                    SellListContentType.DISCOUNTS -> R.string.no_discounts
                    else -> R.string.no_items
                }
            }
        }

        /**
         * Return long text for empty inventory
         */
        fun emptyContentLongText(): Int {
            // Follows the same fallback rules, returning the long text resource.
            val list: List<InventoryItem> = items ?: return R.string.no_items_long
            return when {
                list.isNotEmpty() -> R.string.no_items_long
                else -> when (contentType) {
                    SellListContentType.ALL_ITEMS -> R.string.no_items_long
                    SellListContentType.ITEMS_BY_FAVORITES -> R.string.no_favorites_long
                    SellListContentType.ITEMS_BY_CATEGORY -> R.string.category_empty_long
                    SellListContentType.DISCOUNTS -> R.string.no_discounts_long
                    else -> R.string.no_items_long
                }
            }
        }
        //endregion

        //region Labels description
        /**
         * Return Triple
         * - first is the Charge button text res
         * - second is last four card digits
         * - third is tickets status
         */
        fun chargeButtonText(): Triple<Int, String?, Boolean> {
            // The plain charge label stays only when a sale has a ready cart or an active ticket
            // and no header label id has been stored.
            var textId = R.string.charge
            if (isPreAuthSellCheckoutMode) {
                // cartTotal is the dollar string made in updateCartInformation, parsed back into
                // Money. The default "$0.00" therefore gives new_preauth.
                textId = if (Money(cartTotal).isGreaterThanZero) R.string.charge_preauth
                else R.string.new_preauth
            } else {
                // A cart that is not ready and has no active ticket reads as a new sale.
                if (!isCartHasRegularOrFreeItemForSale && !isTicketActive) {
                    textId = R.string.new_sale
                } else {
                    // headerAndTicketLabelText is the labelId last passed to
                    // updateCartInformation.
                    headerAndTicketLabelText?.let { textId = it }
                }
            }
            // The third value is the ticketsEnabled setting from initViewModel, not
            // isTicketActive.
            return Triple(textId, lastFourCardDigits, ticketsEnabled)
        }
        //endregion
    }
}
