/*
 * Result codes for startup configuration, delivered alongside the success flag to the listener's
 * completion callback.
 */
package com.jalrorex.reader;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum StartupConfigError {
   NoError,
   Failed,
   FailedVPN,
   FailedNotBound;

   /**
    * Wraps values() once at class load, giving callers an immutable list in declaration order
    * without copying an array on each call.
    */
   private static final EnumEntries<StartupConfigError> ENTRIES = EnumEntriesKt.enumEntries(values());

   @NotNull
   public static EnumEntries<StartupConfigError> getEntries() {
      return ENTRIES;
   }
}
