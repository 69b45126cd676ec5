/*
 * Runs the save step of the quick-item dialog: the quickItem flag chooses between creating a new
 * item through the home activity from the dialog's fields, with an image URI taken from any
 * barcode lookup data, and updating the item currently selected in the existing-item adapter. The
 * addToCart flag and the dialog are passed on unchanged in both paths, so adding to the cart and
 * closing the dialog are left to the activity.
 */
package com.jalrorex.ui.navigation

import android.app.AlertDialog
import android.net.Uri
import android.widget.CheckBox
import android.widget.EditText
import com.jalrorex.api.model.BarcodeLookUpData
import com.jalrorex.paengine.view.PreventCursorPositionEditText
import com.jalrorex.util.list.AddToExistingItemAdapter

class QuickItemSaveCoroutine(private val quickItem: Boolean,
                             private val activity: HomeActivity,
                             private val itemName: String,
                             private val addToCart: Boolean,
                             private val dialog: AlertDialog,
                             private val editTextItemDescription: EditText,
                             private val quickItemName: EditText,
                             private val taxable: CheckBox,
                             private val priceTxt: PreventCursorPositionEditText,
                             private val barcodeField: EditText,
                             private val barcodeLookUpData: BarcodeLookUpData?,
                             private val adapter: AddToExistingItemAdapter)
{
    // Save a new quick item or add to an existing item
    suspend fun run()
    {
        if (quickItem)
        {
            // Launch the quick add item to add a new item
            val imageURI = barcodeLookUpData?.imageUrl?.let { Uri.parse(it) }

            // The image URI is null when there is no lookup data or it carries no image URL.
            activity.addQuickItem(itemName,
                    addToCart,
                    dialog,
                    editTextItemDescription,
                    quickItemName,
                    taxable,
                    priceTxt,
                    barcodeField,
                    imageURI)
        }
        else
        {
            // Uses whatever item the adapter holds at this moment; the description field, taxable
            // box and lookup data are not passed on this path.
            val item = adapter.existingItem
            activity.addToExistingItem(item, itemName, addToCart, dialog, quickItemName, priceTxt, barcodeField)
        }
    }
}
