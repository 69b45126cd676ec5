package com.jalrorex.presentation.viewmodels.customer

import com.jalrorex.presentation.string.ContextString

/** The field errors of the details screen; null means that field has no error. */
data class CustomerDetailsDataErrorUpdated(
    val emailAddressError: ContextString? = null,
    val phoneNumberError: ContextString? = null
) : CustomerDetailsUiState
