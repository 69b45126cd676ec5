/*
 * Handles a tap on a search list item, with the action chosen by the fragment's search mode. In
 * inventory mode, when online, it opens the item editor, as an activity on phones and as a dialog
 * on tablets; offline it shows a no-connectivity alert. In sell mode it loads option sets on the
 * IO dispatcher. If the item has prices or option sets, it opens the add-to-cart screen; otherwise
 * it adds or updates the item in the cart directly. Any resulting cart line is passed back to the
 * search adapter to refresh the shown quantity.
 */
package com.jalrorex.ui.inventory.search

import android.content.Intent
import com.jalrorex.api.CartApi
import com.jalrorex.api.model.DbOptionSets
import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.SaleTransactionItem
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.common.Money
import com.jalrorex.enums.EditInventoryMode
import com.jalrorex.enums.SearchMode
import com.jalrorex.ui.inventory.AddItemActivity
import com.jalrorex.ui.inventory.AddItemDialogFragment
import com.jalrorex.ui.sale.AddItemToCartActivity
import com.jalrorex.ui.sale.AddItemToCartFragment
import com.jalrorex.util.list.SearchListItem
import kotlinx.coroutines.withContext

internal class SearchListItemClickHandler (
    private val item: SearchListItem,
    private val fragment: ItemSearchFragment
) {
    /**
     * Only the IO calls run on another dispatcher, and withContext switches back afterwards, so
     * the activity and fragment-manager calls run where run() was launched.
     */
    suspend fun run() {
        val inventoryItem = item.inventoryItem

        val prices: List<DbPrices>
        val optionSets: ArrayList<DbOptionSets>

        when (fragment.searchMode) {
            SearchMode.INVENTORY -> {
                // The offline alert here and the cart steps below cast the host activity to
                // BaseReaderActivity, so the fragment must be attached to one.
                if (fragment.connectivityVerifier.isConnectedToInternet()) {
                    if (!fragment.deviceUtil.isTablet()) {
                        fragment.activity?.startActivity(
                            Intent(fragment.activity, AddItemActivity::class.java)
                                .putExtra("itemPk", inventoryItem.pk)
                                .putExtra("fromSearch", true)
                        )
                    } else {
                        fragment.activity?.supportFragmentManager?.let {
                            AddItemDialogFragment.newInstance(
                                inventoryItem.pk,
                                "",
                                EditInventoryMode.UPDATE,
                                true
                            ).show(
                                it,
                                AddItemDialogFragment.DIALOG_FRAGMENT_TAG
                            )
                        }
                            ?: NABLog.e(ItemSearchFragment.TAG, "SupportFragmentManager is null!", Exception())
                    }
                } else {
                    (fragment.activity as BaseReaderActivity).showNoConnectivityAlert(null)
                }

                // Returning here lets prices and optionSets stay unassigned vals, since the only
                // other branch, SELL, assigns both before the code below reads them.
                return
            }

            SearchMode.SELL -> {
                prices = item.prices
                optionSets = withContext (fragment.dispatchers.io) {
                    fragment.itemOptionsApi.getOptionSetsForItem(
                        inventoryItem
                    )
                }
            }
        }


        // With an empty price list, the item's own price is used and nabPk is -1. Otherwise both
        // come from the first entry; for example, a first entry priced 4.50 gives an amount of
        // 4.50.
        val amount = if (prices.isNotEmpty()) Money(prices[0].price) else inventoryItem.price
        val nabPk = if (prices.isNotEmpty()) prices[0].nabPk else -1
        // Any price entry or option set means the user must choose in the add-to-cart screen, so
        // this branch opens it and returns without touching the adapter.
        val resultItem: SaleTransactionItem? = if (prices.isNotEmpty() || optionSets.isNotEmpty()) {
            if (!fragment.deviceUtil.isTablet()) {
                Intent(fragment.activity, AddItemToCartActivity::class.java).apply {
                    putExtra("inventoryId", inventoryItem.pk)
                    fragment.activity?.startActivity(this)
                }
            } else {
                if (fragment.activity?.supportFragmentManager != null) {
                    AddItemToCartFragment.newInstance(
                        inventoryItem.pk
                    ).show(
                        fragment.activity!!.supportFragmentManager,
                        AddItemToCartFragment::class.java.simpleName
                    )
                } else {
                    NABLog.e(ItemSearchFragment.TAG, "SupportFragmentManager is null!", Exception())
                }
            }
            return
        } else {
            // This local item is the cart line matched by pk, and it shadows the constructor's
            // search list item.
            val item: SaleTransactionItem? =
                CartApi.getCartItems().find { it.pk == inventoryItem.pk }
            if (item != null) {
                // Needed to ensure still in stock
                val itemPrice: DbPrices? = fragment.fetchDbPrices(item)
                // An out-of-stock line shows the dialog and yields null, so the adapter quantity
                // stays unchanged.
                if (fragment.cartUtil.checkSaleItemPriceOutOfStock(itemPrice, item)) {
                    (fragment.activity as BaseReaderActivity).let {
                        it.displayOutOfStockDialogOnUpdate(
                            inventoryItem,
                            itemPrice,
                            item
                        )
                    }
                    null
                } else {
                    (fragment.activity as BaseReaderActivity).overrideOrUpdateItemInCart(
                        item
                    )
                }
            } else {
                // When the item is not yet in the cart, its price row is looked up by nabPk off
                // the main thread before adding.
                val itemPrice: DbPrices? = withContext (fragment.dispatchers.io) {
                    fragment.mInventoryApi.getDbPriceByPk(nabPk)
                }

                (fragment.activity as BaseReaderActivity).handleAddItemToCartFromAdapters(
                    itemPrice,
                    inventoryItem,
                    amount,
                    nabPk,
                    null
                )
            }
        }

        resultItem?.let {
            // Only a non-null cart line updates the adapter, and its inventoryItem must be set or
            // the !! throws.
            fragment.searchAdapter.updateItemQuantity(it.inventoryItem!!, it.quantity)
        }
    }
}
