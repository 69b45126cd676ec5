/*
 * Shows inventory items in a RecyclerView as grid cells or list rows, and turns a tap on an item
 * into a cart action. Each bind runs as a coroutine in the activity's lifecycle scope: it loads
 * the item's prices on the IO dispatcher, fills the views, and hands that same price list to the
 * click listener. A tap goes through addItemToCart, which opens a gift-card dialog, opens an
 * add-item screen when a price, options or a fractional quantity still have to be chosen, or adds
 * or updates the cart line through the BaseActivity host and then refreshes the quantity badge.
 * The display mode picks the layout for every row, and the activity must be a LifecycleOwner.
 */
package com.jalrorex.util.list

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ItemListDefaultRowBinding
import ban.card.payanywhere.databinding.SellItemGridBinding
import com.jalrorex.api.CartApi
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.ItemOptionsApi
import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.api.model.SaleTransactionItem
import com.jalrorex.core.BaseActivity
import com.jalrorex.core.log.NABLog
import com.jalrorex.di.util.LegacyKoinProvider
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.enums.ItemDisplayMode
import com.jalrorex.presentation.util.DebouncedCode
import com.jalrorex.presentation.util.loadDrawable
import com.jalrorex.presentation.util.loadSaleItemImage
import com.jalrorex.presentation.views.sale.AddGiftCardToCartFragment
import com.jalrorex.ui.sale.AddItemToCartActivity
import com.jalrorex.ui.sale.AddItemToCartFragment
import com.jalrorex.util.CartUtil
import com.jalrorex.util.toAbbrev
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent
import java.util.WeakHashMap

/**
 * Rows are InventoryItemWithQuantity values, pairing an item with the quantity already in the
 * cart, and list diffs come from InventoryDiffer.
 */
