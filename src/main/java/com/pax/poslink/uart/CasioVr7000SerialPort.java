/*
 * Gives a second device library the same ASerialPort open, read, write, reset and close calls,
 * loading its SerialCom and DeviceCommon classes through an external class loader and invoking
 * each device method by reflection. open creates the mSerialPort handle and a 1024-byte carry
 * buffer, and the other calls act on that handle. readData hands out bytes kept from an earlier
 * over-long read before doing one new device read. The same shared state can be cleared by reset,
 * which drops carried bytes, or by close, which also releases the handle.
 */
package com.pax.poslink.uart;

import com.pax.poslink.ASerialPort;
import com.pax.poslink.ExternalClass;
import com.pax.poslink.Log;

import java.util.Arrays;

class CasioVr7000SerialPort extends ASerialPort {
    public CasioVr7000SerialPort() {
        try {
            // If loading fails, the error is only logged, so a later open throws within its try
            // and returns -1.
            ClassLoader extclassloader = ExternalClass.getExtClass(ExternalClass.CLASSTYPE.UART_CASIO_VR7000);
            SerialCom = extclassloader.loadClass("jp.co.casio.vx.framework.device.SerialCom");
            DeviceCommon = extclassloader.loadClass("jp.co.casio.vx.framework.device.DeviceCommon");
        } catch (Exception e) {
            Log.exceptionLog(e);
        }

    }

    @Override
    public void close() {
        try {
            // Closing a port that was never opened, or closing it twice, does nothing because of
            // this null check.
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
            // The return codes are 0 for success, -1 for a bad port name or any exception, -2 when
            // the device will not open and -3 when the line cannot be set up.
            int SerialDev = SerialCom.getField("SERIAL_BOUDRATE_9600").getInt(SerialCom);

            mSerialPort = SerialCom.newInstance();
            m_uart_buffer = new byte[1024];

            // Only exact all-upper or all-lower names from COM1 to COM6 are accepted.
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

                default:
                    SerialBaud = SerialCom.getField("SERIAL_BOUDRATE_9600").getInt(SerialCom);
                    break;
            }
            method = SerialCom.getDeclaredMethod("open", int.class, int.class, String.class);
            // The Integer from invoke is unboxed by the cast. A negative value means the device
            // did not open.
            int ret = (int) method.invoke(mSerialPort, new Object[]{SerialDev, DeviceCommon.getField("DEVICE_MODE_COMMON").getInt(DeviceCommon), (String) DeviceCommon.getField("DEVICE_HOST_LOCALHOST").get(DeviceCommon)});
            if (ret < 0) {
                mSerialPort = null;
                m_uart_buffer = null;
                return -2;
            }

            method = SerialCom.getDeclaredMethod("connectCom", int.class, int.class, int.class, int.class, int.class);
            // The line is set to 8 data bits, no parity, one stop bit and no flow control, and a
            // negative result means failure. On failure the opened device is closed again.
            ret = (int) method.invoke(mSerialPort, new Object[]{SerialBaud, SerialCom.getField("SERIAL_BITLEN_8").getInt(SerialCom), SerialCom.getField("SERIAL_PARITY_NON").getInt(SerialCom), SerialCom.getField("SERIAL_STOP_1").getInt(SerialCom), SerialCom.getField("SERIAL_FLOW_NON").getInt(SerialCom)});
            if (ret < 0) {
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

        byte[] buffer = new byte[1024];
        int m_uart_buffer_all = 0;

        // Carried bytes go into data first, up to iLen. When more are carried than requested, the
        // call returns iLen at once without reading the device.
        if (m_uart_bufferLen > 0) {

            if (m_uart_bufferLen > iLen) {

                m_uart_buffer_all = iLen;
            } else {

                m_uart_buffer_all = m_uart_bufferLen;
            }

            System.arraycopy(m_uart_buffer, 0, data, 0, m_uart_buffer_all);

            // The remaining carried bytes are moved to the front through the scratch buffer. The
            // copy length is the remainder.
            System.arraycopy(m_uart_buffer, m_uart_buffer_all, buffer, 0, m_uart_bufferLen - m_uart_buffer_all);

            Arrays.fill(m_uart_buffer, 0, m_uart_buffer.length, (byte) 0x00);

            System.arraycopy(buffer, 0, m_uart_buffer, 0, m_uart_bufferLen);

            m_uart_bufferLen -= m_uart_buffer_all;
        }

        if (m_uart_buffer_all == iLen) {
            return m_uart_buffer_all;
        }
        int readlen = -2;
        Arrays.fill(buffer, 0, 1024, (byte) 0x00);
        try {
            method = SerialCom.getDeclaredMethod("readData", byte[].class);
            // A thrown exception leaves readlen at -2, so the call returns -1 below.
            readlen = (int) method.invoke(mSerialPort, new Object[]{buffer});

        } catch (Exception e) {
            Log.exceptionLog(e);
        }

        if (readlen < 0) {
            return -1;
        }
        // When the new bytes fit, all of them are appended after the carried ones. Otherwise only
        // enough to reach iLen are copied, and the remainder is carried.
        if (readlen + m_uart_buffer_all <= iLen) {

            System.arraycopy(buffer, 0, data, m_uart_buffer_all, readlen);

            m_uart_buffer_all += readlen;
        } else {
            int copylen = iLen - m_uart_buffer_all;
            if (copylen > data.length) {
                copylen = data.length;
            }

            System.arraycopy(buffer, 0, data, m_uart_buffer_all, copylen);

            m_uart_buffer_all = iLen;

            // keep the bytes that did not fit for the next read
            m_uart_bufferLen = readlen - copylen;

            Arrays.fill(m_uart_buffer, 0, m_uart_buffer.length, (byte) 0x00);

            System.arraycopy(buffer, copylen, m_uart_buffer, 0, m_uart_bufferLen);
        }

        return m_uart_buffer_all;
    }

    @Override
    public void reset() {
        // A single 5 KB read drains pending port input, and the carry buffer is emptied.
        byte data[] = new byte[5 * 1024];
        m_uart_bufferLen = 0;

        try {
            method = SerialCom.getDeclaredMethod("readData", byte[].class);
            method.invoke(mSerialPort, new Object[]{data});

            method = SerialCom.getDeclaredMethod("getEndStatus");
            // The end status result is not checked. With no open port the calls throw on the null
            // handle, and the error is logged.
            method.invoke(mSerialPort);
        } catch (Exception e) {
            Log.exceptionLog(e);
        }
    }


    @Override
    public int writeData(String data) {
        int result;

        // The bytes come from the platform default charset, and a null string throws here, before
        // the try.
        byte[] datatemp = data.getBytes();

        try {
            method = SerialCom.getDeclaredMethod("writeData", byte[].class, int.class);
            method.invoke(mSerialPort, datatemp, datatemp.length);

            method = SerialCom.getDeclaredMethod("getEndStatus");
            // The write's own result is ignored, and success depends only on this end status being
            // 0.
            result =  (int) method.invoke(mSerialPort);
        } catch (Exception e) {
            Log.exceptionLog(e);
            return -1;
        }

        return (result == 0 ? 0 : -1);
    }
    
}
