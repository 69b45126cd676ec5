/*
 * Package-private checked exception whose only constructor sets a fixed message.
 */
package com.jalrorex.ui.sale.invoice;

final class QrCodeGenerationException extends Exception {

    public QrCodeGenerationException() {
        super("V2 call was successful but V4 could not produce a QR code");
    }

}
