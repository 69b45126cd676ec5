/*
 * Callback told whether the service fee is now enabled.
 */
package com.jalrorex.interfaces;

public interface ServiceFeeStateListener {
  void serviceFeeStateChanged(boolean isEnabled);
}
