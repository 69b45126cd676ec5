/*
 * Holds a credit card and a total amount for a Citi balance request. Both are nullable and cannot
 * change after construction. The request id is fixed in the constructor from the CC_CITI_BALANCE
 * transaction type and the amount.
 */
package com.jalrorex.api.citi;

import com.jalrorex.api.model.CreditCard;
import com.jalrorex.data.common.UniqueTransactionRequest;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.payments.TransactionType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CitiBalanceRequest extends UniqueTransactionRequest {
    private final @Nullable CreditCard creditCard;
    private final @Nullable Money totalAmount;
    private final @NotNull String requestId;

    public CitiBalanceRequest(@Nullable CreditCard creditCard, @Nullable Money totalAmount) {
        this.creditCard = creditCard;
        this.totalAmount = totalAmount;

        // With no amount, the id is built from new Money(0L) while the stored totalAmount stays
        // null.
        requestId = generateRequestId(TransactionType.CC_CITI_BALANCE, totalAmount == null ? new Money(0L) : totalAmount);
    }

    @Override
    public @NotNull String getRequestId() {
        return requestId;
    }

    public @Nullable CreditCard getCreditCard() {
        return creditCard;
    }

    public @Nullable Money getTotalAmount() {
        return totalAmount;
    }
}
