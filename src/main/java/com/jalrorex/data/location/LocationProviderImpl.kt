/*
 * Keeps the latest device location by registering one listener with the system LocationManager for
 * the GPS, network and passive providers, and returns that cached fix on request. The constructor
 * adds a process lifecycle observer. Each time the app comes to the foreground, it checks location
 * permissions and requests updates from every enabled provider. Each time it goes to the
 * background, the listener is removed from all of them. The listener only logs and overwrites
 * lastLocation, so currentLocation returns whichever provider reported most recently.
 */
package com.jalrorex.data.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.core.location.LocationListenerCompat
import androidx.core.location.LocationManagerCompat
import androidx.core.location.LocationRequestCompat
import androidx.lifecycle.ProcessLifecycleOwner
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.interfaces.LocationProvider
import com.jalrorex.data.util.ApplicationObserver

class LocationProviderImpl(
    private val context: Context
) : LocationProvider {

    /**
     * The tag is taken from the interface's simple name, not from this implementation class.
     */
    private val logTag = LocationProvider::class.java.simpleName

    /**
     * Stays null until the first fix arrives. It is not cleared when the app goes to the
     * background, so an old fix is still returned after updates stop.
     */
    private var lastLocation: Location? = null

    /**
     * The same instance is passed to every provider and to removeUpdates, so one removeUpdates
     * call unregisters it from all providers at once.
     */
    private val locationListener = object : LocationListenerCompat {
        override fun onLocationChanged(location: Location) {
            NABLog.d("onLocationChanged $location")
            // The newest callback wins regardless of accuracy. For example, a passive fix that
            // arrives after a GPS fix replaces it.
            lastLocation = location
        }

        override fun onStatusChanged(
            provider: String,
            status: Int,
            extras: Bundle?
        ) {
            NABLog.d("onStatusChanged$provider")
        }

        override fun onProviderEnabled(provider: String) {
            NABLog.d("onProviderEnabled$provider")
        }

        override fun onProviderDisabled(provider: String) {
            NABLog.d("onProviderDisabled$provider")
        }
    }

    /**
     * Although the value is lazy, init reads it right away, so in practice it is created during
     * construction.
     */
    private val locationManagerLazy: Lazy<LocationManager> = lazy {
        createLocationManager()
    }

    private val locationManager: LocationManager
        get() = locationManagerLazy.value

    init {
        // Reading locationManager here forces the lazy value, so a missing location service makes
        // the constructor throw IllegalStateException.
        registerLocationListener(locationManager, locationListener)
    }


    // Starts updates when the app comes to the foreground and removes the listener in the background
    @SuppressLint("MissingPermission")
    private fun registerLocationListener(
        locationManager: LocationManager,
        locationListener: LocationListenerCompat
    ) {
        // Adds one observer per instance. Constructing several instances registers several
        // observers, and each one starts and stops updates.
        ProcessLifecycleOwner.get().lifecycle.addObserver(
            ApplicationObserver(
                onForeground = {
                    onForeground()
                },
                onBackground = {
                    onBackground(locationManager, locationListener)
                }
            )
        )
    }

    private fun onForeground() {
        // The Boolean from startLocationUpdates is only logged. A false result, such as when no
        // permission is granted, is not retried until the next foreground event.
        NABLog.d(logTag, "Location Provider onForeground: ${startLocationUpdates()}")
    }

    private fun onBackground(
        locationManager: LocationManager,
        locationListener: LocationListenerCompat
    ) {
        NABLog.d(logTag, "remove listener")
        LocationManagerCompat.removeUpdates(locationManager, locationListener)
    }

    private fun createLocationManager(): LocationManager {
        // getSystemService can return null, which is turned into an exception here.
        return ContextCompat.getSystemService(context, LocationManager::class.java)
            ?: throw IllegalStateException("Location Service not available")
    }

    @SuppressLint("MissingPermission") // Only called once permissions granted
    private fun requestUpdatesFor(provider: String) {
        NABLog.d(logTag, "LocationProvider=$provider")
        // Asks for an interval of LOCATION_REFRESH (60 000 ms) and a minimum move of
        // LOCATION_MIN_DIST (10 m) between updates.
        val locationRequest =
            LocationRequestCompat.Builder(LOCATION_REFRESH)
                .setMinUpdateDistanceMeters(LOCATION_MIN_DIST)
                .build()
        // Callbacks are delivered on the main looper, so lastLocation is written on the main
        // thread.
        LocationManagerCompat.requestLocationUpdates(
            locationManager,
            provider,
            locationRequest,
            locationListener,
            Looper.getMainLooper()
        )
        // Seeds lastLocation with the provider's cached fix so callers don't have to wait for the
        // first update. Providers are requested in the order GPS, network, passive, so the last
        // cached fix found overwrites the earlier ones.
        locationManager.getLastKnownLocation(provider)?.let {
            locationListener.onLocationChanged(it)
        }
        NABLog.d(logTag, "Listening on location - $provider")
    }

    /**
     * Returns null until some provider has reported or supplied a cached fix.
     */
    override fun currentLocation(): Location? {
        return lastLocation
    }

    override val locationServiceEnabled: Boolean
        get() {
            // True if any provider is enabled, and false when the provider list is empty. The loop
            // keeps going after the first true so that every provider's state gets logged.
            var result = false
            locationManager.allProviders.forEach {
                val enabled = locationManager.isProviderEnabled(it)
                NABLog.d(logTag, "Location provider $it enabled: $enabled")
                result = result || enabled
            }
            return result
        }

    /**
     * Returns true when either permission is granted, even if no provider is enabled and nothing
     * was registered. Returns false when neither permission is granted or when an exception
     * reaches the outer catch.
     */
    override fun startLocationUpdates(): Boolean {
        return try {
            val fineLocationPermission =
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            val coarseLocationPermission =
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )

            val fineLocation = fineLocationPermission == PERMISSION_GRANTED
            val coarseLocation = coarseLocationPermission == PERMISSION_GRANTED

            NABLog.d(logTag, "fineLocation=$fineLocation coarseLocation=$coarseLocation")

            // Coarse permission alone still attempts GPS; a resulting SecurityException is caught
            // there so the other providers still register.
            if (fineLocation || coarseLocation) {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    try {
                        requestUpdatesFor(LocationManager.GPS_PROVIDER)
                    } catch (exception: SecurityException) {
                        NABLog.e(logTag, exception)
                    }
                }

                // Unlike GPS, a SecurityException here is not caught locally. It goes to the outer
                // catch, so the passive provider is skipped and the method returns false.
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    requestUpdatesFor(LocationManager.NETWORK_PROVIDER)
                }

                if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                    requestUpdatesFor(LocationManager.PASSIVE_PROVIDER)
                }

                true
            } else {
                false
            }
        } catch (exception: Exception) {
            NABLog.e(logTag, exception)
            false
        }
    }

}

/**
 * Interval in milliseconds, as passed to LocationRequestCompat.Builder.
 */
const val LOCATION_REFRESH = 60_000L
/**
 * Minimum distance between updates, in metres.
 */
const val LOCATION_MIN_DIST = 10f
