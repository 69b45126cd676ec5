/*
 * Carries dialog content as a one-shot view effect for the screen.
 */
package com.jalrorex.presentation.viewmodels

import com.jalrorex.presentation.model.DialogContent

data class DialogViewEffect(val dialogContent: DialogContent) : ViewEffect
