/*
 * Shows a fixed list of categories in a Spinner, drawing each row as the category's name beside a
 * dot filled with its color. getView and getDropDownView work the same way: they inflate a new row
 * or rebind a recycled one through CategorySpinnerAdapterRowBinding, then fill it from getItem.
 * Observer registration does nothing, so later changes to the list are never announced to the
 * spinner.
 */
package com.jalrorex.util.spinner

import android.database.DataSetObserver
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SpinnerAdapter
import ban.card.payanywhere.R
import com.jalrorex.api.model.Category
import com.jalrorex.paengine.databinding.CategorySpinnerAdapterRowBinding

class CategorySpinnerAdapter(categoryList: List<Category>) : SpinnerAdapter {

    private val categories: List<Category> = categoryList
    var categoryRequired: Boolean = false

    override fun registerDataSetObserver(dataSetObserver: DataSetObserver) {}
    override fun unregisterDataSetObserver(dataSetObserver: DataSetObserver) {}
    override fun getCount(): Int {
        return this.categories.size
    }

    override fun getItem(index: Int): Category? {
        // Returns null when the list is empty or the index is at or past the end; for example,
        // with 3 categories, index 3 gives null.
        return if (categories.isNotEmpty() && index < categories.size) {
            categories[index]
        } else {
            null
        }
    }

    override fun getItemId(index: Int): Long {
        return 0
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getView(position: Int, view: View?, viewGroup: ViewGroup): View {
        val binding = if (view == null) {
            CategorySpinnerAdapterRowBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
        } else {
            // A recycled row is rebound rather than inflated, so its child views are reused.
            CategorySpinnerAdapterRowBinding.bind(view)
        }

        val category = getItem(position)

        // When getItem returns null, the row keeps whatever name and dot the layout or the
        // recycled view already had.
        category?.let { cat ->
            binding.categoryName.text = cat.name
            val dotView = binding.categoryColorDot
            dotView.visibility = View.VISIBLE
            // The background is set again before the cast, so each row gets its own drawable
            // instance to recolor; the cast only works if dot_category_color inflates to a
            // GradientDrawable.
            dotView.setBackgroundResource(R.drawable.dot_category_color)
            (dotView.background as GradientDrawable).setColor(cat.color)
        }

        return binding.root
    }

    override fun getDropDownView(position: Int, view: View?, viewGroup: ViewGroup): View {
        val binding = if (view == null) {
            CategorySpinnerAdapterRowBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
        } else {
            CategorySpinnerAdapterRowBinding.bind(view)
        }

        val category = getItem(position)

        category?.let { cat ->
            binding.categoryName.text = cat.name
            val dotView = binding.categoryColorDot
            dotView.setBackgroundResource(R.drawable.dot_category_color)
            (dotView.background as GradientDrawable).setColor(cat.color)
        }

        return binding.root
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun isEmpty(): Boolean {
        return false
    }
}
