/*
 * Reports whether the active network uses VPN transport. Permission and API level are checked
 * first, and the failure names what is missing: both missing give ApiTooOldAndPermissionDenied,
 * otherwise PermissionDenied or ApiTooOld.
 */
package com.zalmeza.android.fpjs_pro_internal

import android.Manifest
import android.content.pm.PackageManager
import android.net.NetworkCapabilities
import android.os.Build

import androidx.core.content.ContextCompat

internal class VpnTransportCheck(private val context: NetworkContext): () -> ApiResult<Boolean> {
    override operator fun invoke(): ApiResult<Boolean> {
        val apiTooOld = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
        val hasPermission = ContextCompat.checkSelfPermission(context.appContext, Manifest.permission.ACCESS_NETWORK_STATE)

        if (hasPermission != PackageManager.PERMISSION_GRANTED && apiTooOld) {
            return Failure(ApiTooOldAndPermissionDenied)
        }

        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            return Failure(PermissionDenied)
        }

        if (apiTooOld) {
            return Failure(ApiTooOld)
        }

        // activeNetwork requires API 23, which is why the level check comes first. A missing
        // active network or missing capabilities throws out of invoke.
        val activeNetwork = context.connectivityManager!!.activeNetwork!!
        val networkCapabilities = context.connectivityManager.getNetworkCapabilities(activeNetwork)!!

        return Success(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
    }
}
