// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): the settings of a serial port.
package com.pax.poslink.peripheries;

/** The settings of a serial port. */
public class SerialPortParameters {
    private final int comPort;
    private final int baudRate;
    private final int dataBits;
    private final int parityCheck;
    private final int stopBits;

    public SerialPortParameters(int comPort, int baudRate, int dataBits, int parityCheck, int stopBits) {
        this.comPort = comPort;
        this.baudRate = baudRate;
        this.dataBits = dataBits;
        this.parityCheck = parityCheck;
        this.stopBits = stopBits;
    }

    public int getComPort() {
        return comPort;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public int getDataBits() {
        return dataBits;
    }

    public int getParityCheck() {
        return parityCheck;
    }

    public int getStopBits() {
        return stopBits;
    }
}
