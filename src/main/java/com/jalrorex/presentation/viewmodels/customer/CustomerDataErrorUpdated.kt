/*
 * Creation UI state with optional email and phone errors, each null by default.
 */
package com.jalrorex.presentation.viewmodels.customer

import com.jalrorex.presentation.string.ContextString

data class CustomerDataErrorUpdated(
    var emailAddressError: ContextString? = null,
    var phoneNumberError: ContextString? = null
) : CustomerCreationUiState
