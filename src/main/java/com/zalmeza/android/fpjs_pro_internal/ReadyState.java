/*
 * Singleton state marker exposing just one shared INSTANCE.
 */
package com.zalmeza.android.fpjs_pro_internal;

public final class ReadyState extends StateBase {
    public static final ReadyState INSTANCE = new ReadyState();
}
