/*
 * Lets an inventory adapter ask its host to show an alert from a string resource id.
 */
package com.jalrorex.util.list;

import androidx.annotation.StringRes;

public interface InventoryAdapterInterface {

    void showAdapterAlert (@StringRes int resId);
}
