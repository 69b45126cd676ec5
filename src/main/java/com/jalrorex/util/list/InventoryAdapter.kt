/*
 * Shows inventory items with their prices for editing and opens an editor when a row is tapped.
 * Each list entry pairs an InventoryItem with its DbPrices. onBindViewHolder fills a ViewHolder
 * from that pair and attaches the click handler. The row picture is either the item's loaded image
 * or a tinted oval with the name's abbreviation, and the stock alert depends on the hosting
 * activity. A tap shows a gift card alert, starts AddItemActivity on phones or shows
 * AddItemDialogFragment on tablets, and it does this only when the host is an
 * EditInventoryActivity that allows editing.
 */
package com.jalrorex.util.list

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.RecyclerView

import ban.card.payanywhere.R

import com.jalrorex.api.GeneralApi
import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.core.BaseActivity
import com.jalrorex.core.BaseReaderActivity
import com.jalrorex.domain.common.UserActions
import com.jalrorex.enums.EditInventoryMode
import com.jalrorex.presentation.list.DifferListAdapter
import com.jalrorex.presentation.util.loadSaleItemImage
import com.jalrorex.ui.inventory.AddItemActivity
import com.jalrorex.ui.inventory.AddItemDialogFragment
import com.jalrorex.ui.inventory.EditInventoryActivity
import com.jalrorex.util.DeviceUtil
import com.jalrorex.util.toAbbrev

import org.koin.java.KoinJavaComponent

class InventoryAdapter(
    private val context: Context,
    private val imagesEnabled: Boolean,
    private val deviceUtil: DeviceUtil,
    private val inventoryAdapterInterface: InventoryAdapterInterface,
) : DifferListAdapter<Pair<InventoryItem, List<DbPrices>>, InventoryAdapter.ViewHolder>(InventoryItemDiffCallback2()) {
    init {
        // Stable ids come from getItemId, so each item's nabPk must be unique within the list for
        // RecyclerView to match rows correctly.
        setHasStableIds(true)
    }

    private val layoutId = R.layout.edit_mode_default_row

    override fun getLayoutId() = layoutId

    override fun createViewHolder(v: View, viewType : Int) = ViewHolder(v)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val (item, prices) = currentList[position]
        // Hidden on every bind and never shown by this adapter, so a recycled row never keeps it
        // visible.
        holder.discountImage.visibility = View.GONE
        // Views are recycled, so each branch resets both the abbreviation and the image to avoid
        // showing a previous row's state.
        if (item.image != null) {
            holder.itemNameAbbrev.text = ""
            holder.itemNameAbbrev.visibility = View.GONE
            holder.image.loadSaleItemImage(
                imagesEnabled,
                item.imagePath,
                lastTimeUpdated = item.lastTimeUpdated
            )
        } else {
            val background =
                ContextCompat.getDrawable(context, R.drawable.oval_button)?.apply {
                        // mutate() gives this drawable its own state, so the tint does not spread
                        // to other oval_button drawables from the same resource. Items without a
                        // category are tinted gray.
                        mutate().colorFilter =
                            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                                item.category?.color ?: Color.GRAY,
                                BlendModeCompat.MODULATE,
                            )
                    }

            holder.image.setImageDrawable(background)

            holder.itemNameAbbrev.text = item.name.toAbbrev()
            holder.itemNameAbbrev.visibility = View.VISIBLE

            // Only items with a category keep the oval background behind the tinted drawable;
            // resource 0 clears it.
            if (item.category != null) {
                holder.image.setBackgroundResource(R.drawable.oval_button)
            } else {
                holder.image.setBackgroundResource(0)
            }
        }

        holder.name.text = item.name
        holder.price.text = item.price.toString()

        // Visible only when the context is a BaseActivity and requireStockAlert returns true; any
        // other context hides the alert.
        holder.stockAlert.visibility =
            if (((context as? BaseActivity)?.requireStockAlert(prices, item) == true)) {
                View.VISIBLE
            } else {
                View.GONE
            }

        holder.itemView.setOnClickListener {
            val activity = context as? EditInventoryActivity

            // When the context is not an EditInventoryActivity or editing is not allowed, the tap
            // falls through to the no-connectivity alert.
            if (activity?.isEditAllowed == true) {
                KoinJavaComponent.get<GeneralApi>(GeneralApi::class.java).mappedUserActions = UserActions.ACTION_SELECT_ITEM.actionIdentifier
                // The flag is raised before branching and lowered again for gift cards, which open
                // no editor.
                EditInventoryActivity.Companion.isEditDialogOpen = true
                if (item.isGC) {
                    EditInventoryActivity.Companion.isEditDialogOpen = false
                    showGiftCardEditAlert()
                } else if (!deviceUtil.isTablet()) {
                    (context as EditInventoryActivity).startActivity(
                        Intent(context, AddItemActivity::class.java)
                            .putExtra("itemPk", item.pk),
                    )
                } else {
                    (context as? BaseActivity)
                        ?.supportFragmentManager
                        ?.let {
                            // On tablets the editor opens as a dialog in UPDATE mode for the
                            // item's pk; if the context is not a BaseActivity, nothing is shown.
                            AddItemDialogFragment
                                .newInstance(item.pk, "", EditInventoryMode.UPDATE, false)
                                .show(
                                    it,
                                    "addItemFragment",
                                )
                        }
                }
            } else {
                (context as? BaseReaderActivity)?.showNoConnectivityAlert(null)
            }
        }
    }

    private fun showGiftCardEditAlert() {
        inventoryAdapterInterface.showAdapterAlert(R.string.gift_card_edit_message)
    }

    /**
     * Uses the nabPk of the pair's InventoryItem, which matches the stable ids turned on in init.
     */
    override fun getItemId(position: Int) = currentList[position].first.nabPk

    /**
     * Looks up each row view once at creation, so binding does not search the layout again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.itemImage)
        val discountImage: ImageView = itemView.findViewById(R.id.discountImage)
        val name: TextView = itemView.findViewById(R.id.itemName)
        val price: TextView = itemView.findViewById(R.id.itemPrice)
        val itemNameAbbrev: TextView = itemView.findViewById(R.id.itemNameAbbrev)
        val imageContainer: RelativeLayout = itemView.findViewById(R.id.imageContainer)
        val stockAlert: TextView = itemView.findViewById(R.id.stockAlert)
    }
}
