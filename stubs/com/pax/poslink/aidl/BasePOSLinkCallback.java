// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): told when an asynchronous request finishes.
package com.pax.poslink.aidl;

/** Told the response when an asynchronous request finishes. */
public interface BasePOSLinkCallback<T> {
    void onFinish(T response);
}
