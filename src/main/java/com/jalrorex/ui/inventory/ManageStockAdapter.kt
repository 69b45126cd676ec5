/*
 * Binds each stock item to a list row that shows its name and barcode, tracked quantity, low-stock
 * threshold and a status label. The quantity fields cannot be typed into. A tap opens a quantity
 * dialog, and its result is written straight into the row's item object and then reported through
 * updateStockStateListener. refresh adds the caller's item objects themselves, so these edits
 * change the caller's items. The add/subtract overflow menu only reports the chosen action and the
 * quantity field to popupItemClickListener; applying the change is left to that listener.
 */
package com.jalrorex.ui.inventory

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ManageStockRowBinding
import com.jalrorex.api.model.PriceWithStock
import com.jalrorex.core_ui.util.QuantityInputDialog
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.common.toItemQuantity
import java.math.BigDecimal

class ManageStockAdapter(
    private val fractionalQuantity: Boolean,
    private val popupItemClickListener: (UserActions, Boolean, EditText) -> Unit,
    private val updateStockStateListener: () -> Unit
) : BaseAdapter() {

    private val stockItems = mutableListOf<PriceWithStock>()
    /**
     * When refresh sets this, any row whose item is untracked is switched to tracked, with zero
     * stock and zero low-stock, the next time it is bound.
     */
    private var zeroStockOnEnable = false

    private fun showAddSubtractMenu(menu: PopupMenu, view: View) {
        menu.menu.clear()
        val inflater: MenuInflater = menu.menuInflater
        inflater.inflate(R.menu.add_subtract_stock_menu, menu.menu)
        menu.show()
    }

    private fun onPopupItemClick(
        item: MenuItem,
        binding: ManageStockRowBinding
    ): Boolean = when (item.itemId) {
            // The Boolean gives the listener the direction: true for add, false for subtract.
            // Returning true marks the menu click as handled.
            R.id.addToTotal -> {
                popupItemClickListener.invoke(
                    UserActions.ACTION_ADD_TO_TOTAL,
                    true,
                    binding.priceQuantityEditText
                )
                true
            }

            R.id.subtractFromTotal -> {
                popupItemClickListener.invoke(
                    UserActions.ACTION_SUBTRACT_FROM_TOTAL,
                    false,
                    binding.priceQuantityEditText
                )
                true
            }

        else -> false
    }

    /**
     * A tracked item reads out of stock at exactly zero and in stock otherwise. An untracked item
     * reads not tracked whatever its quantity. For example, tracked with 0 gives out_of_stock, and
     * tracked with 5 gives in_stock.
     */
    private fun showStockStatus(
        quantity: ItemQuantity,
        inStock: Boolean,
        view: TextView
    ) {
        view.setText(
            when {
                inStock && quantity == ItemQuantity.ZERO -> R.string.out_of_stock
                inStock -> R.string.in_stock
                else -> R.string.not_tracked
            }
        )
    }

    private fun setupLowStockInput(
        text: EditText,
        context: Context,
        stock: PriceWithStock
    ) {
        // Focus is disabled so the soft keyboard never opens. The dialog opened by the click
        // listener is the only way to change the value.
        text.isFocusable = false
        text.isFocusableInTouchMode = false
        text.isClickable = true

        text.setOnClickListener { openLowStockDialog(context, stock, text, it) }
    }

    private fun openLowStockDialog(
        context: Context,
        stock: PriceWithStock,
        text: EditText,
        view: View
    ) {
        showQuantityDialog(
            context = context,
            quantity = stock.lowStock,
            allowDecimals = fractionalQuantity
        ) { newQuantity -> applyLowStock(stock, text, newQuantity) }
    }

    private fun applyLowStock(
        stock: PriceWithStock,
        text: EditText,
        newQuantity: BigDecimal
    ) {
        // Only the threshold changes. Unlike applyStock, this does not turn tracking on or refresh
        // the status label.
        stock.lowStock = newQuantity.toItemQuantity()
        text.setText(stock.lowStock.toString())
        updateStockStateListener()
    }

    private fun setupStockInput(
        text: EditText,
        context: Context,
        stock: PriceWithStock,
        view: TextView
    ) {
        text.isFocusable = false
        text.isFocusableInTouchMode = false
        text.isClickable = true

        text.setOnClickListener { openStockDialog(context, stock, text, view, it) }
    }

    private fun openStockDialog(
        context: Context,
        stock: PriceWithStock,
        text: EditText,
        view: TextView,
        clickedView: View
    ) {
        showQuantityDialog(
            context = context,
            quantity = stock.stock,
            allowDecimals = fractionalQuantity
        ) { newQuantity -> applyStock(stock, text, view, newQuantity) }
    }

    private fun applyStock(
        stock: PriceWithStock,
        text: EditText,
        view: TextView,
        newQuantity: BigDecimal
    ) {
        val quantity = newQuantity.toItemQuantity()
        stock.stock = quantity
        // Entering any quantity, zero included, turns tracking on for the item, so the status
        // label is recomputed as tracked.
        stock.stockEnabled = true
        text.setText(quantity.toString())
        showStockStatus(quantity, true, view)
        updateStockStateListener()
    }

    private fun showQuantityDialog(
        context: Context,
        quantity: ItemQuantity,
        allowDecimals: Boolean,
        onConfirm: (BigDecimal) -> Unit
    ) {
        // The dialog starts from the current value as a BigDecimal. onConfirm receives the chosen
        // BigDecimal, which the callers convert back with toItemQuantity.
        QuantityInputDialog(
            context,
            allowDecimals,
            quantity.toBigDecimal(),
            onConfirm
        ).show()
    }

    override fun getCount(): Int = stockItems.size

    @SuppressLint("SetTextI18n")
    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        // A recycled row reuses the holder stored in its view tag. A new row inflates the layout
        // and stores its holder there.
        val holder = if (convertView == null) {
            val binding = ManageStockRowBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            ViewHolder(binding).also { it.view.tag = it }
        } else {
            convertView.tag as ViewHolder
        }

        val binding = holder.binding
        val stock = stockItems[position]
        // A new popup menu is built on every bind, so its click listener captures this row's
        // binding.
        val menu = PopupMenu(parent.context, holder.view)

        // With a barcode, the label reads the name followed by the barcode in parentheses. A null
        // or empty barcode shows the name alone.
        if (!stock.barcode.isNullOrEmpty()) {
            binding.priceNameBarcode.text =
                "${stock.name} (${stock.barcode})"
        } else {
            binding.priceNameBarcode.text = stock.name
        }

        // Every branch sets both text fields because a recycled row still holds the previous
        // item's values.
        if (!stock.stockEnabled) {
            if (zeroStockOnEnable) {
                // These writes change the item itself, so later binds of this item take the
                // tracked branch below.
                stock.stock = ItemQuantity.ZERO
                stock.lowStock = ItemQuantity.ZERO
                stock.stockEnabled = true
                showStockStatus(
                    stock.stock,
                    stock.stockEnabled,
                    binding.stockStatusTextView
                )
                holder.binding.priceQuantityEditText.setText(R.string.number_zero)
            } else {
                binding.priceQuantityEditText.setText("")
                binding.priceQuantityEditText.setHint(R.string.enter_quantity)
            }
            binding.lowStockEditText.setText("")
            binding.lowStockEditText.setHint(R.string.number_zero)
        } else {
            binding.priceQuantityEditText.setText(stock.stock.toString())
            binding.lowStockEditText.setText(stock.lowStock.toString())
        }

        showStockStatus(stock.stock, stock.stockEnabled, binding.stockStatusTextView)
        // Clears any row click listener a recycled view may carry. Taps are handled by the fields
        // and the overflow button instead.
        holder.view.setOnClickListener(null)

        setupStockInput(
            binding.priceQuantityEditText,
            parent.context,
            stock,
            binding.stockStatusTextView
        )
        setupLowStockInput(
            binding.lowStockEditText,
            parent.context,
            stock
        )

        binding.addSubtractStockOverflow.setOnClickListener { showAddSubtractMenu(menu, it) }
        menu.setOnMenuItemClickListener { onPopupItemClick(it, binding) }

        return holder.view
    }

    class ViewHolder(val binding: ManageStockRowBinding) {
        var view: View = binding.root
    }

    fun refresh(
        stockItemList: List<PriceWithStock>,
        zeroStockOnEnable: Boolean
    ) {
        // The flag is stored before notifyDataSetChanged so the rebind it triggers sees it.
        this.zeroStockOnEnable = zeroStockOnEnable
        stockItems.clear()
        stockItems.addAll(stockItemList)
        notifyDataSetChanged()
    }

    override fun getItem(position: Int) = stockItems[position]

    /**
     * Ids are positions, so an id can refer to a different item after a refresh that reorders the
     * list.
     */
    override fun getItemId(position: Int) = position.toLong()

    companion object {
        private val TAG = ManageStockAdapter::class.simpleName
    }
}
