package com.jalrorex.tutorial

import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import java.io.Serializable

/**
 * One page of a tutorial: its layout, image and texts; [skips] shows the skip action, [ends]
 * marks the last page.
 */
data class TutorialSlideModel(
    @LayoutRes val layoutId: Int,
    @DrawableRes val imageId: Int,
    @StringRes val title: Int,
    @StringRes val subtitle: Int,
    val skips: Boolean,
    val ends: Boolean
) : Serializable
