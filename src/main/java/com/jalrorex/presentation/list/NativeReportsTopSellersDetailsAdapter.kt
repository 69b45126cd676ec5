/*
 * Shows top-seller report rows that are either items or categories, one list at a time. showItems
 * and showCategories refill their backing list, set which list is visible and refresh everything.
 * Item count, dividers and binding all read that visible list. Each holder formats the comparison
 * percentage with a sign and a color. It shows the total as a money string or as a sold count,
 * depending on sortMode, which is read at bind time.
 */
package com.jalrorex.presentation.list

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalrorex.domain.reports.ReportsTopSellerCategory
import com.jalrorex.domain.reports.ReportsTopSellerItem
import com.jalrorex.domain.reports.ReportsTopSellersDetails
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.panywhere.presentation.databinding.NativeReportsTopSellersDetailsLayoutBinding
import com.jalrorex.presentation.util.loadImageFromBytes
import com.jalrorex.presentation.util.SmartDividerAdapter
import com.jalrorex.presentation.viewmodels.nativereports.SortMode
import java.math.BigDecimal
import kotlin.math.abs
import kotlin.math.roundToInt

class NativeReportsTopSellersDetailsAdapter(val list: List<String> = emptyList()) : RecyclerView.Adapter<NativeReportsTopSellersDetailsAdapter.NativeReportsDetailsViewHolder>(), SmartDividerAdapter {
    
    companion object {
        private fun createItemList(): ArrayList<ReportsTopSellerItem> = ArrayList()
        private fun createCategoryList(): ArrayList<ReportsTopSellerCategory> = ArrayList()
    }
    
    private val items by lazy { createItemList() }
    private val categories by lazy { createCategoryList() }
    
    private val itemList: ArrayList<ReportsTopSellerItem>
        get() = items
    
    private var showingItems = true
    /**
     * Read when a row is bound; changing it triggers no refresh, so only rows bound afterwards use
     * the new mode.
     */
    var sortMode = SortMode.VOLUME
    
    /**
     * Typed as List<*> because it holds either list; onBindViewHolder sorts rows out by type.
     */
    private val visibleList: List<*>
        get() = if (showingItems) itemList else categoriesList
    
    private val categoriesList: ArrayList<ReportsTopSellerCategory>
        get() = categories
    
    override fun getItemCount(): Int = visibleList.size
    
    /**
     * Draws a divider under every row but the last: with three rows, positions 0 and 1 get one and
     * position 2 does not.
     */
    override fun shouldDrawDivider(position: Int): Boolean = position < itemCount - 1

    inner class NativeReportsDetailsViewHolder(binding: NativeReportsTopSellersDetailsLayoutBinding) : RecyclerView.ViewHolder(binding.root) {

        private val itemImageContainer: CardView
        private val itemNameAbbrev: TextView
        private val compareText: TextView
        private val topSellerColorView: View
        private val topSellerText: TextView
        private val totalText: TextView
        private val itemImage: ImageView

        private val grayColor = ContextCompat.getColor(binding.root.context, R.color.gray)
        private val greenColor = ContextCompat.getColor(binding.root.context, R.color.green)
        private val redColor = ContextCompat.getColor(binding.root.context, R.color.red)

        /**
         * mutate gives this holder its own drawable state, so the gray filter does not tint other
         * users of the same resource.
         */
        private val ovalDrawable = ContextCompat.getDrawable(binding.root.context, R.drawable.oval_button)?.apply { 
            mutate().colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.GRAY, BlendModeCompat.SRC_ATOP)
        }
        
        init {
            itemImageContainer = binding.itemImageContainer
            itemNameAbbrev = binding.itemNameAbbrev
            compareText = binding.compare
            topSellerColorView = binding.topSellerColor
            topSellerText = binding.topSeller
            totalText = binding.total
            itemImage = binding.itemImage
        }

