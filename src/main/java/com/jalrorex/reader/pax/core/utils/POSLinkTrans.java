/*
 * Holds the two transaction names AUTH and SALE as string constants on a single instance that
 * cannot be created elsewhere.
 */
package com.jalrorex.reader.pax.core.utils;

import org.jetbrains.annotations.NotNull;

public final class POSLinkTrans {
    @NotNull
    public static final POSLinkTrans INSTANCE = new POSLinkTrans();
    @NotNull
    public static final String TRANS_AUTH = "AUTH";
    @NotNull
    public static final String TRANS_SALE = "SALE";

    private POSLinkTrans() {
    }
}
