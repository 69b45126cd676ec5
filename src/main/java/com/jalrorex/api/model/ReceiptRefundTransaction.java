/*
 * Represents a refund on a receipt, linked to a cash, credit card or ACH parent transaction.
 * Setting a parent through its setter also sets the matching refund type. Customer reads and
 * writes go to the first parent present, in the order cash, credit card, ACH, and fall back to the
 * refund's own field when there is none. The refund carries its total amount, its subtotal and tax
 * parts, and the ids and quantities of items to restock. It is built from a Parcel, from a stored
 * transaction (splitting the refunded amount pro rata across subtotal and tax), or from a void
 * (summing the void's subtotal and tax).
 */
package com.jalrorex.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.domain.common.ItemQuantity;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.payments.TransactionType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.koin.java.KoinJavaComponent;

public class ReceiptRefundTransaction extends ReceiptTransaction {
    /**
     * Reference to reference transaction if transaction type is credit card
     */
    private ReceiptCreditCardTransaction mCreditCardParentTransaction;

    private ReceiptCashTransaction mCashParentTransaction;

    private AchTransaction achParentTransaction;

    /**
     * Subtotal and tax start as fresh Money objects, while mRefundAmount starts null until set.
     */
    private Money mRefundTaxAmount = new Money();

    private Money mRefundSubtotal = new Money();

    public ReceiptTransaction parentTransaction;

    private Money mRefundAmount;

    /**
     * Both lists start empty so that readFromParcel has lists to fill.
     */
    private List<Long> mRestockItemIdList = new ArrayList<>();
    private List<ItemQuantity> mRestockQuantityList = new ArrayList<>();

    public ReceiptRefundTransaction() {
        // This calls the overridden setCustomer; with no parent set yet, it stores null in
        // mCustomer.
        this.setCustomer(null);
    }

