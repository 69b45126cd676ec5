package com.jalrorex.domain.common

/**
 * The platform build the app reports in its version line.
 */
enum class Platform {
    PAYANYWHERE_GPS,
}
