/*
 * Declares one operation that performs an app update for an activity.
 */
package com.jalrorex.util;

import com.jalrorex.interfaces.IUICoreActivity;

import org.jetbrains.annotations.NotNull;

public interface AppUpdater {
    void performAppUpdate(@NotNull IUICoreActivity activity);
}
