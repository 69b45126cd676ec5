/*
 * Shows categories in the editable inventory list. The base class gets a flow of category lists
 * taken from the inventory API's category state, plus string and drawable resources for its header
 * and empty state. A CategoryAdapter is created in onCreateView before the base view is built.
 */
package com.jalrorex.ui.inventory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import ban.card.payanywhere.R
import com.jalrorex.api.model.Category
import com.jalrorex.util.DeviceUtil
import com.jalrorex.util.list.CategoryAdapter
import com.jalrorex.util.list.EditItemsListFragment
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.koin.android.ext.android.getKoin

class CategoryListFragment : EditItemsListFragment<Category, CategoryAdapter.ViewHolder>() {
    /**
     * Set up when the object is built, so mInventoryApi from the base class must already be usable
     * then; each emission is reduced to its items list.
     */
    private val itemListFlow: Flow<List<Category>> =
        mInventoryApi.categoryStateFlow.map { it.items }

    override fun getInventoryTypeText(): Int = R.string.categories

    override fun getEmptyShortText(): Int = R.string.no_categories

    override fun getEmptyDrawable(): Int = R.drawable.no_categories

    override var adapter: ListAdapter<Category, CategoryAdapter.ViewHolder>? = null

    override fun getItemFlow() = itemListFlow

    companion object {
        @JvmStatic
        fun newInstance(): CategoryListFragment {
            return CategoryListFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val deviceUtil = getKoin().get<DeviceUtil>()
        // Assigned before super.onCreateView, so the adapter is already non-null when the base
        // class builds its view.
        adapter = CategoryAdapter(deviceUtil)

        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
