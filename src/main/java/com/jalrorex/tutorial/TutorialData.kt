/*
 * Serializable so that a tutorial can travel in an intent extra to TutorialActivity; Java
 * serialization then also needs every TutorialSlideModel to be Serializable. The empty default
 * name matches none of the three checks.
 */
package com.jalrorex.tutorial

import java.io.Serializable

class TutorialData : Serializable {
    var tutorialName: String = ""
    var slides = arrayListOf<TutorialSlideModel>()

    fun addSlide(slide: TutorialSlideModel) {
        slides.add(slide)
    }

    fun isQsrTutorial(): Boolean {
        return (tutorialName == PATutorialModel.QSR_TUTORIAL)
    }

    fun isRetailTutorial(): Boolean {
        return (tutorialName == PATutorialModel.RETAIL_TUTORIAL)
    }

    fun isTerminalTutorial(): Boolean {
        return (tutorialName == PATutorialModel.TERMINAL_TUTORIAL)
    }

}
