/*
 * Carries the inputs of a Citi account request: a last-four SSN, a phone number and a total
 * amount. All three are nullable and cannot change after construction. The request id is fixed
 * once, in the constructor, from the CC_CITI_ACCOUNT transaction type and the amount.
 */
package com.jalrorex.api.citi;

import com.jalrorex.data.common.UniqueTransactionRequest;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.payments.TransactionType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CitiAccountRequest extends UniqueTransactionRequest {
    private final @Nullable String last4SSN;
    private final @Nullable String phoneNumber;
    private final @Nullable Money totalAmount;
    private final @NotNull String requestId;

    public CitiAccountRequest(@Nullable String last4SSN, @Nullable String phoneNumber, @Nullable Money totalAmount) {
        this.last4SSN = last4SSN;
        this.phoneNumber = phoneNumber;
        this.totalAmount = totalAmount;

        // A null amount becomes new Money(0L) only for building the id; getTotalAmount still
        // returns null in that case.
        requestId = generateRequestId(TransactionType.CC_CITI_ACCOUNT, totalAmount == null ? new Money(0L) : totalAmount);
    }

    @Override
    public @NotNull String getRequestId() {
        return requestId;
    }

    public @Nullable String getLast4SSN() {
        return last4SSN;
    }

    public @Nullable String getPhoneNumber() {
        return phoneNumber;
    }

    public @Nullable Money getTotalAmount() {
        return totalAmount;
    }
}
