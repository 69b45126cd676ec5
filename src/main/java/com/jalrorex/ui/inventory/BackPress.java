/*
 * Stateless ViewEffect; the private constructor leaves INSTANCE as the only instance.
 */
package com.jalrorex.ui.inventory;

import com.jalrorex.presentation.viewmodels.ViewEffect;

import org.jetbrains.annotations.NotNull;

public final class BackPress implements ViewEffect {

    @NotNull
    public static final BackPress INSTANCE = new BackPress();

    private BackPress() {

    }


}
