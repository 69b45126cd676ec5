/*
 * Listens for connectivity broadcasts and works out whether the active network offers internet. It
 * notifies the listener only when that state differs from the last one recorded. The listener and
 * the last state live in the companion object, so every receiver instance shares them. The
 * listener is set through setConnectivityListener.
 */
package com.jalrorex.paengine.util.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.annotation.VisibleForTesting

class ConnectivityReceiver : BroadcastReceiver() {

    interface ConnectivityReceiverListener {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }

    override fun onReceive(context: Context, intent: Intent) {

        val cm = context
            .getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as ConnectivityManager
        var connectedCheck = false

        // From API 23 the active network's capabilities are checked for internet. With no active
        // network the capabilities are null and the state stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val networkCapabilities =
                cm.getNetworkCapabilities(cm.activeNetwork)
            if (networkCapabilities != null) {
                connectedCheck = networkCapabilities.hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_INTERNET
                )
            }
        } else {
            // Older versions fall back to the connected flag of the active NetworkInfo, where null
            // counts as disconnected.
            val netInfo = cm.activeNetworkInfo
            connectedCheck = netInfo != null && netInfo
                .isConnected
        }

        // Because connected starts as true, the first broadcast while online raises no event, but
        // the first offline one does.
        if (connectedCheck != connected) {
            if (connectivityReceiverListener != null) {
                connectivityReceiverListener!!.onNetworkConnectionChanged(connectedCheck)
            }
        }
        // The state is updated even when no listener is set, so a listener added later hears only
        // of later changes.
        connected = connectedCheck
    }

    companion object {
        @VisibleForTesting
        var connectivityReceiverListener: ConnectivityReceiverListener? = null

        @VisibleForTesting
        var connected = true

        @JvmStatic
        fun setConnectivityListener(
            listener: ConnectivityReceiverListener?
        ) {
            connectivityReceiverListener = listener
        }
    }
}
