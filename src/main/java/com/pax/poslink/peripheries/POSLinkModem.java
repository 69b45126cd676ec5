/*
 * Controls a dial-up modem through vendor API classes loaded at runtime from a dex class loader,
 * making every vendor call by reflection. One shared instance tracks a connected flag and the
 * vendor modem object. connect builds a COMM_PARA object from ModemParameters, dials, and keeps
 * the modem object only when modemCheck reports a connected status. send, recvBlocking,
 * recvNonBlocking and reset need that object and throw IllegalStateException until a connect has
 * succeeded; disconnect hangs up and clears it. Vendor exceptions carry a byte exceptionCode
 * field, read by reflection, which decides the send retry, which receive errors are ignored, and
 * the connect error text.
 */
package com.pax.poslink.peripheries;

import android.content.Context;
import android.os.SystemClock;

import com.pax.poscomm.posapi.peripheries.NeptuneBase;
import com.pax.poslink.internal.util.StringUtil;
import com.pax.poslink.util.ArrayUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class POSLinkModem {
    /**
     * Set only after modemCheck confirms a dial and cleared by disconnect; volatile so other
     * threads see the change.
     */
    private volatile boolean connected;
    private boolean asyncMode = true;
    /**
     * The vendor modem object, kept only after a successful dial; its presence decides whether the
     * I/O methods run or throw.
     */
    private Object modemObject;
    private static POSLinkModem instance = null;

    public static synchronized POSLinkModem getInstance() {
        if (instance == null) {
            instance = new POSLinkModem();
        }
        return instance;
    }

    /**
     * Dials up with the given parameters and returns the modem connection status.
     *
     * @param context       Context
     * @param parameter     {@link ModemParameters}
     * @param connTimeoutMs Connection timeout in millis, at least 1000
     * @return {@link ConnectResult#RESULT_CONNECT_OK} if it's connected, or an error result if it's not
     */
    public ConnectResult connect(Context context, ModemParameters parameter, int connTimeoutMs) {
        if (connected) { // Reuse connection if it already connected.
            return new ConnectResult(ConnectResult.RESULT_CONNECT_OK);
        }

        // This check runs outside the try block, so the exception reaches the caller instead of
        // becoming a ConnectResult.
        if (StringUtil.isEmpty(parameter.getTelephoneNumber())) {
            throw new IllegalArgumentException("Telephone number cannot be empty");
        }

        try {
            if (connTimeoutMs < 1000) {
                connTimeoutMs = 1000; // Minimum timeout period.
            }

            ClassLoader classLoader = NeptuneBase.loadDex(context);
            resetKeyboard(context, classLoader);

            CommParaBuilder commParaBuilder = new CommParaBuilder(classLoader);
            commParaBuilder.setBlocking(true);

            // The timeout is sent in units of 100 ms and must fit a byte: 1000 ms gives 10 and
            // 12700 ms gives 127, while larger values wrap because of the byte cast.
            commParaBuilder.setTimeOut((byte) Math.max(connTimeoutMs / 100, 1));
            commParaBuilder.setTelephoneNumber(parameter.getTelephoneNumber());
            commParaBuilder.setSetup(getBaudRateCode(parameter));
            commParaBuilder.setAsMode(getSerialParamCode(parameter));

            asyncMode = (parameter.getAsyncMode() != 1);
            LogStaticWrapper.getLog().v("connect param:" + parameter.toString() + ", isAsyncMode:" + asyncMode);

            final Object modem = classLoader.loadClass("com.pax.api.ModemManager")
                    .getMethod("getInstance")
                    .invoke(null);
            Object commPara = commParaBuilder.toCommPara();
            // The dial takes the COMM_PARA object plus the phone number and the blocking flag as
            // separate arguments; blocking is set to true above, so 1 is always passed.
            modem.getClass()
                    .getMethod("modemDial", commPara.getClass(), String.class, byte.class)
                    .invoke(modem, commPara, commParaBuilder.telephoneNumber, commParaBuilder.blocking ? (byte) 1 : (byte) 0);

            byte modemStatus = checkModemStatus(modem);
            // Status 0, 8 or 9 counts as connected. Any other status leaves modemObject unset and
            // returns NOT IN CONNECT STATUS.
            if (isConnectedStatus(modemStatus)) {
                modemObject = modem;
                connected = true;
                LogStaticWrapper.getLog().v("Connected:" + connected);
                SystemClock.sleep(100);
                return new ConnectResult(ConnectResult.RESULT_CONNECT_OK);
            } else {
                LogStaticWrapper.getLog().v("Connected:" + connected + " ModemCheckResult:" + modemStatus);
                connected = false;
                return new ConnectResult(ConnectResult.RESULT_NOT_IN_CONNECT_STATUS);
            }
        } catch (Exception e) {
            logException(e);

            try {
                // Reflection wraps vendor failures, so the vendor code sits on the cause. For
                // example, 13 gives "MODEM LINE BUSY", while an unlisted code gives a null message
                // and falls back to CONNECT ERROR.
                byte excCode = getExceptionCode(e.getCause());
                final String message = ConnectResult.codeMessages.get((int) excCode);
                return new ConnectResult(StringUtil.isEmpty(message) ? ConnectResult.RESULT_CONNECT_ERROR : message);
            } catch (Exception ignore) { // No details.
                // Reached when the cause is null or has no exceptionCode field, for example when a
                // null from getSerialParamCode fails to unbox.
                return new ConnectResult(ConnectResult.RESULT_CONNECT_ERROR);
            }
        }
    }

    public void disconnect() {
        // The flag is cleared first, so isConnected reports false even if hangOff throws.
        // modemObject is cleared in every case.
        connected = false;
        if (modemObject != null) {
            try {
                modemObject.getClass().getMethod("hangOff").invoke(modemObject);
                modemObject.getClass().getMethod("finalize").invoke(modemObject);
            } catch (Exception e) {
                logException(e);
            }
        }
        modemObject = null;
    }

    public boolean isConnected() {
        try {
            // Needs both the flag and a live modemCheck; any exception, including one from a null
            // modem object, yields false.
            return connected && isConnectedStatus(checkModemStatus(modemObject));
        } catch (Exception e) {
            logException(e);
            return false;
        }
    }

    /**
     * Receive data in a blocking fashion.
     *
     * @param len       Expected length
     * @param timeoutMs Timeout in millis
     * @return Whatever received
     */
    public byte[] recvBlocking(int len, int timeoutMs) {
        // Collects whole chunks until at least len bytes arrive or timeoutMs passes, so the result
        // can be shorter or longer than len. On an error, the bytes gathered so far are returned.
        List<Byte> list = new ArrayList<Byte>(len);
        if (modemObject != null) {
            try {
                receiveInto(len, timeoutMs, list);
            } catch (Throwable e) {
                logException(e);
            }
        } else {
            throwNotConnected();
        }
        return ArrayUtil.byteListToArray(list);
    }

    /**
     * Receive data in a non-blocking fashion.
     */
    public byte[] recvNonBlocking() {
        if (modemObject != null) {
            try {
                // Polls for a fixed 10 ms and returns everything received in that time; on an
                // error, the partial data is discarded and an empty array is returned.
                return receiveAll();
            } catch (Throwable e) {
                logException(e);
            }
        } else {
            throwNotConnected();
        }
        return new byte[0];
    }

    /**
     * Reset the modem.
     */
    public void reset() {
        if (modemObject != null) {
            try {
                modemObject.getClass().getMethod("modemReset").invoke(modemObject);
            } catch (Exception e) {
                logException(e);
            }
        } else {
            throwNotConnected();
        }
    }

    /**
     * Send data.
     *
     * @param data Data to be sent
     */
    public boolean send(byte[] data) {
        if (modemObject != null) {
            try {
                LogStaticWrapper.getLog().v("Send len:" + data.length);
                modemObject.getClass().getMethod("modemTxd", byte[].class).invoke(modemObject, (Object) data);
                return true;
            } catch (Exception e) {
                // Only vendor code 11 triggers one more attempt. Any other code, or a second
                // failure, makes the method return false.
                try {
                    // Retry once on exception code 11.
                    byte excCode = getExceptionCode(e.getCause());
                    if (excCode == 11) {
                        modemObject.getClass().getMethod("modemTxd", byte[].class).invoke(modemObject, (Object) data);
                        return true;
                    }
                } catch (Exception ee) {
                    logException(e.getCause());
                }
            }
        } else {
            throwNotConnected();
        }
        return false;
    }

    private static byte checkModemStatus(Object modem) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return (Byte) modem.getClass().getMethod("modemCheck").invoke(modem);
    }

    private byte getBaudRateCode(ModemParameters parameter) {
        final int baudRate = parameter.getBaudRate();

        // Async mode 1 clears the highest bit.
        final int detectOpt = (parameter.getAsyncMode() == 1) ? 0x7F : 0xFF;

        final Integer code = new HashMap<Integer, Integer>() {{
            put(1200, detectOpt & 0x82);
            put(2400, detectOpt & 0xA2);
            put(9600, detectOpt & 0xD2);
            put(14400, detectOpt & 0xE2);
        }}.get(baudRate);

        return (code == null ? (byte) 130 : (byte) (int) code);
    }

    private static byte getSerialParamCode(ModemParameters parameter) {
        // The key must match exactly, such as "8,n,1"; an unlisted value makes get return null,
        // and the unboxing then throws inside connect.
        return (byte) (int) new HashMap<String, Integer>() {{
            put("8,n,1", 0);
            put("8,e,1", 1);
            put("8,o,1", 2);
            put("7,e,1", 4);
            put("7,o,1", 5);
        }}.get(parameter.getSerialParam());
    }

    /**
     * Flushes the vendor keyboard buffer before dialing. A failure is only printed and does not
     * stop the dial.
     */
    private static void resetKeyboard(Context context, ClassLoader classLoader) {
        try {
            Object keyboard = classLoader.loadClass("com.pax.api.KeyboardManager").getMethod("getInstance").invoke(null);
            keyboard.getClass().getMethod("kbflush").invoke(keyboard);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void throwNotConnected() {
        throw new IllegalStateException("Modem not connected!");
    }

    private static void logException(Throwable e) {
        e.printStackTrace();
        LogStaticWrapper.getLog().exceptionLog(e);
    }

    private byte[] receiveAll() throws Throwable {
        long START_TICK = System.currentTimeMillis();
        List<Byte> list = new ArrayList<Byte>(32);
        while (false == isTimeout(START_TICK, 10)) {
            try {
                byte[] data = receiveChunk();
                if (data.length > 0) {
                    ArrayUtil.addByteArray(list, data);
                }
            } catch (InvocationTargetException e) {
                // Code 12 is ignored so polling continues; any other vendor failure ends the loop
                // and is rethrown to the caller.
                handleModemException(e);
            }
        }
        return ArrayUtil.byteListToArray(list);
    }

    private void receiveInto(int len, int timeoutMs, List<Byte> list) throws Throwable {
        long START_TICK = System.currentTimeMillis();
        while (list.size() < len && !isTimeout(START_TICK, timeoutMs)) {
            try {
                byte[] data = receiveChunk();
                if (data.length > 0) {
                    ArrayUtil.addByteArray(list, data);
                }
            } catch (InvocationTargetException e) {
                handleModemException(e);
            }
        }
    }

    private void handleModemException(InvocationTargetException e) throws Throwable {
        byte excCode = getExceptionCode(e.getCause());
        if (excCode != 12) {
            throw e.getCause();
        }
        // Nothing to do in the case of 12.
    }

    private static byte getExceptionCode(Throwable e)
            throws NoSuchFieldException, IllegalAccessException {
        // Reads the vendor exception's public byte field "exceptionCode"; it throws when the field
        // is missing, which callers treat as having no details.
        return e.getClass().getField("exceptionCode").getByte(e);
    }

    private static boolean isConnectedStatus(byte modemStatus) {
        LogStaticWrapper.getLog().v("isConnect Check:" + modemStatus);
        return modemStatus == 0 || modemStatus == 8 || modemStatus == 9;
    }

    private static boolean isTimeout(long startTick, int timeoutMs) {
        // Strictly greater than, so a timeout of 10 lets polling run slightly past 10 ms.
        return System.currentTimeMillis() - startTick > timeoutMs;
    }

    private byte[] receiveChunk() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        return (byte[]) modemObject.getClass().getMethod("modemRxd").invoke(modemObject);
    }

    /**
     * Holds the dial settings and writes five of them into the vendor COMM_PARA fields. The phone
     * number and blocking flag are not written there; connect passes them to modemDial directly.
     * DP is fixed at 0 and DTIMES at 1.
     */
    private static class CommParaBuilder {
        private boolean blocking;
        private byte setup;
        private byte asMode;
        private byte timeOut;
        private byte dp = 0;
        private byte dtimes = 1;
        private String telephoneNumber = "";

        private final Object commPara;

        CommParaBuilder(ClassLoader classLoader)
                throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
            commPara = classLoader.loadClass("com.pax.api.model.COMM_PARA").getConstructor().newInstance();
        }

        void setTimeOut(byte timeOut) {
            this.timeOut = timeOut;
        }

        void setTelephoneNumber(String telephoneNumber) {
            this.telephoneNumber = telephoneNumber;
        }

        void setSetup(byte setup) {
            this.setup = setup;
        }

        void setBlocking(boolean blocking) {
            this.blocking = blocking;
        }

        void setAsMode(byte asMode) {
            this.asMode = asMode;
        }

        Object toCommPara() throws IllegalAccessException, NoSuchFieldException {
            setByteField(commPara, "SSETUP", setup);
            setByteField(commPara, "AsMode", asMode);
            setByteField(commPara, "DTIMES", dtimes);
            setByteField(commPara, "TimeOut", timeOut);
            setByteField(commPara, "DP", dp);
            return commPara;
        }

        private static void setByteField(Object commPara, String fieldName, byte value)
                throws IllegalAccessException, NoSuchFieldException {
            Field field = commPara.getClass().getField(fieldName);
            field.setByte(commPara, value);
        }
    }

    public static class ConnectResult {
        /**
         * The string constants below are compile-time constants, so this map sees their values
         * even though it is declared above them. Keys are vendor exception codes from connect.
         */
        final static Map<Integer, String> codeMessages = new HashMap<Integer, String>() {{
            put(99, RESULT_CONNECT_ERROR);
            put(51, MODEM_LINE_UNCONNECTED);
            put(3, MODEM_NOT_PROPERLY_CONNECTED);
            put(-3, MODEM_CANCEL_KEY_PRESSED);
            put(13, MODEM_LINE_BUSY);
            put(5, MODEM_NO_RESPONSE);
            put(2, MODEM_TELEPHONE_OCCUPIED);
        }};

        public static final String RESULT_CONNECT_OK = "OK";
        public static final String RESULT_CONNECT_ERROR = "CONNECT ERROR";
        public static final String MODEM_LINE_UNCONNECTED = "MODEM LINE UNCONNECTED";
        public static final String MODEM_NOT_PROPERLY_CONNECTED = "MODEM NOT PROPERLY CONNECTED";
        public static final String MODEM_CANCEL_KEY_PRESSED = "MODEM CANCEL KEY PRESSED";
        public static final String MODEM_LINE_BUSY = "MODEM LINE BUSY";
        public static final String MODEM_NO_RESPONSE = "MODEM NO RESPONSE";
        public static final String MODEM_TELEPHONE_OCCUPIED = "MODEM TELEPHONE OCCUPIED";
        public static final String RESULT_NOT_IN_CONNECT_STATUS = "NOT IN CONNECT STATUS";

        /**
         * result holds RESULT_CONNECT_OK or one of the error strings above.
         */
        ConnectResult(String result) {
            this.result = result;
        }

        private String result;

        public String getResult() {
            return result;
        }

        @Override
        public String toString() {
            return result;
        }
    }
}
