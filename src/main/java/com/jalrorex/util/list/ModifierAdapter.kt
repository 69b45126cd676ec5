/*
 * Lists modifier option sets on an inventory edit screen, each row showing the set's name and its
 * option count. It extends DifferListAdapter with ModifierItemDiffCallback, so rows are read from
 * currentList. It keeps the construction context and a tablet flag read once from DeviceUtil.
 * Binding a row hides every image view, sets fixed left margins and attaches a click listener. A
 * click opens the set for update, as a full activity on phones or as a dialog fragment on tablets,
 * but only when the context is an EditInventoryActivity that allows editing.
 */
package com.jalrorex.util.list

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ban.card.payanywhere.R
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.model.DbOptionSets
import com.jalrorex.core.BaseActivity
import com.jalrorex.domain.common.UserActions
import com.jalrorex.enums.EditInventoryMode
import com.jalrorex.paengine.core.PACoreActivity
import com.jalrorex.presentation.list.DifferListAdapter
import com.jalrorex.ui.inventory.AddModifiersActivity
import com.jalrorex.ui.inventory.AddModifiersDialogFragment
import com.jalrorex.ui.inventory.EditInventoryActivity
import com.jalrorex.util.DeviceUtil
import org.koin.java.KoinJavaComponent

class ModifierAdapter(
    context: Context,
    deviceUtil: DeviceUtil
) : DifferListAdapter<ModifierAdapter.ModifierItem, ModifierAdapter.ViewHolder>(ModifierItemDiffCallback()) {

    /**
     * Pairs an option set with the number of options that the row shows in its price field.
     */
    class ModifierItem(val modifier: DbOptionSets, val optionCount: Int)

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.itemImage)
        val discountImage: ImageView = itemView.findViewById(R.id.discountImage)
        val name: TextView = itemView.findViewById(R.id.itemName)
        val price: TextView = itemView.findViewById(R.id.itemPrice)
        val itemNameAbbrev: TextView = itemView.findViewById(R.id.itemNameAbbrev)
        val imageContainer: RelativeLayout = itemView.findViewById(R.id.imageContainer)
        val dividerLine: View = itemView.findViewById(R.id.dividerLine)
        val stockAlert: TextView = itemView.findViewById(R.id.stockAlert)
    }

    private val context: Context

    private val isTablet: Boolean

    init {
        this.context = context!!
        // The tablet check runs once here, and every later click reuses the result.
        isTablet = deviceUtil.isTablet()
    }

    override fun getLayoutId() = R.layout.edit_mode_default_row

    override fun createViewHolder(v: View, viewType: Int) = ViewHolder(v)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val listItem = currentList[position]
        val modifier = listItem.modifier
        val optionCount = listItem.optionCount

        // These views are set to GONE on every bind, so a row reused from another position also
        // loses its image views.
        holder.imageContainer.visibility = View.GONE
        holder.itemNameAbbrev.visibility = View.GONE
        holder.discountImage.visibility = View.GONE
        holder.image.visibility = View.GONE

        holder.name.text = modifier.name
        // optionCount.toString(10) gives the base-10 text, so a count of 3 becomes "3", which is
        // then filled into number_of_options.
        holder.price.text = context.getString(R.string.number_of_options, optionCount.toString(10))

        var layoutParams = holder.name.layoutParams as ViewGroup.MarginLayoutParams
        // These margins are raw pixels, not dp, so their visible size depends on screen density;
        // requestLayout makes the changed params take effect.
        layoutParams.setMargins(20, 0, 0, 0)
        holder.name.requestLayout()

        layoutParams = holder.dividerLine.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.setMargins(40, 0, 0, 0)
        holder.dividerLine.requestLayout()

        // The listener is set again on each bind, so a reused row always acts on the modifier now
        // bound to it.
        holder.itemView.setOnClickListener { onModifierClicked(modifier, it) }
    }

    private fun onModifierClicked(modifier: DbOptionSets, it: View) {

        // The is-check smart-casts context so that isEditAllowed can be read; when either
        // condition fails, the click does nothing.
        if (context is EditInventoryActivity && context.isEditAllowed) {

            // Records the select-modifier action on the GeneralApi instance resolved through Koin,
            // and marks the edit dialog as open, before either screen is shown.
            KoinJavaComponent.get<GeneralApi>(GeneralApi::class.java).mappedUserActions = UserActions.ACTION_SELECT_MODIFIER.actionIdentifier
            EditInventoryActivity.isEditDialogOpen = true

            // Phones start AddModifiersActivity with the set's pk under "KEY" and UPDATE under
            // "MODE". Tablets get a dialog fragment, shown only when the context is a
            // BaseActivity.
            if (!isTablet) {
                (context as PACoreActivity).startActivity(
                    Intent(context, AddModifiersActivity::class.java)
                    .putExtra("KEY", modifier.pk)
                    .putExtra("MODE", EditInventoryMode.UPDATE.toString()))
            } else {
                (context as? BaseActivity)?.supportFragmentManager?.let { fragmentManager ->
                    AddModifiersDialogFragment.newInstance(modifier, EditInventoryMode.UPDATE).show(fragmentManager, "addModifiers")
                }
            }
        }
    }

}
