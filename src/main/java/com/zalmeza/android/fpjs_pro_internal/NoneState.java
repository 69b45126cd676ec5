/*
 * Singleton state marker whose only member is the shared INSTANCE.
 */
package com.zalmeza.android.fpjs_pro_internal;

public final class NoneState extends StateBase {
    public static final NoneState INSTANCE = new NoneState();
}
