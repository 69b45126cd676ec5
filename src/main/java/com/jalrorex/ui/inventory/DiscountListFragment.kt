/*
 * Shows discounts in the editable inventory list. The base class gets a flow of discount lists
 * taken from the inventory API's discounts flow, plus string and drawable resources for the header
 * and empty state. Unlike the category list, the adapter is given the hosting activity.
 */
package com.jalrorex.ui.inventory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import ban.card.payanywhere.R
import com.jalrorex.api.model.Discount
import com.jalrorex.util.DeviceUtil
import com.jalrorex.util.list.DiscountAdapter
import com.jalrorex.util.list.EditItemsListFragment
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.koin.android.ext.android.getKoin

/**
 * A fragment representing a list of discounts.
 */
class DiscountListFragment : EditItemsListFragment<Discount, DiscountAdapter.ViewHolder>() {
    /**
     * Set up when the object is built, before any view exists; each emission is reduced to its
     * items list.
     */
    private val itemListFlow: Flow<List<Discount>> =
        mInventoryApi.discountsFlow.map { it.items }

    override fun getInventoryTypeText(): Int = R.string.discounts_caps

    override fun getEmptyShortText(): Int = R.string.no_discounts

    override fun getEmptyDrawable(): Int = R.drawable.no_discounts

    override var adapter: ListAdapter<Discount, DiscountAdapter.ViewHolder>? = null

    override fun getItemFlow() = itemListFlow

    companion object {
        @JvmStatic
        fun newInstance(): DiscountListFragment {
            return DiscountListFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // requireActivity throws if the fragment is not attached, so this depends on onCreateView
        // running only while attached.
        adapter = DiscountAdapter(requireActivity(), getKoin().get<DeviceUtil>())

        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
