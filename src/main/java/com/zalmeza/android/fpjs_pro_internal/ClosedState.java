/*
 * Singleton state marker with no members beyond its shared INSTANCE.
 */
package com.zalmeza.android.fpjs_pro_internal;

public final class ClosedState extends StateBase {
    public static final ClosedState INSTANCE = new ClosedState();
}
