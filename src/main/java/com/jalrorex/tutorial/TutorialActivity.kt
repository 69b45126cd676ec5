/*
 * Shows a tutorial as an AppIntro slider. It reads a TutorialData from the launching intent, turns
 * each slide into a TutorialFragment, adds the fragments in order and styles the indicator. It
 * closes itself when the data has no slides or when done or skip is pressed.
 */
package com.jalrorex.tutorial

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import com.github.appintro.AppIntro
import com.jalrorex.R

class TutorialActivity : AppIntro() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing extras and a missing TUTORIAL_INFO entry both yield an empty TutorialData, which
        // the check below sends straight to finish.
        val tutorialData = intent.extras?.let {
            BundleCompat.getSerializable(
                it,
                TUTORIAL_INFO,
                TutorialData::class.java
            )
        } ?: TutorialData()

        if (tutorialData?.slides.isNullOrEmpty()) {
            finish()
        } else {
            // Built in slide order; each fragment gets the slide's layout, image, title, subtitle
            // and both flags.
            val fragments = mutableListOf<Fragment>()
            tutorialData!!.slides.forEach { slide ->
                fragments.add(
                    TutorialFragment.newInstance(
                        slide.layoutId,
                        slide.imageId,
                        slide.title,
                        slide.subtitle,
                        slide.skips,
                        slide.ends
                    )
                )
            }

            fragments.forEach { fragment ->
                addSlide(fragment)
            }

            setSeparatorColor(ContextCompat.getColor(this, R.color.white))
            setIndicatorColor(
                selectedIndicatorColor = ContextCompat.getColor(this, R.color.black),
                unselectedIndicatorColor = ContextCompat.getColor(this, R.color.light_grey)
            )
            isSkipButtonEnabled = false
            isButtonsEnabled = false
        }
    }

    /**
     * Runs the AppIntro handler first and then finishes, so the tutorial closes from its last
     * slide.
     */
    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        finish()
    }

    override fun onSkipPressed(currentFragment: Fragment?) {
        super.onSkipPressed(currentFragment)
        finish()
    }

    companion object {
        const val TUTORIAL_INFO = "TUTORIAL_INFO"
    }
}
