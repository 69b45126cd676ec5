/*
 * Feeds certificates to an SslChannel subclass. loadCerts opens two asset files as buffered
 * streams. configure reads the stream at the given index once, caches its bytes, and passes host,
 * port and certificate to SslComm.config.
 */
package com.tortebex.easylink.Transmit;

import android.content.Context;

import com.tortebex.easylink.util.ByteUtils;
import com.tortebex.easylink.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/*package */class CertSslChannel extends SslChannel {
    private final Context context;
    private final InputStream[] certStreams = new InputStream[2];
    private final byte[][] certBytes = new byte[2][];
    public CertSslChannel(final Context context, String host, int port, int timeout) {
        super(context, host, port, timeout);
        this.context = context;
    }

    @Override
    protected int configure(final String host, final int port, int i) {
        byte[] hostBuffer = host.getBytes();
        byte[] cerBuffer;
        // read certification from inputStream
        try {
            // Bytes are cached per index, so repeated configure calls reuse them; the index must
            // be 0 or 1, and loadCerts must have run first.
            if (certBytes[i] == null) {
                certBytes[i] = ByteUtils.readAllBytes(certStreams[i]);
            }
            cerBuffer = certBytes[i];
        } catch (IOException e) {
            LogUtils.e("Error reading certificate: " + e.getMessage());
            // A read failure and a non-zero config result both give 1202.
            return 1202;
        }
        int ret = SslComm.config(hostBuffer, (short)port, cerBuffer);
        if (ret != 0) {
            return 1202;
        }
        return 0;
    }



    /**
     * Load certificates from the assets to channel
     *
     * @param fileName asset names of the two certificates
     * @return this channel, or null if a certificate can't be opened
     */
    /*package*/ CertSslChannel loadCerts(final String[] fileName) {
        try {
            LogUtils.i("fileName :" + fileName);
            LogUtils.i("context :" + context);
            certStreams[0] = new BufferedInputStream(context.getAssets().open(fileName[0]));
            certStreams[1] = new BufferedInputStream(context.getAssets().open(fileName[1]));
            // Clearing the cache makes the next configure read the newly opened streams rather
            // than bytes from an earlier load.
            certBytes[0] = null;
            certBytes[1] = null;
        } catch (IOException e) {
            LogUtils.i("IOException :" + e.getMessage());
            return null;
        }
        return this;
    }
}
