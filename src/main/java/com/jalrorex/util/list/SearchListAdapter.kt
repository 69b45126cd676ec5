/*
 * Shows inventory search results as clickable rows for a RecyclerView. setSearchResult replaces
 * the whole list and redraws it. onBindViewHolder fills each row with the item image, or a tinted
 * oval with an abbreviated name, followed by the name, a price and the quantity of that item
 * already in the cart, read from CartApi. updateItemQuantity changes only the quantity label of a
 * row that is on screen, using the RecyclerView reference that is held between attach and detach.
 */
package com.jalrorex.util.list

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.RecyclerView
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ItemListDefaultRowBinding
import com.jalrorex.api.CartApi
import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.presentation.util.loadSaleItemImage
import com.jalrorex.util.toAbbrev

class SearchListAdapter(
    private val imageLoadingEnabled: Boolean,
    private val onItemClicked: (SearchListItem) -> Unit,
) : RecyclerView.Adapter<SearchListAdapter.ViewHolder>() {

    /**
     * Non-null only while attached, so updateItemQuantity does nothing when the adapter is not
     * shown.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Callers that change this directly must notify the adapter themselves; setSearchResult does
     * that.
     */
    val items: MutableList<SearchListItem> = mutableListOf()

    var existingItem: InventoryItem? = null

    override fun getItemCount() = items.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    /**
     * Views are taken from the binding once here, so each bind reuses them instead of looking them
     * up again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var image: ImageView
        var discountImage: ImageView
        var quantity: TextView
        var name: TextView
        var price: TextView
        var itemNameAbbrev: TextView

        init {
            val binding = ItemListDefaultRowBinding.bind(itemView)
            image = binding.itemImage
            discountImage = binding.discountImage
            quantity = binding.quantity
            name = binding.itemName
            price = binding.itemPrice
            itemNameAbbrev = binding.itemNameAbbrev
        }
    }

    /**
     * The whole list changes, so a full refresh is used. Clearing first stops results from piling
     * up.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setSearchResult(searchResults: List<SearchListItem>) {
        this.items.clear()
        this.items.addAll(searchResults)
        this.notifyDataSetChanged()
    }

    fun updateItemQuantity(item: InventoryItem, quantity: ItemQuantity) {
        // Finds the first row whose InventoryItem is equal to the argument, or -1 if there is
        // none.
        val itemIndex = items.map { it.inventoryItem }.indexOf(item)
        if (itemIndex != -1) {
            // item is in the list
            val viewHolder = recyclerView?.findViewHolderForAdapterPosition(itemIndex) as? ViewHolder
            if (viewHolder != null) {
                // item is visible
                viewHolder.quantity.visibility = View.VISIBLE
                viewHolder.quantity.text = quantity.toDisplayString(item.usesFractionalQuantity)
            }
        }
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
        // Guards against a bind arriving after the list was cleared.
        if (items.isEmpty()) return
        val item = items[i]
        val inventoryItem = item.inventoryItem
        val prices = item.prices
        // Reset on each bind, because holders are recycled and could still show a previous row's
        // state.
        viewHolder.discountImage.visibility = View.GONE
        if (item.inventoryItem.image != null) {
            viewHolder.itemNameAbbrev.visibility = View.GONE
            viewHolder.image.loadSaleItemImage(
                imageLoadingEnabled, inventoryItem.imagePath
            )
        } else {
            // mutate() keeps this tint from reaching other rows that load the same drawable. Items
            // without a category fall back to gray.
            val drawable =
                ContextCompat.getDrawable(viewHolder.itemView.context, R.drawable.oval_button)
            drawable?.mutate()?.colorFilter =
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    inventoryItem.category?.color ?: Color.GRAY, BlendModeCompat.MODULATE
                )
            viewHolder.image.setImageDrawable(drawable)
            viewHolder.itemNameAbbrev.text = inventoryItem.name.toAbbrev()
            viewHolder.itemNameAbbrev.visibility = View.VISIBLE
        }
        // set item name
        viewHolder.name.text = inventoryItem.name
        // set item price
        if (prices.isNotEmpty()) {
            // if prices are available, display the first one
            viewHolder.price.text = Money(prices[0].price).toString()

        } else {
            // if no prices are available display regular price
            viewHolder.price.text =
                inventoryItem.price.toString()
        }

        // Hidden by default. The loop shows it for the first non-manual cart entry with the same
        // pk, and the break ignores later duplicates.
        viewHolder.quantity.visibility = View.GONE
        for (cartItem in CartApi.getCartItems()) {
            if (!cartItem.isManualItem && cartItem.inventoryItem?.pk == inventoryItem.pk) {
                // show quantity, if item is in the cart
                viewHolder.quantity.visibility = View.VISIBLE
                viewHolder.quantity.text =
                    cartItem.quantity.toDisplayString(cartItem.inventoryItem?.usesFractionalQuantity == true)
                break
            }
        }

        // Set again on every bind so a recycled row reports its current item.
        viewHolder.itemView.setOnClickListener { onItemClicked(item) }
    }

    /**
     * The row is not attached to the parent here, because the RecyclerView adds it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder {
        return ViewHolder(
            ItemListDefaultRowBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            ).root
        )
    }
}
