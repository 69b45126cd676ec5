/*
 * Singleton state marker; callers use its single shared INSTANCE.
 */
package com.zalmeza.android.fpjs_pro_internal;

public final class PendingState extends StateBase {
    public static final PendingState INSTANCE = new PendingState();
}
