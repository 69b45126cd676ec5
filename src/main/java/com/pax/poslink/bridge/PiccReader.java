/*
 * Gives access to a contactless card reader by loading a PiccManager class from a dex that
 * NeptuneBase supplies, caching its reflective Method handles once, and invoking them on one
 * shared manager instance. Each public operation forwards its arguments to the matching manager
 * method. When that call fails, the exceptionCode field of the underlying cause is read and
 * translated by toPiccException into an EPiccException carried by a PiccException. Card detection
 * and reader setup also move data across the reflection boundary by reading and writing public
 * fields of manager-side objects.
 */
package com.pax.poslink.bridge;

import android.content.Context;

import com.pax.poscomm.posapi.peripheries.NeptuneBase;
import com.pax.poslink.exceptions.EPiccException;
import com.pax.poslink.exceptions.PiccException;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PiccReader implements PiccCardReader{
    /**
     * Created lazily by getInstance and then kept for the life of the process.
     */
    private static PiccReader instance;
    /**
     * Manager-side PICC_PARA class, needed both to look up piccSetup and to build its parameter
     * object in setup.
     */
    private Class<?> paraClass;
    private Object piccManager;
    /**
     * Resolved once in the constructor; if loading failed they stay null, and every call then
     * fails inside its own try block.
     */
    private Method readBlockMethod, authorityMethod, operateMethod, writeBlockMethod, closeMethod, openMethod,
            detectMethod, exchangeMethod, setupMethod;

    /**
     * Calls the static no-argument getInstance of the loaded class; a null target is accepted only
     * because the method is static.
     */
    private static Object invokeGetInstance(Class<?> clazz)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method m = clazz.getMethod("getInstance");
        return m.invoke(null);
    }

    /**
     * Reads the public int field exceptionCode from the manager's exception; any problem,
     * including a null cause or a missing field, yields -1, which toPiccException maps to
     * INTERFACE_CHIP_DOES_NOT_EXIST_OR_ABNORMAL.
     */
    private static int getExceptionCode(Throwable e) {
        try {
            Class<?> c = e.getClass();
            Field f = c.getField("exceptionCode");
            return f.getInt(e);
        } catch (Exception e1) {
            return -1;
        }
    }

    /**
     * Failures are only logged, so a constructed reader can hold null handles.
     */
    public PiccReader(Context context) {
        try {
            ClassLoader classLoader = NeptuneBase.loadDex(context);
            Class<?> piccManager = classLoader.loadClass("com.pax.api.PiccManager");
            this.piccManager = invokeGetInstance(piccManager);
            paraClass = classLoader.loadClass("com.pax.api.model.PICC_PARA");
            this.readBlockMethod = piccManager.getMethod("m1ReadBlock", byte.class);
            this.authorityMethod = piccManager.getMethod("m1Authority", byte.class, byte.class, byte[].class, byte[].class);
            this.operateMethod = piccManager.getMethod("m1Operate", byte.class, byte.class, byte[].class, byte.class);
            this.writeBlockMethod = piccManager.getMethod("m1WriteBlock", byte.class, byte[].class);
            this.closeMethod = piccManager.getMethod("piccClose");
            this.openMethod = piccManager.getMethod("piccOpen");
            this.detectMethod = piccManager.getMethod("piccDetect", byte.class);
            this.exchangeMethod = piccManager.getMethod("piccCmdExchange", byte[].class, int.class);
            // The parameter type is the loaded PICC_PARA class, so this lookup must come after
            // paraClass is assigned.
            this.setupMethod = piccManager.getMethod("piccSetup", byte.class, paraClass);
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    /**
     * Synchronized so that concurrent first calls build one instance. The application context is
     * kept rather than the caller's. A null context returns null only while no instance exists;
     * after that the context is ignored.
     */
    public synchronized static PiccReader getInstance(Context context) {
        if (instance == null) {
            if (context != null) {
                instance = new PiccReader(context.getApplicationContext());
            } else {
                return null;
            }
        }

        return instance;
    }

    @Override
    public byte[] readBlock(byte blkNo) throws PiccException {

        try {
            return (byte[]) readBlockMethod.invoke(piccManager, blkNo);
        } catch(Exception e){
            e.printStackTrace();
            // Reflection wraps the manager's own exception in InvocationTargetException, so the
            // code is read from the cause, not from e.
            throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void writeBlock(byte blkNo, byte[] data) throws PiccException {

        try {
             writeBlockMethod.invoke(piccManager, blkNo, data);
        } catch(Exception e){
            throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void close() throws PiccException {
        try {
            closeMethod.invoke(piccManager);
        } catch(Exception e){
            throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void open() throws PiccException {
        try {
            openMethod.invoke(piccManager);
        } catch(Exception e){
            throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void authority(byte keyType, byte blkNo, byte[] uid, byte[] key) throws PiccException {
        try {
            authorityMethod.invoke(piccManager, keyType, blkNo, uid, key);
        } catch(Exception e){
            throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void operate(byte operation, byte blkNo, byte[] value, byte desBlkNo) throws PiccException {
        try {
            operateMethod.invoke(piccManager, operation, blkNo, value, desBlkNo);
        } catch(Exception e){
            throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public com.pax.poslink.bridge.picc.CardDetectResult detect (byte mode) throws PiccException {
        // only detection mode 'M' is handled
        if (mode != 77) {
            return null;
        }

        try {
            Class clazz = null;
            // The manager returns its own result type, so its fields are read by name below rather
            // than through a shared class.
            Object cardDetectResult = detectMethod.invoke(piccManager, mode);
            if (cardDetectResult == null) {
                return null;
            }
            clazz = cardDetectResult.getClass();

            Field serialInfo = clazz.getField("SerialInfo");
            Field other = clazz.getField("Other");
            Field cardType = clazz.getField("CardType");
            Field cid = clazz.getField("CID");

            // A result without a serial number is treated as no card and yields null rather than
            // an exception.
            byte[] sn = (byte[])serialInfo.get(cardDetectResult);
            if(sn == null)
                return null;
            byte[] snKey = (byte[])other.get(cardDetectResult);
            // Unboxing expects the CardType and CID fields to hold Byte values; a null or a
            // different type raises an exception that is mapped like any other failure.
            byte cardTypeValue = (Byte)cardType.get(cardDetectResult);
            byte cidValue= (Byte)cid.get(cardDetectResult);

            return new com.pax.poslink.bridge.picc.CardDetectResult(sn, cardTypeValue, cidValue, snKey);
        } catch (Exception e) {
            // Reflection errors such as a missing field have no cause, so they surface as code -1.
            throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public byte[] exchange(byte[] data, final int commandWth) throws PiccException {
        try {
            // commandWth is passed through unchanged as the second argument of piccCmdExchange.
            return (byte[]) exchangeMethod.invoke(piccManager, data, commandWth);
        } catch(Exception e){
            throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
        }
    }

    @Override
    public void setup(byte mode, CmdExchangeParam exchangeParam) throws PiccException {
        try {
            // A fresh PICC_PARA is built by its public no-argument constructor on every call, so
            // earlier settings are not carried over.
            Object paraObject = paraClass.getConstructor().newInstance();

            Field widthField = paraObject.getClass().getField("picc_cmd_exchange_set_w");
            widthField.set(paraObject, exchangeParam.getWidth());
            Field valueField = paraObject.getClass().getField("picc_cmd_exchange_set_val");
            valueField.set(paraObject, exchangeParam.getValue());
            setupMethod.invoke(piccManager, mode, paraObject);
        } catch(Exception e){
            // For example, a null exchangeParam throws NullPointerException, whose cause is null;
            // that gives code -1 and INTERFACE_CHIP_DOES_NOT_EXIST_OR_ABNORMAL.
            throw new PiccException(toPiccException(getExceptionCode(e.getCause())));
        }
    }

    /**
     * Translates a manager error code into the enum. For example, code 24 becomes
     * M1_CARD_AUTHENTICATION_FAILURE, while a code with no case, such as 6, falls to
     * DEVICES_ERR_UNEXPECTED, the same result as 97.
     */
    private EPiccException toPiccException(int e) {
        switch(e) {
            case -1:
                return EPiccException.INTERFACE_CHIP_DOES_NOT_EXIST_OR_ABNORMAL;
            case 1:
                return EPiccException.PARAMETER_ERROR;
            case 3:
                return EPiccException.NOT_DETECT_CARD;
            case 4:
                return EPiccException.COMMUNICATION_CONFLICT;
            case 5:
                return EPiccException.PROTOCOL_ERROR_DATA;
            case 2:
                return EPiccException.RF_MODULE_CLOSE;
            case 19:
                return EPiccException.CARD_NO_ACTIVATION;
            case 20:
                return EPiccException.MULTI_CARD_CONFLICT;
            case 21:
                return EPiccException.NO_RESPONSE_TIMEOUT;
            case 22:
                return EPiccException.PROTOCOL_ERROR;
            case 23:
                return EPiccException.COMMUNICATION_TRANSMISSION_ERROR;
            case 24:
                return EPiccException.M1_CARD_AUTHENTICATION_FAILURE;
            case 25:
                return EPiccException.SECTOR_IS_NOT_CERTIFIED;
            case 26:
                return EPiccException.VALUE_BLOCK_FORMAT_ERROR;
            case 27:
                return EPiccException.CARD_IS_STILL_IN_SENSING_AREA;
            case 28:
                return EPiccException.CARD_STATUS_ERROR;
            case 34:
                return EPiccException.UNKNOWN_ERROR;
            case 97:
                return EPiccException.DEVICES_ERR_UNEXPECTED;
            case 98:
                return EPiccException.DEVICES_ERR_INVALID_ARGUMENT;
            case 99:
                return EPiccException.DEVICES_ERR_CONNECT;
            case 100:
                return EPiccException.DEVICES_ERR_NO_SUPPORT;
            case 101:
                return EPiccException.DEVICES_ERR_NO_PERMISSION;
            case 102:
                return EPiccException.RPC_BUSY;
            default:
                return EPiccException.DEVICES_ERR_UNEXPECTED;
        }
    }

    /**
     * Holds the two bytes that setup copies into PICC_PARA; both are 0 until their setters are
     * called.
     */
    public static class CmdExchangeParam {
        private byte width;
        private byte value;

        public CmdExchangeParam() {
        }

        public byte getWidth() {
            return this.width;
        }

        public byte getValue() {
            return this.value;
        }

        public void setWidth(byte width) {
            this.width = width;
        }

        public void setValue(byte value) {
            this.value = value;
        }
    }
}
