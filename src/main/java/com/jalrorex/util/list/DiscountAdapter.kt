/*
 * Binds discounts into the shared edit-mode row layout and opens a discount for editing when it is
 * tapped. onBindViewHolder reads each Discount from currentList, tints its icon and builds a price
 * label that depends on the discount type. onDiscountClicked opens AddDiscountActivity on phones
 * or AddDiscountDialogFragment on tablets, but only when the context is an EditInventoryActivity
 * that allows editing. In every other case it shows the no-connectivity alert, and only if the
 * context is a BaseReaderActivity.
 */
package com.jalrorex.util.list

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ban.card.payanywhere.R

import com.jalrorex.api.GeneralApi
import com.jalrorex.api.model.Discount
import com.jalrorex.core.BaseActivity
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.domain.common.Money
import com.jalrorex.domain.common.UserActions
import com.jalrorex.enums.EditInventoryMode
import com.jalrorex.presentation.list.DifferListAdapter
import com.jalrorex.ui.inventory.AddDiscountActivity
import com.jalrorex.ui.inventory.AddDiscountDialogFragment
import com.jalrorex.ui.inventory.EditInventoryActivity
import com.jalrorex.util.DeviceUtil
import com.jalrorex.util.image.ImageHandler
import com.jalrorex.view.CustomDiscountEditText

import org.koin.java.KoinJavaComponent

class DiscountAdapter(private val context: Context, deviceUtil: DeviceUtil) : DifferListAdapter<Discount, DiscountAdapter.ViewHolder>(DiscountDiffCallback2()) {

    /**
     * Read once from deviceUtil when the adapter is built, and used to choose between the activity
     * and the dialog on click.
     */
    private val tablet: Boolean
    private val layoutId: Int = R.layout.edit_mode_default_row

    init { tablet = deviceUtil.isTablet() }

    override fun getLayoutId() = layoutId

    override fun createViewHolder(v: View, viewType: Int): DiscountAdapter.ViewHolder {
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val discount = currentList[position]
        // Visibility is set on every bind because rows are recycled.
        holder.itemNameAbbrev.visibility = View.GONE
        // A colour of 0 counts as unset and falls back to gray.
        ImageHandler.applyColorFilter(holder.image.drawable, if (discount.color != 0 ) discount.color else Color.GRAY)
        holder.discountImage.visibility = View.VISIBLE
        holder.name.text = discount.name
        val price = when (discount.type) {
            Discount.DiscountType.FLAT -> context.resources.getString(R.string.discount_s_off, Money(discount.value).toString())
            Discount.DiscountType.PERCENT -> {
                context.resources.getString(R.string.discount_s_off,
                        StringBuilder(discount.value.toPlainString().removeSuffix(".00")).apply {
                            append(context.resources.getString(R.string.percent_sign))
                        }.toString())
            }
            else -> {
                ""
            }
        }
        holder.price.text = price
        holder.itemView.setOnClickListener {
            onDiscountClicked(discount, it)
        }
    }


    private fun onDiscountClicked(discount: Discount, it: View?) {
        // Any other kind of context skips editing and goes to the else branch.
        val editInventoryActivity = if (context is EditInventoryActivity) context else null

        if (editInventoryActivity != null && editInventoryActivity.isEditAllowed) {
            // The user action and the isEditDialogOpen flag are set before either screen is
            // opened, on both paths.
            KoinJavaComponent.get<GeneralApi>(GeneralApi::class.java).mappedUserActions = UserActions.ACTION_SELECT_DISCOUNT.getActionIdentifier()
            EditInventoryActivity.isEditDialogOpen = true
            if (!tablet) {
                (context as EditInventoryActivity).startActivity(Intent(context, AddDiscountActivity::class.java)
                        .putExtra("KEY", discount.pk)
                        .putExtra("MODE", EditInventoryMode.UPDATE.toString()))

            } else {
                // Stays null for types other than FLAT and PERCENT, and is passed that way to
                // newInstance.
                var startingChoice: CustomDiscountEditText.MoneyPickerMode? = null
                when (discount.type) {
                    Discount.DiscountType.FLAT -> startingChoice = CustomDiscountEditText.MoneyPickerMode.AMOUNT
                    Discount.DiscountType.PERCENT -> startingChoice = CustomDiscountEditText.MoneyPickerMode.PERCENT
                    else -> {}
                }
                val baseActivity = if (context is BaseActivity) context else null
                val fm = baseActivity?.supportFragmentManager
                // Without a BaseActivity context no dialog is shown, even though the action and
                // the flag above are already set.
                if (fm != null) {
                    AddDiscountDialogFragment.newInstance(discount, EditInventoryMode.UPDATE, startingChoice, null)
                            .show(fm, "")
                }
            }
        } else {
            val baseReaderActivity = if (context is BaseReaderActivity) context else null
            baseReaderActivity?.showNoConnectivityAlert(null)
        }
    }

    /**
     * Finds each view once per inflated row so that binding does no view lookups.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById<ImageView>(R.id.itemImage)
        val discountImage: ImageView = itemView.findViewById<ImageView>(R.id.discountImage)
        val name: TextView = itemView.findViewById<TextView>(R.id.itemName)
        val price: TextView = itemView.findViewById<TextView>(R.id.itemPrice)
        val itemNameAbbrev: TextView = itemView.findViewById<TextView>(R.id.itemNameAbbrev)
        val imageContainer: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.imageContainer)
        val stockAlert: TextView = itemView.findViewById<TextView>(R.id.stockAlert)
    }
}
