package com.jalrorex.data.interfaces;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Simple parser allowing to parse icc data into a [Map] and get the certain values.
 */
public interface ICCDataParser {
    /**
     * Parses ICC data and returns a [Map] containing the data. Data structure is TAG: VALUE
     */
    @NotNull
    Map<String, String> parseICCDataAndGetMap(@Nullable String iccData);
}
