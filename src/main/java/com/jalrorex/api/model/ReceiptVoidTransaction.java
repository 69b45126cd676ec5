/*
 * Models a void of an earlier receipt transaction: the voided subtotal, tax and tip, a reversal
 * flag and lists of items to restock, all carried through an Android Parcel. An instance can be
 * built empty, from a parcel, from a stored void record plus its receipt, or from a refund
 * transaction. The refund path also registers the new void on its parent. Customer reads and
 * writes go to the parent transaction, so they return null or do nothing until a parent is set.
 * writeToParcel and readFromParcel must keep the same order: superclass data, subtotal, tax, tip,
 * reversal byte, restock ids, restock quantities.
 */
package com.jalrorex.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.domain.common.ItemQuantity;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.payments.TransactionType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReceiptVoidTransaction extends ReceiptTransaction {
    /**
     * Raw Creator that Android calls to rebuild an instance from a parcel through the parcel
     * constructor and to allocate arrays of this type.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ReceiptVoidTransaction createFromParcel(Parcel parcel) {
            return new ReceiptVoidTransaction(parcel);
        }

        public ReceiptVoidTransaction[] newArray(int size) {
            return new ReceiptVoidTransaction[size];
        }
    };
    /**
     * The amounts start as new Money() so that a path which never assigns them still has non-null
     * values to write.
     */
    private Money mVoidTipAmount = new Money();
    private Money mVoidTaxAmount = new Money();
    private Money mVoidSubtotal = new Money();
    private boolean mIsReversal = false;
    private List<Long> mRestockItemIdList = new ArrayList<>();
    private List<ItemQuantity> mRestockQuantityList = new ArrayList<>();
    /**
     * Target of getCustomer and setCustomer; null until setParentTransaction or the refund
     * constructor assigns it.
     */
    private ReceiptTransaction parentTransaction;

    public ReceiptVoidTransaction() {
        // parentTransaction is still null here, so the overridden setCustomer does nothing.
        this.setCustomer((Customer)null);
        this.setType(TransactionType.VOID);
    }

    public ReceiptVoidTransaction(Parcel parcel) {
        // this() runs first so the type is VOID before the parcel data is read.
        this();
        this.readFromParcel(parcel);
    }

    public ReceiptVoidTransaction(DbVoidTransaction transaction, Receipt receipt) {
        this();
        this.setId(transaction.getPk());
        this.setComment(transaction.getNote());
        this.setLatitude(transaction.getLatitude());
        this.setLongitude(transaction.getLongitude());
        // The stored date is epoch milliseconds, wrapped in a Date.
        this.setDate(new Date(transaction.getDate()));
        if (transaction instanceof CreditCardSaleVoidTransaction) {
            CreditCardSaleTransaction creditCardSale = transaction.getCreditCardSale();
            // The card sale's tip is voided in full; only subtotal and tax are prorated below.
            this.mVoidTipAmount = new Money(creditCardSale.getTipAmount());
            // share of the receipt total (without tip) covered by this sale
            BigDecimal ratio = creditCardSale.getTotalAmount().subtract(this.mVoidTipAmount.toBigDecimal()).divide(Money.add(receipt.getSubtotal(), receipt.getTaxTotal()).toBigDecimal(), 5, RoundingMode.HALF_UP);
            // Example: receipt subtotal 80 and tax 20 give a base of 100; a sale total of 55 with
            // tip 5 gives 50/100 = 0.50000, so subtotal 40 and tax 10 are voided. A zero subtotal
            // plus tax makes BigDecimal.divide throw ArithmeticException.
            this.mVoidSubtotal = Money.multiply(receipt.getSubtotal(), ratio);
            this.mVoidTaxAmount = Money.multiply(receipt.getTaxTotal(), ratio);
        } else if (transaction instanceof PreauthVoidTransaction) {
            // For a preauth void the subtotal comes from the void's own receipt, while tax and tip
            // come from the parent preauth's receipt. Other record types leave all three amounts
            // at their initial values.
            this.mVoidSubtotal = new Money(transaction.getReceipt().getSubtotal());
            PreauthVoidTransaction preauthVoid = (PreauthVoidTransaction)transaction;
            this.mVoidTaxAmount = new Money(preauthVoid.getParent().getReceipt().getTaxAmount());
            this.mVoidTipAmount = new Money(preauthVoid.getParent().getReceipt().getTipAmount());
        }

    }

    /**
     * Does not call this(), so the type is set only at the end. The customer is also not cleared
     * first.
     */
    public ReceiptVoidTransaction(ReceiptRefundTransaction r) {
        mRestockItemIdList = new ArrayList<Long>();
        mRestockQuantityList = new ArrayList<ItemQuantity>();
        // The parent is assigned first so that setCustomer below reaches it.
        parentTransaction = r.parentTransaction;
        setDate(r.getDate());
        this.mVoidTaxAmount = r.getRefundTaxAmount();
        this.mVoidSubtotal = r.getRefundSubtotal();
        setId(r.getId());
        setComment(r.getComment());

        // Customer, email list, tip and receipt are copied only from a card sale or preauth
        // parent; for any other parent the tip keeps its initial value.
        if (this.parentTransaction instanceof ReceiptCCSaleAndPreAuthTransactionBase){

            ReceiptCCSaleAndPreAuthTransactionBase rB = (ReceiptCCSaleAndPreAuthTransactionBase)this.parentTransaction;

            setCustomer(rB.getCustomer());
            createCustomerAndSetEmailListToCustomerAndTnx(rB.getEmailList());
            this.mVoidTipAmount = rB.mTipAmount;
            setReceipt(rB.getReceipt());

            // Links this void back to the parent by its concrete type; a parent of any other type
            // is not linked.
            if (parentTransaction instanceof ReceiptCreditCardTransaction){
                ((ReceiptCreditCardTransaction)parentTransaction).setVoidTransaction(this);
            }else if (parentTransaction instanceof AchTransaction){
                ((AchTransaction)parentTransaction).setVoidTransaction(this);
            }else if (parentTransaction instanceof  ReceiptPreAuthTransaction){
                ((ReceiptPreAuthTransaction)parentTransaction).voidTransaction = this;
            }
        }
        setType(TransactionType.VOID);
    }


    @Nullable
    public Customer getCustomer() {
        // The customer always comes from the parent, never from fields of this object.
        if (this.parentTransaction != null) {
            return this.parentTransaction.getCustomer();
        }
        return null;
    }

    @Nullable
    public ReceiptTransaction getParentTransaction() {
        return this.parentTransaction;
    }

    public List<Long> getRestockItemIdList() {
        return this.mRestockItemIdList;
    }

    public List<ItemQuantity> getRestockQuantityList() {
        return this.mRestockQuantityList;
    }

    public Money getVoidSubtotal() {
        return this.mVoidSubtotal;
    }

    public Money getVoidTaxAmount() {
        return this.mVoidTaxAmount;
    }

    public Money getVoidTipAmount() {
        return this.mVoidTipAmount;
    }

    public boolean isReversal() {
        return this.mIsReversal;
    }

    protected void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        // Each amount comes back from the plain string written by writeToParcel; a null amount was
        // written as "0".
        this.mVoidSubtotal = new Money(parcel.readString());
        this.mVoidTaxAmount = new Money(parcel.readString());
        this.mVoidTipAmount = new Money(parcel.readString());
        boolean isReversal;
        // Any nonzero byte counts as true.
        if (parcel.readByte() != 0) {
            isReversal = true;
        } else {
            isReversal = false;
        }

        this.mIsReversal = isReversal;
        // readList appends to the existing lists, which are the empty initial lists when reached
        // through the parcel constructor.
        parcel.readList(this.mRestockItemIdList, Long.class.getClassLoader());
        parcel.readList(this.mRestockQuantityList, ItemQuantity.class.getClassLoader());
    }

    public void setCustomer(Customer customer) {
        // Without a parent the customer is silently dropped.
        if (this.parentTransaction != null) {
            this.parentTransaction.setCustomer(customer);
        }

    }

    public void setIsReversal(boolean isReversal) {
        this.mIsReversal = isReversal;
    }

    public void setParentTransaction(ReceiptTransaction parentTransaction) {
        this.parentTransaction = parentTransaction;
    }

    public void setRestockItemIdList(List<Long> restockItemIdList) {
        this.mRestockItemIdList = restockItemIdList;
    }

    public void setRestockQuantityList(List<ItemQuantity> restockQuantityList) {
        this.mRestockQuantityList = restockQuantityList;
    }

    public void setVoidSubtotal(Money voidSubtotal) {
        this.mVoidSubtotal = voidSubtotal;
    }

    public void setVoidTaxAmount(Money voidTaxAmount) {
        this.mVoidTaxAmount = voidTaxAmount;
    }

    public void setVoidTipAmount(Money voidTipAmount) {
        this.mVoidTipAmount = voidTipAmount;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // A null amount is written as "0" so the reader always gets a string it can turn into
        // Money.
        if (this.mVoidSubtotal != null) {
            parcel.writeString(this.mVoidSubtotal.toPlainString());
        } else {
            parcel.writeString("0");
        }

        if (this.mVoidTaxAmount != null) {
            parcel.writeString(this.mVoidTaxAmount.toPlainString());
        } else {
            parcel.writeString("0");
        }

        if (this.mVoidTipAmount != null) {
            parcel.writeString(this.mVoidTipAmount.toPlainString());
        } else {
            parcel.writeString("0");
        }

        byte reversalByte;
        if (this.mIsReversal) {
            reversalByte = 1;
        } else {
            reversalByte = 0;
        }

        parcel.writeByte(reversalByte);
        parcel.writeList(this.mRestockItemIdList);
        parcel.writeList(this.mRestockQuantityList);
    }
}
