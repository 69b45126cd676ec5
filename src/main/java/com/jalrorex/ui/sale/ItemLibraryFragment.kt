/*
 * Hosts a categories drawer and a sell list as two child panes and keeps them in step with an
 * activity-shared categories view model. Each time the view is created, both panes are placed in
 * their containers, and a coroutine collects the view model's UI state while the fragment is
 * resumed. It turns the selected category type into content, filter and drawer-visibility changes
 * on the sell pane. Outside callers change the sell pane through the public methods, which do
 * nothing once the activity is gone or finishing.
 */
package com.jalrorex.ui.sale

import android.os.Bundle
import android.view.View
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentItemLibraryBinding
import com.jalrorex.api.SettingsApi
import com.jalrorex.api.model.Category
import com.jalrorex.enums.ItemDisplayMode
import com.jalrorex.enums.SellListContentType
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.navigation.CategoryType
import com.jalrorex.presentation.viewmodels.navigation.InventoryCategoriesViewModel
import com.jalrorex.ui.navigation.InventoryCategoriesFragment
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ItemLibraryFragment : Fragment(R.layout.fragment_item_library) {
    /**
     * Koin's sharedViewModel scopes this to the host activity, so other fragments in the same
     * activity see and change the same state.
     */
    private val viewModel by sharedViewModel<InventoryCategoriesViewModel>()
    private val settingsApi by inject<SettingsApi>()

    private val binding by viewBinding(FragmentItemLibraryBinding::bind)

    /**
     * Lazy, so the public methods and each view recreation work on one SellFragment instance.
     */
    @VisibleForTesting
    val sellFragment by lazy { createSellFragment() }
    private val categoriesFragment by lazy { createCategoriesFragment() }

    /**
     * Change the display mode of the sell fragment.
     *
     * @param itemDisplayMode
     * The new display mode.
     */
    fun changeItemDisplay(itemDisplayMode: ItemDisplayMode) {
        // The check is true when the activity is null or finishing, so the call goes ahead only
        // while attached to a live activity.
        if (activity?.isFinishing != false) return

        sellFragment.changeItemDisplayClick(itemDisplayMode)
    }

    /**
     * Change the contents of the sell fragment.
     *
     * @param contentType
     * The new content type.
     */
    fun changeListContents(contentType: SellListContentType) {
        if (activity?.isFinishing != false) return

        sellFragment.changeListContents(contentType)
    }

    /**
     * Filter the sell fragment by the given category.
     *
     * @param category
     * The category to filter by.
     */
    fun filterByCategory(category: Category) {
        if (activity?.isFinishing != false) return

        sellFragment.filterByCategory(category)
    }

    private fun createCategoriesFragment(): InventoryCategoriesFragment {
        return InventoryCategoriesFragment()
    }

    private fun createSellFragment(): SellFragment {
        return SellFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Phones and tablets both attach the two panes to this fragment's child manager, so the
        // two panes are removed along with this fragment.
        val transaction = childFragmentManager.beginTransaction()

        // replace, not add, so a second onViewCreated after the view is rebuilt leaves one
        // fragment per container.
        transaction.replace(R.id.library_category_drawer, categoriesFragment)
        transaction.replace(R.id.sell_fragment, sellFragment)
        transaction.commit()

        // qsrMode is read once here; a later settings change shows up only when the view is
        // recreated.
        binding.orderTypeSelector.visibility = if (settingsApi.qsrMode) View.VISIBLE else View.GONE

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the fragment drops below RESUMED and starts again on resume,
            // so the sell pane is not changed while paused.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect { uiState ->
                    when (uiState.selectedCategoryType) {
                        CategoryType.ALL_ITEMS -> {
                            changeListContents(SellListContentType.ALL_ITEMS)
                        }

                        CategoryType.ITEMS_BY_FAVORITES -> {
                            changeListContents(SellListContentType.ITEMS_BY_FAVORITES)
                        }

                        CategoryType.ITEMS_BY_CATEGORY -> {
                            // With no selected category, the sell list keeps its current contents.
                            uiState.selectedCategory?.let {
                                filterByCategory(it)
                            }
                        }
                    }
                    binding.libraryCategoryDrawer.visibility = if (uiState.showCategories) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            }
        }
    }

    /**
     * The drawer is hidden or shown through the view model's showCategories, which the collector
     * above applies, not by changing the view here.
     */
    fun setCategoriesDrawerVisible(visible: Boolean) {
        viewModel.onSetCategoriesDrawerVisible(visible)
    }
}
