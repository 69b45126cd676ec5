package com.jalrorex.data.interfaces;

import org.jetbrains.annotations.NotNull;

/** Provides basic information on the hardware etc. */
public interface DeviceCapabilitiesProvider {
    /**
     * Returns non-null values only.
     */
    @NotNull
    String getOSVersion();
    /**
     * A dummy MAC is returned when the real one is unavailable, so the result is never null.
     */
    @NotNull
    String getDeviceMACAddressOrDummyMAC();
    boolean isPaxTerminal();
    /** This includes any A series terminal. */
    boolean isPaxASeriesTerminal();

    boolean isPaxE500Terminal();

    boolean isPaxESeriesTerminal();

    boolean isPaxE600Terminal();

    boolean isPaxE600MTerminal();

    boolean isPaxE700Terminal();

    boolean isPaxA60Terminal();
    /**
     * Each check identifies a single model, while the series checks cover several models.
     */
    boolean isPaxA80Terminal();

    boolean isPaxA920Terminal();

    boolean isPaxA920ProTerminal();
    boolean isPaxA77Terminal();
    /** This includes any Sunmi terminal. */
    boolean isSunmiTerminal();

    boolean isSecondScreenSupportedDevice();

    boolean isSunmiP2Terminal();

    boolean isSunmiP2LiteTerminal();

    boolean isSunmiP3Terminal();

    boolean isSunmiPaypad3();

    boolean isSunmiT3Tablet();
    /**
     * Model checks may overlap; a device can match both a series check and a model check.
     */
    boolean isSmartTerminal();

    boolean isSunmiWithBuiltInPrinter();
    /** Checks if this is built for pin supported reader and if Pin CVM is on. */
    boolean isPinSupportedReaderAndPinCVMOn();
    /** Check if this is built for pin supported reader */
    boolean isPinSupportedReader();
    /** Check if this is built for pax with builtin printer */
    boolean isPaxWithBuiltInPrinter();
}
