/*
 * Shows a product sales report as one RecyclerView list built from a flat list of section headers,
 * column-label rows, product rows and subtotal rows. getItemViewType maps each item's class to a
 * view type, onCreateViewHolder inflates a matching holder for that type, and onBindViewHolder
 * casts the item and holder to the matching pair. Headers and column rows share the header layout,
 * while products and subtotals share the item layout. The list is fixed at construction and read
 * by position in all three overrides.
 */
package com.jalrorex.presentation.views.nativereports

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalrorex.core.log.NABLog
import com.jalrorex.domain.reports.ProductSalesReportColumnsItem
import com.jalrorex.domain.reports.ProductSalesReportsBaseItem
import com.jalrorex.domain.reports.ProductSalesReportsItem
import com.jalrorex.domain.reports.ProductSalesReportsSectionHeaderItem
import com.jalrorex.domain.reports.ProductSalesReportsSectionSubTotalsItem
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.NativeReportsProductSalesReportsHeaderBinding
import com.jalrorex.panywhere.presentation.databinding.NativeReportsProductSalesReportsItemBinding

/**
 * Every item must be one of the four row classes; anything else is given the subtotal type and
 * then fails the cast in onBindViewHolder.
 */
class NativeReportsProductSalesReportsAdapter(private val productSalesItems: List<ProductSalesReportsBaseItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private val TAG = NativeReportsProductSalesReportsAdapter::class.java.simpleName

        private const val HEADER_VIEW_TYPE = 0
        private const val COLUMN_VIEW_TYPE = 1
        private const val ITEM_VIEW_TYPE = 2
        private const val SUBTOTAL_VIEW_TYPE = 3
    }

    override fun getItemCount(): Int = productSalesItems.size

    /**
     * Each view type has its own recycling pool, so a holder is only ever rebound with the row
     * kind it was created for.
     */
    override fun getItemViewType(position: Int): Int {
        return when (productSalesItems[position]) {
            is ProductSalesReportsSectionHeaderItem -> HEADER_VIEW_TYPE
            is ProductSalesReportColumnsItem -> COLUMN_VIEW_TYPE
            is ProductSalesReportsItem -> ITEM_VIEW_TYPE
            else -> SUBTOTAL_VIEW_TYPE // any other row is for subtotals
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = productSalesItems[position]
        NABLog.d(TAG, "onBindViewHolder: $item")
        // The branch is picked from the holder's class, so each cast relies on getItemViewType and
        // onCreateViewHolder agreeing on the same type number.
        when (holder) {
            is HeaderViewHolder -> {
                NABLog.d(TAG, "onBindViewHolder: HeaderViewHolder")
                holder.onBind(item as ProductSalesReportsSectionHeaderItem)
            }

            is ColumnViewHolder -> {
                NABLog.d(TAG, "onBindViewHolder: ColumnViewHolder")
                holder.onBind(item as ProductSalesReportColumnsItem)
            }

            is ItemViewHolder -> {
                NABLog.d(TAG, "onBindViewHolder: ItemViewHolder")
                holder.onBind(item as ProductSalesReportsItem)
            }

            else -> {
                NABLog.d(TAG, "onBindViewHolder: ELSE - SubtotalViewHolder")
                // should be row for subtotals
                (holder as SubtotalViewHolder).onBind(item as ProductSalesReportsSectionSubTotalsItem)
            }
        }
    }

    /**
     * Column rows reuse the header layout and subtotal rows reuse the item layout, and their
     * holders then adjust what is shown.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            HEADER_VIEW_TYPE -> {
                HeaderViewHolder(
                    NativeReportsProductSalesReportsHeaderBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            }

            COLUMN_VIEW_TYPE -> {
                ColumnViewHolder(
                    NativeReportsProductSalesReportsHeaderBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            }

            ITEM_VIEW_TYPE -> {
                ItemViewHolder(
                    NativeReportsProductSalesReportsItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            }

            else -> {
                SubtotalViewHolder(
                    NativeReportsProductSalesReportsItemBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            }
        }
    }

    class HeaderViewHolder(val binding: NativeReportsProductSalesReportsHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun onBind(item: ProductSalesReportsSectionHeaderItem) {
            // When both are set, headerName is applied last and replaces the text from headerRes.
            binding.productSalesReportTitle.apply {
                item.headerRes?.let { setText(context.getString(it)) }
                item.headerName?.let { text = it }
            }
        }
    }

    class ColumnViewHolder(val binding: NativeReportsProductSalesReportsHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun onBind(item: ProductSalesReportColumnsItem) {
            // getDimension returns pixels, and toInt truncates them; the padding is left
            // 20-default, top 0, right and bottom tens-small.
            binding.root.apply {
                val tensSmall = resources.getDimension(R.dimen.tens_small).toInt()
                val twentyDefault = resources.getDimension(R.dimen.twenty_default).toInt()
                setPadding(
                    twentyDefault,
                    0,
                    tensSmall,
                    tensSmall
                )
            }
            // The shared header layout is switched from a title row to the row of column labels.
            binding.productSalesReportTitle.visibility = View.GONE
            binding.productSalesReportsSubtitle.visibility = View.VISIBLE
            binding.productSalesReportsAvgPriceLabel.visibility = View.VISIBLE
            binding.productSalesReportsSoldLabel.visibility = View.VISIBLE
            binding.productSalesReportsTotalLabel.visibility = View.VISIBLE
        }
    }

    class ItemViewHolder(val binding: NativeReportsProductSalesReportsItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun onBind(item: ProductSalesReportsItem) {
            // When both are set, nameRes is applied last and wins over name.
            item.name?.let { itemName -> binding.flashReportsName.text = itemName }
            item.nameRes?.let { itemNameRes -> binding.flashReportsName.text = binding.root.context.getString(itemNameRes) }
            // A whole count such as 2.0 is shown as "2". Otherwise 0.5 is formatted as "0.500" and
            // trimmed to "0.5", and 1.25 becomes "1.25".
            binding.flashReportsSold.text = if (item.sold % 1.0 == 0.0) {
                item.sold.toInt().toString() // show just the integral part if no decimal
            } else {
                "%.3f".format(item.sold).trimEnd('0').trimEnd('.') // Remove trailing zeros if there's a decimal
            }
            binding.flashReportsSales.text = item.total.toDollarString()
            // A null avgPrice sets the text to null, which leaves the cell empty.
            binding.flashReportsAvgPrice.text = item.avgPrice?.toDollarString()
        }
    }

    class SubtotalViewHolder(val binding: NativeReportsProductSalesReportsItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun onBind(item: ProductSalesReportsSectionSubTotalsItem) {
            with(binding) {
                // The label is always a string resource, unlike product rows, which may carry a
                // plain name.
                flashReportsName.text = flashReportsName.context.getString(item.subtotalLabelRes)
                flashReportsSales.text = item.total.toDollarString()
                // The quantity is formatted with the same whole-or-three-decimals rule that
                // product rows use.
                item.sold?.let { sold ->
                    val quantity = sold.toDouble()
                    flashReportsSold.text = if (quantity % 1.0 == 0.0) {
                        quantity.toInt().toString() // show just the integral part if no decimal
                    } else {
                        "%.3f".format(quantity).trimEnd('0').trimEnd('.') // Remove trailing zeros if there's a decimal
                    }
                    if (quantity.toString().isNotEmpty()) {
                        // INVISIBLE hides the average price but keeps its space, so the sold and
                        // total cells keep the same positions as on product rows.
                        flashReportsAvgPrice.visibility = View.INVISIBLE
                    } else {
                        flashReportsAvgPrice.visibility = View.GONE
                    }
                } ?: run {
                    flashReportsSold.text = null
                    flashReportsAvgPrice.visibility = View.GONE
                }
            }
        }
    }
}
