/*
 * Drives a serial port whose classes come from an external class loader, calling every port
 * operation by reflection on SerialCom and reading constants from SerialCom and DeviceCommon. The
 * constructor hands that loader to the subclass's init, and the other methods dereference
 * SerialCom and DeviceCommon, so init must have set them before connect runs. connect maps a port
 * name and baud string to SerialCom constants, then opens and configures the port, leaving the
 * subclass to judge connectCom's raw result. readData, write, reset and disconnect then act on
 * that same mSerialPort. Bytes read beyond a request are kept in the static m_uart_buffer and
 * m_uart_bufferLen, so they are shared by all instances and reset by connect.
 */
package com.pax.poscomm.uart.casio;

import androidx.annotation.Keep;

import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.uart.config.UARTCfg;
import com.pax.poscomm.utils.CommLog;

import java.lang.reflect.Method;
import java.util.Arrays;

@Keep
public abstract class CasioCommon {

    /**
     * Instance of SerialCom created in connect and set back to null by disconnect and by connect's
     * non-exception failures; every port call is invoked on it.
     */
    public Object mSerialPort = null;
    /**
     * Reflected driver class loaded through the external loader; each port constant and method is
     * looked up on it by name.
     */
    public Class<?> SerialCom = null;
    public Class<?> DeviceCommon = null;


    /**
     * Holds the last reflected method; each operation reassigns it before invoking, so its value
     * carries nothing between calls.
     */
    public Method method = null;
    /**
     * Carry-over of bytes read from the port but not yet returned by readData; connect allocates
     * it at 1024 bytes and m_uart_bufferLen counts the valid bytes at its front.
     */
    public static byte[] m_uart_buffer;
    public static int m_uart_bufferLen = 0;

    /**
     * Any exception thrown by init is logged and swallowed, so construction does not fail because
     * of init.
     */
    public CasioCommon(CommCfg cfg) {
        ClassLoader externalClass = ((UARTCfg) (cfg.getConnectCfg())).getExternalClass().getClassLoader();
        try {
            init(externalClass);
        } catch (Exception e) {
            CommLog.exceptionLog(e);
        }

    }

