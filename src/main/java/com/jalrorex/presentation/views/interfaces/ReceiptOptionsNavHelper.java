/*
 * Supplies the receipt options Activity class to open.
 */
package com.jalrorex.presentation.views.interfaces;

import org.jetbrains.annotations.NotNull;

public interface ReceiptOptionsNavHelper {
    @NotNull
    Class<?> receiptOptionsActivityByTheme();
}
