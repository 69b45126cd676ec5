/*
 * Reports whether any known network has VPN transport. It fails with NetworkPermissionDenied when
 * ACCESS_NETWORK_STATE is not granted. Networks whose capabilities come back null are skipped, so
 * if no network reports capabilities the result is false.
 */
package com.zalmeza.android.fpjs_pro_internal

import android.Manifest
import android.content.pm.PackageManager
import android.net.NetworkCapabilities

import androidx.core.content.ContextCompat

internal class VpnAvailabilityCheck(
    private val context: NetworkContext,
): () -> ApiResult<Boolean> {

    override operator fun invoke(): ApiResult<Boolean> {
        val hasPermission = ContextCompat.checkSelfPermission(context.appContext, Manifest.permission.ACCESS_NETWORK_STATE)

        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            return Failure(NetworkPermissionDenied)
        }

        return Success(
            value = context.connectivityManager!!
                .allNetworks
                .filterNotNull()
                .mapNotNull { context.connectivityManager.getNetworkCapabilities(it) }
                .any { it.hasTransport(NetworkCapabilities.TRANSPORT_VPN) }
        )
    }
}
