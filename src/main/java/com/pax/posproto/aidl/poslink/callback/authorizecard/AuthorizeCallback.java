/*
 * Listener for the authorize-card flow that adds to ProtoCallback2 a single hook giving the app a
 * PIN-entry start handler.
 */
package com.pax.posproto.aidl.poslink.callback.authorizecard;

import androidx.annotation.Keep;

import com.pax.posproto.aidl.poslink.callback.ProtoCallback2;
import com.pax.posproto.aidl.poslink.callback.getpinblock.handler.HandleInputPinStart;

@Keep
public interface AuthorizeCallback extends ProtoCallback2 {
    void onEnterPinStart(HandleInputPinStart handler);
}
