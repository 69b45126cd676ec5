/*
 * Listener for the get-PIN-block flow that adds to ProtoCallback2 one hook giving the app a
 * PIN-entry start handler.
 */
package com.pax.posproto.aidl.poslink.callback.getpinblock;

import androidx.annotation.Keep;

import com.pax.posproto.aidl.poslink.callback.ProtoCallback2;
import com.pax.posproto.aidl.poslink.callback.getpinblock.handler.HandleInputPinStart;

@Keep
public interface GetPINBlockCallback extends ProtoCallback2 {
    void onEnterPinStart(HandleInputPinStart handler);
}
