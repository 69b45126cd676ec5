/*
 * Holds inventory category navigation state: the drawer's first visibility comes from the business
 * theme, the category list mirrors a flow from an inventory API, and the selection and drawer
 * toggles replace fields by copy. Categories stay empty until
 * observeCategoryChangesFromInventoryApi is called.
 */
package com.jalrorex.presentation.viewmodels.navigation

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.SettingsApi
import com.jalrorex.domain.common.AppBusinessTheme
import com.jalrorex.domain.util.CoroutineDispatchers
import com.jalrorex.presentation.viewmodels.BaseViewModel
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class InventoryCategoriesViewModel(
    private val settingsApi: SettingsApi,
    context: Context,
    coroutineDispatchers: CoroutineDispatchers,
) : BaseViewModel<InventoryCategoriesViewModelStateV2>(context, coroutineDispatchers) {

    override fun initialState(): InventoryCategoriesViewModelStateV2 {
        // The drawer starts open only for the QSR theme; any other theme starts it closed.
        val showCategories = settingsApi.appBusinessTheme == AppBusinessTheme.QSR
        return InventoryCategoriesViewModelStateV2(showCategories = showCategories)
    }

    fun observeCategoryChangesFromInventoryApi(inventoryApi: InventoryApi) {
        viewModelScope.launch {
            // Collects until viewModelScope is cancelled, and each emission replaces the whole
            // list; a second call starts a second collector.
            inventoryApi.categoryStateFlow.collect { listState ->
                val newCategories = listState.items
                _uiState.update { it.copy(categories = newCategories) }
            }
        }
    }

    fun onCategorySelected(selectedCategory: CategorySelected) {
        // Setting type and category in one update keeps them from being seen out of step.
        _uiState.update {
            it.copy(
                selectedCategoryType = selectedCategory.type,
                selectedCategory = selectedCategory.category
            )
        }
    }

    fun onSetCategoriesDrawerVisible(visible: Boolean) =
        updateUiState { copy(showCategories = visible) }
}
