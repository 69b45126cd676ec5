package com.jalrorex.data.network.interceptors;

import okhttp3.Request;

import org.jetbrains.annotations.NotNull;

public final class TokenInterceptorKt {
    @NotNull
    private static final String AUTHORIZATION_HEADER = "Authorization";
    @NotNull
    private static final String S3_HOST = "s3.amazonaws.com";
    @NotNull
    private static final String MAPS_HOST = "maps.googleapis.com";
    @NotNull
    private static final String CONNECTION_HEADER = "Connection";
    @NotNull
    private static final String CONNECTION_CLOSE_VALUE = "close";

    // Replaces the Authorization header with a bearer token, or drops it when no token is available.
    static final Request.Builder addAuthorizationHeader(Request.Builder builder, TokenHandler tokenHandler, String jwtUrl) {
        String newAuthorizationHeader = tokenHandler.fetchJwt(jwtUrl);
        // An empty token means no token is available, so the request goes out with no
        // Authorization header at all.
        if (newAuthorizationHeader.length() > 0) {
            builder.removeHeader("Authorization");
            String headerName = "Authorization";
            String headerValue = "Bearer " + newAuthorizationHeader;
            builder.addHeader(headerName, headerValue);
        } else {
            builder.removeHeader("Authorization");
        }

        return builder;
    }
}
