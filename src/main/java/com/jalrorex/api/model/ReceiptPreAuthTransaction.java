/*
 * Represents a pre-authorization payment on a receipt. It adds a cancelled flag, a card-sale flag,
 * a list of refunds and an optional void to the shared card sale and pre-auth base, and passes all
 * of it through Parcels. It can be created fresh (dated now and typed PREAUTH), from a stored
 * PreauthTransaction and its Receipt, or from a Parcel. The refundable amount starts from the
 * authorized amount, or the requested amount when none was authorized, then adds the tip and
 * subtracts refundedTotal, which comes from the Refundable interface's default implementation.
 * Voiding is allowed only on the transaction's own calendar day and never for barcode input.
 */
package com.jalrorex.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;

import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.payments.InputType;
import com.jalrorex.domain.payments.TransactionType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReceiptPreAuthTransaction extends ReceiptCCSaleAndPreAuthTransactionBase implements Refundable {

    private boolean isCancelled;
    private boolean isCardSale;

    /**
     * Neither written to nor read from the Parcel, so a copy rebuilt from a Parcel has it null
     * until setCCTransaction is called.
     */
    private ReceiptCreditCardTransaction mCreditCardTransaction;

    public ArrayList<ReceiptRefundTransaction> refundTransactions;

    public ReceiptVoidTransaction voidTransaction;

    /**
     * Starts with an empty refund list rather than null; the date set here is now, and the
     * stored-transaction constructor later replaces it.
     */
    public ReceiptPreAuthTransaction(boolean fromCard) {
        super();

        setDate(new Date());
        this.setType(TransactionType.PREAUTH);

        refundTransactions = new ArrayList<>();
        isCardSale = fromCard;
    }

    @Override
    public boolean canRefundAmount(@NonNull Money amount, @Nullable Money refundedTotal) {
        // Returns true when the requested amount is at most the given refundedTotal; for example,
        // 10 against 15 gives true and 20 against 15 gives false.
        return amount.isLessThanEqual(refundedTotal);
    }

    @Override
    protected void readFromParcel(Parcel src) {
        super.readFromParcel(src);

        isCancelled = ParcelCompat.readBoolean(src);
        isCardSale = ParcelCompat.readBoolean(src);
        // Replaces the list created in the constructor with the one read from the Parcel, in the
        // order writeToParcel wrote it.
        refundTransactions = src.createTypedArrayList(ReceiptRefundTransaction.CREATOR);

        voidTransaction = src.readParcelable(ReceiptVoidTransaction.class.getClassLoader());
        // The void's link back to its parent is not carried in the Parcel, so it is restored here
        // after reading.
        if (this.voidTransaction != null) {
            this.voidTransaction.setParentTransaction(this);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        ParcelCompat.writeBoolean(dest, isCancelled);
        ParcelCompat.writeBoolean(dest, isCardSale);
        dest.writeTypedList(refundTransactions);

        dest.writeParcelable(voidTransaction, 0);
    }

    public ReceiptCreditCardTransaction getCCTransaction() {
        return mCreditCardTransaction;
    }

    @NonNull
    @Override
    public List<ReceiptRefundTransaction> getRefundTransactions() {
        return refundTransactions;
    }

    public Money getRefundableAmount() {
        Money refundable = new Money();
        // The authorized amount takes priority over the requested one, and the tip is added either
        // way; for example, authorized 50 plus tip 5 minus 20 refunded gives 35. When both are
        // null, no tip is added and only refundedTotal is subtracted.
        if (this.mAuthorizedAmount != null) {
            refundable.add(this.mAuthorizedAmount);
            refundable.add(this.mTipAmount);
        } else if (this.mRequestedAmount != null) {
            refundable.add(this.mRequestedAmount);
            refundable.add(this.mTipAmount);
        }

        refundable.subtract(refundedTotal());

        return refundable;
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    public boolean isCardSale() {
        return isCardSale;
    }

    @Override
    public boolean isVoidable() {
        Date transactionDate = getDate();
        // Without a date, the same-day rule cannot be checked, so the transaction is treated as
        // not voidable.
        if (transactionDate == null) return false;

        Calendar currentCalendar = Calendar.getInstance();
        Calendar transactionCalendar = Calendar.getInstance();
        transactionCalendar.setTimeInMillis(transactionDate.getTime());

        // Year and day-of-year together, in the device's default time zone, mean the same local
        // date; a charge at 23:59 is no longer voidable at 00:01.
        boolean isCurrentYear = currentCalendar.get(Calendar.YEAR) == transactionCalendar.get(Calendar.YEAR);
        boolean isCurrentDay = currentCalendar.get(Calendar.DAY_OF_YEAR) == transactionCalendar.get(Calendar.DAY_OF_YEAR);

        // Barcode input is never voidable, even on the same day.
        return isCurrentYear && isCurrentDay && getInputType() != InputType.BARCODE;
    }

    @NonNull
    @Override
    public Money refundedTotal() {
        return Refundable.DefaultImpls.refundedTotal(this);
    }

    public void setCCTransaction(ReceiptCreditCardTransaction mCreditCardTransaction) {
        this.mCreditCardTransaction = mCreditCardTransaction;
    }

    public void setIsCancelled(boolean isCancelled) {
        this.isCancelled = isCancelled;
    }

    public void setIsCardSale(boolean value) {
        isCardSale = value;
    }

    public static final Creator<ReceiptPreAuthTransaction> CREATOR = new Creator<ReceiptPreAuthTransaction>() {
        @Override
        public ReceiptPreAuthTransaction createFromParcel(Parcel source) {
            return new ReceiptPreAuthTransaction(source);
        }

        @Override
        public ReceiptPreAuthTransaction[] newArray(int size) {
            return new ReceiptPreAuthTransaction[size];
        }
    };

    public ReceiptPreAuthTransaction(Parcel src) {
        super(src);
    }

    public ReceiptPreAuthTransaction(PreauthTransaction preAuthTransaction, Receipt receipt) {
        // The boolean constructor creates the empty refund list and sets the PREAUTH type; its
        // date of now is overwritten below with the stored date.
        this(preAuthTransaction.isCardSale());

        setReceipt(receipt);

        setId(preAuthTransaction.getPk());

        if (preAuthTransaction.getCustomer() != null) {
            // Emails are loaded before setCustomer and the loop below, which copies the customer's
            // emails onto this transaction.
            preAuthTransaction.getCustomer().loadEmails();
        }

        setComment(preAuthTransaction.getNote());
        setCustomer(preAuthTransaction.getCustomer());

        setLatitude(preAuthTransaction.getLatitude());
        setLongitude(preAuthTransaction.getLongitude());
        setDate(new Date(preAuthTransaction.getDate()));
        if (getCustomer() != null) {
            for (String email : getCustomer().getEmails()) {
                addEmail(email);
            }
        }

        setCreditCardNetwork(preAuthTransaction.getCreditCard().getCreditCardNetwork());
        setInputType(preAuthTransaction.getInputType());

        // Only the requested amount is copied, so getRefundableAmount falls back to it unless an
        // authorized amount is set later.
        setRequestedAmount(new Money(preAuthTransaction.getRequestedAmount()));

        setAuthCode(preAuthTransaction.getAuthCode());
        setLastFour(preAuthTransaction.getCreditCard().getLastFour());
        setNameOnCard(preAuthTransaction.getCreditCard().getRawName());

    }
}
