/*
 * Declares one call that reports the connected network type as a string, given an Android Context.
 */
package com.jalrorex.data.network;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

public interface NetworkTypeHelper {
   @NotNull
   String determineConnectedNetworkType(@NotNull Context context);
}
