package com.jalrorex.util.spinner

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import ban.card.payanywhere.R

/**
 * Builds tinted copies of the oval_button drawable and keeps them keyed by color value, so each
 * cache makes one drawable per color. A null color is treated as Color.GRAY.
 */
class SpinnerDotCache {
    private val drawableCache = mutableMapOf<Int, Drawable>()

    fun getDrawableForColor(context: Context, color: Int?): Drawable {
        val colorValue = color ?: Color.GRAY

        drawableCache[colorValue]?.let { return it }

        val baseDrawable = AppCompatResources.getDrawable(context, R.drawable.oval_button)
        // mutate() gives this copy its own state, so the tint does not spread to other uses of
        // oval_button.
        val tintedDrawable = baseDrawable!!.mutate()

        tintedDrawable.setTint(colorValue)

        drawableCache[colorValue] = tintedDrawable
        return tintedDrawable
    }
}
