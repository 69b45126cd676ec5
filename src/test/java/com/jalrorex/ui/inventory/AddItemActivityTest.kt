package com.jalrorex.ui.inventory

import android.os.Looper
import android.widget.EditText
import ban.card.payanywhere.R
import com.jalrorex.api.LoginApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The add-item form refuses to save an item without a name. */
@RunWith(RobolectricTestRunner::class)
class AddItemActivityTest {

    @Test
    fun savingWithoutANameMarksTheNameField() {
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        val activity = Robolectric.buildActivity(AddItemActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // Saved with the name field left empty.
        activity.findViewById<android.view.View>(R.id.saveItemButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val name = activity.findViewById<EditText>(R.id.editTextItemName)
        // With no error on the field, the safe call gives null and the comparison fails.
        assertEquals(activity.getString(R.string.error_item_name_empty), name.error?.toString())
        // A refused save keeps the form open.
        assertTrue(!activity.isFinishing)
    }
}
