/*
 * Single callback invoked when a bottom sheet is dismissed.
 */
package com.jalrorex.presentation.views.interfaces;

public interface IBottomSheetBehaviourListener {
    void onDismiss();
}