    /**
     * Returns 0 on success, -1 for an unknown port name or an exception, -2 when open fails and -3
     * when connectCom is rejected. Except after an exception, a failure clears the port and buffer.
     */
    public int connect(String port, String bps) {
        try {
            int bps_bit = 0;
            int byte_len = 0;
            int parity = 0;
            int stop_bit = 0;
            int flow_ctrl = 0;

            // Placeholder value only: it is overwritten when a comN name matches, and otherwise
            // the method returns -1 before using it.
            int port_name = SerialCom.getField("SERIAL_BOUDRATE_9600").getInt(SerialCom);

            mSerialPort = SerialCom.newInstance();

            // Every connect resets the carry-over, dropping bytes kept from an earlier session.
            m_uart_buffer = new byte[1024];
            m_uart_bufferLen = 0;
            boolean bfound = false;
            // Accepts only com1 to com6, case-insensitively; for example "COM3" selects
            // SERIAL_TYPE_COM3.
            for (int i = 1; i <= 6; i++) {
                String strPort = "com" + i;
                if (port.toLowerCase().equals(strPort)) {
                    int typePort = SerialCom.getField("SERIAL_TYPE_COM" + i).getInt(SerialCom);
                    port_name = typePort;
                    bfound = true;
                    break;
                }
            }
            if (!bfound) {
                mSerialPort = null;
                m_uart_buffer = null;
                return -1;
            }

            // A non-numeric bps throws here and ends in the catch below with result -1.
            int bpsRateNum = Integer.parseInt(bps);

            // Unlisted rates such as 57600 fall back to the 9600 constant rather than failing;
            // 115200 reads the field named SERIAL_BOUDRATE_115000.
            switch (bpsRateNum) {
                case 1200:
                    bps_bit = SerialCom.getField("SERIAL_BOUDRATE_1200").getInt(
                            SerialCom);
                    break;
                case 2400:
                    bps_bit = SerialCom.getField("SERIAL_BOUDRATE_2400").getInt(
                            SerialCom);
                    break;
                case 4800:
                    bps_bit = SerialCom.getField("SERIAL_BOUDRATE_4800").getInt(
                            SerialCom);
                    break;
                case 9600:
                    bps_bit = SerialCom.getField("SERIAL_BOUDRATE_9600").getInt(
                            SerialCom);
                    break;
                case 14400:
                    bps_bit = SerialCom.getField("SERIAL_BOUDRATE_14400").getInt(
                            SerialCom);
                    break;
                case 19200:
                    bps_bit = SerialCom.getField("SERIAL_BOUDRATE_19200").getInt(
                            SerialCom);
                    break;
                case 38400:
                    bps_bit = SerialCom.getField("SERIAL_BOUDRATE_38400").getInt(
                            SerialCom);
                    break;
                case 115200:
                    bps_bit = SerialCom.getField("SERIAL_BOUDRATE_115000").getInt(
                            SerialCom);
                    break;
                default:
                    bps_bit = SerialCom.getField("SERIAL_BOUDRATE_9600").getInt(
                            SerialCom);
                    break;
            }

            method = SerialCom.getDeclaredMethod("open", int.class, int.class, String.class);
            // A negative result from open means the port did not open.
            int rValue = (Integer) method.invoke(mSerialPort, port_name, DeviceCommon.getField("DEVICE_MODE_COMMON").getInt(DeviceCommon), (String) DeviceCommon.getField("DEVICE_HOST_LOCALHOST").get(DeviceCommon));
            if (rValue < 0) {
                mSerialPort = null;
                m_uart_buffer = null;
                return -2;
            }

            // Frame settings are fixed at 8 data bits, no parity, one stop bit and no flow
            // control, whatever the caller passes.
            byte_len = SerialCom.getField("SERIAL_BITLEN_8").getInt(SerialCom);
            parity = SerialCom.getField("SERIAL_PARITY_NON").getInt(SerialCom);
            stop_bit = SerialCom.getField("SERIAL_STOP_1").getInt(SerialCom);
            flow_ctrl = SerialCom.getField("SERIAL_FLOW_NON").getInt(SerialCom);

            method = SerialCom.getDeclaredMethod("connectCom", int.class, int.class, int.class, int.class, int.class);
            // the subclass interprets the raw result of connectCom
            rValue = connect(method.invoke(mSerialPort, bps_bit, byte_len, parity, stop_bit, flow_ctrl));
            if (rValue < 0) {
                // The port is already open at this point, so it is closed before being dropped.
                method = SerialCom.getDeclaredMethod("close");
                method.invoke(mSerialPort);
                mSerialPort = null;
                m_uart_buffer = null;
                return -3;
            }
            return 0;
        } catch (Exception e) {
            CommLog.exceptionLog(e);
            return -1;
        }
    }

    /**
     * Does nothing when no port is open; otherwise it disconnects, closes, then clears the port
     * and carry-over buffer. If either call throws, both fields stay set.
     */
    public void disconnect() {
        try {
            if (mSerialPort != null) {
                method = SerialCom.getDeclaredMethod("disconnectCom");
                method.invoke(mSerialPort);
                method = SerialCom.getDeclaredMethod("close");
                method.invoke(mSerialPort);

                mSerialPort = null;
                m_uart_buffer = null;
            }
        } catch (Exception e) {
            CommLog.exceptionLog(e);
        }
    }

