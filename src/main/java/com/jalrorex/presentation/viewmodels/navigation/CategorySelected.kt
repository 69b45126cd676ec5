/*
 * Pairs a category type with an optional category for onCategorySelected.
 */
package com.jalrorex.presentation.viewmodels.navigation

import com.jalrorex.api.model.Category

data class CategorySelected(val type: CategoryType, val category: Category?) {}
