/*
 * Holds one string key for a stored setting and a single shared instance; the class keeps no
 * state.
 */
package com.jalrorex.data.util;

import org.jetbrains.annotations.NotNull;

/**
 * Settings constants.
 */
public final class SettingsConstants {

    public static final @NotNull SettingsConstants INSTANCE = new SettingsConstants();

    public static final @NotNull String LAST_USED_SERVER = "last_used_server";

    private SettingsConstants() {
    }
}
