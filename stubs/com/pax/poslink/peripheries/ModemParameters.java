// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): the settings of a modem call.
package com.pax.poslink.peripheries;

/** The settings of a modem call: number to dial, baud rate, serial format ("8,n,1") and async mode. */
public class ModemParameters {
    private final String telephoneNumber;
    private final int baudRate;
    private final String serialParam;
    private final int asyncMode;

    public ModemParameters(String telephoneNumber, int baudRate, String serialParam, int asyncMode) {
        this.telephoneNumber = telephoneNumber;
        this.baudRate = baudRate;
        this.serialParam = serialParam;
        this.asyncMode = asyncMode;
    }

    public String getTelephoneNumber() {
        return telephoneNumber;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public String getSerialParam() {
        return serialParam;
    }

    public int getAsyncMode() {
        return asyncMode;
    }

    @Override
    public String toString() {
        return "ModemParameters{baudRate=" + baudRate + ", serialParam=" + serialParam + ", asyncMode=" + asyncMode + "}";
    }
}
