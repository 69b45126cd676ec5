/*
 * Shows the inventory categories in the right navigation drawer and forwards the user's pick to a
 * view model shared with the activity. onViewCreated installs an adapter with an empty list and
 * then keeps replacing the adapter's list from the view model's UI state. Taps come back through
 * dispatchCategorySelectedEvent, which maps the sell-list content type to a CategoryType before
 * notifying the view model. The host activity has to call setup with its drawer layout so the
 * toolbar toggle is built and registered as drawer listener. onDestroyView removes that listener
 * again.
 */
package com.jalrorex.ui.navigation

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentRightNavigationDrawerBinding
import com.jalrorex.api.model.Category
import com.jalrorex.enums.SellListContentType
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.presentation.viewmodels.navigation.CategorySelected
import com.jalrorex.presentation.viewmodels.navigation.CategoryType
import com.jalrorex.presentation.viewmodels.navigation.InventoryCategoriesViewModel
import com.jalrorex.util.list.InventoryCategoriesListAdapter
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class InventoryCategoriesFragment : Fragment(R.layout.fragment_right_navigation_drawer) {

    private val binding by viewBinding(FragmentRightNavigationDrawerBinding::bind)

    private var categoriesAdapter: InventoryCategoriesListAdapter? = null
    private var drawerLayout: DrawerLayout? = null
    private var drawerToggle: ActionBarDrawerToggle? = null

    /**
     * Activity-scoped through Koin, so the activity and this fragment work on the same category
     * state.
     */
    private val viewModel by sharedViewModel<InventoryCategoriesViewModel>()

    private fun dispatchCategorySelectedEvent(
        contentType: SellListContentType,
        category: Category?
    ) {
        val categoryType = when (contentType) {
            SellListContentType.ALL_ITEMS -> CategoryType.ALL_ITEMS
            SellListContentType.ITEMS_BY_CATEGORY -> CategoryType.ITEMS_BY_CATEGORY
            // Discounts have no CategoryType, so picking them sends no event at all.
            SellListContentType.DISCOUNTS -> return
            SellListContentType.ITEMS_BY_FAVORITES -> CategoryType.ITEMS_BY_FAVORITES
        }
        viewModel.onCategorySelected(
            CategorySelected(categoryType, category)
        )
    }

    override fun onDestroyView() {
        // Unregisters the toggle that setup installed, so the drawer stops calling it once this
        // view is gone.
        drawerLayout?.setDrawerListener(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A plain cast, so hosting this fragment in any other activity throws ClassCastException
        // here.
        val activity = requireActivity() as HomeActivity
        categoriesAdapter = InventoryCategoriesListAdapter(
            onSelectedCategoryChanged = ::dispatchCategorySelectedEvent,
            categories = emptyList()
        ).also {
            binding.recyclerView.adapter = it
            binding.recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is resumed and starts again on each resume.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect { uiState ->
                    if (uiState.categories.isNotEmpty()) {
                        categoriesAdapter?.categoriesList = uiState.categories
                    }
                }
            }
        }
    }

    /**
     *  This method is called by parent activity (HomeActivity).
     */
    @Suppress("RedundantVisibilityModifier")
    public fun setup(drawerLayout: DrawerLayout) {
        this.drawerLayout = drawerLayout
        // If this runs before the fragment is attached, activity is null and this throws.
        val homeActivity = activity as? HomeActivity
            ?: throw IllegalStateException("HomeActivity expected, but got $activity instead")
        this.drawerToggle = ActionBarDrawerToggle(
            activity,
            drawerLayout,
            homeActivity.toolbar,
            R.string.right_drawer_open,
            R.string.right_drawer_closed).also {
            // Tints the toggle's drawer-arrow icon black.
            it.drawerArrowDrawable?.color = ContextCompat.getColor(requireContext(), R.color.black)
        }
        // Sync the toggle state once the drawer layout has been laid out
        drawerLayout.post {
            drawerToggle?.syncState()
        }
        drawerLayout.setDrawerListener(drawerToggle)
    }
}
