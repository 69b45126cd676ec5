/*
 * Creates a new inventory item named by the EditText's current text, with a fixed starting price
 * of BigDecimal(0.01) and the checkbox state passed through.
 */
package com.jalrorex.ui.inventory.search

import android.widget.CheckBox
import android.widget.EditText
import com.jalrorex.api.model.InventoryItem
import com.jalrorex.domain.common.Money
import java.math.BigDecimal

internal class CreateInventoryItem(
    private val fragment: ItemSearchFragment,
    private val text: EditText,
    private val checkBox: CheckBox
) {
    /**
     * The result is nullable, so callers must check it before use.
     */
    suspend fun run(): InventoryItem? = fragment.mInventoryApi.newInventoryItem(text.text.toString(), Money(BigDecimal(0.01)), checkBox.isChecked, null, null, false, false, false, false)
}
