/*
 * Hands out cart item ids from a process-wide singleton counter that rises by one per request,
 * starting at 1. init must be called with a non-null context before getInstance, or getInstance
 * throws IllegalStateException.
 */
package com.jalrorex.api;

import android.content.Context;

public class UniqueCartItemIdGenerator {

    private static Context mContext;
    private long mUniqueId = 0;
    private static UniqueCartItemIdGenerator mInstance;

    private UniqueCartItemIdGenerator() {}

    public static UniqueCartItemIdGenerator getInstance() {
        throwExceptionIfContextNull();

        if(mInstance == null) {
            synchronized (UniqueCartItemIdGenerator.class) {
                if(mInstance == null) {
                    mInstance = new UniqueCartItemIdGenerator();
                }
            }
        }
        return mInstance;
    }

    public static void init(Context shellContext) {
        mContext = shellContext;
        throwExceptionIfContextNull();
    }

    private static void throwExceptionIfContextNull() {
        if(mContext == null) {
            throw new IllegalStateException("Context reference is null.  Did you forget to call UniqueCartItemIdGenerator.init()?");
        }
    }

    /**
     * Synchronized so concurrent callers never receive the same id; the count lives only in memory
     * and restarts at 1 in a new process.
     */
    public synchronized long getUniqueId() {
        return incrementUniqueId();
    }

    private synchronized long incrementUniqueId() {
        mUniqueId++;
        return mUniqueId;
    }
}
