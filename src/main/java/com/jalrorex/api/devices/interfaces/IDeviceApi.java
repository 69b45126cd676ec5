/*
 * Declares an empty device API interface with no methods.
 */
package com.jalrorex.api.devices.interfaces;

public interface IDeviceApi {
}
