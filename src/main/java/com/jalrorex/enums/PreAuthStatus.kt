package com.jalrorex.enums

/**
 * Whether the current transactions screen can take a pre-authorization.
 */
enum class PreAuthStatus {
    SUPPORTED,
    NOT_SUPPORTED,
}
