package com.jalrorex.data.interfaces;

import org.jetbrains.annotations.NotNull;

/**
 * Basic set of operations available on the connected readers, which can be invoked in order to
 * change the state of the connected reader.
 */
public interface ConnectedReaderCapabilities {
    /**
     * Enables or disables EMV processing on the connected reader.
     */
    void setProcessorEmvCapability(boolean enabled);
    boolean hasBuiltInKeypadPad();
    boolean isPinSupported();
    /**
     * Returns a non-null version string.
     */
    @NotNull
    String getFirmwareVersion();
}
