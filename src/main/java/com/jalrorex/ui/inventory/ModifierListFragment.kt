/*
 * Feeds the shared editable inventory list with modifier option sets. A cold flow refreshes all
 * option sets when collected, maps each set to a ModifierItem carrying its member count, and runs
 * that upstream work on the IO dispatcher. The adapter is created in onCreateView, before the base
 * view is built.
 */
package com.jalrorex.ui.inventory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import ban.card.payanywhere.R
import com.jalrorex.api.ItemOptionsApi
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.util.DeviceUtil
import com.jalrorex.util.list.EditItemsListFragment
import com.jalrorex.util.list.ModifierAdapter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlin.jvm.JvmStatic
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.android.inject

class ModifierListFragment : EditItemsListFragment<ModifierAdapter.ModifierItem, ModifierAdapter.ViewHolder>() {

    companion object {
        @JvmStatic
        fun newInstance(): ModifierListFragment {
            return ModifierListFragment()
        }
    }

    override var adapter: ListAdapter<ModifierAdapter.ModifierItem, ModifierAdapter.ViewHolder>? = null


    override fun getItemFlow() = itemListFlow

    override fun getInventoryTypeText() = R.string.modifiers_caps

    override fun getEmptyDrawable() = R.drawable.no_modifiers
    override fun getEmptyShortText() = R.string.no_modifiers
    val dispatchers: CoroutineDispatchers by inject()
    val itemOptionsApi: ItemOptionsApi by inject()

    /**
     * Each collection first refreshes the option sets, then turns every emitted list state into
     * one item per set. Member counts are looked up one set at a time, so a list of 5 sets makes 5
     * lookups. flowOn moves the refresh and the lookups to dispatchers.io.
     */
    private val itemListFlow: Flow<List<ModifierAdapter.ModifierItem>> =
        itemOptionsApi.allOptionSetsFlow
            .onStart { itemOptionsApi.refreshAllOptionSets() }
            .map { listState ->
                listState.items.map { optionSet ->
                    val optionCount =
                        itemOptionsApi.getOptionSetMembersForOptionSet(optionSet).size
                    ModifierAdapter.ModifierItem(optionSet, optionCount)
                }
            }
            .flowOn(dispatchers.io)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Assigned before delegating to super, so it is already set when the base onCreateView
        // runs.
        adapter = ModifierAdapter(requireActivity(), getKoin().get<DeviceUtil>())
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
