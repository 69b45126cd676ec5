/*
 * Two-state sealed type saying whether the continue action is enabled.
 */
package com.jalrorex.presentation.viewmodels.tipssign

sealed class ContinueViewState {

    object Disabled : ContinueViewState()
    object Enabled : ContinueViewState()
}
