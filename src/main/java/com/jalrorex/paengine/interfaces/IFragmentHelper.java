/*
 * Adds one check to the core fragment helper. It takes a non-null amount, a receipt transaction
 * and a void flag, and returns a vector that may be null.
 */
package com.jalrorex.paengine.interfaces;

import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.domain.common.Money;

import java.util.Vector;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IFragmentHelper extends IPACoreFragmentHelper {

    @Nullable
    Vector<Object> shouldDisplayRefundVoidLimitExceed(@NotNull Money amount, @NotNull ReceiptTransaction receiptTransaction, boolean isVoid);
}
