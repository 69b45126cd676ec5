package com.jalrorex.data.util;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

/**
 * Java view of Kotlin BigDecimal extension functions.
 */
public final class BigDecimalExtensionsKt {
   /**
    * Lets callers do arithmetic without null checks: null becomes zero, and any other value is
    * returned unchanged.
    */
   public static final BigDecimal orZero(@Nullable BigDecimal decimal) {
      return decimal == null ? BigDecimal.ZERO : decimal;
   }
}
