/*
 * Signals that the list of selectable kitchen displays has changed.
 */
package com.jalrorex.kds.displayselect.vm

import com.jalrorex.kds.displayselect.SelectableKitchenDisplay

data class DisplaysUpdated(val displays: List<SelectableKitchenDisplay>): KitchenDisplaySelectUiState
