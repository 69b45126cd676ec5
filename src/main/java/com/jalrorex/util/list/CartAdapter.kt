/*
 * Shows a cart's sale items and discounts as swipeable rows in a RecyclerView. A caller pushes the
 * whole list through refresh, which replaces the backing list, redraws every row and scrolls to
 * the last entry. onBindViewHolder then sends each entry to bindItem or bindDiscount by its type.
 * Holders are recycled, so each bind method sets the visibility of the views it uses. The flags
 * deleteEnabled, ticketActive and taxDisabledOnTransaction are read at bind time, and row actions
 * go to the listener only when one is set.
 */
package com.jalrorex.util.list

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView

import ban.card.payanywhere.R

import com.daimajia.swipe.SwipeLayout
import com.jalrorex.api.CartApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.model.DbOptionSetMembers
import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.DbSaleItemCategory
import com.jalrorex.api.model.Discount
import com.jalrorex.api.model.SaleTransactionItem
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.paengine.databinding.CartItemOptionRowBinding
import com.jalrorex.paengine.databinding.ItemListCartRowBinding
import com.jalrorex.presentation.util.loadSaleItemImage
import com.jalrorex.util.toAbbrev
import com.jalrorex.util.image.ImageHandler

import java.math.BigDecimal

import kotlin.jvm.JvmField

import org.koin.java.KoinJavaComponent

/**
 * deleteEnabled controls the delete button, swiping and clicking on item rows. ticketActive locks
 * service fee items. taxDisabledOnTransaction hides the tax label on every item row.
 */
