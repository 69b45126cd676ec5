/*
 * Declares a check-and-update call taking three non-null strings, and a getter whose PAUpdateInfo
 * may be null.
 */
package com.jalrorex.interfaces;

import com.jalrorex.models.PAUpdateInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IPAUpdateService {
  void checkVerifyAndUpdate(@NotNull String context, @NotNull String displayName, @NotNull String url);
  @Nullable PAUpdateInfo getPAAppUpdateInfo();
}
