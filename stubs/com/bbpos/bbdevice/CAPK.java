// Stand-in for the BBPOS BBDeviceController SDK (a device SDK not served by any registry): a certificate authority public key held by the reader.
package com.bbpos.bbdevice;

/** A certificate authority public key the reader holds. */
public class CAPK {
}
