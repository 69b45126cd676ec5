/*
 * Shows inventory categories in a RecyclerView, each row as a tinted dot and the category name,
 * and opens the category editor when a row is clicked. Updates are diffed through
 * CategoryDiffCallback, and rows are keyed by nabPk as stable ids. Clicks only act inside an
 * EditInventoryActivity that allows editing. There they record the user action and set the shared
 * open-dialog flag, then start AddCategoryActivity on phones or show AddCategoryDialogFragment on
 * tablets.
 */
package com.jalrorex.util.list

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import ban.card.payanywhere.R

import com.jalrorex.api.GeneralApi
import com.jalrorex.api.model.Category
import com.jalrorex.domain.common.UserActions
import com.jalrorex.enums.EditInventoryMode
import com.jalrorex.presentation.list.DifferListAdapter
import com.jalrorex.ui.inventory.AddCategoryActivity
import com.jalrorex.ui.inventory.AddCategoryDialogFragment
import com.jalrorex.ui.inventory.EditInventoryActivity
import com.jalrorex.util.DeviceUtil

import org.koin.java.KoinJavaComponent

class CategoryAdapter(deviceUtil: DeviceUtil)
        : DifferListAdapter<Category, CategoryAdapter.ViewHolder>(CategoryDiffCallback()) {

    init {
        // Stable ids require getItemId to give each category a distinct, unchanging value; here
        // that value is its nabPk.
        setHasStableIds(true)
    }

    /**
     * This is read once at construction, so the choice between the phone and tablet editor stays
     * fixed for this adapter's life.
     */
    val isTablet = deviceUtil.isTablet()

    private val generalApi: GeneralApi by KoinJavaComponent.inject(GeneralApi::class.java)

    override fun getItemId(position: Int): Long {
        return currentList[position].nabPk
    }

    override fun getLayoutId(): Int {
        return R.layout.edit_mode_default_row
    }

    override fun createViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = currentList[position]

        // These views are set to GONE on every bind, so a recycled holder never shows them for a
        // category row.
        holder.itemNameAbbrev.visibility = View.GONE
        holder.discountImage.visibility = View.GONE
        holder.price.visibility = View.GONE

        // mutate() gives this row its own drawable state, so the MULTIPLY filter with
        // category.color does not tint other views that use the oval_button resource.
        var drawable = ContextCompat.getDrawable(holder.itemView.context, R.drawable.oval_button)
        drawable?.mutate()?.colorFilter = PorterDuffColorFilter(category.color, PorterDuff.Mode.MULTIPLY)

        holder.image.setImageDrawable(drawable)

        // RelativeLayout.LayoutParams takes its width and height in pixels, so the dot is 24 by 24
        // pixels.
        val layoutParams = RelativeLayout.LayoutParams(24, 24)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        holder.image.layoutParams = layoutParams

        holder.name.text = category.name

        // The listener captures this bind's category, so rebinding a recycled holder replaces it
        // with the new row's category.
        holder.itemView.setOnClickListener { onCategoryClicked(holder, this, category, it) }
    }

    companion object {

        /**
         * Being in the companion, this function reaches the adapter's private generalApi through
         * the categoryAdapter argument. With any other context type a click does nothing, and when
         * editing is not allowed it only shows the no-connectivity alert.
         */
        private fun onCategoryClicked(holder: ViewHolder, categoryAdapter : CategoryAdapter, category: Category, view: View) {

            var activity = holder.itemView.context as? EditInventoryActivity

            if(activity != null) {
                if (activity.isEditAllowed) {
                    // The user action and the open flag are both set before either editor is
                    // shown.
                    categoryAdapter.generalApi.mappedUserActions = UserActions.ACTION_SELECT_CATEGORY.actionIdentifier
                    EditInventoryActivity.isEditDialogOpen = true
                    if (!categoryAdapter.isTablet) {
                        // The editor receives the category pk under KEY and the UPDATE mode's
                        // string under MODE.
                        val intent = Intent(holder.itemView.context, AddCategoryActivity::class.java)
                            .putExtra("KEY", category.pk)
                            .putExtra("MODE", com.jalrorex.enums.EditInventoryMode.UPDATE.toString())
                        activity.startActivity(intent)
                    } else {

                        val addCategoryDialogFragment = AddCategoryDialogFragment.newInstance(category, EditInventoryMode.UPDATE, null)
                        addCategoryDialogFragment.show(activity.supportFragmentManager, "")
                    }
                } else {
                    activity.showNoConnectivityAlert(null)
                }
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val image = itemView.findViewById<ImageView>(R.id.itemImage)
        val discountImage = itemView.findViewById<ImageView>(R.id.discountImage)
        val name = itemView.findViewById<TextView>(R.id.itemName)
        val price = itemView.findViewById<TextView>(R.id.itemPrice)
        val itemNameAbbrev = itemView.findViewById<TextView>(R.id.itemNameAbbrev)
        val imageContainer = itemView.findViewById<RelativeLayout>(R.id.imageContainer)
        val stockAlert = itemView.findViewById<TextView>(R.id.stockAlert)
    }
}
