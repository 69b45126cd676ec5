package com.jalrorex.presentation.viewmodels

import com.jalrorex.presentation.model.SnackbarContent

/**
 * Represents a command from the ViewModel asking the UI to show a Snackbar.
 */
data class SnackbarViewEffect(val snackbarContent: SnackbarContent) : ViewEffect
