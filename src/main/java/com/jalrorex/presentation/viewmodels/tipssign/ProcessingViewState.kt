/*
 * Processing indicator state; Show carries the string resource id of its text.
 */
package com.jalrorex.presentation.viewmodels.tipssign

import androidx.annotation.StringRes

sealed class ProcessingViewState {

    object Hide : ProcessingViewState()

    data class Show(
        @StringRes
        val stringResource: Int
    ) : ProcessingViewState()
}
