/*
 * Supplies the second-screen updater, or null when none is available.
 */
package com.jalrorex.data.interfaces;

import org.jetbrains.annotations.Nullable;

public interface SecondScreenUpdateProvider {
    @Nullable
    SecondScreenUpdater getSecondScreenUpdater();
}
