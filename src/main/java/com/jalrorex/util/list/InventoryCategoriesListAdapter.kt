/*
 * Drives a selectable list of sale filters: an All Items row, a Favorites row, a divider, then one
 * row per category. Positions 0 to 2 are fixed header rows, so a category's index is its position
 * minus HEADER_ITEM_COUNT. Only one row is selected at a time. selectRow moves the selection on
 * tap, highlightSelectedRow restores it when rows are rebound, and onBindViewHolder clears it on
 * recycled rows. Each tap records a user action on GeneralApi, then passes the content type and
 * the category, if any, to onSelectedCategoryChanged.
 */
package com.jalrorex.util.list

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ban.card.payanywhere.R

import com.jalrorex.api.GeneralApi
import com.jalrorex.api.model.Category
import com.jalrorex.domain.common.UserActions
import com.jalrorex.enums.SellListContentType
import com.jalrorex.util.image.ImageHandler

import extensions.inflate

import org.koin.java.KoinJavaComponent

class InventoryCategoriesListAdapter(
    private val onSelectedCategoryChanged: (SellListContentType, Category?) -> Unit,
    private var categories: List<Category>,
) : RecyclerView.Adapter<InventoryCategoriesListAdapter.InventoryCategoryViewHolder>() {
    /**
     * All Items, at position 0, counts as selected before any tap.
     */
    private val initialSelectedPosition = 0

    private var selectedPosition = initialSelectedPosition
    /**
     * The row view last marked selected, kept so that the next selection can clear it.
     */
    private var selectedRow: LinearLayout? = null

    /**
     * Replacing the list rebinds every row. selectedPosition is kept, so the selection stays at
     * the same position even if a different category now sits there.
     */
    var categoriesList: List<Category>
        get() = categories
        set(value) {
            categories = value
            notifyDataSetChanged()
        }

    private fun isDividerPosition(position: Int): Boolean {
        return position == DIVIDER_POSITION
    }

    /**
     * True for positions 0 and 1, the All Items and Favorites rows, because the range stops before
     * HEADER_ITEM_COUNT - 1 = 2.
     */
    private fun isIconRowPosition(position: Int): Boolean {
        return position in ALL_ITEMS_POSITION until HEADER_ITEM_COUNT - 1
    }

    private fun highlightSelectedRow(
        holder: InventoryCategoryViewHolder,
        position: Int,
    ) {
        // Marks the row when it is at the selected position, or when it is at position 0 and
        // nothing has been selected yet, and remembers it as selectedRow.
        if ((selectedRow == null && position == initialSelectedPosition) || selectedPosition == position) {
            holder.rightDrawerItemRow?.isSelected = true
            selectedRow = holder.rightDrawerItemRow
        }
    }

    private fun selectRow(
        view: View,
        holder: InventoryCategoryViewHolder,
        position: Int,
    ) {
        // The previous row is cleared before the new view is marked, so tapping the row that is
        // already selected leaves it selected.
        selectedRow?.isSelected = false
        view.isSelected = true
        selectedRow = holder.rightDrawerItemRow
        selectedPosition = position
    }

    private fun bindRow(
        holder: InventoryCategoryViewHolder,
        position: Int,
    ) {
        when (position) {
            ALL_ITEMS_POSITION -> {
                highlightSelectedRow(holder, position)

                holder.rightDrawerItemRow?.setOnClickListener { view ->
                    onAllItemsClicked(this, holder, position, view)
                }

                holder.rightDrawerItemName?.text = holder.rightDrawerItemName?.context?.getString(R.string.all_items_cap)
                holder.rightDrawerItemImage?.setImageResource(R.drawable.all_items)
            }

            FAVORITES_POSITION -> {
                highlightSelectedRow(holder, position)

                holder.rightDrawerItemRow?.setOnClickListener { view ->
                    onFavoritesClicked(this, holder, position, view)
                }

                holder.rightDrawerItemName?.text = holder.rightDrawerItemName?.context?.getString(R.string.favorites)
                holder.rightDrawerItemImage?.setImageResource(R.drawable.favorites)
            }

            // The divider row gets no text, image or click handler.
            DIVIDER_POSITION -> {
            }

            else -> {
                highlightSelectedRow(holder, position)

                holder.rightDrawerItemRow?.setOnClickListener { view ->
                    onCategoryClicked(this, holder, position, view)
                }

                // Header rows shift the index, so position 5 reads categories[2].
                holder.rightDrawerItemName?.text = categories[position - HEADER_ITEM_COUNT].name
                holder.rightDrawerItemImage?.let {
                    val color = categories[position - HEADER_ITEM_COUNT].color
                    ImageHandler.applyColorFilter(
                        it.drawable,
                        if (color != 0 && color != android.R.color.transparent) {
                            Color.rgb(color shr 16 and 0xff, color shr 8 and 0xff, color and 0xff)
                        } else {
                            Color.GRAY
                        },
                    )
                }
            }
        }
    }

    /**
     * The three header rows always appear, so an empty category list still gives 3 items.
     */
    override fun getItemCount() = categories.size + HEADER_ITEM_COUNT

    override fun getItemViewType(position: Int): Int =
        when {
            isIconRowPosition(position) -> TYPE_ICON_ROW
            isDividerPosition(position) -> TYPE_DIVIDER_ROW
            else -> TYPE_CATEGORY_ROW
        }

    override fun onBindViewHolder(
        holder: InventoryCategoryViewHolder,
        position: Int,
    ) {
        // A recycled holder may still be marked from an earlier position, so it is cleared here
        // unless this is the selected position.
        if (selectedPosition != position) {
            holder.rightDrawerItemRow?.isSelected = false
        }

        bindRow(holder, position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): InventoryCategoryViewHolder {
        val row =
            when (viewType) {
                TYPE_ICON_ROW -> R.layout.right_navigation_icon_row
                TYPE_DIVIDER_ROW -> R.layout.right_navigation_divider_row
                else -> R.layout.right_navigation_categories_row
            }
        val view = parent.inflate(row, false)

        return InventoryCategoryViewHolder(view)
    }

    class InventoryCategoryViewHolder(
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * All three are nullable and used with ?., so a layout that lacks one of these ids just
         * skips that view.
         */
        val rightDrawerItemImage: ImageView? = itemView.findViewById(R.id.rightDrawerImage)
        val rightDrawerItemRow: LinearLayout? = itemView.findViewById(R.id.itemRow)
        val rightDrawerItemName: TextView? = itemView.findViewById(R.id.rightDrawerTextView)
    }

    companion object {
        private const val TYPE_ICON_ROW = 1
        private const val TYPE_CATEGORY_ROW = 2
        private const val TYPE_DIVIDER_ROW = 3

        /**
         * The position constants fix the header order as All Items, Favorites, divider. Changing
         * that order means changing these constants together with HEADER_ITEM_COUNT and the
         * view-type checks.
         */
        private const val HEADER_ITEM_COUNT = 3
        private const val ALL_ITEMS_POSITION = 0
        private const val FAVORITES_POSITION = 1
        private const val DIVIDER_POSITION = 2

        /**
         * The click handlers live in the companion, so they take the adapter as a parameter. Each
         * sets mappedUserActions before it selects the row and calls the callback.
         */
        private fun onAllItemsClicked(
            adapter: InventoryCategoriesListAdapter,
            holder: InventoryCategoryViewHolder,
            position: Int,
            view: View,
        ) {
            KoinJavaComponent.get<GeneralApi>(GeneralApi::class.java)
                .mappedUserActions = UserActions.ACTION_ALL_ITEMS_NEW_SALE.actionIdentifier

            adapter.selectRow(view, holder, position)
            adapter.onSelectedCategoryChanged(SellListContentType.ALL_ITEMS, null)
        }

        private fun onFavoritesClicked(
            adapter: InventoryCategoriesListAdapter,
            holder: InventoryCategoryViewHolder,
            position: Int,
            view: View,
        ) {
            KoinJavaComponent.get<GeneralApi>(GeneralApi::class.java)
                .mappedUserActions = UserActions.ACTION_FAVORITE_NEW_SALE.actionIdentifier

            adapter.selectRow(view, holder, position)
            adapter.onSelectedCategoryChanged(SellListContentType.ITEMS_BY_FAVORITES, null)
        }

        private fun onCategoryClicked(
            adapter: InventoryCategoriesListAdapter,
            holder: InventoryCategoryViewHolder,
            position: Int,
            view: View,
        ) {
            KoinJavaComponent.get<GeneralApi>(GeneralApi::class.java)
                .mappedUserActions = UserActions.ACTION_SELECT_CATEGORY_NEW_SALE.actionIdentifier

            adapter.selectRow(view, holder, position)
            // Reads the category at tap time, using the position captured when the row was bound.
            val selectedCategory = adapter.categories[position - HEADER_ITEM_COUNT]
            adapter.onSelectedCategoryChanged(SellListContentType.ITEMS_BY_CATEGORY, selectedCategory)
        }
    }
}
