/*
 * Checks whether a file matches a given checksum string and reports the result as a boolean.
 */
package com.jalrorex.domain.security;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public interface SecurityService {
    boolean verifyChecksum(@NotNull String checksum, @NotNull File file);
}
