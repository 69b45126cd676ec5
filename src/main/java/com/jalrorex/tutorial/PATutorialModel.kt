/*
 * Builds the slide lists for three tutorials. Each list is returned as a new TutorialData, tagged
 * with one of the companion's name constants and filled with TutorialSlideModel entries in display
 * order. Only the QSR builder takes a parameter: the tablet flag and a local flag together pick
 * one of four drawable sets, and the local flag also swaps some subtitles. Every slide uses the
 * same fragment_tutorial layout, and in each list only the final slide has skips false and ends
 * true. TutorialActivity later turns each slide, in list order, into one fragment.
 */
package com.jalrorex.tutorial

import com.jalrorex.R

class PATutorialModel {
    companion object {
        /**
         * TutorialData's isQsrTutorial, isRetailTutorial and isTerminalTutorial compare against
         * these names, so changing a value changes which tutorial those checks recognise.
         */
        const val QSR_TUTORIAL = "qsr_tutorial"
        const val RETAIL_TUTORIAL = "retail_tutorial"
        const val TERMINAL_TUTORIAL = "terminal_tutorial"

        /**
         * Returns seven slides; isTablet only selects the drawables, while the titles and layout
         * are the same on every device.
         */
        fun qsrTutorial(isTablet: Boolean): TutorialData {
            // These are declared without values, so the compiler's definite-assignment check makes
            // each of the four branches below set all seven images; leaving one out in any branch
            // stops the build.
            val image1: Int
            val image2: Int
            val image3: Int
            val image4: Int
            val image5: Int
            val image6: Int
            val image7: Int
            // Besides choosing the north drawable set below, this flag switches the subtitles of
            // slides 2, 3, 4 and 6; slides 1, 5 and 7 use the same subtitle either way.
            val isNorth = "standard".contains("north")

            // Example: isTablet true with the flag false takes qsr_intro_tablet_1 to 7; isTablet
            // false with the flag false takes qsr_intro_1 to 7.
            if (isTablet) {
                if (isNorth) {
                    image1 = R.drawable.qsr_intro_north_tablet_1
                    image2 = R.drawable.qsr_intro_north_tablet_2
                    image3 = R.drawable.qsr_intro_north_tablet_3
                    image4 = R.drawable.qsr_intro_north_tablet_4
                    image5 = R.drawable.qsr_intro_north_tablet_5
                    image6 = R.drawable.qsr_intro_north_tablet_6
                    image7 = R.drawable.qsr_intro_north_tablet_7
                } else {
                    image1 = R.drawable.qsr_intro_tablet_1
                    image2 = R.drawable.qsr_intro_tablet_2
                    image3 = R.drawable.qsr_intro_tablet_3
                    image4 = R.drawable.qsr_intro_tablet_4
                    image5 = R.drawable.qsr_intro_tablet_5
                    image6 = R.drawable.qsr_intro_tablet_6
                    image7 = R.drawable.qsr_intro_tablet_7
                }
            } else {
                if (isNorth) {
                    image1 = R.drawable.qsr_intro_north_1
                    image2 = R.drawable.qsr_intro_north_2
                    image3 = R.drawable.qsr_intro_north_3
                    image4 = R.drawable.qsr_intro_north_4
                    image5 = R.drawable.qsr_intro_north_5
                    image6 = R.drawable.qsr_intro_north_6
                    image7 = R.drawable.qsr_intro_north_7
                } else {
                    image1 = R.drawable.qsr_intro_1
                    image2 = R.drawable.qsr_intro_2
                    image3 = R.drawable.qsr_intro_3
                    image4 = R.drawable.qsr_intro_4
                    image5 = R.drawable.qsr_intro_5
                    image6 = R.drawable.qsr_intro_6
                    image7 = R.drawable.qsr_intro_7
                }
            }

            // A fresh object is built on each call, so callers can add to it or serialize it
            // without affecting other tutorials.
            val tutorialData = TutorialData()
            tutorialData.tutorialName = QSR_TUTORIAL

            // The order in this list is the order shown. image1 to image7 map one-to-one to slides
            // 1 to 7, and only slide 7 has skips false and ends true.
            val slides = listOf(
                TutorialSlideModel(
                    R.layout.fragment_tutorial,
                    image1,
                    R.string.tutorial_qsr_slide_1_title,
                    R.string.tutorial_qsr_slide_1_subtitle,
                    skips = true,
                    ends = false
                ),
                TutorialSlideModel(
                    R.layout.fragment_tutorial,
                    image2,
                    R.string.tutorial_qsr_slide_2_title,
                    if (isNorth) R.string.tutorial_qsr_slide_2_subtitle_north else R.string.tutorial_qsr_slide_2_subtitle,
                    skips = true,
                    ends = false
                ),
                TutorialSlideModel(
                    R.layout.fragment_tutorial,
                    image3,
                    R.string.tutorial_qsr_slide_3_title,
                    if (isNorth) R.string.tutorial_qsr_slide_3_subtitle_north else R.string.tutorial_qsr_slide_3_subtitle,
                    skips = true,
                    ends = false
                ),
                TutorialSlideModel(
                    R.layout.fragment_tutorial,
                    image4,
                    R.string.tutorial_qsr_slide_4_title,
                    if (isNorth) R.string.tutorial_qsr_slide_4_subtitle_north else R.string.tutorial_qsr_slide_4_subtitle,
                    skips = true,
                    ends = false
                ),
                TutorialSlideModel(
                    R.layout.fragment_tutorial,
                    image5,
                    R.string.tutorial_qsr_slide_5_title,
                    R.string.tutorial_qsr_slide_5_subtitle,
                    skips = true,
                    ends = false
                ),
                TutorialSlideModel(
                    R.layout.fragment_tutorial,
                    image6,
                    R.string.tutorial_qsr_slide_6_title,
                    if (isNorth) R.string.tutorial_qsr_slide_6_subtitle_north else R.string.tutorial_qsr_slide_6_subtitle,
                    skips = true,
                    ends = false
                ),
                TutorialSlideModel(
                    R.layout.fragment_tutorial,
                    image7,
                    R.string.tutorial_qsr_slide_7_title,
                    R.string.tutorial_qsr_slide_7_subtitle,
                    skips = false,
                    ends = true
                )
            )
            // Appends in list order onto the slides list, which starts empty, so the result holds
            // exactly these seven entries.
            slides.forEach { slide ->
                tutorialData.addSlide(slide)
            }
            return tutorialData
        }

        /**
         * Takes no arguments: each retail slide uses one fixed drawable, with no device or variant
         * switch.
         */
        fun retailTutorial(): TutorialData {
            val tutorialData = TutorialData()
            // Set before any slide is added; TutorialData's checks compare only this name, never
            // the slide contents.
            tutorialData.tutorialName = RETAIL_TUTORIAL

            // Seven slides. Slide 6 takes R.string.empty in place of a dedicated subtitle string,
            // and slide 7 is the only one with ends true.
            val slides = listOf(
                TutorialSlideModel(
                    R.layout.fragment_tutorial,
                    R.drawable.retail_intro_1,
                    R.string.tutorial_retail_slide_1_title,
                    R.string.tutorial_retail_slide_1_subtitle,
                    skips = true,
                    ends = false
                ),
                TutorialSlideModel(
                    R.layout.fragment_tutorial,
                    R.drawable.retail_intro_2,
                    R.string.tutorial_retail_slide_2_title,
                    R.string.tutorial_retail_slide_2_subtitle,
                    skips = true,
                    ends = false
                ),
                TutorialSlideModel(
                    R.layout.fragment_tutorial,
                    R.drawable.retail_intro_3,
                    R.string.tutorial_retail_slide_3_title,
                    R.string.tutorial_retail_slide_3_subtitle,
                    skips = true,
                    ends = false
                ),
                TutorialSlideModel(
                    R.layout.fragment_tutorial,
                    R.drawable.retail_intro_4,
                    R.string.tutorial_retail_slide_4_title,
                    R.string.tutorial_retail_slide_4_subtitle,
                    skips = true,
                    ends = false
                ),
                TutorialSlideModel(
                    R.layout.fragment_tutorial,
                    R.drawable.retail_intro_5,
                    R.string.tutorial_retail_slide_5_title,
                    R.string.tutorial_retail_slide_5_subtitle,
                    skips = true,
                    ends = false
                ),
                TutorialSlideModel(
                    R.layout.fragment_tutorial,
                    R.drawable.retail_intro_6,
                    R.string.tutorial_retail_slide_6_title,
                    R.string.empty,
                    skips = true,
                    ends = false
                ),
                TutorialSlideModel(
                    R.layout.fragment_tutorial,
                    R.drawable.retail_intro_7,
                    R.string.tutorial_retail_slide_7_title,
                    R.string.tutorial_retail_slide_7_subtitle,
                    skips = false,
                    ends = true
                )
            )

            // Same append step as the QSR builder; because tutorialName was set first, the
            // returned object answers isRetailTutorial with true.
            slides.forEach { slide ->
                tutorialData.addSlide(slide)
            }

            return tutorialData
        }

        /**
         * Builds the shortest list, six slides, each with one fixed drawable and no parameters.
         */
        fun terminalTutorial(): TutorialData {
            val tutorialData = TutorialData()
            tutorialData.tutorialName = TERMINAL_TUTORIAL

            // Slides 2 and 5 take R.string.empty in place of a dedicated subtitle; slide 6 is the
            // single closing slide with skips false and ends true.
            val slides = listOf(
                TutorialSlideModel(
                    R.layout.fragment_tutorial,
                    R.drawable.terminal_intro_1,
                    R.string.tutorial_terminal_slide_1_title,
                    R.string.tutorial_terminal_slide_1_subtitle,
                    skips = true,
                    ends = false
                ),
                TutorialSlideModel(
                    R.layout.fragment_tutorial,
                    R.drawable.terminal_intro_2,
                    R.string.tutorial_terminal_slide_2_title,
                    R.string.empty,
                    skips = true,
                    ends = false
                ),
                TutorialSlideModel(
                    R.layout.fragment_tutorial,
                    R.drawable.terminal_intro_3,
                    R.string.tutorial_terminal_slide_3_title,
                    R.string.tutorial_terminal_slide_3_subtitle,
                    skips = true,
                    ends = false
                ),
                TutorialSlideModel(
                    R.layout.fragment_tutorial,
                    R.drawable.terminal_intro_4,
                    R.string.tutorial_terminal_slide_4_title,
                    R.string.tutorial_terminal_slide_4_subtitle,
                    skips = true,
                    ends = false
                ),
                TutorialSlideModel(
                    R.layout.fragment_tutorial,
                    R.drawable.terminal_intro_5,
                    R.string.tutorial_terminal_slide_5_title,
                    R.string.empty,
                    skips = true,
                    ends = false
                ),
                TutorialSlideModel(
                    R.layout.fragment_tutorial,
                    R.drawable.terminal_intro_6,
                    R.string.tutorial_terminal_slide_6_title,
                    R.string.tutorial_terminal_slide_6_subtitle,
                    skips = false,
                    ends = true
                )
            )

            // Appends all six in order. TutorialActivity finishes at once only when the list is
            // empty, which never happens for these builders.
            slides.forEach { slide ->
                tutorialData.addSlide(slide)
            }

            // The returned object answers isTerminalTutorial with true and the other two checks
            // with false.
            return tutorialData
        }
    }
}
