/*
 * Callbacks to start and stop reader listening and to handle cancel.
 */
package com.jalrorex.ui.sale.express;

public interface ExpressSaleListener {
    void startReaderListener();
    void stopReaderListener();
    void onCancelClicked();
}
