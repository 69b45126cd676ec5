package com.jalrorex.data.util

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import com.jalrorex.data.interfaces.ConnectivityVerifier

/**
 * Counts a network as usable only if it has a Wi-Fi, cellular, Ethernet or VPN transport; any
 * other transport reports false.
 */
class ConnectivityVerifierImpl(private val context: Context) : ConnectivityVerifier {
    @SuppressLint("MissingPermission")
    override fun isConnectedToInternet(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

        // Uses the capabilities API from API 23 onward and the deprecated NetworkInfo path only on
        // older releases.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager?.activeNetwork
            if (network != null) {
                // A network can disappear between the two calls, so missing capabilities are
                // treated as offline.
                val capabilities = connectivityManager?.getNetworkCapabilities(network) ?: return false
                when {
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> true
                    else -> false
                }
            } else false
        } else {
            @Suppress("DEPRECATION")
            val activeNetwork: NetworkInfo? = connectivityManager?.activeNetworkInfo
            @Suppress("DEPRECATION")
            activeNetwork?.let {
                // On the legacy path, a supported type still needs the CONNECTED state; connecting
                // or suspended networks count as offline.
                when (it.type) {
                    ConnectivityManager.TYPE_WIFI,
                    ConnectivityManager.TYPE_MOBILE,
                    ConnectivityManager.TYPE_ETHERNET,
                    ConnectivityManager.TYPE_VPN -> return it.state == NetworkInfo.State.CONNECTED
                    else -> return false
                }
            }
            // Reached when there is no service or no active network.
            false
        }
    }
}

/**
 * A process-wide switch that overrides the connectivity check. It starts as true, so connectivity
 * is reported as present until something turns it off. It is not volatile, so a change made on one
 * thread may not be seen right away on another.
 */
var DEBUG_IS_CONNECTED_TO_INTERNET: Boolean = true
