/*
 * Shows inventory categories in a spinner after two fixed entries: position 0 is All Items and
 * position 1 is Favorites, so categories start at position 2. The category list is read once from
 * inventoryApi at construction, and observer registration does nothing, so the spinner is never
 * told about changes. Dropdown rows are inflated fresh on every call, and the colored dots for
 * category rows come from one SpinnerDotCache, so rows with equal colors share a single drawable.
 * The collapsed view is always an emptied row.
 */
package com.jalrorex.util.spinner

import android.database.DataSetObserver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SpinnerAdapter
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.RightNavigationCategoriesRowBinding
import ban.card.payanywhere.databinding.SpinnerFavoritesRowBinding
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.model.Category

class InventoryCategorySpinnerAdapter(var inventoryApi: InventoryApi) : SpinnerAdapter {

    /**
     * The categoryState.items property is read only here; later reads use this stored reference.
     */
    private val categories: List<Category> = inventoryApi.categoryState.items
    private val dotCache = SpinnerDotCache()

    override fun registerDataSetObserver(dataSetObserver: DataSetObserver) {}
    override fun unregisterDataSetObserver(dataSetObserver: DataSetObserver) {}

    override fun getCount(): Int {
        // Two fixed entries plus the categories; for example, 3 categories give a count of 5.
        return categories.size + 2
    }

    override fun getItem(index: Int): Any? {
        if (index < 2) {
            return null // "All Items" and "Favorites"
        }
        // Shifts past the fixed entries; for example, position 4 maps to categories[2].
        val dataIndex = index - 2
        if (dataIndex < categories.size) {
            return categories[dataIndex]
        }
        return null
    }

    override fun getItemId(index: Int): Long {
        // Ids are -1 for All Items, 0 for Favorites, and the category's nabPk for the rest, or 0
        // when it is null.
        when (index) {
            0 -> {
                return -1
            }
            1 -> {
                return 0
            }
            else -> {
                // This index is not range-checked, so callers must pass a position below getCount.
                val category = categories[index - 2]
                return category?.nabPk ?: 0
            }
        }
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getView(position: Int, view: View?, viewGroup: ViewGroup): View {
        val binding = RightNavigationCategoriesRowBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
        // Every child is removed from a fresh row, so the collapsed spinner shows an empty
        // container whatever the position; the passed-in view is ignored.
        binding.root.removeAllViewsInLayout()
        return binding.root
    }

    override fun getDropDownView(position: Int, view: View?, viewGroup: ViewGroup): View {
        val inflater = LayoutInflater.from(viewGroup.context)

        when (position) {
            0 -> {
                val binding = RightNavigationCategoriesRowBinding.inflate(inflater, viewGroup, false)
                binding.rightDrawerImage.setImageResource(R.drawable.circle_all_items)
                binding.rightDrawerTextView.setText(R.string.all_items_cap)
                return binding.root
            }
            1 -> {
                // Favorites uses its own row layout instead of the category row.
                val binding = SpinnerFavoritesRowBinding.inflate(inflater, viewGroup, false)
                binding.rightDrawerTextView.setText(R.string.favorites)
                return binding.root
            }
            else -> {
                val rowBinding = RightNavigationCategoriesRowBinding.inflate(inflater, viewGroup, false)
                val dataIndex = position - 2

                // Positions past the end fall back to the All Items icon with the no-categories
                // text.
                if (dataIndex >= 0 && dataIndex < categories.size) {
                    val cat = categories[dataIndex]

                    // A null color becomes gray inside the cache.
                    rowBinding.rightDrawerImage.setImageDrawable(
                        dotCache.getDrawableForColor(viewGroup.context, cat?.color)
                    )
                    rowBinding.rightDrawerTextView.text = cat?.name
                } else {
                    rowBinding.rightDrawerImage.setImageResource(R.drawable.circle_all_items)
                    rowBinding.rightDrawerTextView.setText(viewGroup.context.getString(R.string.no_categories))
                }

                return rowBinding.root
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return 1
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun isEmpty(): Boolean {
        return false
    }
}
