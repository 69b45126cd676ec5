/*
 * Holds serial-port settings on top of ConnectCfg: a port name, a baud rate limited to
 * baudRateList, and the ExternalClass whose class loader CasioCommon uses to reach the driver
 * classes. Setters return false and keep the previous value when input is rejected. equals
 * compares only the port name beyond the parent's fields.
 */
package com.pax.poscomm.uart.config;

import androidx.annotation.Keep;

import com.pax.poscomm.config.ConnectCfg;

import j$.util.Objects;

@Keep
public class UARTCfg extends ConnectCfg {
    private String serialport = "";
    private String baudrate = "";
    private ExternalClass externalClass;
    /**
     * Accepted baud strings, matched exactly, so "09600" or "9600 " is rejected.
     */
    public static final String[] baudRateList = {"1200", "2400", "4800", "9600", "14400", "19200", "38400", "115200"};

    public String getBaudRate() {
        return baudrate;
    }

    public ExternalClass getExternalClass() {
        return externalClass;
    }

    public String getSerialPort() {
        return serialport;
    }

    @Override
    public int hashCode() {
        // Combines the parent hash with the port name and externalClass; baudrate takes no part.
        return Objects.hash(super.hashCode(), serialport, externalClass);
    }

    private static boolean isValidBaudRate(String baudRate) {
        for (String baudRateUnit : baudRateList) {
            if (baudRate.equals(baudRateUnit)) {
                return true;
            }
        }
        return false;
    }

    public boolean setBaudRate(String baudRate) {

        if (baudRate.isEmpty() || !isValidBaudRate(baudRate)) {
            return false;
        }
        baudrate = baudRate;
        return true;
    }

    /**
     * Replaces any earlier ExternalClass.
     */
    public void setExternalClass(ClassLoader classLoader, int preciseCountryId) {
        this.externalClass = new ExternalClass(classLoader, preciseCountryId);
    }

    public boolean setSerialPort(String serialPort) {
        if (serialPort.isEmpty()) {
            return false;
        } else {
            serialport = serialPort;
            return true;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UARTCfg)) return false;
        if (!super.equals(o)) return false;
        UARTCfg that = (UARTCfg) o;
        return (serialport.equals(that.serialport));
    }
}
