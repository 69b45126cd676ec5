// Stand-in for the Star StarIO SDK (a device SDK not served by any registry): a printer's status.
package com.starmicronics.stario;

/** The status a printer reports. */
public class StarPrinterStatus {
    public boolean offline;
    public boolean coverOpen;
    public boolean receiptPaperEmpty;
}
