package com.jalrorex.ui.inventory

/** The discount was saved. */
data object UpdateDiscountSuccessful : DiscountUiState

/** Saving the discount failed. */
data object UpdateDiscountFailed : DiscountUiState
