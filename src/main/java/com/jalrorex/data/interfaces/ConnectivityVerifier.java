package com.jalrorex.data.interfaces;

/** Checks connectivity state. */
public interface ConnectivityVerifier {
    /**
     * Reports whether an internet connection is currently available.
     */
    boolean isConnectedToInternet();
}
