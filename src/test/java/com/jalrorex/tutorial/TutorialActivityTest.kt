/*
 * Checks TutorialActivity with a TutorialData passed as an intent extra: the retail tutorial shows
 * its first slide's title, and that slide's action finishes the screen. A TutorialData with no
 * slides finishes as soon as it is set up.
 */
package com.jalrorex.tutorial

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.jalrorex.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The tutorial the home screens start: its first slide shows, and the slide's action closes it; one with no slides closes at once. */
@RunWith(RobolectricTestRunner::class)
class TutorialActivityTest {

    /**
     * Idling the main looper after setup runs any posted work, so isFinishing and the header
     * reflect it.
     */
    private fun open(tutorial: TutorialData): TutorialActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), TutorialActivity::class.java)
            .putExtra(TutorialActivity.TUTORIAL_INFO, tutorial)
        return Robolectric.buildActivity(TutorialActivity::class.java, intent).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    @Test
    fun theFirstSlideShowsAndItsActionClosesTheTutorial() {
        val tutorial = PATutorialModel.retailTutorial()
        val activity = open(tutorial)
        assertFalse(activity.isFinishing)

        val header = activity.findViewById<TextView>(R.id.mTextViewHeader)
        // The header shows the string resource of the first slide's title.
        assertEquals(activity.getString(tutorial.slides.first().title), header.text.toString())
        // On the first slide, the next action closes the tutorial rather than moving on.
        activity.findViewById<TextView>(R.id.mTextViewNextAction).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aTutorialWithNoSlidesClosesAtOnce() {
        // A default TutorialData has no slides, so the screen is already finishing when open
        // returns.
        assertTrue(open(TutorialData()).isFinishing)
    }
}
