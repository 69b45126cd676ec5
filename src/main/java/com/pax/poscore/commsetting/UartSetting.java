/*
 * Holds serial-port settings, the port name, the baud rate and a timeout defaulting to 60000, that
 * BaseTerminalImpl copies into a UART connection config on the common channel.
 */
package com.pax.poscore.commsetting;

import androidx.annotation.Keep;

import com.pax.poscomm.uart.config.UARTCfg;
import com.pax.poscore.internal.annotation.CommSettingType;

import j$.util.Objects;

@Keep
@CommSettingType("UART")
public class UartSetting extends CommSetting {
    private String baudRate;
    private String serialPort;
    private int timeout = 60000;

    /**
     * Hands back UARTCfg.baudRateList itself rather than a copy of the array.
     */
    public static String[] getSupportedBaudRate() {
        return UARTCfg.baudRateList;
    }

    public UartSetting(String serialPort, String baudRate, int timeout) {
        this.serialPort = serialPort;
        this.baudRate = baudRate;
        this.timeout = timeout;
    }

    /**
     * The no-argument form leaves port and baud rate null until the setters run, while timeout
     * keeps 60000.
     */
    public UartSetting() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UartSetting that = (UartSetting) o;
        // Only port and baud rate count for equality and hashing; the timeout is ignored.
        return Objects.equals(this.serialPort, that.serialPort) && Objects.equals(this.baudRate, that.baudRate);
    }

    public String getBaudRate() {
        return this.baudRate;
    }

    public String getSerialPort() {
        return this.serialPort;
    }

    public int getTimeout() {
        return this.timeout;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.serialPort, this.baudRate);
    }

    public void setBaudRate(String baudRate) {
        this.baudRate = baudRate;
    }

    public void setSerialPort(String serialPort) {
        this.serialPort = serialPort;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
