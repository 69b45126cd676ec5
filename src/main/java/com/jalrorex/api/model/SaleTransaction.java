/*
 * Interface for a sale that reports its refundable amount as a non-null BigDecimal.
 */
package com.jalrorex.api.model;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

public interface SaleTransaction {
    @NotNull
    BigDecimal getRefundableAmount();
}
