/*
 * Hands out protocol instances from a static pool, one per configuration. The first request for a
 * config builds a main-thread-guarded proxy and stores it; later requests re-initialize and return
 * the stored one. The logging setters forward to POSComm.
 */
package com.pax.posproto;

import androidx.annotation.Keep;

import com.pax.poscomm.POSComm;
import com.pax.posproto.base.IProtocol;
import com.pax.posproto.base.ProtoBase;
import com.pax.posproto.callback.ProtoCallback;
import com.pax.posproto.config.ProtoCfg;

import java.util.LinkedHashMap;

@Keep
public class POSProtocol {
    /**
     * Access-ordered map (third constructor argument true), so each get moves its entry to the
     * end; lookups depend on ProtoCfg's equals and hashCode.
     */
    private static LinkedHashMap<ProtoCfg, ProtoBase> protoPool = new LinkedHashMap<>(10, 0.75f, true);

    public static synchronized IProtocol getProtocol(ProtoCfg cfg) {
        return getProtocol(cfg, null);
    }

    /**
     * Because the method is static synchronized, a caller on the pooled path holds the class lock
     * through the 500 ms sleep, which delays every other getProtocol call.
     */
    public synchronized static IProtocol getProtocol(ProtoCfg cfg, ProtoCallback callback) {
        IProtocol protocol;
        ProtoBase base = protoPool.get(cfg);
        if (base != null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            base.init(cfg, callback);
            protocol = base;
        } else {
            ProtoBase proxy = MainThreadGuardHandler.createProxy(cfg, callback);
            protoPool.put(cfg, proxy);
            protocol = proxy;
        }
        return protocol;
    }

    public static void setLogLevel(int logLevel) {
        POSComm.setLogLevel(logLevel);
    }

    public static void setLogLevel(int logLevel, int flag) {
        POSComm.setLogLevel(logLevel, flag);
    }

    /**
     * log path
     *
     * @param dirName  log file path
     * @param fileName log file name
     */
    public static void setLogDirFile(String dirName, String fileName) {
        POSComm.setLogDirFile(dirName, fileName);
    }

    /***
     * set log file max size
     *
     * @param maxSize the max size
     */
    public static void setLogMaxSize(int maxSize) {
        POSComm.setLogMaxSize(maxSize);
    }

    /***
     * set the log last days
     *
     * @param maxDay the days
     */
    public static void setLogMaxDay(int maxDay) {
        POSComm.setLogMaxDay(maxDay);
    }
}
