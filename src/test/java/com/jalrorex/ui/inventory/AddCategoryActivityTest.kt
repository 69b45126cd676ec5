/*
 * Drives the add-category screen under Robolectric. With the test drive set up, the test types a
 * name and clicks save. It then runs the main looper while the save finishes in the background.
 * Finally it reads the categories back through the InventoryApi held by Koin's global context and
 * checks that the screen is finishing.
 */
package com.jalrorex.ui.inventory

import android.os.Looper
import android.view.View
import android.widget.EditText
import ban.card.payanywhere.R
import com.jalrorex.api.InventoryApi
import com.jalrorex.api.LoginApi
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The add-category form saves a named category into the inventory and closes. */
@RunWith(RobolectricTestRunner::class)
class AddCategoryActivityTest {

    @Test
    fun aNamedCategoryIsSaved() {
        // The assertion makes a failed test-drive setup stop the test here, rather than surface
        // later as a missing category.
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        val activity = Robolectric.buildActivity(AddCategoryActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        activity.findViewById<EditText>(R.id.categoryName).setText("Pastries")
        activity.findViewById<View>(R.id.saveCategoryButton).performClick()
        // Twenty rounds each move the main looper's clock on by 100 ms and sleep 20 ms of real
        // time. That gives the save about two seconds of looper time to finish off the main thread
        // and post its result back.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }

        assertTrue(GlobalContext.get().get<InventoryApi>().getAllCategories().any { it.name == "Pastries" })
        assertTrue(activity.isFinishing)
    }
}
