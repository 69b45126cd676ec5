/*
 * Wraps a serial port class that is loaded at run time through an external class loader, and calls
 * each of its device methods by reflection behind the ASerialPort open, readData, writeData, reset
 * and close calls. The constructor resolves the SerialCom and DeviceCommon classes, and open must
 * succeed before the other calls, since they all invoke on the mSerialPort handle that open
 * creates. Calls share three pieces of state: that handle, the 1024-byte carry buffer
 * m_uart_buffer, and m_uart_bufferLen, the count of unread bytes held in it. readData serves
 * carried bytes first and then does one device read, keeping any overflow for the next call.
 */
package com.pax.poslink.uart;

import com.pax.poslink.ASerialPort;
import com.pax.poslink.ExternalClass;
import com.pax.poslink.Log;

import java.util.Arrays;

class CasioVr100SerialPort extends ASerialPort {
    public CasioVr100SerialPort() {

        try {
            // A failed load is only logged and leaves the class fields unset, so a later open
            // throws inside its own try and returns -1.
            ClassLoader extclassloader = ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR100);
            SerialCom = extclassloader.loadClass("jp.co.casio.caios.framework.device.SerialCom");
            DeviceCommon = extclassloader.loadClass("jp.co.casio.caios.framework.device.DeviceCommon");
        } catch (Exception e) {
            Log.exceptionLog(e);
        }
    }

    @Override
    public void close() {
        try {
            // The null check makes a second close, or a close before a successful open, do
            // nothing. If disconnectCom throws, close is not invoked and the fields keep their
            // values.
            if (null != mSerialPort) {
                method = SerialCom.getDeclaredMethod("disconnectCom");
                method.invoke(mSerialPort);

                method = SerialCom.getDeclaredMethod("close");
                method.invoke(mSerialPort);

                mSerialPort = null;
                m_uart_buffer = null;
                m_uart_bufferLen = 0;
            }
        } catch (Exception e) {
            Log.exceptionLog(e);
        }
    }

    @Override
    public int open(String commPort, String parameters) {
        try {
            // Returns 0 on success, -1 for an unknown port name or any exception, -2 when the
            // device open fails and -3 when the line settings are refused. Each failure path drops
            // the handle and the carry buffer.
            int SerialDev = SerialCom.getField("SERIAL_BOUDRATE_9600").getInt(SerialCom);
            mSerialPort = SerialCom.newInstance();
            m_uart_buffer = new byte[1024];

            // Names match only all-upper or all-lower case, so "Com1" falls to the else branch and
            // returns -1.
            if (commPort.compareTo("COM1") == 0 || commPort.compareTo("com1") == 0) {
                SerialDev = SerialCom.getField("SERIAL_TYPE_COM1").getInt(SerialCom);
            } else if (commPort.compareTo("COM2") == 0 || commPort.compareTo("com2") == 0) {
                SerialDev = SerialCom.getField("SERIAL_TYPE_COM2").getInt(SerialCom);
            } else if (commPort.compareTo("COM3") == 0 || commPort.compareTo("com3") == 0) {
                SerialDev = SerialCom.getField("SERIAL_TYPE_COM3").getInt(SerialCom);
            } else if (commPort.compareTo("COM4") == 0 || commPort.compareTo("com4") == 0) {
                SerialDev = SerialCom.getField("SERIAL_TYPE_COM4").getInt(SerialCom);
            } else if (commPort.compareTo("COM5") == 0 || commPort.compareTo("com5") == 0) {
                SerialDev = SerialCom.getField("SERIAL_TYPE_COM5").getInt(SerialCom);
            } else if (commPort.compareTo("COM6") == 0 || commPort.compareTo("com6") == 0) {
                SerialDev = SerialCom.getField("SERIAL_TYPE_COM6").getInt(SerialCom);
            } else {
                mSerialPort = null;
                m_uart_buffer = null;
                return -1;
            }

            int SerialBaud = Integer.parseInt(parameters);
            switch (SerialBaud) {
                case 1200:
                    SerialBaud = SerialCom.getField("SERIAL_BOUDRATE_1200").getInt(SerialCom);
                    break;
                case 2400:
                    SerialBaud = SerialCom.getField("SERIAL_BOUDRATE_2400").getInt(SerialCom);
                    break;
                case 4800:
                    SerialBaud = SerialCom.getField("SERIAL_BOUDRATE_4800").getInt(SerialCom);
                    break;
                case 9600:
                    SerialBaud = SerialCom.getField("SERIAL_BOUDRATE_9600").getInt(SerialCom);
                    break;
                case 14400:
                    SerialBaud = SerialCom.getField("SERIAL_BOUDRATE_14400").getInt(SerialCom);
                    break;
                case 19200:
                    SerialBaud = SerialCom.getField("SERIAL_BOUDRATE_19200").getInt(SerialCom);
                    break;
                case 38400:
                    SerialBaud = SerialCom.getField("SERIAL_BOUDRATE_38400").getInt(SerialCom);
                    break;
                case 115200:
                    SerialBaud = SerialCom.getField("SERIAL_BOUDRATE_115000").getInt(SerialCom);
                    break;
                // An unknown rate falls back to 9600. A non-numeric string makes parseInt throw,
                // which the catch below logs before returning -1.
                default:
                    SerialBaud = SerialCom.getField("SERIAL_BOUDRATE_9600").getInt(SerialCom);
                    break;
            }

            method = SerialCom.getDeclaredMethod("open", int.class, int.class, String.class);
            // The device chosen from the port name is opened in the common mode on the local host.
            // A negative result means failure.
            int result = ((Integer) method.invoke(mSerialPort, new Object[]{SerialDev, DeviceCommon.getField("DEVICE_MODE_COMMON").getInt(DeviceCommon), (String) DeviceCommon.getField("DEVICE_HOST_LOCALHOST").get(DeviceCommon)})).intValue();
            if (result < 0) {
                mSerialPort = null;
                m_uart_buffer = null;
                return -2;
            }

            method = SerialCom.getDeclaredMethod("connectCom", int.class, int.class, int.class, int.class, int.class);
            // The line is set to 8 data bits, no parity, one stop bit and no flow control. A false
            // result closes the opened port and drops its handle.
            if (!(Boolean) method.invoke(mSerialPort, new Object[]{SerialBaud, SerialCom.getField("SERIAL_BITLEN_8").getInt(SerialCom), SerialCom.getField("SERIAL_PARITY_NON").getInt(SerialCom), SerialCom.getField("SERIAL_STOP_1").getInt(SerialCom), SerialCom.getField("SERIAL_FLOW_NON").getInt(SerialCom)})) {
                method = SerialCom.getDeclaredMethod("close");
                method.invoke(mSerialPort);
                mSerialPort = null;
                m_uart_buffer = null;
                return -3;
            }
        } catch (Exception e) {
            Log.exceptionLog(e);
            return -1;
        }

        return 0;
    }

    @Override
    public int readData(byte[] data, int iLen) {
        // The 1024-byte scratch buffer is used twice, first to shift carried bytes and then to
        // receive one device read.
        byte[] buffer = new byte[1024];
        int m_uart_buffer_all = 0;

        // Carried bytes fill data first. For example, with 10 bytes carried and iLen 4, the first
        // 4 are copied, the other 6 move to the front, and 4 returns with no device read.
        if (m_uart_bufferLen > 0) {
            if (m_uart_bufferLen > iLen) {
                m_uart_buffer_all = iLen;
            } else {
                m_uart_buffer_all = m_uart_bufferLen;
            }
            System.arraycopy(m_uart_buffer, 0, data, 0, m_uart_buffer_all);
            // Move whatever stays in the carry buffer to the front, by way of the scratch buffer.
            // The length copied is what is left after the bytes taken.
            System.arraycopy(m_uart_buffer, m_uart_buffer_all, buffer, 0, m_uart_bufferLen - m_uart_buffer_all);
            Arrays.fill(m_uart_buffer, 0, m_uart_buffer.length, (byte) 0x00);
            System.arraycopy(buffer, 0, m_uart_buffer, 0, m_uart_bufferLen - m_uart_buffer_all);
            m_uart_bufferLen -= m_uart_buffer_all;
        }

        // This also returns 0 at once when iLen is 0 and nothing is carried.
        if (m_uart_buffer_all == iLen) {
            return m_uart_buffer_all;
        }

        int readlen = -2;
        Arrays.fill(buffer, 0, 1024, (byte) 0x00);
        try {
            method = SerialCom.getDeclaredMethod("readData", byte[].class);
            readlen = ((Integer) method.invoke(mSerialPort, new Object[]{buffer})).intValue();
        } catch (Exception e) {
            Log.exceptionLog(e);
        }

        // A failed or throwing read returns -1, even when carried bytes were already copied into
        // data and removed from the carry buffer.
        if (readlen < 0) {
            return -1;
        }

        if (readlen + m_uart_buffer_all <= iLen) {
            System.arraycopy(buffer, 0, data, m_uart_buffer_all, readlen);
            m_uart_buffer_all += readlen;
        } else {
            // For example, with 3 bytes carried, iLen 8 and a read of 7 bytes, copylen is 5, data
            // is filled to 8, and the last 2 read bytes are carried.
            int copylen = iLen - m_uart_buffer_all;

            System.arraycopy(buffer, 0, data, m_uart_buffer_all, copylen);
            m_uart_buffer_all += copylen;

            // keep the bytes that did not fit for the next read
            m_uart_bufferLen = readlen - copylen;
            Arrays.fill(m_uart_buffer, 0, m_uart_buffer.length, (byte) 0x00);
            System.arraycopy(buffer, copylen, m_uart_buffer, 0, m_uart_bufferLen);
        }

        return m_uart_buffer_all;
    }

    @Override
    public void reset() {
        // Reading once into a 5 KB buffer throws away pending input without returning it. The
        // carry buffer is emptied too.
        byte[] data = new byte[5 * 1024];
        m_uart_bufferLen = 0;
        try {
            method = SerialCom.getDeclaredMethod("readData", byte[].class);
            method.invoke(mSerialPort, new Object[]{data});

            method = SerialCom.getDeclaredMethod("getEndStatus");
            // The end status is fetched and ignored. With no open port, invoke throws on the null
            // handle, and the error is only logged.
            method.invoke(mSerialPort);
        } catch (Exception e) {
            Log.exceptionLog(e);
        }
    }


    @Override
    public int writeData(String data) {
        int writelen = -2;
        // The string is encoded with the platform default charset. A null string throws here,
        // outside the try.
        byte[] datatemp = data.getBytes();
        try {
            method = SerialCom.getDeclaredMethod("writeData", byte[].class, int.class);
            method.invoke(mSerialPort, datatemp, datatemp.length);

            method = SerialCom.getDeclaredMethod("getEndStatus");
            // Success is judged from the end status after the write, not from the write call's
            // return. Any status other than 0 gives -1.
            writelen = ((Integer) method.invoke(mSerialPort)).intValue();
        } catch (Exception e) {
            Log.exceptionLog(e);
            return -1;
        }
        return (writelen == 0 ? 0 : -1);
    }
}
