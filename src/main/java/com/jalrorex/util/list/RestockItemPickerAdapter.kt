/*
 * Lets the user choose restock quantities for the items of a receipt, through a BaseAdapter with
 * plus and minus buttons on each row. The companion's increment and decrement helpers read the
 * current quantity from the row's text, change it by one between zero and the item's remaining
 * stock, write it back, and update two parallel lists held by the adapter. Entry i of
 * restockItemIds and entry i of restockQuantities describe the same item; each item appears at
 * most once, and only while its quantity is above zero. getView rebuilds a row's quantity from
 * these lists and enables the buttons only for restockable items.
 */
package com.jalrorex.util.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import ban.card.payanywhere.databinding.RestockItemPickerRowBinding
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.ReceiptItem
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.toItemQuantity

class RestockItemPickerAdapter(
    itemList: List<ReceiptItem>,
    val inventoryApi: InventoryApi,
) : BaseAdapter() {

    companion object {

        /**
         * Row alpha for items that cannot be restocked and for items that can.
         */
        const val ALPHA_DISABLED = 0.3f
        const val ALPHA_ENABLED = 1f

        private fun decrementItem(
            binding: RestockItemPickerRowBinding,
            adapter: RestockItemPickerAdapter,
            item: ReceiptItem,
            it: View
        ) {
            // The quantity is parsed from the displayed text, so the text view holds the working
            // value and the lists follow it.
            var itemQuantity = binding.quantityTextView.text.toString().toItemQuantity()
            // At zero the tap is ignored, so the quantity never goes below zero.
            if (itemQuantity > ItemQuantity.ZERO) {
                itemQuantity -= ItemQuantity.ONE
                binding.quantityTextView.text = itemQuantity.toString()

                if (itemQuantity > ItemQuantity.ZERO) {
                    // One entry per item: update its quantity if already listed
                    val index = adapter.restockItemIds.indexOf(item.id)
                    if (index >= 0) {
                        adapter.restockQuantities[index] = itemQuantity
                    } else {
                        adapter.restockItemIds.add(item.id)
                        adapter.restockQuantities.add(itemQuantity)
                    }
                } else if (adapter.restockItemIds.contains(item.id)) {
                    // When the quantity reaches zero, the quantity is removed by index before the
                    // id is removed, which keeps both lists aligned. For example, ids [5, 9] with
                    // quantities [2, 1] become [5] and [2] when item 9 drops to 0.
                    adapter.restockQuantities.removeAt(adapter.restockItemIds.indexOf(item.id))
                    adapter.restockItemIds.remove(item.id)
                }
            }
        }

        private fun incrementItem(
            binding: RestockItemPickerRowBinding,
            item: ReceiptItem,
            adapter: RestockItemPickerAdapter,
            it: View
        ) {
            var itemQuantity = binding.quantityTextView.text.toString().toItemQuantity()
            // The quantity is capped at the item's remaining stock: with remaining stock 3 and
            // text 3, the tap does nothing.
            if (itemQuantity < item.remainingStock) {
                itemQuantity += ItemQuantity.ONE
                binding.quantityTextView.text = itemQuantity.toString()

                // The first increment adds the item to both lists, and later increments update its
                // existing entry.
                if (itemQuantity > ItemQuantity.ZERO) {
                    // One entry per item: update its quantity if already listed
                    val index = adapter.restockItemIds.indexOf(item.id)
                    if (index >= 0) {
                        adapter.restockQuantities[index] = itemQuantity
                    } else {
                        adapter.restockItemIds.add(item.id)
                        adapter.restockQuantities.add(itemQuantity)
                    }
                } else if (adapter.restockItemIds.contains(item.id)) {
                    adapter.restockQuantities.removeAt(adapter.restockItemIds.indexOf(item.id))
                    adapter.restockItemIds.remove(item.id)
                }
            }
        }
    }

    private val receiptItems: List<ReceiptItem>

    /**
     * These are exposed through restockItemIdList and restockQuantityList, which return the same
     * list objects, so changes made through them affect this adapter.
     */
    private val restockItemIds = mutableListOf<Long>()
    private val restockQuantities = mutableListOf<ItemQuantity>()

    init {
        receiptItems = itemList
    }

    val restockItemIdList: MutableList<Long>
        get() = restockItemIds

    val restockQuantityList: MutableList<ItemQuantity>
        get() = restockQuantities

    override fun getCount(): Int {
        return receiptItems.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        val holder: ViewHolder
        // A new row is inflated only when no view is offered for reuse; its holder is stored in
        // the view's tag so that a reused view returns it.
        if (convertView == null) {

            val binding = RestockItemPickerRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            holder = ViewHolder(binding)
            holder.view.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        val receiptItem = receiptItems[position]
        val binding = holder.binding

        // Shows this item's chosen quantity, since a recycled row still holds the previous item's text.
        val restockIndex = restockItemIds.indexOf(receiptItem.id)
        binding.quantityTextView.text = if (restockIndex >= 0) restockQuantities[restockIndex].toString() else ItemQuantity.ZERO.toString()

        // A priceId of -1 skips the lookup, which leaves dbPrice null and therefore disables the
        // row.
        val dbPrice: DbPrices? = if (receiptItem.priceId != -1L) inventoryApi.getDbPriceByPk(receiptItem.priceId) else null

        // A row is disabled when the item is not trackable, has no price with stock enabled, has
        // no remaining stock, or is an express item.
        if (!receiptItem.trackable || dbPrice?.stockEnabled != true || receiptItem.remainingStock <= ItemQuantity.ZERO || receiptItem.expressItem) {
            holder.view.isEnabled = false
            binding.increaseQuantity.isEnabled = false
            binding.decreaseQuantity.isEnabled = false
            holder.view.alpha = ALPHA_DISABLED
        } else {
            holder.view.isEnabled = true
            binding.increaseQuantity.isEnabled = true
            binding.decreaseQuantity.isEnabled = true
            holder.view.alpha = ALPHA_ENABLED

            // Listeners are attached again on each enabled bind, so a reused row acts on the item
            // it now shows.
            binding.decreaseQuantity.setOnClickListener {
                decrementItem(binding, this@RestockItemPickerAdapter, receiptItem, it)
            }

            binding.increaseQuantity.setOnClickListener {
                incrementItem(binding, receiptItem, this@RestockItemPickerAdapter, it)
            }
        }

        return holder.view
    }

    override fun getItem(position: Int): ReceiptItem {
        return receiptItems[position]
    }

    override fun getItemId(position: Int): Long {
        // The row position is used as the item id.
        return position.toLong()
    }

    class ViewHolder(val binding: RestockItemPickerRowBinding) {
        var view: View = binding.root
    }
}
