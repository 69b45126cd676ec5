/*
 * Shows flash-report rows in a RecyclerView, where header entries and data entries share one list
 * and are told apart by their runtime type. getItemViewType maps each entry to one of two view
 * types, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the entry
 * back to the type its holder expects. Headers resolve string resources for a title and optional
 * column labels. Items show a name, indent sub-items, and format the quantity and total.
 */
package com.jalrorex.presentation.views.nativereports

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalrorex.domain.reports.FlashReportsBaseItem
import com.jalrorex.domain.reports.FlashReportsItem
import com.jalrorex.domain.reports.FlashReportsItemHeader
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.NativeReportsFlashReportsHeaderBinding
import com.jalrorex.panywhere.presentation.databinding.NativeReportsFlashReportsItemBinding

class NativeReportsFlashReportsAdapter(private val flashReportsItems: List<FlashReportsBaseItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val viewTypeHeader = 0
        private const val viewTypeItem = 1
    }

    override fun getItemCount(): Int = flashReportsItems.size

    /**
     * Any entry that is not a FlashReportsItemHeader gets the item type, so the cast in
     * onBindViewHolder assumes every such entry is a FlashReportsItem.
     */
    override fun getItemViewType(position: Int) =
        when (flashReportsItems[position]) {
            is FlashReportsItemHeader -> viewTypeHeader
            else -> viewTypeItem
        }

    /**
     * The holder's class was picked from this same position's view type, so each cast matches the
     * entry that getItemViewType classified.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            holder.onBind(flashReportsItems[position] as FlashReportsItemHeader)
        } else {
            (holder as ItemViewHolder).onBind((flashReportsItems[position] as FlashReportsItem))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == viewTypeHeader) {
            val binding =
                NativeReportsFlashReportsHeaderBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            HeaderViewHolder(binding)
        } else {
            val binding =
                NativeReportsFlashReportsItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            ItemViewHolder(binding)
        }
    }

    class HeaderViewHolder(
        val binding: NativeReportsFlashReportsHeaderBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The title is always set. Each optional label is made visible and filled only when its
         * resource id is non-null; otherwise its visibility is left as it was.
         */
        fun onBind(item: FlashReportsItemHeader) {
            binding.flashReportTitle.text = binding.flashReportTitle.context.getString(item.titleLabel)
            item.subtitleLabel?.let {
                binding.flashReportsSubtitle.visibility = View.VISIBLE
                binding.flashReportsSubtitle.text = binding.flashReportsSubtitle.context.getString(it)
            }
            item.quantityLabel?.let {
                binding.flashReportsQuantityLabel.visibility = View.VISIBLE
                binding.flashReportsQuantityLabel.text = binding.flashReportsQuantityLabel.context.getString(it)
            }
            item.totalLabel?.let {
                binding.flashReportsSoldLabel.visibility = View.VISIBLE
                binding.flashReportsSoldLabel.text = binding.flashReportsSoldLabel.context.getString(it)
            }
        }
    }

    class ItemViewHolder(
        val binding: NativeReportsFlashReportsItemBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Read once from the freshly inflated layout so that regular items can restore the
         * original left inset after this holder was reused for a sub-item.
         */
        private val defaultLeftPadding = binding.flashReportsName.paddingLeft

        fun onBind(item: FlashReportsItem) {
            // The string resource is used only when the name is empty and a resource id exists;
            // otherwise the raw name is shown, even if it is empty.
            binding.flashReportsName.text =
                if (item.name.isEmpty() && item.nameResId != null) {
                    binding.flashReportsName.context.getString(item.nameResId!!)
                } else item.name
            // A sub-item gets a left inset from tens_default and zero on the other sides. A
            // regular item gets the saved left padding back and keeps its current top, right and
            // bottom padding.
            if (item.isSubItem) {
                binding.flashReportsName.setPadding(
                    binding.flashReportsName.context.resources.getDimension(R.dimen.tens_default).toInt(),
                    0,
                    0,
                    0
                )
            } else {
                binding.flashReportsName.setPadding(
                    defaultLeftPadding,
                    binding.flashReportsName.paddingTop,
                    binding.flashReportsName.paddingRight,
                    binding.flashReportsName.paddingBottom
                )
            }

            // Whole values print with no decimals, so 5.0 becomes "5". Fractions are rounded to
            // three places and then trailing zeros are stripped, so 2.5 gives "2.500" and then
            // "2.5". A null sold leaves the text null.
            binding.flashReportsSold.text = item.sold?.let {
                val doubleValue = it.toDouble()
                if (doubleValue % 1.0 == 0.0) {
                    doubleValue.toInt().toString() // Integer value
                } else {
                    String.format("%.3f", doubleValue).trimEnd('0').trimEnd('.')
                }
            }
            binding.flashReportsSales.text = item.total?.toDollarString()
        }
    }
}
