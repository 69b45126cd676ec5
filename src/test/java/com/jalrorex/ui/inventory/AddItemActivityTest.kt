/*
 * Exercises AddItemActivity and ManageStockActivity under Robolectric after a test-drive login
 * through LoginApi. Each step clicks views directly, then idles the main looper so that posted
 * work, dialogs and popups exist before the next step. The stock tests start ManageStockActivity
 * with a list of PriceWithStock under manageStock plus the trackItem and optional
 * isFractionalQuantity flags. They then go through the row's overflow popup, a quantity dialog and
 * its positive button, and read the outcome from the row or from the result intent.
 */
package com.jalrorex.ui.inventory

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.test.core.app.ApplicationProvider
import ban.card.payanywhere.R
import com.jalrorex.api.LoginApi
import com.jalrorex.api.model.PriceWithStock
import com.jalrorex.domain.common.ItemQuantity
import com.jalrorex.domain.common.Money
import com.jalrorex.ui.login.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The add-item form refuses to save an item without a name, and asks before closing on a price
 * typed but not saved; its stock screen adds to a stock held in fractions, and hands the stock added back to the form.
 */
@RunWith(RobolectricTestRunner::class)
class AddItemActivityTest {

    @Test
    fun savingWithoutANameMarksTheNameField() {
        // The login must succeed before any screen is built; a false result stops the test here.
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        val activity = Robolectric.buildActivity(AddItemActivity::class.java).setup().get()
        // Lets the work that setup posted finish before anything is clicked.
        shadowOf(Looper.getMainLooper()).idle()

        // The item name is still empty when save is clicked.
        activity.findViewById<android.view.View>(R.id.saveItemButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val name = activity.findViewById<EditText>(R.id.editTextItemName)
        // If no error is set, error?.toString() is null and the comparison fails.
        assertEquals(activity.getString(R.string.error_item_name_empty), name.error?.toString())
        // The refused save leaves the form open.
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun closingOnATypedPriceAsksFirst() {
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        val activity = Robolectric.buildActivity(AddItemActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // The price is typed into the first price row, dollar sign included, and is never saved.
        activity.findViewById<LinearLayout>(R.id.pricesList).getChildAt(0).findViewById<EditText>(R.id.priceValueEditText).setText("$2.75")
        // The first ImageButton in the toolbar is taken as its navigation button.
        activity.findViewById<Toolbar>(R.id.toolbar).children.filterIsInstance<ImageButton>().first().performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The dialog's title is looked for among all the texts under the latest dialog's decor
        // view.
        assertTrue(activity.getString(R.string.not_saved_changes_title) in texts(ShadowDialog.getLatestDialog().window!!.decorView))
        // Closing waits for the answer to the dialog, so the activity is not finishing.
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun stockIsAddedToAFractionalStock() {
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        // The stock screen as the form opens it, for an item sold in fractions that holds 2.5.
        val stock = PriceWithStock("Base Price", null, Money("$1.00"), ItemQuantity("2.5"), true, ItemQuantity.ZERO)
        val intent = Intent(ApplicationProvider.getApplicationContext(), ManageStockActivity::class.java)
            .putParcelableArrayListExtra("manageStock", arrayListOf(stock)).putExtra("trackItem", true).putExtra("isFractionalQuantity", true)
        val activity = Robolectric.buildActivity(ManageStockActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The list has one row, for the single PriceWithStock handed in.
        val row = activity.findViewById<ListView>(R.id.stockRowList).getChildAt(0)

        // The row's menu, its first choice (add to total), then 1 in the dialog.
        row.findViewById<View>(R.id.addSubtractStockOverflow).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric keeps the last popup shown, and its content is the overflow menu's list.
        val menu = shadowOf(activity.application).latestPopupWindow.contentView as ListView
        // Position 0 is clicked with its real view and id.
        menu.performItemClick(menu.getChildAt(0), 0, menu.adapter.getItemId(0))
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.quantityEditText)!!.setText("1")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling after the positive button lets the row show the new total.
        shadowOf(Looper.getMainLooper()).idle()

        // 2.5 plus 1 gives 3.5, so the fractional stock is kept and not rounded.
        assertEquals("3.5", row.findViewById<EditText>(R.id.priceQuantityEditText).text.toString())
    }

    @Test
    fun stockAddedThroughTheMenuIsHandedBack() {
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        // Unlike the previous test, this stock is whole and isFractionalQuantity is not passed.
        val stock = PriceWithStock("Base Price", null, Money("$1.00"), ItemQuantity("2"), true, ItemQuantity.ZERO)
        val intent = Intent(ApplicationProvider.getApplicationContext(), ManageStockActivity::class.java)
            .putParcelableArrayListExtra("manageStock", arrayListOf(stock)).putExtra("trackItem", true)
        val activity = Robolectric.buildActivity(ManageStockActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // Add to total, 3, then back.
        activity.findViewById<ListView>(R.id.stockRowList).getChildAt(0).findViewById<View>(R.id.addSubtractStockOverflow).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (shadowOf(activity.application).latestPopupWindow.contentView as ListView).performItemClick(null, 0, 0)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.quantityEditText)!!.setText("3")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Back is pressed right after the confirm, with no idle in between.
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()

        // The list comes back through a Serializable extra, which needs an unchecked cast and the
        // deprecated getter.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val handedBack = shadowOf(activity).resultIntent.getSerializableExtra("manageStock") as List<PriceWithStock>
        // 2 plus the 3 added gives 5 in the single entry handed back.
        assertEquals(ItemQuantity("5"), handedBack.single().stock)
    }
}
