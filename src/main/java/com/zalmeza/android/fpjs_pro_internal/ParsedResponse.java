/*
 * Pairs a FetchConfig payload with an ErrorBody; both are fixed at construction.
 */
package com.zalmeza.android.fpjs_pro_internal;

public final class ParsedResponse {
    public final FetchConfig payload;
    public final ErrorBody error;

    public ParsedResponse(FetchConfig payload2, ErrorBody error2) {
        this.payload = payload2;
        this.error = error2;
    }
}
