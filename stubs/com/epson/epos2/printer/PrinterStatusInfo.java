// Stand-in for the Epson ePOS2 SDK (a device SDK not served by any registry): a printer's status.
package com.epson.epos2.printer;

/** Connection and online state of a printer (1 = true, 0 = false). */
public class PrinterStatusInfo {
    private final int connection;
    private final int online;

    public PrinterStatusInfo(int connection, int online) {
        this.connection = connection;
        this.online = online;
    }

    public int getConnection() {
        return connection;
    }

    public int getOnline() {
        return online;
    }
}
