/*
 * Request type fixed to the SourceRequestName value, passing limit and params through unchanged.
 */
package com.zalmeza.android.fpjs_pro_internal;

public final class SourceRequest extends BaseRequest2 {
    public SourceRequest(Integer limit, RequestParams params) {
        super(SourceRequestName.INSTANCE.value(), limit, params);
    }
}
