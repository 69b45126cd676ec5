/*
 * Signature area state; Show defaults to clear control hidden and sign-here hint visible.
 */
package com.jalrorex.presentation.viewmodels.tipssign

sealed class SignViewState {
    object Hidden : SignViewState()
    data class Show(
        val signClearVisible: Boolean = false,
        val signHereHintVisible: Boolean = true
    ) : SignViewState()
}
