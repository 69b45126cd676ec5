/*
 * Callbacks that show a gift card read screen for a GiftCardMode. The load variant also takes an
 * amount and a load quantity, and it returns a Fragment.
 */
package com.jalrorex.presentation.views.interfaces;

import androidx.fragment.app.Fragment;

import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.giftcard.GiftCardMode;

import org.jetbrains.annotations.NotNull;

public interface GiftCardHandler {
    void showCardReadUI(@NotNull GiftCardMode mode);

    @NotNull
    Fragment showLoadCardReadUI(@NotNull GiftCardMode mode, @NotNull Money amount, int loadQuantity);
}
