package com.jalrorex.kds.displayselect

import com.jalrorex.kds.model.KitchenDisplay

/**
 * The selected flag is a var; it is false unless set.
 */
data class SelectableKitchenDisplay(val kitchenDisplay: KitchenDisplay, var selected:Boolean = false)
