/*
 * Customer model that is both an ORMLite row in customers and an Android Parcelable. equals and
 * hashCode both use selectRelevantId, which prefers a positive payAnywhereId over _nab_pk. The
 * name and phone setters store null as an empty string, which lets their getters be non-null.
 * Emails, invoice/autopay info, a transaction count and loyalty data are held in memory beside the
 * table fields and travel through the parcel, so writeToParcel and readFromParcel must list fields
 * in the same order.
 */
package com.jalrorex.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ParcelCompat;

import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.InvoiceAndAutopayInfo;
import com.jalrorex.api.Validator;
import com.jalrorex.api.helpers.CustomersTestDriveHelper;
import com.jalrorex.data.loyalty.LoyaltyStatusDisplayInfo;

import java.util.ArrayList;
import java.util.List;

import org.koin.java.KoinJavaComponent;

@DatabaseTable(tableName = "customers")
public class Customer extends DbCustomer implements Parcelable {
    /**
     * Android uses this to rebuild a Customer through the Parcel constructor, and to size arrays
     * of them.
     */
    public static final Creator<Customer> CREATOR = new Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel in) {
            return new Customer(in);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };
    private final List<String> emails = new ArrayList<>();
    private final List<InvoiceAndAutopayInfo> invoiceAutopayList = new ArrayList<>();
    /**
     * -1 marks a count that is not yet known; setTransactionCount replaces it.
     */
    private int transactionCount = -1;

    @Nullable
    public LoyaltyStatusDisplayInfo loyaltyStatus;
    /**
     * Null means enrollment is unknown. A Boolean object keeps that third state, which
     * writeSerializable and readSerializable carry through the parcel as null.
     */
    public Boolean enrolledInLoyaltyProgram = null;

    /**
     * @suppress
     */
    public Customer() {
    }

    /**
     * init runs before the setters, so the final names are the setters' values, with null stored
     * as an empty string.
     */
    public Customer(String first, String last) {
        this.init(first, last);
        this.setFirstName(first);
        this.setLastName(last);
    }

    public Customer(Parcel in) {
        this.readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        // Reads in exactly the order writeToParcel writes. Changing one side without the other
        // misreads every later field.
        _nab_pk = in.readLong();
        payAnywhereId = in.readLong();
        _first_name = in.readString();
        _last_name = in.readString();
        _phone_number = in.readString();
        in.readStringList(emails);
        setTransactionCount(in.readInt());
        in.readTypedList(invoiceAutopayList, InvoiceAndAutopayInfo.CREATOR);
        loyaltyStatus = ParcelCompat.readParcelable(in, LoyaltyStatusDisplayInfo.class.getClassLoader(), LoyaltyStatusDisplayInfo.class);
        enrolledInLoyaltyProgram = (Boolean) in.readSerializable();
    }

    public void addEmail(String email) {
        // Duplicates are found by String equals, so an exact repeat is skipped, but the same
        // address in different case is kept twice.
        if (!emails.contains(email)) {
            emails.add(email);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Two customers are equal when their chosen id matches, the PayAnywhere id if positive,
        // else the local key; hashCode is derived from the same id.
        return (obj instanceof Customer && (this.selectRelevantId() == ((Customer) obj).selectRelevantId()));
    }

    @Override
    public int hashCode() {
        long id = this.selectRelevantId();
        // Folds the 64-bit id into 32 bits, so id 5 gives 5. Customers that are equal by id
        // therefore share a hash.
        return (int) (id ^ (id >>> 32));
    }

    @NonNull
    public List<String> getEmails() {
        // Returns the live list, not a copy; a caller that changes it changes this customer.
        return emails;
    }

    @Override
    @NonNull
    public String getFirstName() {
        return _first_name;
    }

    @NonNull
    public String getFullName() {
        // Joined with one space even when a part is empty, so first name "Ann" and last name ""
        // give "Ann ".
        return getFirstName() + " " + getLastName();
    }

    public List<InvoiceAndAutopayInfo> getInvoiceAutopayList() {
        return invoiceAutopayList;
    }

    @Override
    @NonNull
    public String getLastName() {
        return _last_name;
    }

    @Override
    @NonNull
    public String getPhoneNumber() {
        // Null becomes an empty string so the non-null contract holds.
        if (_phone_number == null) {
            return "";
        }

        if (!TextUtils.isEmpty(_phone_number) && PhoneNumberUtils.isGlobalPhoneNumber(_phone_number)) {
            return _phone_number;
        }
        return _phone_number;
    }

    public long getTransactionsCount() {
        return transactionCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean hasFirstName() {
        return !TextUtils.isEmpty(this.getFirstName());
    }

    public boolean hasLastName() {
        return !TextUtils.isEmpty(this.getLastName());
    }

    public boolean hasName() {
        return this.hasFirstName() || this.hasLastName();
    }

    public boolean hasPhoneNumber() {
        return !TextUtils.isEmpty(this.getPhoneNumber());
    }

    public boolean isPayAnywhereCustomer() {
        // Only a positive payAnywhereId counts. With 0 or a negative value, selectRelevantId falls
        // back to the local key.
        return payAnywhereId > 0;
    }

    public boolean isUnNamed() {
        return TextUtils.isEmpty(getFirstName()) && TextUtils.isEmpty(getLastName());
    }

    public void loadEmails() {
        GeneralApi mApi = KoinJavaComponent.get(GeneralApi.class);
        // Appends the stored emails for this customer's local key without clearing or checking for
        // duplicates, so a repeated call adds the same addresses again.
        emails.addAll(new CustomersTestDriveHelper(mApi).getEmails(getPk()));
    }

    /**
     * With payAnywhereId 42 this returns 42. With payAnywhereId 0 and _nab_pk 7 it returns 7.
     */
    public long selectRelevantId() {
        if (this.isPayAnywhereCustomer()) {
            return payAnywhereId;
        } else {
            return _nab_pk;
        }
    }

    /**
     * Every address is validated first. If any fails, it returns false and leaves the current list
     * untouched. A null argument clears the list and returns true.
     */
    public boolean setEmails(@Nullable List<String> emails) {
        if (emails != null) {
            for (String email : emails) {
                if (!Validator.validateEmail(email)) {
                    return false;
                }
            }
        }

        this.emails.clear();
        if (emails != null) {
            this.emails.addAll(emails);
        }
        return true;
    }

    @Override
    public void setFirstName(@Nullable String first_name) {
        this._first_name = first_name == null ? "" : first_name;
    }

    public void setInvoiceAutopayList(List<InvoiceAndAutopayInfo> list) {
        // Appends rather than replaces, so a second call keeps the first list's entries.
        this.invoiceAutopayList.addAll(list);
    }

    @Override
    public void setLastName(@Nullable String last_name) {
        this._last_name = last_name == null ? "" : last_name;
    }

    @Override
    public void setPhoneNumber(@Nullable String phone_number) {
        this._phone_number = phone_number == null ? "" : phone_number;
    }

    public void setTransactionCount(int transactionCount) {
        this.transactionCount = transactionCount;
    }

    @Override
    public String toString() {
        return "Customer{" +
                "_emails=" + emails +
                ", mInvoiceAutopayList=" + invoiceAutopayList +
                ", mTransactionCount=" + transactionCount +
                ", _nab_pk=" + _nab_pk +
                ", payAnywhereId=" + payAnywhereId +
                ", _first_name='" + _first_name + '\'' +
                ", _last_name='" + _last_name + '\'' +
                ", _merchant_reference=" + _merchant_reference +
                ", _phone_number='" + _phone_number + '\'' +
                ", loyaltyStatus=" + loyaltyStatus +
                ", enrolledInLoyaltyProgram=" + enrolledInLoyaltyProgram +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match readFromParcel's order field for field.
        dest.writeLong(_nab_pk);
        dest.writeLong(payAnywhereId);
        dest.writeString(_first_name);
        dest.writeString(_last_name);
        dest.writeString(_phone_number);
        dest.writeStringList(emails);
        dest.writeInt(transactionCount);
        dest.writeTypedList(invoiceAutopayList);
        dest.writeParcelable(loyaltyStatus, flags);
        dest.writeSerializable(enrolledInLoyaltyProgram);
    }

}
