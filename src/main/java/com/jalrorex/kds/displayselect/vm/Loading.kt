/*
 * A single shared KitchenDisplaySelectUiState value that carries no data.
 */
package com.jalrorex.kds.displayselect.vm

data object Loading : KitchenDisplaySelectUiState
