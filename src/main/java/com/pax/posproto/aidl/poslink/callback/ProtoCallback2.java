package com.pax.posproto.aidl.poslink.callback;

/**
 * Proto callback 2
 */
public interface ProtoCallback2 {
}
