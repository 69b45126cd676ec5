/*
 * Shows saved discounts as RecyclerView rows and adds a discount to the cart when its row is
 * tapped. The adapter holds the click switch, the transaction mode and the tablet flag, and passes
 * them to each ListItemViewHolder on bind, because the holder's companion helpers keep no state.
 * On bind, a row counts how often its discount is already in the cart and shows that count. On
 * tap, applyDiscountToCart checks the cart total and the mode, adds a new Discount to the matching
 * cart list and raises the shown count. disableClicks and setSaleMode only affect rows bound after
 * the call.
 */
package com.jalrorex.util.list

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View

import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ItemListDefaultRowBinding

import com.jalrorex.api.CartApi
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.model.Discount
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.UserActions
import com.jalrorex.domain.payments.TransactionMode
import com.jalrorex.interfaces.SnackBarPresenter
import com.jalrorex.presentation.list.DifferListAdapter
import com.jalrorex.util.DeviceUtil
import com.jalrorex.util.image.ImageHandler

import java.util.Locale

import org.koin.java.KoinJavaComponent

class DiscountListAdapter(deviceUtil: DeviceUtil, private val snackBarPresenter: SnackBarPresenter) : DifferListAdapter<Discount, DiscountListAdapter.ListItemViewHolder>(DiscountDiffCallback()) {
    @LayoutRes private val layoutId = R.layout.item_list_default_row
    /**
     * When true, bind clears each row's click listener and disables the row.
     */
    private var clicksDisabled = false
    private val tablet = deviceUtil.isTablet()

    /**
     * Defaults to SALE and is captured into each row's click handler at bind time.
     */
    private var saleMode= TransactionMode.SALE

    fun disableClicks(clicksDisabled: Boolean) {
        this.clicksDisabled = clicksDisabled
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    fun setSaleMode(saleMode: TransactionMode){
        this.saleMode = saleMode
    }

    override fun createViewHolder(v: View, viewType: Int): ListItemViewHolder {
        val binding = ItemListDefaultRowBinding.bind(v)

        return ListItemViewHolder(binding)
    }

    override fun onBindViewHolder(listItemViewHolder: ListItemViewHolder, position: Int) {
        val item = getItem(position)
        listItemViewHolder.bind(item, clicksDisabled, saleMode, snackBarPresenter, tablet)
    }

    class ListItemViewHolder (private val binding: ItemListDefaultRowBinding) : RecyclerView.ViewHolder(binding.root) {

        companion object {
            private fun applyDiscountToCart(
                snackBarPresenter: SnackBarPresenter,
                mode: TransactionMode,
                discount: Discount,
                binding: ItemListDefaultRowBinding,
                timesInCart: Int,
                tablet: Boolean,
                context: Context,
                view: View) {

                val generalApi = KoinJavaComponent.get<GeneralApi>(GeneralApi::class.java)
                // This is set before the checks below, so it is also recorded when the tap is
                // rejected.
                generalApi.mappedUserActions = UserActions.ACTION_SELECT_SAVED_DISCOUNT_NEW_SALE.actionIdentifier

                // A cart whose total is zero or less gets no discount, and this check runs before
                // the PREAUTH check.
                if (!CartApi.getTotal().isGreaterThanZero()) {
                    snackBarPresenter.showSnackBar(R.string.cart_total_less_zero)
                    return
                }

                if (mode == TransactionMode.PREAUTH) {
                    snackBarPresenter.showSnackBar(R.string.discounts_preauth_message)
                    return
                }

                // Percent discounts go to the percent list and every other type goes to the amount
                // list.
                if (discount.type == Discount.DiscountType.PERCENT) {
                    CartApi.addPercentDiscount(Discount(discount))
                } else {
                    CartApi.addAmountDiscount(Discount(discount))
                }

                binding.quantity.visibility = View.VISIBLE
                // Uses the count captured at bind plus one. For example, a discount that was in
                // the cart twice at bind now shows "3".
                binding.quantity.text = String.format(Locale.US, "%d", timesInCart + 1)


                // On phones, the host activity closes after a discount is applied; a context that
                // is not an Activity is left open.
                if (!tablet) (context as? Activity)?.finish()
            }

            /**
             * Counts cart entries with the same pk in the list that matches the type, so a FLAT
             * discount is never counted among percent discounts; any other type counts 0.
             */
            private fun countInCart(discount: Discount): Int {
                return  when (discount.type) {
                    Discount.DiscountType.FLAT -> {
                        CartApi.getCartAmountDiscounts().count { it.pk == discount.pk }
                    }
                    Discount.DiscountType.PERCENT -> {
                        CartApi.getCartPercentDiscounts().count { it.pk == discount.pk }
                    }
                    else -> 0
                }
            }

            private fun buildLabel(discount : Discount, context: Context) : String {
                return when (discount.type) {
                    Discount.DiscountType.FLAT -> {
                        val value = Money(discount.value)
                        context.getString(R.string.discount_s_off, value.toString())
                    }
                    Discount.DiscountType.PERCENT -> {
                        // A value of 15.00 becomes "15" followed by the percent_sign string, while
                        // 12.50 keeps its decimals.
                        val percentage = discount.value.toPlainString().removeSuffix(".00") +
                                context.getString(R.string.percent_sign)
                        context.getString(R.string.discount_s_off, percentage)
                    }
                    else -> ""
                }
            }
        }


        fun bind(
            discount: Discount,
            clicksDisabled: Boolean,
            saleMode: TransactionMode,
            snackBarPresenter: SnackBarPresenter,
            tablet: Boolean) {

            binding.itemNameAbbrev.visibility = View.GONE

            val context = itemView.context

            val drawable = ContextCompat.getDrawable(context, R.drawable.oval_button)
            ImageHandler.applyColorFilter(drawable,
                if (discount.color != 0) discount.color else Color.GRAY
            )
            binding.itemImage.setImageDrawable(drawable)
            binding.discountImage.visibility = View.VISIBLE

            binding.itemName.text = discount.name
            binding.itemPrice.text = buildLabel(discount, context)

            val timesInCart = countInCart(discount)

            // The badge is hidden when the discount is not in the cart, so a recycled row does not
            // keep a stale count.
            binding.quantity.visibility = if (timesInCart > 0) View.VISIBLE else View.GONE
            binding.quantity.text = timesInCart.toString()

            if (clicksDisabled) {
                itemView.isEnabled = false
                // The listener is cleared explicitly because a recycled view would otherwise keep
                // the listener from its previous row.
                itemView.setOnClickListener(null)
            } else {
                itemView.isEnabled = true
                itemView.setOnClickListener {
                    applyDiscountToCart(
                        snackBarPresenter,
                        saleMode,
                        discount,
                        binding,
                        timesInCart,
                        tablet,
                        context,
                        it
                    )
                }
            }
        }
    }
}
