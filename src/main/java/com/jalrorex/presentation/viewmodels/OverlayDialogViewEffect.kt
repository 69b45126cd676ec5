/*
 * Carries overlay dialog content as a one-shot view effect.
 */
package com.jalrorex.presentation.viewmodels

import com.jalrorex.presentation.model.OverlayDialogContent

data class OverlayDialogViewEffect(val overlayDialogContent: OverlayDialogContent) : ViewEffect
