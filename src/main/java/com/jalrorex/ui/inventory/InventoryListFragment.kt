/*
 * Shows the inventory item list, pairing each item with its prices and narrowing the list by one
 * filter at a time: a category or favorites. filterByCategory and filterByFavorites write the same
 * filter into a state flow that is combined with the items flow, so each filter change or item
 * update re-emits the filtered list through getItemFlow. The dialog helper is tied to the view
 * lifecycle and shows the alerts the adapter requests.
 */
package com.jalrorex.ui.inventory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import ban.card.payanywhere.R
import com.jalrorex.api.GeneralApi
import com.jalrorex.api.model.Category
import com.jalrorex.api.model.DbPrices
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.core_ui.util.DialogCreator
import com.jalrorex.domain.inventory.usecases.GetItemPrices
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.util.DeviceUtil
import com.jalrorex.util.list.EditItemsListFragment
import com.jalrorex.util.list.InventoryAdapter
import com.jalrorex.util.list.InventoryAdapterInterface
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject

class InventoryListFragment :
    EditItemsListFragment<Pair<InventoryItem, List<DbPrices>>, InventoryAdapter.ViewHolder>(),
    InventoryAdapterInterface {

    private var category: Category? = null
    private var favoritesOnly = false
    private val dispatchers: CoroutineDispatchers by inject()
    /**
     * Starts with no category and favorites off, so the full list is emitted until a filter is
     * set; setting an equal pair again does not re-emit.
     */
    private val filterStateFlow = MutableStateFlow<Pair<Category?, Boolean>>(Pair(null, false))

    fun filterByCategory(category: Category?) {
        this.category = category
        this.favoritesOnly = false
        // Choosing a category clears favorites, and filterByFavorites clears the category, so the
        // two filters never apply together.
        filterStateFlow.value = Pair(category, false)
    }

    fun filterByFavorites() {
        this.favoritesOnly = true
        this.category = null
        filterStateFlow.value = Pair(null, true)
    }

    private val dialogCreator: DialogCreator by inject()
    private val itemPrices: GetItemPrices by inject()
    private val generalApi: GeneralApi by inject()

    override var adapter: ListAdapter<Pair<InventoryItem, List<DbPrices>>, InventoryAdapter.ViewHolder>? = null


    override fun getItemFlow() = itemListFlow

    // Pairs every item with its prices, then applies the current category/favorites filter
    private val itemListFlow: Flow<List<Pair<InventoryItem, List<DbPrices>>>> = mInventoryApi.itemsFlow
        .map { state ->
            state.items.map { item ->
                val prices = itemPrices.run(item.pk).getOrDefault(emptyList()).map { p -> p as DbPrices }
                Pair(item, prices)
            }
        }
        .flowOn(dispatchers.io)
        .combine(filterStateFlow) { itemPairs, filter ->
            val (cat, isFavOnly) = filter
            // Category is checked first, so Pair(cat, true) would filter by category only, though
            // the setters never produce that pair.
            when {
                cat != null -> itemPairs.filter { it.first.category == cat }
                isFavOnly -> itemPairs.filter { it.first.isFavorite }
                else -> itemPairs
            }
        }
        .flowOn(dispatchers.compute)

    override fun getEmptyDrawable() = R.drawable.no_items
    override fun getEmptyShortText() = R.string.no_items
    override fun getInventoryTypeText() = R.string.items_caps

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Assigned before calling the superclass so the adapter is already set while that call
        // runs; this fragment is passed as the adapter's callback interface.
        adapter = InventoryAdapter(
            requireActivity(),
            generalApi.isTestDrive,
            getKoin().get<DeviceUtil>(),
            this
        )
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycle.addObserver(dialogCreator)
    }

    override fun showAdapterAlert(stringResId: Int) {
        // If the fragment has no context, the alert is skipped with no dialog shown.
        val ctx = context ?: return
        dialogCreator.showBasicDialog(
            ctx, getString(R.string.payanywhere), getString(stringResId), getString(R.string.ok), false, null
        )
    }

    companion object {
        @JvmStatic
        fun newInstance(): InventoryListFragment = InventoryListFragment()
    }
}
