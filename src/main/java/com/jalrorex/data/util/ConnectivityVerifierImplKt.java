package com.jalrorex.data.util;

/**
 * Holds a process-wide switch that overrides the connectivity check.
 */
public final class ConnectivityVerifierImplKt {
   /**
    * Static and not volatile, so a change made on one thread may not be seen right away on
    * another.
    */
   private static boolean DEBUG_IS_CONNECTED_TO_INTERNET;

   public static final boolean getDEBUG_IS_CONNECTED_TO_INTERNET() {
      return DEBUG_IS_CONNECTED_TO_INTERNET;
   }

   public static final void setDEBUG_IS_CONNECTED_TO_INTERNET(boolean connected) {
      DEBUG_IS_CONNECTED_TO_INTERNET = connected;
   }

   static {
      // Starts as true so that connectivity is reported as present until something turns it off.
      DEBUG_IS_CONNECTED_TO_INTERNET = true;
   }
}