    @Override
    protected void readFromParcel(Parcel src) {
        super.readFromParcel(src);

        // The read order must match writeToParcel: amount, tax, subtotal, item ids, quantities.
        // Nulls were written as "0", so they come back as zero Money rather than null.
        mRefundAmount = new Money(src.readString());
        mRefundTaxAmount = new Money(src.readString());
        mRefundSubtotal = new Money(src.readString());

        // readList adds into the existing lists, which the field initializers created before this
        // constructor body runs.
        src.readList(mRestockItemIdList, Long.class.getClassLoader());
        src.readList(mRestockQuantityList, ItemQuantity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        if (mRefundAmount != null) {
            dest.writeString(mRefundAmount.toPlainString());
        } else {
            dest.writeString("0");
        }

        if (mRefundTaxAmount != null) {
            dest.writeString(mRefundTaxAmount.toPlainString());
        } else {
            dest.writeString("0");
        }

        if (mRefundSubtotal != null) {
            dest.writeString(mRefundSubtotal.toPlainString());
        } else {
            dest.writeString("0");
        }

        dest.writeList(mRestockItemIdList);

        dest.writeList(mRestockQuantityList);
    }

    public AchTransaction getAchParentTransaction() {
        return achParentTransaction;
    }

    public ReceiptCashTransaction getCashParentTransaction() {
        return mCashParentTransaction;
    }

    public ReceiptCreditCardTransaction getCreditCardParentTransaction() {
        return mCreditCardParentTransaction;
    }

    @Override
    public Customer getCustomer() {
        // The cash parent wins over the card parent, which wins over ACH; mCustomer is used only
        // when no parent is set.
        if (mCashParentTransaction != null) return mCashParentTransaction.getCustomer();
        if (mCreditCardParentTransaction != null)
            return mCreditCardParentTransaction.getCustomer();
        if (achParentTransaction != null) return achParentTransaction.getCustomer();

        return mCustomer;
    }

    public Money getRefundAmount() {
        return mRefundAmount;
    }

    public Money getRefundSubtotal() {
        return mRefundSubtotal;
    }

    public Money getRefundTaxAmount() {
        return mRefundTaxAmount;
    }

    public List<Long> getRestockItemIdList() {
        return mRestockItemIdList;
    }

    public List<ItemQuantity> getRestockQuantityList() {
        return mRestockQuantityList;
    }

    public void setAchParentTransaction(AchTransaction achParentTransaction) {
        this.achParentTransaction = achParentTransaction;
        // Each parent setter also fixes the refund type; the void constructor assigns parent
        // fields directly and so does not change the type.
        this.setType(TransactionType.ACH_REFUND);
    }

    public void setCashParentTransaction(ReceiptCashTransaction parentTransaction) {
        this.mCashParentTransaction = parentTransaction;
        this.setType(TransactionType.CASH_REFUND);
    }

    public void setCreditCardParentTransaction(ReceiptCreditCardTransaction parentTransaction) {
        this.mCreditCardParentTransaction = parentTransaction;
        this.setType(TransactionType.CC_REFUND);
    }

    @Override
    public void setCustomer(Customer customer) {
        // With a parent present, the customer is stored on that parent and mCustomer is left
        // untouched, so getCustomer reads the same value back.
        if (mCashParentTransaction != null) {
            mCashParentTransaction.setCustomer(customer);
        } else if (mCreditCardParentTransaction != null) {
            mCreditCardParentTransaction.setCustomer(customer);
        } else if (achParentTransaction != null) {
            achParentTransaction.setCustomer(customer);
        } else {
            mCustomer = customer;
        }
    }

    public void setRefundAmount(Money refundAmount) {
        mRefundAmount = refundAmount;
    }

    public void setRefundSubtotal(Money refundSubtotal) {
        mRefundSubtotal = refundSubtotal;
    }

    public void setRefundTaxAmount(Money refundTaxAmount) {
        mRefundTaxAmount = refundTaxAmount;
    }

    public void setRestockItemIdList(List<Long> restockItemIdList) {
        mRestockItemIdList = restockItemIdList;
    }

    public void setRestockQuantityList(List<ItemQuantity> restockQuantityList) {
        mRestockQuantityList = restockQuantityList;
    }

    public static final Creator<ReceiptRefundTransaction> CREATOR = new Creator<ReceiptRefundTransaction>() {
        @Override
        public ReceiptRefundTransaction createFromParcel(Parcel source) {
            return new ReceiptRefundTransaction(source);
        }

        @Override
        public ReceiptRefundTransaction[] newArray(int size) {
            return new ReceiptRefundTransaction[size];
        }
    };

    public ReceiptRefundTransaction(Parcel parcel) {
        this();
        readFromParcel(parcel);
    }

    public ReceiptRefundTransaction(DbTransaction dbTransaction) {
        this();

        // In test drive the local pk is used as the id; otherwise the NabPk is used.
        if (KoinJavaComponent.<GeneralApi>get(GeneralApi.class).isTestDrive()) {
            setId(dbTransaction.getPk());
        } else {
            setId(dbTransaction.getNabPk());
        }
        setComment(dbTransaction.getNote());

        setLatitude(dbTransaction.getLatitude());
        setLongitude(dbTransaction.getLongitude());
        setDate(new Date(dbTransaction.getDate()));

        // Other transaction types skip both branches, so mRefundAmount stays null and subtotal and
        // tax keep their initial values.
        if (dbTransaction instanceof CashRefundTransaction) {
            CashRefundTransaction cashRefundTransaction = (CashRefundTransaction) dbTransaction;
            CashSaleTransaction parent = cashRefundTransaction.getParent();
            mRefundAmount = new Money(cashRefundTransaction.getRefundAmount());
            // The ratio is the refund divided by the receipt total, rounded HALF_UP to 5 places.
            // For example, a total of 110 (subtotal 100, tax 10) and a refund of 55 give a ratio
            // of 0.50000, a subtotal of 50 and tax of 5. A zero total makes BigDecimal.divide
            // throw ArithmeticException.
            BigDecimal ratio = mRefundAmount.toBigDecimal().divide(parent.getReceipt().getTotal(), 5, RoundingMode.HALF_UP);
            mRefundSubtotal = new Money(parent.getReceipt().getSubtotal().multiply(ratio));
            mRefundTaxAmount = new Money(parent.getReceipt().getTaxAmount().multiply(ratio));
        } else if (dbTransaction instanceof CreditCardRefundTransaction) {
            CreditCardRefundTransaction creditCardRefundTransaction = (CreditCardRefundTransaction) dbTransaction;
            CreditCardSaleTransaction parent = creditCardRefundTransaction.getParent();
            mRefundAmount = new Money(creditCardRefundTransaction.getRefundAmount());
            // The card branch divides by subtotal plus tax instead of the receipt total; subtotal
            // 80, tax 8 and a refund of 22 give a ratio of 0.25000, a subtotal of 20 and tax of 2.
            BigDecimal ratio = mRefundAmount.toBigDecimal().divide(parent.getReceipt().getSubtotal().add(parent.getReceipt().getTaxAmount()), 5, RoundingMode.HALF_UP);
            mRefundSubtotal = new Money(parent.getReceipt().getSubtotal().multiply(ratio));
            mRefundTaxAmount = new Money(parent.getReceipt().getTaxAmount().multiply(ratio));
        }
    }

    /**
     * Builds a refund from a void. The parent is kept as a card or ACH parent according to its
     * type, and only the parent that was set is used below.
     */
    public ReceiptRefundTransaction(ReceiptVoidTransaction receiptVoidTransaction) {
        // This calls super() rather than this(), so the no-arg constructor's setCustomer(null) is
        // skipped.
        super();
        if (receiptVoidTransaction.getParentTransaction() instanceof ReceiptCreditCardTransaction)
            this.mCreditCardParentTransaction = (ReceiptCreditCardTransaction) receiptVoidTransaction.getParentTransaction();
        if (receiptVoidTransaction.getParentTransaction() instanceof AchTransaction)
            this.achParentTransaction = (AchTransaction) receiptVoidTransaction.getParentTransaction();

        setDate(receiptVoidTransaction.getDate());

        this.mRefundTaxAmount = receiptVoidTransaction.getVoidTaxAmount();
        this.mRefundSubtotal = receiptVoidTransaction.getVoidSubtotal();
        // The total is rebuilt from the void's parts, for example a subtotal of 40 plus tax of 4
        // gives 44.
        this.mRefundAmount = Money.add(mRefundSubtotal, mRefundTaxAmount);

        setId(receiptVoidTransaction.getId());
        setComment(receiptVoidTransaction.getComment());

        if (mCreditCardParentTransaction != null) {
            // With the card parent set, setCustomer writes back onto that same parent, so its
            // customer is kept; the email list is copied onto this refund.
            setCustomer(mCreditCardParentTransaction.getCustomer());
            setEmailList(mCreditCardParentTransaction.getEmailList());

            // Registering here puts this refund in the parent's own refund list.
            mCreditCardParentTransaction.addRefundTransaction(this);
        }

        // These take the customer and emails from the ACH parent when one is set.
        if (achParentTransaction != null) {
            setCustomer(achParentTransaction.getCustomer());
            setEmailList(achParentTransaction.getEmailList());
            achParentTransaction.addRefundTransaction(this);
        }

        // getParentTransaction() is used without a null check here, so the void passed in must
        // have a parent.
        setReceipt(receiptVoidTransaction.getParentTransaction().getReceipt());
    }
}
