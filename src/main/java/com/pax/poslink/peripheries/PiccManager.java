/*
 * Controls the contactless card reader through one shared instance. open and close go to the
 * PiccCardReader and then switch a device light through BaseSystemProxy. A light failure is
 * ignored, so only the reader call decides whether they throw. detect turns the reader's result
 * into a CardInfo of card type and serial number.
 */
package com.pax.poslink.peripheries;

import android.content.Context;

import com.pax.poslink.bridge.BaseSystemApi;
import com.pax.poslink.bridge.BaseSystemProxy;
import com.pax.poslink.bridge.PiccCardReader;
import com.pax.poslink.bridge.PiccReader;
import com.pax.poslink.bridge.picc.CardDetectResult;
import com.pax.poslink.exceptions.BaseSystemException;
import com.pax.poslink.exceptions.PiccException;
import com.pax.poslink.peripheries.tech.CardInfo;
import com.pax.poslink.util.LogStaticWrapper;

/**
 * Contactless card manager
 */
public class PiccManager {

    private PiccCardReader cardReader;
    private static PiccManager instance;
    private BaseSystemApi piccDriver;

    private PiccManager(Context context) {
        cardReader = PiccReader.getInstance(context);
        piccDriver = new BaseSystemProxy(context);
    }

    public static synchronized PiccManager getInstance(Context context) {
        if (instance == null) {
            instance = new PiccManager(context);
        }
        return instance;
    }

    /**
     * Close the contactless card reader
     */
    public void close() throws PiccException {
        // A reader close error propagates as PiccException, and the light call below then does not
        // run.
        cardReader.close();

        try {
            piccDriver.devNotifyLight((byte) 0x03, (byte) 0x00);
        } catch (BaseSystemException e) {
        }
        LogStaticWrapper.getLog().v("Picc Close...");
    }

    /**
     * Detect a nearby RFID card
     *
     */
    public CardInfo detect(DetectMode mode) throws PiccException {
        // Passes the mode's byte to the reader; a null detection result is returned as null rather
        // than thrown.
        CardDetectResult cardDetectResult = cardReader.detect(mode.getDetectMode());
        if (cardDetectResult == null) {
            return null;
        }
        return new CardInfo(cardDetectResult.getCardType(), cardDetectResult.getSerialNumber());
    }

    /**
     * Open the contactless card reader
     */
    public void open() throws PiccException {
        // The light is switched only after the reader opened without an exception.
        cardReader.open();

        try {
            piccDriver.devNotifyLight((byte) 0x03, (byte) 0x01);
        } catch (BaseSystemException e) {
        }

        LogStaticWrapper.getLog().v("Picc Open...");
    }

    /**
     * Detection modes, each carrying the byte that detect passes to the reader.
     */
    public enum DetectMode {
        ONLY_M((byte) 0x4D);

        private byte detectMode;

        DetectMode(byte i) {
            this.detectMode = i;
        }

        public byte getDetectMode() {
            return detectMode;
        }
    }
}