        fun bind(item: ReportsTopSellerItem) {            
            // Both bind methods set the image and color-swatch visibility explicitly, so each
            // undoes what the other showed.
            itemImageContainer.visibility = View.VISIBLE
            topSellerColorView.visibility = View.GONE
            
            compareText.visibility = if (item.isComparing) View.VISIBLE else View.GONE
            compareText.setPercentageText(item.comparisonPercentage.toBigDecimal())
            topSellerText.text = item.name
            
            totalText.text = when (sortMode) {
                SortMode.VOLUME -> item.totalWithModifier.toDollarString()
                SortMode.QUANTITY -> item.sold.toString()
            }
            
            // With no thumbnail, a gray oval with the first two letters of the name is shown: "Hot
            // Dog" becomes "HOTDOG" and shows "HO", and a one-letter name shows as is.
            if (item.itemThumbnail.isBlank()) {
                itemImage.setImageDrawable(ovalDrawable)
                itemNameAbbrev.text = item.name.replace(" ", "").uppercase().let { 
                    if (it.length > 1) it.substring(0..1) else it 
                }
                itemNameAbbrev.visibility = View.VISIBLE
            } else {
                itemNameAbbrev.visibility = View.GONE
                itemImage.loadImageFromBytes(item.itemThumbnail)
            }
            
        }

        /**
         * Values of magnitude 100 or more are rounded to whole numbers with the default locale's
         * grouping, so 1234.6 shows as +1,235% and -150.6 as -151% in red; smaller ones keep the
         * BigDecimal's own digits, so 12.5 shows as +12.5% in green.
         */
        fun TextView.setPercentageText(amountInDecimal: BigDecimal) {
            val percentageRounded = amountInDecimal.toFloat()
            val percentageString = if (abs(percentageRounded) >= 100) "%,d".format(percentageRounded.roundToInt()) else amountInDecimal.toString()

            val color: Int
            val formattedPercentage: String
            // Only the exact text 0.00 counts as zero and is shown in gray with fixed text;
            // negatives need no added sign because the string already carries the minus.
            if (percentageString == "0.00") {
                color = grayColor
                formattedPercentage = "$0%"
            } else if (amountInDecimal > BigDecimal.ZERO) {
                color = greenColor
                formattedPercentage = "+$percentageString%"
            } else {
                color = redColor
                formattedPercentage = "$percentageString%"
            }

            text = formattedPercentage
            setTextColor(color)
        }

        fun bind(category: ReportsTopSellerCategory) {
            itemImageContainer.visibility = View.GONE
            topSellerColorView.visibility = View.VISIBLE
            
            compareText.visibility = if (category.isComparing) View.VISIBLE else View.GONE
            compareText.setPercentageText(category.comparisonPercentage.toBigDecimal())
            topSellerText.text = category.name
            totalText.text = category.totalWithModifier.toDollarString()
            // The category's own color fills the swatch that is shown instead of the image.
            topSellerColorView.backgroundTintList = ColorStateList.valueOf(category.color)
        }
        
    }
    
    @SuppressLint("NotifyDataSetChanged")
    fun showCategories(reportsPaymentTypes: ReportsTopSellersDetails) {
        // The item list is left as it was; only the visible flag and the category list change.
        showingItems = false
        
        categoriesList.clear()
        categoriesList.addAll(reportsPaymentTypes.categories)
        
        // A full refresh is used because both the row count and the row type can change.
        notifyDataSetChanged()
    }
    
    @SuppressLint("NotifyDataSetChanged")
    fun showItems(reportsPaymentTypes: ReportsTopSellersDetails) {
        showingItems = true
        
        itemList.clear()
        itemList.addAll(reportsPaymentTypes.items)
        
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: NativeReportsDetailsViewHolder, position: Int) {
        if (position < 0 || position >= visibleList.size) return

        // Marks the holder as not recyclable, so RecyclerView does not reuse it for another
        // position.
        holder.setIsRecyclable(false)

        val listItem = visibleList[position]
        // Anything that is not an item is treated as a category, the only other type the visible
        // list holds.
        if (listItem is ReportsTopSellerItem) {
            holder.bind(listItem)
        } else {
            holder.bind(listItem as ReportsTopSellerCategory)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int): NativeReportsDetailsViewHolder {
        val view = NativeReportsTopSellersDetailsLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return NativeReportsDetailsViewHolder(view)
    }
}