class CartAdapter(private var deleteEnabled: Boolean, private var ticketActive: Boolean, 
                       private var taxDisabledOnTransaction: Boolean)
    : RecyclerView.Adapter<CartAdapter.CartItemViewHolder>() {
    /**
     * Resolved from Koin once, when the adapter is built; bindPriceRow reads its cash discount and
     * service fee flags on each bind.
     */
    val settingsApi: SettingsApi = KoinJavaComponent.get(SettingsApi::class.java)
    /**
     * refresh mutates this list in place rather than replacing the reference, so code holding the
     * list sees the new entries.
     */
    var cartListItems: MutableList<CartListItem> = ArrayList()
    /**
     * Set only while attached, so refresh scrolls only when the adapter is on screen; null after
     * detach means no scroll.
     */
    var recyclerView: RecyclerView? = null

    /**
     * Exposed as a plain field for Java callers; while it is null, clicks and remove actions are
     * dropped.
     */
    @JvmField
    var listener: CartAdapterListener? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    /**
     * notifyDataSetChanged rebinds every row at once, so service fee rows lock or unlock as soon
     * as the ticket state changes.
     */
    fun setIsTicketActive(isTicketActive: Boolean) {
        this.ticketActive = isTicketActive
        notifyDataSetChanged()
    }

    fun isTaxDisabledOnTransaction(): Boolean {
        return taxDisabledOnTransaction
    }

    /**
     * Unlike setIsTicketActive, this does not notify, so tax labels change only on the next bind,
     * for example after refresh.
     */
    fun setTaxDisabledOnTransaction(taxDisabledOnTransaction: Boolean) {
        this.taxDisabledOnTransaction = taxDisabledOnTransaction
    }

    /**
     * Copies the entries instead of keeping the caller's list, so later changes to that list reach
     * the adapter only through another refresh. An empty list clears the rows and skips scrolling;
     * with 5 items it scrolls to position 4.
     */
    fun refresh(items: List<CartListItem>) {
        cartListItems.clear()
        cartListItems.addAll(items)
        notifyDataSetChanged()
        if (!cartListItems.isEmpty()) {
            recyclerView?.smoothScrollToPosition(cartListItems.size - 1)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartItemViewHolder {
        val viewBinding: ItemListCartRowBinding =
            ItemListCartRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // The swipe show mode is set once per created holder, not on each bind.
        viewBinding.getRoot().setShowMode(SwipeLayout.ShowMode.LayDown)
        val viewHolder = CartItemViewHolder(viewBinding)
        return viewHolder
    }

    /**
     * Only SaleItem entries with both a transaction item and prices, and Discount entries with a
     * discount, get bound.
     */
    override fun onBindViewHolder(cartItemViewHolder: CartItemViewHolder, position: Int) {
        val cartListItem: CartListItem = cartListItems[position]
        if (cartListItem.type == CartListItemType.SaleItem) {
            val transactionItem: SaleTransactionItem? = cartListItem.saleTransactionItem
            val prices = cartListItem.prices
            if (transactionItem != null && prices != null) {
                cartItemViewHolder.bindItem(transactionItem, prices)
            }
        } else if (cartListItem.type == CartListItemType.Discount) {
            val discount: Discount? = cartListItem.discount
            if (discount != null) {
                cartItemViewHolder.bindDiscount(discount)
            }
        }
    }


    override fun getItemCount(): Int {
        return cartListItems.size
    }


    inner class CartItemViewHolder(val viewBinding: ItemListCartRowBinding)
        : RecyclerView.ViewHolder(
        viewBinding.root
    ) {
        /**
         * While a row is swiped open, the row view is disabled so a tap on it is ignored; it is
         * enabled again when the swipe closes.
         */
        fun bindCommon(swipeEnabled: Boolean) {
            viewBinding.root.setVisibility(View.VISIBLE)
            if (swipeEnabled) {
                viewBinding.root.setSwipeEnabled(true)
                viewBinding.root.addSwipeListener(object : SwipeLayout.SwipeListener {
                    override fun onStartOpen(
                        layout: SwipeLayout,
                    ) {
                        itemView.setEnabled(false)
                    }

                    override fun onOpen(layout: SwipeLayout) {}
                    override fun onStartClose(layout: SwipeLayout) {}
                    override fun onClose(
                        layout: SwipeLayout,
                    ) {
                        itemView.setEnabled(true)
                    }

                    override fun onUpdate(
                        layout: SwipeLayout,
                        leftOffset: Int,
                        topOffset: Int,
                    ) {
                    }

                    override fun onHandRelease(
                        layout: SwipeLayout,
                        xvel: Float,
                        yvel: Float,
                    ) {
                    }
                })
            } else {
                viewBinding.root.setSwipeEnabled(false)
            }
        }
        /**
         * Fills the image or abbreviation, name, tax label, quantity, price row, option rows,
         * express modifier, discount rows and total price. Click and delete actions are wired only
         * when deleteEnabled is true.
         */
        fun bindItem(transactionItem: SaleTransactionItem, prices: List<DbPrices>) {
            bindCommon(deleteEnabled)
            val context = itemView.context
            var itemPrice: Money
            itemPrice = Money(0L)
            var optionPrices: BigDecimal
            viewBinding.delete.setVisibility(if (deleteEnabled) View.VISIBLE else View.GONE)
            // Item rows are clickable only when deleting is enabled; a service fee item under an
            // active ticket is disabled again further down.
            itemView.setEnabled(deleteEnabled)
            viewBinding.discountImage.setVisibility(View.GONE)
            viewBinding.quantity.setVisibility(View.VISIBLE)

            // display the item image or letters
            if (transactionItem.getImage() != null && transactionItem.getImagePath() != null) {
                viewBinding.itemImage.loadSaleItemImage(
                    imagePath = transactionItem.getImagePath(),
                )
                viewBinding.itemNameAbbrev.visibility = View.GONE
            } else {
                viewBinding.itemImage.loadSaleItemImage(imagePath = "")
                // Without a picture, the image view shows an oval tinted with the category color,
                // or gray when there is no category, with the name's abbreviation drawn over it.
                val drawable =
                    ContextCompat.getDrawable(context, R.drawable.oval_button)

                val category: DbSaleItemCategory? = transactionItem.getCategory()
                if (category != null) {
                    ImageHandler.applyColorFilter(drawable,
                        category.color
                    )
                } else {
                    ImageHandler.applyColorFilter(drawable,
                        Color.GRAY
                    )
                }
                viewBinding.itemImage.setImageDrawable(drawable)
                viewBinding.itemNameAbbrev.text = transactionItem.name.toAbbrev()
                viewBinding.itemNameAbbrev.visibility = View.VISIBLE
            }
            viewBinding.itemName.text = transactionItem.name
            // The tax label needs both a taxable item and tax left on for the transaction.
            viewBinding.taxLabel.setVisibility(
                if (transactionItem.isTaxable && !taxDisabledOnTransaction) View.VISIBLE else View.GONE,
            )
            val quantityAmount =
                transactionItem.quantity
            // Quantities are shown as fractions only for items that use fractional quantities.
            viewBinding.quantity.setText(
                quantityAmount.toDisplayString(transactionItem.usesFractionalQuantity),
            )
            viewBinding.optionsRow.setVisibility(View.VISIBLE)
            // Option rows from an earlier bind of this holder are removed before this item's
            // options are added.
            viewBinding.optionsRow.removeAllViews()
            val members: List<DbOptionSetMembers?>? = transactionItem.getSelectedOptionMembers()

            // Manual items are matched by price, not priceId.

            // display the price row if needed
            for (price in prices) {
                // Only the first matching price binds the price row. compareTo ignores scale, so a
                // manual item priced 5.00 matches a price stored as 5.0. If nothing matches,
                // bindPriceRow is not called at all.
                if (transactionItem.isManualItem) {
                    if (price.price.compareTo(
                            transactionItem.price.toBigDecimal(),
                        ) == 0
                    ) {
                        bindPriceRow(quantityAmount!!, price, transactionItem, members)
                        break
                    }
                } else if (price.nabPk == transactionItem.getPriceId()) {
                    bindPriceRow(quantityAmount!!, price, transactionItem, members)
                    break
                }
            }

            // display the list of item options if needed
            optionPrices = BigDecimal.ZERO
            // Null members are skipped. Each applied price is added to optionPrices, which later
            // feeds the subtotal. Each member also gets its own grey row with its name and price.
            if (members != null && !members.isEmpty()) {
                for (i in members.indices) {
                    val optionSetMember: DbOptionSetMembers? = members.get(i)
                    if (optionSetMember == null) {
                        continue
                    }
                    optionPrices = optionPrices.add(optionSetMember.appliedPrice)
                    val optionViewBinding: CartItemOptionRowBinding =
                        CartItemOptionRowBinding.inflate(
                            LayoutInflater.from(context),
                            viewBinding.optionsRow,
                            false,
                        )
                    val optionName: TextView = optionViewBinding.optionName
                    val optionValue: TextView = optionViewBinding.optionValue
                    optionName.text = optionSetMember.option.name
                    optionName.setTextColor(context.resources.getColor(R.color.gps_options_grey))
                    optionValue.text = Money(optionSetMember.appliedPrice).toString()
                    optionValue.setTextColor(context.resources.getColor(R.color.gps_options_grey))
                    viewBinding.optionsRow.addView(optionViewBinding.root)
                    itemPrice = Money.add(itemPrice, Money(optionValue.text.toString()))
                }
            }

            // display the express modifier
            if (transactionItem.getExpressModifierName() != null) {
                var adjustedPrice: Money? =
                    transactionItem.getExpressModifierAdjustedPrice()
                // When the modifier has a name but no adjusted price, an empty Money stands in, so
                // a row is still shown.
                if (adjustedPrice == null) {
                    adjustedPrice = Money()
                }
                // The modifier's price joins optionPrices, so it also counts in the subtotal
                // below.
                optionPrices = optionPrices.add(adjustedPrice.toBigDecimal())
                val optionViewBinding: CartItemOptionRowBinding =
                    CartItemOptionRowBinding.inflate(
                        LayoutInflater.from(context),
                        viewBinding.optionsRow,
                        false,
                    )
                val optionName: TextView = optionViewBinding.optionName
                val optionValue: TextView = optionViewBinding.optionValue
                optionName.text = transactionItem.getExpressModifierName()
                optionName.setTextColor(context.resources.getColor(R.color.gps_options_grey))
                optionValue.text = adjustedPrice.toDollarString()
                optionValue.setTextColor(context.resources.getColor(R.color.gps_options_grey))
                viewBinding.optionsRow.addView(optionViewBinding.root)
            }

            // display any discounts on the item
            val discountPercent: BigDecimal =
                transactionItem.getDiscountPercent() ?: BigDecimal.ZERO
            // && binds tighter than ||. So the row shows when the line item discount bin and the
            // item's discount amount are both positive, or when the item is a percent discount
            // above zero. The bin check does not gate the percent case.
            if (CartApi.getLineItemDiscountBin()
                    .isGreaterThanZero() && transactionItem.getDiscountAmount() != null
                && transactionItem.getDiscountAmount().isGreaterThanZero()
                || transactionItem.isDiscountPercent && BigDecimal.ZERO.compareTo(
                    discountPercent,
                ) < 0
            ) {
                viewBinding.subtotalDivider.setVisibility(View.VISIBLE)
                viewBinding.itemSubtotalRow.setVisibility(View.VISIBLE)
                viewBinding.itemDiscountRow.setVisibility(View.VISIBLE)

                // Show the discount name
                if (transactionItem.isDiscountPercent) {
                    // The regex strips a trailing dot and zeros only: 10.00 shows as 10, 12.50
                    // stays 12.50 and 15 stays 15.
                    viewBinding.expressDiscountName.setText(
                        context.getString(
                            R.string.express_discount_percent_off,
                            discountPercent.toString().replace("\\.0*$".toRegex(), ""),
                        ),
                    )
                } else {
                    viewBinding.expressDiscountName.setText(R.string.express_discount)
                }
                // The applied discount is formatted into the negative money string instead of
                // being shown as a plain amount.
                viewBinding.discountValue.text = context.getString(
                    R.string.negative_money_s,
                    transactionItem.appliedDiscountAmount
                        .toString(),
                )
                // The subtotal is the item's price total plus every option and the express
                // modifier: a total of 8.00 with options of 1.00 and 0.50 gives 9.50.
                val subtotalValue: BigDecimal = transactionItem.getPriceTotalAmount()
                    .toBigDecimal().add(optionPrices)
                viewBinding.subtotalValue.text = Money(subtotalValue).toString()
            } else {
                viewBinding.subtotalDivider.setVisibility(View.GONE)
                viewBinding.itemDiscountRow.setVisibility(View.GONE)
                viewBinding.itemSubtotalRow.setVisibility(View.GONE)
            }


            // Set the price of item
            viewBinding.itemPrice.setText(transactionItem.getPriceTotalAmount().toString())
            // The delete button and row clicks are wired only when deleting is enabled.
            if (deleteEnabled) {
                viewBinding.delete.setOnClickListener { view: View ->
                    dispatchRemoveItem(transactionItem, view)
                }


                // Service fee items can't be edited while a ticket is active
                if (ticketActive && transactionItem.isServiceFeeItem) {
                    // A service fee item under an active ticket loses its delete button, click
                    // handler and swipe, overriding what bindCommon set.
                    viewBinding.delete.setVisibility(View.GONE)
                    itemView.setOnClickListener(null)
                    itemView.setEnabled(false)
                    viewBinding.root.setSwipeEnabled(false)
                } else {
                    itemView.setOnClickListener { view: View ->
                        dispatchItemClicked(
                            transactionItem, view,
                        )
                    }
                }
            }
        }

        /** Binds the pricing for the item depending on the line items. */
        private fun bindPriceRow(
            quantity: ItemQuantity, price: DbPrices, transactionItem: SaleTransactionItem,
            members: List<DbOptionSetMembers?>?,
        ) {
            // Handles three cases. A cash or base price is hidden when neither cash discount
            // setting is on and the item has no options or express modifier. With a quantity of
            // exactly one and no per-checkout service fee, the single quantity row shows the price
            // name and unit price. Otherwise the row is hidden and the price name is appended to
            // the item name.
            val context = itemView.context
            if (
            (price.name.equals(context.getString(R.string.cash_price), ignoreCase = true)
                        || price.name.equals(context.getString(R.string.base_price), ignoreCase = true))
                && !settingsApi.cashDiscountEnabled
                && !settingsApi.cashDiscountTransactionEnabled
                && (members == null || members.isEmpty())
                && TextUtils.isEmpty(transactionItem.getExpressModifierName())
            ) {
               viewBinding.singleQuantityPriceRow.setVisibility(View.GONE)
            } else if (quantity == ItemQuantity.ONE && !settingsApi.serviceFeeEnabledPerCheckout
            ) {
                viewBinding.singleQuantityPriceRow.setVisibility(View.VISIBLE)
                viewBinding.singleQuantityPriceName.text = price.name
                viewBinding.singleQuantityPriceValue.text = (transactionItem.price.toString())
            } else {
                viewBinding.singleQuantityPriceRow.setVisibility(View.GONE)

                // add the price name after the item name unless it is
                // the cash price or the base price
                if (!price.name.equals(
                        context.getString(R.string.cash_price),
                        ignoreCase = true,
                    ) && !price.name.equals(context.getString(R.string.base_price), true)
                ) {
                    // This also catches a name that matches the base price only after trimming
                    // surrounding whitespace, which the check above misses.
                    if (!price.name.trim { it <= ' ' }
                            .equals(context.getString(R.string.base_price), ignoreCase = true)) {
                        val name =
                            viewBinding.itemName.text.toString()
                        // Builds on the name that bindItem set just before the price loop, so the
                        // price name is appended once per bind rather than stacking up.
                        viewBinding.itemName.text = context.getString(
                            R.string.item_name_price_name,
                            name,
                            price.name,
                        )
                    }
                }
            }
        }

        /**
         * Draws a discount as a row: a tinted oval with a discount icon, the formatted title and
         * amount, and a delete button.
         */
        fun bindDiscount(discount: Discount) {
            bindCommon(deleteEnabled)
            val context = itemView.context
            viewBinding.itemImage.loadSaleItemImage(imagePath = "")
            val drawable: Drawable? =
                ContextCompat.getDrawable(context, R.drawable.discounts_white)
            viewBinding.discountImage.setImageDrawable(drawable)
            val background: Drawable? =
                ContextCompat.getDrawable(context, R.drawable.oval_button)
            // Express discounts are always tinted gray; others pick their tint through the color
            // check below.
            if (discount.isExpressDiscount == false) {
                ImageHandler.applyColorFilter(
                    background,
                    if (discount.getColor() <= 0) discount.getColor() else Color.GRAY
                )
            } else {
                ImageHandler.applyColorFilter(background, Color.GRAY)
            }
            viewBinding.itemImage.setImageDrawable(background)
            viewBinding.discountImage.visibility = View.VISIBLE
            viewBinding.itemNameAbbrev.visibility = View.GONE
            // Discount rows hide quantity, options, the subtotal and the discount row, which
            // bindItem may have left visible on a recycled holder.
            viewBinding.quantity.visibility = View.GONE
            viewBinding.subtotalDivider.visibility = View.GONE
            viewBinding.itemSubtotalRow.visibility = View.GONE
            viewBinding.itemDiscountRow.visibility = View.GONE
            viewBinding.optionsRow.visibility = View.GONE
            // CartApi formats both the title and the amount, so the row shows them exactly as
            // returned.
            val titleAndAmount: Pair<String, String> =
                CartApi.getFormattedDiscountTitleAndAmount(discount)
            viewBinding.itemName.setText(titleAndAmount.first)
            viewBinding.itemPrice.setText(titleAndAmount.second)
            // Discount rows themselves can't be clicked. The delete button is their only action,
            // and it is wired and shown whatever deleteEnabled is, also on a holder that bindItem
            // hid it on.
            itemView.setEnabled(false)
            viewBinding.delete.setVisibility(View.VISIBLE)
            viewBinding.delete.setOnClickListener { view: View ->
                dispatchRemoveDiscount(
                    discount, view,
                )
            }
        }

        /**
         * Forwards the tap to the listener; nothing happens when no listener is set.
         */
        private fun dispatchItemClicked(item: SaleTransactionItem, view: View) {
            listener?.onItemClicked(item)
        }

        /**
         * A null item or a missing listener both end the call without any effect.
         */
        private fun dispatchRemoveItem(item: SaleTransactionItem?, view: View) {
            item?.let { listener?.onRemoveItem(it) }
        }

        /**
         * Same as dispatchRemoveItem, but for discounts: the listener gets onRemoveDiscount only
         * for a non-null discount.
         */
        private fun dispatchRemoveDiscount(discount: Discount?, view: View) {
            discount?.let { listener?.onRemoveDiscount(it) }
        }
    }
}
