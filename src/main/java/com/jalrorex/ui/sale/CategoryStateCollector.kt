/*
 * Turns each emitted inventory categories state into sell list changes: the selected category type
 * decides which list content the fragment shows and what its toolbar title reads.
 */
package com.jalrorex.ui.sale

import ban.card.payanywhere.R
import com.jalrorex.enums.SellListContentType
import com.jalrorex.presentation.viewmodels.navigation.CategoryType
import com.jalrorex.presentation.viewmodels.navigation.InventoryCategoriesViewModelStateV2
import kotlinx.coroutines.flow.FlowCollector

class CategoryStateCollector(private val fragment: SellFragment) :
    FlowCollector<InventoryCategoriesViewModelStateV2> {
    override suspend fun emit(categoryState: InventoryCategoriesViewModelStateV2) {
        when (categoryState.selectedCategoryType) {
            CategoryType.ALL_ITEMS -> {
                fragment.changeListContents(SellListContentType.ALL_ITEMS)
                // When the fragment has no context, for example once it is detached, getString is
                // never called and null is passed as the title.
                fragment.setToolbarTitle(fragment.context?.getString(R.string.all_items_cap))
            }

            CategoryType.ITEMS_BY_FAVORITES -> {
                fragment.changeListContents(SellListContentType.ITEMS_BY_FAVORITES)
                fragment.setToolbarTitle(fragment.context?.getString(R.string.favorites))
            }

            CategoryType.ITEMS_BY_CATEGORY -> {
                // A category-type state with no selected category is ignored, so the list and
                // title from the previous state stay as they were.
                categoryState.selectedCategory?.let {
                    fragment.filterByCategory(it)
                    fragment.setToolbarTitle(it.name)
                }
            }
        }
    }
}
