/*
 * Callback receiving the clicked popup menu view and a payment type string.
 */
package com.jalrorex.interfaces;

import android.view.View;

import org.jetbrains.annotations.NotNull;

public interface OnPopupMenuClickedListener {

    void onPopupMenuOptionClicked(@NotNull View view, @NotNull String paymentType);

}
