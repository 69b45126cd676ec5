// Stand-in for the EasyLink SDK (a device SDK not served by any registry): the EasyLink service's report callback (its obfuscated AIDL interface).
package com.tortebex.easylink.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Takes a report from the EasyLink service and returns the answer bytes. */
public interface b_2 extends IInterface {
    byte[] a(byte[] data) throws RemoteException;

    /** Base of a local callback. */
    abstract class a_2 extends Binder implements b_2 {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
