/*
 * Names four API kinds used by the retrofit layer.
 */
package com.jalrorex.data.network.retrofit;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ApiType {
  V2,
  V4,
  PROXY,
  UNAUTHENTICATEDV4;

  /**
   * Filled once in the static block from values(), so getEntries returns one shared list rather
   * than building a new one per call.
   */
  private static final EnumEntries<ApiType> allEntries;

  static {
    allEntries = EnumEntriesKt.enumEntries(values());
  }

  ApiType() {
  }

  @NotNull
  public static EnumEntries<ApiType> getEntries() {
    return allEntries;
  }
}
