/*
 * Stores the inventory grid or list choice in SharedPreferences obtained from Koin, saving it by
 * ordinal and defaulting to LIST.
 */
package com.jalrorex.enums

import android.content.SharedPreferences
import org.koin.java.KoinJavaComponent.get

enum class ItemDisplayMode {
    GRID, LIST;

    companion object {
        private const val inventoryModeKey = "key_inventoryMode"
        var inventoryItemDisplayMode: ItemDisplayMode
            get() {
                val sharedPreferences = get<SharedPreferences>(SharedPreferences::class.java)
                val ordinal = sharedPreferences.getInt(inventoryModeKey, LIST.ordinal)
                // The stored ordinal indexes entries directly, so reordering GRID and LIST changes
                // what saved values mean.
                return entries[ordinal]
            }
            set(mode) {
                val sharedPreferences = get<SharedPreferences>(SharedPreferences::class.java)
                sharedPreferences.edit()
                    .putInt(inventoryModeKey, mode.ordinal).apply()
            }
    }
}
