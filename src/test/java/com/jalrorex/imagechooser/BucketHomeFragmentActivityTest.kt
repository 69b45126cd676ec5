/*
 * Opens BucketHomeFragmentActivity under Robolectric and checks its first screen: the toolbar is
 * titled with select_folder, the frame holds a BucketImageFragment, and the grid and the no-images
 * text view exist. The second test runs BucketLoader directly and expects no folders, since the
 * Robolectric device holds no pictures.
 */
package com.jalrorex.imagechooser

import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.jalrorex.imagechooser.activity.BucketHomeFragmentActivity
import com.jalrorex.imagechooser.fragment.BucketImageFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The image chooser opens on the folder grid, titled for choosing a folder. */
@RunWith(RobolectricTestRunner::class)
class BucketHomeFragmentActivityTest {

    @Test
    fun opensOnTheFolderGrid() {
        val activity = Robolectric.buildActivity(BucketHomeFragmentActivity::class.java).setup().get()
        // Runs whatever is still queued on the main looper before the toolbar, fragment and views
        // are looked up.
        shadowOf(Looper.getMainLooper()).idle()

        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertEquals(activity.getString(R.string.select_folder), toolbar.title)
        val folders = activity.supportFragmentManager.findFragmentById(R.id.frameLayoutImageChooser)
        assertTrue(folders is BucketImageFragment)
        val grid = activity.findViewById<GridView>(R.id.gridViewFromMediaChooser)
        assertNotNull(grid)
        assertNotNull(activity.findViewById<TextView>(R.id.noImagesFoundTextView))
    }

    @Test
    fun aDeviceWithoutPicturesHasNoFolders() {
        val activity = Robolectric.buildActivity(BucketHomeFragmentActivity::class.java).setup().get()
        // loadInBackground is called directly on the test thread; null and an empty list both
        // count as no folders.
        assertTrue(BucketLoader(activity).loadInBackground().isNullOrEmpty())
        // With no folders found, the fragment frame is still expected to stay visible.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.frameLayoutImageChooser).visibility)
    }
}
