/*
 * Singleton SplitTenderUIState with value-style equality: the private constructor leaves INSTANCE
 * as the only instance, and equals also accepts any other object of this class.
 */
package com.jalrorex.ui.sale.split.viewmodel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PinDebitApprovedWithAction implements SplitTenderUIState {

    @NotNull
    public static final PinDebitApprovedWithAction INSTANCE = new PinDebitApprovedWithAction();

    private PinDebitApprovedWithAction() {

    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PinDebitApprovedWithAction)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A fixed hash keeps hashCode consistent with that type-only equals.
        return -770615036;
    }

    @Override
    @NotNull
    public String toString() {
        return "PinDebitApprovedWithAction";
    }

}
