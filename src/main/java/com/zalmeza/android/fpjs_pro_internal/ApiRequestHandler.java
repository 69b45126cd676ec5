/*
 * Sends one fingerprint request through the transport, turns the raw body into a Success or
 * Failure, and relabels late network failures. The deadline is fixed from the clock before the
 * request is sent and checked again after the response, so a NetworkError that arrives once the
 * timeout has run out becomes a ClientTimeout.
 */
package com.zalmeza.android.fpjs_pro_internal;

import com.zalmeza.android.fpjs_pro.ClientTimeout;
import com.zalmeza.android.fpjs_pro.ZalmeZaProResponse;
import com.zalmeza.android.fpjs_pro.NetworkError;

import kotlin.NoWhenBranchMatchedException;

public final class ApiRequestHandler {
    public final HttpClient transport;
    public final boolean debug;

    public ApiRequestHandler(HttpClient transport2, boolean debug2) {
        this.transport = transport2;
        this.debug = debug2;
    }

    /**
     * With a 5000 ms timeout started at clock 1000 the deadline is 6000; a network failure seen at
     * 6200 leaves remaining at -200 and becomes a ClientTimeout, while one seen at exactly 6000
     * stays a NetworkError.
     */
    public final Outcome execute(FingerprintRequest request, Integer timeoutMs, RequestOptions options, RetryPolicy retry) {
        Long startedAt = Clock.now();
        Number remaining = null;
        Long timeoutMillis = timeoutMs != null ? Long.valueOf((long) timeoutMs.intValue()) : null;
        Number expiresAt = null;
        // If the clock or the timeout is null there is no deadline, and network failures are never
        // relabelled.
        if (!(startedAt == null || timeoutMillis == null)) {
            expiresAt = Long.valueOf(startedAt.longValue() + timeoutMillis.longValue());
        }
        // transport must be an HttpClientImpl, since it is cast here; timeoutMs is passed for both
        // timeout arguments.
        HttpResponse httpResponse = ((HttpClientImpl) this.transport).request(request, timeoutMs, timeoutMs, options, retry);
        byte[] body = httpResponse.body;
        ResponseEnvelope envelope = new ResponseEnvelope(body, this.debug);
        Outcome res;
        if (body == null) {
            res = new Failure(new NetworkError(null, 1, null));
        } else {
            com.zalmeza.android.fpjs_pro.Error envelopeError = envelope.error;
            ZalmeZaProResponse response = envelope.response;
            // An envelope error wins over a response; with neither present the failure is an
            // UnknownError.
            if (envelopeError == null && response != null) {
                res = new Success(response);
            } else {
                res = new Failure(envelopeError == null
                        ? new com.zalmeza.android.fpjs_pro.UnknownError(null, null, 3, null) : envelopeError);
            }
        }
        if (res instanceof Success) {
            return res;
        }
        if (!(res instanceof Failure)) {
            throw new NoWhenBranchMatchedException();
        }
        com.zalmeza.android.fpjs_pro.Error error = (com.zalmeza.android.fpjs_pro.Error) ((Failure) res).value;
        if (error instanceof NetworkError) {
            if (expiresAt != null) {
                long longValue = expiresAt.longValue();
                Number now = Clock.now();
                if (now != null) {
                    remaining = Long.valueOf(longValue - now.longValue());
                }
            }
            // A network failure after the deadline has passed is reported as a client timeout.
            if (remaining != null && remaining.longValue() < 0) {
                error = new ClientTimeout();
            }
        }
        return new Failure(error);
    }
}
