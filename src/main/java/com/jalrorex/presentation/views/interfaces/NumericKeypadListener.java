/*
 * Keypad callbacks for a delete press and for a pressed number's characters.
 */
package com.jalrorex.presentation.views.interfaces;

import org.jetbrains.annotations.NotNull;

public interface NumericKeypadListener {
    void onDeleteKeyPressed();

    void onNumberKeyPressed(@NotNull CharSequence charSequence);
}
