/*
 * A base fragment that shows a vertical list of items from a flow, and switches to an empty-state
 * panel when the list is empty. Subclasses supply the adapter, the flow and the empty-state
 * resources. Items are collected only while the view is at least STARTED. Each emission clears the
 * adapter, then submits the new list, and once that is applied the item count decides which panel
 * is visible.
 */
package com.jalrorex.util.list

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentEditInventoryBinding
import com.jalrorex.api.InventoryApi
import com.jalrorex.core.log.NABLog
import com.jalrorex.presentation.util.viewBinding
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import java.util.Locale

abstract class EditItemsListFragment<T, VH : RecyclerView.ViewHolder> :
    Fragment(R.layout.fragment_edit_inventory) {

    private val binding: FragmentEditInventoryBinding by viewBinding {
        FragmentEditInventoryBinding.bind(it)
    }

    /**
     * Must be set before onViewCreated binds it to the RecyclerView; while it is null, emissions
     * are skipped by the safe calls.
     */
    abstract var adapter: ListAdapter<T, VH>?

    abstract fun getItemFlow(): Flow<List<T>>

    abstract fun getEmptyDrawable(): Int
    abstract fun getEmptyShortText(): Int
    abstract fun getInventoryTypeText(): Int

    protected val mInventoryApi by inject<InventoryApi>()

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the adapter reference along with the view, so it is not held once the view is
        // gone.
        adapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.editItemRecyclerList.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        binding.editItemRecyclerList.setHasFixedSize(true)
        binding.editItemRecyclerList.adapter = adapter

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the view drops below STARTED, and getItemFlow is
            // collected again each time it returns.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                getItemFlow()
                    .onEach { itemList ->
                        // Clear the current list before submitting the new one
                        adapter?.submitList(null)
                        // The callback runs after the new list is applied, so an empty emission
                        // hides the list and shows the placeholder.
                        adapter?.submitList(itemList) {
                            setupEmptyContent(itemList.size)
                        }
                    }
                    .catch { NABLog.e(it) }
                    .collect()
            }
        }
    }

    protected open fun setupEmptyContent(count: Int) {
        if (count == 0) {
            binding.editItemRecyclerList.isVisible = false
            binding.emptyContentLayout.isVisible = true
            binding.emptyContentImageView.setBackgroundResource(getEmptyDrawable())
            binding.emptyContentTextShort.setText(getEmptyShortText())
            // Lowercases with Locale.ROOT so the casing of the type name does not depend on the
            // device language.
            binding.emptyContentTextLong.text = getString(
                R.string.create_s,
                getString(getInventoryTypeText()).lowercase(Locale.ROOT)
            )
        } else {
            binding.editItemRecyclerList.isVisible = true
            binding.emptyContentLayout.isVisible = false
        }
    }
}
