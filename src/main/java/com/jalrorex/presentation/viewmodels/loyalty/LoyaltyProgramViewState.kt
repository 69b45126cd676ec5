/*
 * Holds the loyalty screen's UI state as an immutable data class; each field defaults to false or
 * null, so a default instance shows no discount, code entry, reward option or dialog.
 */
package com.jalrorex.presentation.viewmodels.loyalty

import com.jalrorex.presentation.model.DialogContent
import com.jalrorex.presentation.string.ContextString
import com.jalrorex.presentation.viewmodels.UiState

data class LoyaltyProgramViewState(
    val loyaltyEnabled: Boolean = false,
    val discountApplied: Boolean = false,
    val allowDiscountCodeEntry: Boolean = false,
    val discountDescription: ContextString? = null,
    val discountAmount: String? = null,
    val verifiedDiscountCode: String? = null,
    val allowAddReward: Boolean = false,
    val dialogContent: DialogContent? = null
) : UiState
