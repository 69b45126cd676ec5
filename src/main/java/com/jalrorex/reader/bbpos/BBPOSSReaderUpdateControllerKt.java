/*
 * Holds only a private string constant with the base web address of an update service API.
 */
package com.jalrorex.reader.bbpos;

import org.jetbrains.annotations.NotNull;

public final class BBPOSSReaderUpdateControllerKt {
    @NotNull
    private static final String baseUrl = "https://api.emms.bbpos.com/";
}
