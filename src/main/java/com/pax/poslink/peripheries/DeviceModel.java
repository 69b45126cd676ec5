/*
 * Holds model-name string constants and reads the terminal serial number through BaseSystemProxy,
 * turning any failure into an empty string.
 */
package com.pax.poslink.peripheries;

import android.content.Context;

import com.pax.poslink.bridge.BaseSystemProxy;
import com.pax.poslink.log.FileLogger;

/**
 * The constants are only declared here; matching them against a model name is left to callers.
 */
public class DeviceModel {
    public static final String ARIES8 = "Aries8";
    public static final String A800 = "A800";
    public static final String A920 = "A920";
    public static final String A930 = "A930";
    public static final String A920Pro = "A920Pro";
    public static final String A920MAX = "A920MAX";
    public static final String A60 = "A60";
    public static final String A80 = "A80";
    public static final String A910S = "A910S";
    public static final String E500 = "E500";
    public static final String E600 = "E600";
    public static final String E600Mini = "E600M";
    public static final String E700 = "E700";
    public static final String E800 = "E800";
    public static final String SK600 = "SK600";
    public static final String SK700 = "SK700";
    public static final String SK800 = "SK800";
    public static final String IM30 = "IM30";

    /**
     * Builds a new BaseSystemProxy on each call and returns its readSn result. Any exception is
     * printed, written to FileLogger and answered with an empty string, so callers cannot tell a
     * failed read from an empty serial.
     */
    public static String getSN(Context context) {
        try {
            return new BaseSystemProxy(context).readSn();
        } catch (Exception e) {
            e.printStackTrace();
            FileLogger.exception(e);
            return "";
        }
    }
}
