/*
 * Defaults mean all items, no selected category, an empty list and a hidden drawer.
 */
package com.jalrorex.presentation.viewmodels.navigation

import com.jalrorex.api.model.Category
import com.jalrorex.presentation.viewmodels.UiState

data class InventoryCategoriesViewModelStateV2(
    val selectedCategoryType: CategoryType = CategoryType.ALL_ITEMS,
    val selectedCategory: Category? = null,
    val categories: List<Category> = listOf(),
    val showCategories: Boolean = false
) : UiState
