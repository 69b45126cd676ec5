// Stand-in for the EasyLink SDK (a device SDK not served by any registry): the EasyLink service (its obfuscated AIDL interface); the service app is not installed, so no proxy is ever made.
package com.tortebex.easylink.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The EasyLink service: checks the client, exchanges frames and (un)registers report callbacks. */
public interface a_2 extends IInterface {
    boolean a(ClientInfo clientInfo) throws RemoteException;

    byte[] a(ClientInfo clientInfo, byte[] frame) throws RemoteException;

    void a() throws RemoteException;

    void a(b_2 callback) throws RemoteException;

    void b(b_2 callback) throws RemoteException;

    /** Turns the service's binder into the interface. */
    final class a_3 {
        private a_3() {
        }

        /**
         * The interface of {@code binder}: the local one when the service runs in this process,
         * else null, as no EasyLink service app is installed to talk to.
         */
        public static a_2 a(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.tortebex.easylink.aidl.a_2");
            // Remote binders give null here; the SDK would wrap them in a proxy.
            return local instanceof a_2 ? (a_2) local : null;
        }
    }
}
