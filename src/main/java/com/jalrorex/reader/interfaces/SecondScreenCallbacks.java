/*
 * Static counterparts of the ISecondScreenCallback methods, each taking the callback first and
 * then that method's own parameters. Every body returns at once without touching the callback or
 * its arguments, so any call here has no effect.
 */
package com.jalrorex.reader.interfaces;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.jalrorex.domain.device.ResponseCode;
import com.jalrorex.reader.enums.SecondScreenTask;

import java.math.BigDecimal;
import java.util.Hashtable;

// No-op default bodies for the ISecondScreenCallback methods.
public final class SecondScreenCallbacks {

     /**
      * The input string is neither checked nor forwarded, so null or empty values pass silently.
      */
     public static void notifyInputComplete(ISecondScreenCallback cb, String input) {
        // no-op default
    }

    public static void notifyButtonClicked(ISecondScreenCallback cb, int buttonId) {
        // no-op default
    }

    public static void notifyCheckboxSelected(ISecondScreenCallback cb, boolean[] checked) {
        // no-op default
    }

    /**
     * The NonNull annotations only document intent; a null task or code still returns normally
     * here.
     */
    public static void notifyComplete(ISecondScreenCallback cb, @NonNull SecondScreenTask task, @NonNull ResponseCode code, String msg) {
        // no-op default
    }

    public static void notifyImageSet(ISecondScreenCallback cb) {
        // no-op default
    }

    public static void notifyBarCodeScanned(ISecondScreenCallback cb, String barCode) {
        // no-op default
    }

    /**
     * Takes a raw Hashtable, unlike the typed map of onPinEntered, so any map type is accepted.
     */
    public static void notifyPinEntered(ISecondScreenCallback cb, Hashtable map) {
        // no-op default
    }

    public static void notifyRadioSelected(ISecondScreenCallback cb, int selectedIndex) {
        // no-op default
    }

    public static void notifyReceiptTypeSelected(ISecondScreenCallback cb, boolean sendATReceipt, boolean noPrintReceipt, boolean noReceiptSelected) {
        // no-op default
    }

    public static void notifySignatureComplete(ISecondScreenCallback cb, Bitmap signature) {
        // no-op default
    }

    public static void notifyTipSelected(ISecondScreenCallback cb, int selectedIndex, BigDecimal tipAmountCents) {
        // no-op default
    }
}