    /**
     * Fills data with up to recvLen bytes, first from the carry-over and then from one driver read
     * into a 1024-byte scratch array, and returns the count delivered or -1 if the driver read
     * throws or reports a negative length. Example: 3 bytes buffered, recvLen 10, driver returns
     * 5: data gets 3 then 5 bytes and 8 is returned.
     */
    public int readData(byte[] data, int recvLen) {
        int readLen = 0;
        int bufferLen = 0;

        byte[] tmpBuffer = new byte[1024];

        bufferLen = m_uart_bufferLen;
        if (bufferLen > 0) {
            // Takes at most recvLen buffered bytes; the remainder is shifted to the front of
            // m_uart_buffer below.
            if (bufferLen > recvLen) {
                bufferLen = recvLen;
            }

            System.arraycopy(m_uart_buffer, 0, data, 0,
                    bufferLen);
            System.arraycopy(m_uart_buffer, bufferLen, tmpBuffer, 0,
                    m_uart_bufferLen - bufferLen);

            Arrays.fill(m_uart_buffer, 0, m_uart_buffer.length, (byte) 0);
            System.arraycopy(tmpBuffer, 0, m_uart_buffer, 0,
                    m_uart_bufferLen);

            m_uart_bufferLen -= bufferLen;
        } else {
            bufferLen = 0;
        }

        // Buffered bytes already satisfy the request, so the port is not read; with recvLen 0 and
        // nothing buffered this also returns 0 without reading.
        if (bufferLen == recvLen) {
            return bufferLen;
        }

        Arrays.fill(tmpBuffer, 0, 1024, (byte) 0);
        try {
            method = SerialCom.getDeclaredMethod("readData", new Class[]{byte[].class});
            readLen = (Integer) method.invoke(mSerialPort, tmpBuffer);
        } catch (Exception e) {
            CommLog.exceptionLog(e);
            readLen = -1;
        }
        if (readLen < 0) {
            return -1;
        }

        // readLen now counts buffered plus new bytes, the total compared against recvLen.
        readLen += bufferLen;

        if (readLen <= recvLen) {
            System.arraycopy(tmpBuffer, 0, data, bufferLen,
                    readLen - bufferLen);
            return readLen;
        } else {
            // The subclass decides how many new bytes go into data; the method still returns
            // recvLen whatever that count is.
            int _readLen = getReadLength(data, recvLen, bufferLen);

            System.arraycopy(tmpBuffer, 0, data, bufferLen, _readLen);

            // keep the unread bytes of this read for the next call
            m_uart_bufferLen = readLen - bufferLen - _readLen;

            Arrays.fill(m_uart_buffer, 0, m_uart_buffer.length, (byte) 0);
            System.arraycopy(tmpBuffer, _readLen, m_uart_buffer, 0,
                    m_uart_bufferLen);

            return recvLen;
        }
    }

    /**
     * Turns the raw result of connectCom into a status; a negative value makes connect close the
     * port and return -3.
     */
    public abstract int connect(Object arg);

    /**
     * Drains pending input with one driver read into a 5120-byte scratch array and discards it,
     * then queries getEndStatus; the carry-over buffer is left as is and failures are only logged.
     */
    public void reset() {
        byte[] tmpBuffer = new byte[5120];

        try {
            method = SerialCom.getDeclaredMethod("readData", new Class[]{byte[].class});
            method.invoke(mSerialPort, tmpBuffer);
            method = SerialCom.getDeclaredMethod("getEndStatus");
            method.invoke(mSerialPort);
        } catch (Exception e) {
            CommLog.exceptionLog(e);
        }
    }

    /**
     * Given the caller's buffer, the requested length and the count already taken from carry-over,
     * returns how many bytes of the new read to copy into data at offset bufferLen.
     */
    public abstract int getReadLength(byte[] data, int recvLen, int bufferLen);

    /**
     * Sends the string's bytes in the platform default charset, then reads getEndStatus: 0 means
     * success, and any other status or an exception yields -150.
     */
    public int write(String request) {
        byte[] temp = request.getBytes();
        int writeLength;
        try {
            method = SerialCom.getDeclaredMethod("writeData", new Class[]{byte[].class, int.class});
            method.invoke(mSerialPort, temp, temp.length);

            method = SerialCom.getDeclaredMethod("getEndStatus");
            writeLength = (Integer) method.invoke(mSerialPort);

        } catch (Exception e) {
            CommLog.exceptionLog(e);
            return -150;
        }

        return writeLength == 0 ? 0 : -150;
    }

    /**
     * Receives the external class loader from the constructor.
     */
    public abstract void init(ClassLoader classLoader) throws Exception;


}
