// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): the result of one barcode scan.
package com.pax.poslink.entity;

/** The result of one barcode scan: the barcode's format and content. */
public class ScanResult {
    private final String format;
    private final String content;

    public ScanResult(String format, String content) {
        this.format = format;
        this.content = content;
    }

    public String getFormat() {
        return format;
    }

    public String getContent() {
        return content;
    }
}