class ItemListAdapter(
    private val activity: Activity,
    private val cartUtil: CartUtil,
    internal val inventoryApi: InventoryApi,
    private val dispatchers: CoroutineDispatchers,
    private val useCompactImages: Boolean,
    private var displayMode: ItemDisplayMode
) : ListAdapter<InventoryItemWithQuantity, RecyclerView.ViewHolder>(InventoryDiffer()) {

    /**
     * Resolved from Koin while the adapter is being constructed, so both definitions must already
     * be registered when the adapter is created.
     */
    private val generalApi = KoinJavaComponent.get<GeneralApi>(GeneralApi::class.java)
    internal val itemOptionsApi = KoinJavaComponent.get<ItemOptionsApi>(ItemOptionsApi::class.java)

    /**
     * Holds the square and circle backgrounds keyed by category colour that stand in for items
     * with no image.
     */
    private val backgroundCache = InventoryBackgroundCache()
    private val debouncedCode = DebouncedCode()
    /**
     * Holds one bind coroutine per holder. Weak keys let holders that RecyclerView discards be
     * collected without removing them by hand.
     */
    private val bindJobs = WeakHashMap<RecyclerView.ViewHolder, Job>()
    /**
     * Construction throws IllegalArgumentException unless the activity is a LifecycleOwner. Every
     * coroutine here uses this scope, so all of them end when the activity is destroyed.
     */
    private val lifecycleScope: LifecycleCoroutineScope = (activity as? LifecycleOwner)?.lifecycleScope
        ?: throw IllegalArgumentException("activity parameter must implement LifecycleOwner, AppCompatActivity achieves this.")

    inner class GridViewHolder(val binding: SellItemGridBinding) : RecyclerView.ViewHolder(binding.root)
    inner class ListViewHolder(val binding: ItemListDefaultRowBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * The item's nabPk serves as the row id, so two rows with the same nabPk would share an id.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position).item.nabPk
    }

    /**
     * Every position gets the same type, taken from the current displayMode, so the whole list is
     * either grid or list at any time.
     */
    override fun getItemViewType(position: Int): Int {
        return when (displayMode) {
            ItemDisplayMode.LIST -> VIEW_TYPE_LIST
            ItemDisplayMode.GRID -> VIEW_TYPE_GRID
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A bind can ask for a position past the end of currentList, for example after the list
        // has shrunk. The position is then only logged, and the holder keeps what it showed
        // before.
        if (position >= currentList.size) {
            NABLog.breadcrumb("ItemListAdapter, Invalid position: $position, list size: ${currentList.size}")
            return
        }
        val item = getItem(position)
        // A recycled holder may still have a slow price query running for its old item. Cancelling
        // it stops that query from finishing later and overwriting the new item's views and click
        // listener.
        bindJobs[holder]?.cancel()
        bindJobs[holder] = lifecycleScope.launch {
            // Only the price query runs on IO. The binding below resumes on the scope's main
            // dispatcher, where views may be touched.
            val priceList = withContext(dispatchers.io) { inventoryApi.getItemPrices(item.item) }
            when (holder) {
                is GridViewHolder -> bindGridItem(holder, item, priceList)
                is ListViewHolder -> bindListItem(holder, item, priceList)
            }
        }
    }

    /**
     * Items with an image load it with false as the fourth argument, while list rows pass true.
     * Items without one get a square background in their category colour, overlaid with the
     * abbreviated name. The stock alert shows only when the host is a BaseActivity whose
     * requireStockAlert returns true.
     */
    private fun bindGridItem(holder: GridViewHolder, item: InventoryItemWithQuantity, priceList: List<DbPrices>) {
        with(holder.binding) {
            stockAlert.visibility = if ((activity as? BaseActivity)?.requireStockAlert(priceList, item.item) == true) View.VISIBLE else View.GONE
            if (item.item.image != null) {
                itemNameAbbrev.visibility = View.GONE
                loadSaleItemImage(
                    itemImage,
                    useCompactImages,
                    item.item.imagePath,
                    false,
                    item.item.lastTimeUpdated
                )
            } else {
                itemImage.loadDrawable(backgroundCache.getSquareDrawableForColor(item.item.category?.color))
                itemNameAbbrev.text = item.item.name.toAbbrev()
                itemNameAbbrev.visibility = View.VISIBLE
            }
            itemName.text = item.item.name
            // A gift card has no fixed price, so a prompt string replaces the price text.
            itemPrice.text = if (item.item.isGC)
                activity.getString(R.string.gift_card_choose_amount)
            else
                item.item.price.toString()
            // The badge is hidden when nothing is in the cart, but its text is still set either
            // way.
            quantity.visibility = if (item.quantityInCart > ItemQuantity.ZERO)
                View.VISIBLE
            else
                View.GONE
            quantity.text = item.quantityInCart.toDisplayString(item.item.usesFractionalQuantity)
            // The listener captures this item and price list, so each rebind replaces it with
            // current data.
            root.setOnClickListener {
                onGridItemClick(item, priceList, this, it)
            }
        }
    }

    /**
     * Works like bindGridItem, with three differences: a circle background, a discount icon that
     * is always hidden, and quantity text that is set only when the badge is visible.
     */
    private fun bindListItem(holder: ListViewHolder, item: InventoryItemWithQuantity, priceList: List<DbPrices>) {
        with (holder.binding) {
            discountImage.visibility = View.GONE
            if (item.item.image == null) {
                itemImage.loadDrawable(backgroundCache.getCircleDrawableForColor(item.item.category?.color))
                itemNameAbbrev.visibility = View.VISIBLE
                itemNameAbbrev.text = item.item.name.toAbbrev()
            } else {
                itemNameAbbrev.visibility = View.GONE
                loadSaleItemImage(
                    itemImage,
                    useCompactImages,
                    item.item.imagePath,
                    true,
                    item.item.lastTimeUpdated
                )
            }
            itemName.text = item.item.name
            itemPrice.text = if (item.item.isGC)
                activity.getString(R.string.gift_card_choose_amount)
            else
                item.item.price.toString()
            stockAlert.visibility =
                if ((activity as? BaseActivity)?.requireStockAlert(
                        priceList,
                        item.item
                    ) == true
                ) View.VISIBLE else View.GONE
            if (item.quantityInCart > ItemQuantity.ZERO) {
                quantity.visibility = View.VISIBLE
                quantity.text = item.quantityInCart.toDisplayString(item.item.usesFractionalQuantity)
            } else
                quantity.visibility = View.GONE
            root.setOnClickListener {
                onListItemClick(item, priceList, this, it)
            }
        }
    }

    private fun onGridItemClick(
        inventoryItemWithQuantity: InventoryItemWithQuantity,
        priceList: List<DbPrices>,
        binding: SellItemGridBinding,
        view: View
    ) {
        // Only the item, prices and this cell's quantity badge go on, so the badge can be updated
        // after the cart changes.
        val item = inventoryItemWithQuantity.item
        val textView = binding.quantity
        addItemToCart(item, priceList, textView)
    }

    private fun onListItemClick(
        inventoryItemWithQuantity: InventoryItemWithQuantity,
        priceList: List<DbPrices>,
        binding: ItemListDefaultRowBinding,
        view: View
    ) {
        val item = inventoryItemWithQuantity.item
        val textView = binding.quantity
        addItemToCart(item, priceList, textView)
    }

    /**
     * Picks one of three paths: a gift-card dialog, the add-item screen, or a direct add or update
     * of a cart line. Only the direct path updates textView.
     */
    private fun addItemToCart(item: InventoryItem, priceList: List<DbPrices>, textView: TextView) {
        lifecycleScope.launch {
            // The user action is recorded before anything else, whichever path is taken.
            generalApi.mappedUserActions = UserActions.ACTION_SELECT_ITEM_NEW_SALE.actionIdentifier
            val itemOptionSets = withContext(dispatchers.io) { itemOptionsApi.getOptionSetsForItem(item) }
            // The first price counts as the default. With an empty list, priceId is -1 and the
            // price falls back to item.price. With one price entry of 250, priceId is that entry's
            // nabPk and price is Money(250).
            val priceId =
                if (priceList.isNotEmpty()) priceList.first().nabPk else -1L
            val price = if (priceList.isNotEmpty())
                Money(priceList.first().price)
            else
                item.price
            var updatedOverride: SaleTransactionItem? = null
            // The dialog opens only when the host is an AppCompatActivity; with any other host the
            // tap does nothing.
            if (item.isGC) {
                (activity as? AppCompatActivity)?.let {
                    AddGiftCardToCartFragment.newInstance()
                        .show(
                            it.supportFragmentManager,
                            AddGiftCardToCartFragment.FRAGMENT_TAG
                        )
                }
            } else if (priceList.size > 1 || itemOptionSets.isNotEmpty() || item.usesFractionalQuantity) {
                // Price, options or quantity still have to be chosen before adding
                debouncedCode.execute { launchAddItemUi(item) }
            } else {
                //Check cart for item, ensure prices match
                var foundInCart = false
                // Only cart lines with the same pk count. An out-of-stock line ends the tap with a
                // dialog and leaves the badge unchanged. An in-stock line with no mods or
                // discounts is updated in place, provided the host is a BaseActivity. Lines with
                // mods or discounts are skipped, so the loop moves on to the next match.
                for (cartItem in CartApi.getCartItems()) {
                    if (cartItem.pk == item.pk) {
                        val price =
                            withContext(dispatchers.io) { inventoryApi.getDbPriceByPk(cartItem.priceId) }
                        if (cartUtil.checkSaleItemPriceOutOfStock(price, cartItem)) {
                            // Out of stock
                            (activity as? BaseActivity)?.displayOutOfStockDialogOnUpdate(
                                item,
                                price,
                                cartItem
                            )
                            return@launch
                        } else if (!cartItem.hasModsOrDiscounts() && activity is BaseActivity) {
                            // In stock
                            updatedOverride = activity.overrideOrUpdateItemInCart(cartItem)
                            foundInCart = true
                            break
                        }
                    }
                }
                // No line was reused, so a new one is added with the price fetched by priceId.
                // updatedOverride is still null at this point, so null is passed as result.
                if (!foundInCart) {
                    val newPrice = withContext(dispatchers.io) { inventoryApi.getDbPriceByPk(priceId) }
                    if (activity is BaseActivity) {
                        updatedOverride = activity.handleAddItemToCartFromAdapters(
                            price = newPrice,
                            item = item,
                            currentBasePrice = price,
                            modPkTotal = priceId,
                            result = updatedOverride
                        )
                    }
                }
                // Runs only when the host returned a cart line. The badge shows its quantity
                // through toInt(), followed by "+" when that line uses fractional quantity.
                updatedOverride?.let {
                    textView.visibility = View.VISIBLE
                    textView.text = buildString {
                        append(it.quantity.toInt())
                        if (it.usesFractionalQuantity) {
                            append("+")
                        }
                    }
                }
            }
        }
    }

    /**
     * Phones get AddItemToCartActivity, with the item pk in the "inventoryId" extra. Tablets get
     * AddItemToCartFragment as a dialog, but only when the host is a BaseActivity.
     */
    private fun launchAddItemUi(item: InventoryItem) {
        if (!LegacyKoinProvider.getDeviceUtil().isTablet()) {
            val intent = Intent(activity, AddItemToCartActivity::class.java)
            intent.putExtra("inventoryId", item.pk)
            activity.startActivity(intent)
        } else if (activity is BaseActivity) {
            val addItemToCartFragment = AddItemToCartFragment.newInstance(item.pk)
            addItemToCartFragment.show(
                activity.supportFragmentManager,
                AddItemToCartFragment::class.java.simpleName
            )
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // getItemViewType returns only the two constants below, so the else branch is reached only
        // through a type from elsewhere.
        return when (viewType) {
            VIEW_TYPE_GRID -> {
                val binding = SellItemGridBinding.inflate(inflater, parent, false)
                GridViewHolder(binding)
            }

            VIEW_TYPE_LIST -> {
                val binding = ItemListDefaultRowBinding.inflate(inflater, parent, false)
                ListViewHolder(binding)
            }

            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    /**
     * Only stores the mode that getItemViewType reads. Rows already bound keep their layout until
     * they are bound again.
     */
    fun setDisplayMode(displayMode: ItemDisplayMode) {
        if (this.displayMode != displayMode) {
            this.displayMode = displayMode
        }
    }

    companion object {
        /**
         * View type ids compared in onCreateViewHolder and returned by getItemViewType.
         */
        const val VIEW_TYPE_LIST = 0
        const val VIEW_TYPE_GRID = 1
        const val NUMBER_OF_COLUMNS = 5
        const val NUMBER_OF_COLUMNS_QSR = 4
    }
}
