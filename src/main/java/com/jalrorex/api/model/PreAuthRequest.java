/*
 * Holds the inputs of a pre-authorization request as a set of final fields. Subclasses fill these
 * fields through the protected constructor, and callers read them through final getters. The two
 * boolean flags always carry a value, while every other field may be null and is stored without
 * checks or defaults, so readers must handle absence themselves.
 */
package com.jalrorex.api.model;

import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.data.common.UniqueTransactionRequest;
import com.jalrorex.domain.common.ItemQuantity;
import com.jalrorex.domain.common.Money;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Being abstract, it can only be built through a subclass, and because the getters are final a
 * subclass cannot change what any field reports.
 */
public abstract class PreAuthRequest extends UniqueTransactionRequest {
    @Nullable
    private final Money         preAuthAmount;
    @Nullable
    private final Money         tipAmount;
    @Nullable
    private final String        note;
    /**
     * The constructor keeps the item id list and the quantity list independent: it never checks
     * that they have matching lengths or that either is present when the other is.
     */
    @Nullable
    private final List<Long>         restockItemIdList;
    @Nullable
    private final List<ItemQuantity> restockQuantityList;
    /**
     * These two flags are primitives, so unlike the other fields they can never be null and each
     * constructor call must supply them.
     */
    private final boolean       externalNotificationRequired;
    private final boolean       ignoreDuplicateTransaction;
    @Nullable
    private final String        invoiceNumber;
    @Nullable
    private final ReceiptTransaction transaction;
    @Nullable
    private final Receipt receipt;
    @Nullable
    private final String customerTransactionId;

    /**
     * Each argument is assigned as given. The lists are kept by reference rather than copied, so
     * later changes a caller makes to a passed list show through the restock getters.
     */
    protected PreAuthRequest(@Nullable Money preAuthAmount, @Nullable Money tipAmount, @Nullable String note, @Nullable List<Long> restockItemIdList, @Nullable List<ItemQuantity> restockQuantityList, boolean externalNotificationRequired, boolean ignoreDuplicateTransaction, @Nullable String invoiceNumber, @Nullable ReceiptTransaction transaction, @Nullable Receipt receipt, @Nullable String customerTransactionId) {
        this.preAuthAmount = preAuthAmount;
        this.tipAmount = tipAmount;
        this.note = note;
        this.restockItemIdList = restockItemIdList;
        this.restockQuantityList = restockQuantityList;
        this.externalNotificationRequired = externalNotificationRequired;
        this.ignoreDuplicateTransaction = ignoreDuplicateTransaction;
        this.invoiceNumber = invoiceNumber;
        this.transaction = transaction;
        this.receipt = receipt;
        this.customerTransactionId = customerTransactionId;
    }

    @Nullable
    public final String getCustomerTransactionId() {
        return this.customerTransactionId;
    }

    public final boolean getExternalNotificationRequired() {
        return this.externalNotificationRequired;
    }

    public final boolean getIgnoreDuplicateTransaction() {
        return this.ignoreDuplicateTransaction;
    }

    @Nullable
    public final String getInvoiceNumber() {
        return this.invoiceNumber;
    }

    @Nullable
    public final String getNote() {
        return this.note;
    }

    @Nullable
    public final Money getPreAuthAmount() {
        return this.preAuthAmount;
    }

    @Nullable
    public final Receipt getReceipt() {
        return this.receipt;
    }

    @Nullable
    public final List<Long> getRestockItemIdList() {
        return this.restockItemIdList;
    }

    @Nullable
    public final List<ItemQuantity> getRestockQuantityList() {
        return this.restockQuantityList;
    }

    @Nullable
    public final Money getTipAmount() {
        return this.tipAmount;
    }

    @Nullable
    public final ReceiptTransaction getTransaction() {
        return this.transaction;
    }
}
