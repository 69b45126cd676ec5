package com.jalrorex.cardreader

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.max

/**
 * Shrinks and fades pages as they move away from the center, and hides pages that are fully off
 * screen.
 */
class ZoomOutPageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(
        page: View,
        /**
         * -1 if completely offscreen to the left.
         * 0 when centered
         * 1 is completely offscreen to the right
         */
        position: Float
    ) {
        val width = page.width
        val height = page.height

        /**
         * Completely offscreen to the left
         * Completely offscreen to the right
         */
        if (position < -1 || position > 1) {
            // This page is way off-screen to the left or right
            page.alpha = 0f
        } else {
            /**
             * Largest value = 1, when the page is centered
             */
            val scaleFactor = max(MIN_SCALE, 1 - abs(position))
            /**
             * Margins left around the scaled view
             */
            val vertMargin = height * (1 - scaleFactor) / 2
            val horzMargin = width * (1 - scaleFactor) / 2

            if (position < 0) {
                // Shifts the shrunken page back toward the center. At position -0.5 the scale is
                // held at 0.85, so horzMargin is 0.075 × width.
                page.translationX = horzMargin - vertMargin / 2
            } else {
                page.translationX = -horzMargin + vertMargin / 2
            }

            // Scale the page down (between MIN_SCALE and 1)
            page.scaleX = scaleFactor
            page.scaleY = scaleFactor

            // Maps the scale range 0.85 to 1 onto alpha 0.5 to 1. A centered page is fully opaque,
            // and a page at the minimum scale is half transparent.
            page.alpha = ALPHA_RANGE + ((scaleFactor - MIN_SCALE) / (1 - MIN_SCALE)) * ALPHA_RANGE
        }
    }

    companion object {
        private const val MIN_SCALE = 0.85f
        private const val ALPHA_RANGE = 0.5f
    }
}
