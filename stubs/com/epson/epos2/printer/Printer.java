// Stand-in for the Epson ePOS2 SDK (a device SDK not served by any registry): a printer; with none attached, connecting fails.
package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.epson.epos2.Epos2Exception;

import java.util.ArrayList;
import java.util.List;

/**
 * A printer reached at "BT:mac" or "TCP:ip". No printer is attached here: {@link #connect} fails,
 * and the status says disconnected. Commands are buffered until cleared.
 */
public class Printer {
    private final List<Object> commandBuffer = new ArrayList<>();
    private ReceiveListener listener;

    public Printer(int series, int lang, Context context) throws Epos2Exception {
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }

    public void connect(String target, int timeout) throws Epos2Exception {
        throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
    }

    public void disconnect() throws Epos2Exception {
    }

    public void clearCommandBuffer() {
        commandBuffer.clear();
    }

    public void beginTransaction() throws Epos2Exception {
        throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
    }

    public void endTransaction() throws Epos2Exception {
    }

    public void sendData(int timeout) throws Epos2Exception {
        throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
    }

    public void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode, int halftone,
                         double brightness, int compress) throws Epos2Exception {
        commandBuffer.add(data);
    }

    public void addFeedLine(int line) throws Epos2Exception {
        commandBuffer.add(line);
    }

    public void addCut(int type) throws Epos2Exception {
        commandBuffer.add(type);
    }

    /** The printer's status: never connected here. */
    public PrinterStatusInfo getStatus() {
        return new PrinterStatusInfo(0, 0);
    }
}
