// Stand-in for the PAX POSLink SDK (a device SDK not served by any registry): the terminal's crypto computations.
package com.pax.poslink.bridge;

/** Crypto computations done by the terminal. */
public interface ComputingApi {
    byte[] des(byte[] data, byte[] key, byte mode);
}
