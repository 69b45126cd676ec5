/*
 * Singleton SplitTenderUIState whose equals, hashCode and toString make every instance equal, hash
 * the same and print its class name.
 */
package com.jalrorex.ui.sale.split.viewmodel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InitialSplitTenderState implements SplitTenderUIState {

    @NotNull
    public static final InitialSplitTenderState INSTANCE = new InitialSplitTenderState();

    private InitialSplitTenderState() {

    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        // instanceof fails for null and other SplitTenderUIState types, so only
        // InitialSplitTenderState instances compare equal.
        if (!(other instanceof InitialSplitTenderState)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return -1160215379;
    }

    @Override
    @NotNull
    public String toString() {
        return "InitialSplitTenderState";
    }


}
