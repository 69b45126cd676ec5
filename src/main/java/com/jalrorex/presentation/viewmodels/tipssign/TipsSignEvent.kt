/*
 * Events for the tips-and-sign screen: a Bundle at initialization, signing, clearing, tip choices
 * and continue.
 */
package com.jalrorex.presentation.viewmodels.tipssign

import android.graphics.Bitmap
import android.os.Bundle

sealed class TipsSignEvent {

    data class ViewInitialized(
        val bundle: Bundle
    ) : TipsSignEvent()

    object Signed : TipsSignEvent()

    /**
     * The signature image arrives as a Bitmap together with the click.
     */
    data class ContinueClicked(val signBitmap: Bitmap) : TipsSignEvent()

    object RemoveTipsClicked : TipsSignEvent()

    object CustomTipsSelected : TipsSignEvent()

    /**
     * Preset events carry no index or amount; each object stands for one slot.
     */
    object TipsSelectedPreset1 : TipsSignEvent()

    object TipsSelectedPreset2 : TipsSignEvent()

    object TipsSelectedPreset3 : TipsSignEvent()

    object ClearSignClicked : TipsSignEvent()
}
