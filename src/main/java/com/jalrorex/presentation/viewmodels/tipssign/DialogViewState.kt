/*
 * Dialog visibility state; Show carries the string resource id of the text to display.
 */
package com.jalrorex.presentation.viewmodels.tipssign

import androidx.annotation.StringRes

sealed class DialogViewState {

    object Hide : DialogViewState()

    data class Show(
        @StringRes
        val stringResource: Int
    ) : DialogViewState()
}
