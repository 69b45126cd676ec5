/*
 * Customer-details UI state with the action button's enabled flag and label.
 */
package com.jalrorex.presentation.viewmodels.customer

import com.jalrorex.presentation.string.ContextString

data class ActionButtonEnabled(val isEnabled: Boolean, val actionButtonText: ContextString) :
    CustomerDetailsUiState
