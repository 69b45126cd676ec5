/*
 * Holds one merchant account with fixed keys, mid, dba, role, last sync time and three flags, plus
 * a processor, an active flag and personal and company contact fields. All three public
 * constructors delegate to one private constructor that sets the final fields. The two long
 * constructors then copy in the remaining fields, while the short DbMerchantAccount constructor
 * leaves them null or false. Identity rests on the network key alone. The helper methods derive a
 * display name and role and processor checks from the stored fields.
 */
package com.jalrorex.api.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrorex.domain.common.Processor;
import com.jalrorex.domain.login.UserRole;

public class MerchantAccount {
    /**
     * Local key; -1 when the account is built from plain values rather than a DbMerchantAccount.
     */
    private final long _pk;
    private final long _nabPk;
    private final boolean mIsHomebase;
    private final boolean mIsHbt;
    private final boolean mIsSalido;
    private final String _mid;
    private final String _dba;
    private final UserRole _role;
    /**
     * Boxed so it can hold null, which it does for accounts built from plain values.
     */
    private final Long _lastSync;
    /**
     * This and the fields below stay null or false after the short DbMerchantAccount constructor,
     * which sets only the final fields.
     */
    private Processor mProcessor;
    /**
     * False unless a long constructor passes true; this class has no setter for it.
     */
    private boolean mIsActive;
    private String mFirstName;
    private String mLastName;
    private String mAddress1;
    private String mAddress2;
    private String mPhone;
    private String mEmail;
    private String mTwoFAPhone;
    private String mCompanyName;
    private String mCompanyAddress1;
    private String mCompanyAddress2;

    public MerchantAccount(DbMerchantAccount account, @NonNull UserRole role) {
        // Takes the three flags from the stored account, whereas the longer DbMerchantAccount
        // constructor takes them as arguments and ignores the stored ones.
        this(account.getPk(), account.getNabPk(), account.getMid(), account.getDba(), role,
                account.getLastSync(), account.getIsHomebase(),  account.getIsHbt(), account.getIsSalido());
    }

    public MerchantAccount(long nabPk, String mid, String dba, @NonNull UserRole role, boolean isActive, Processor processor,
                           String firstName, String lastName, String address1, String address2, String phone,
                           String email, String twoFAPhone, String companyName, String companyAddress1,
                           String companyAddress2, boolean isHomebase, boolean isHbt, boolean isSalido) {
        // Passes -1 as the local key and null as the last sync, so getPk returns -1 for accounts
        // built this way.
        this(-1, nabPk, mid, dba, role, null, isHomebase, isHbt, isSalido);
        mProcessor = processor;
        mIsActive = isActive;
        mFirstName = firstName;
        mLastName = lastName;
        mAddress1 = address1;
        mAddress2 = address2;
        mPhone = phone;
        mEmail = email;
        mTwoFAPhone = twoFAPhone;
        mCompanyName = companyName;
        mCompanyAddress1 = companyAddress1;
        mCompanyAddress2 = companyAddress2;
    }

    public MerchantAccount(DbMerchantAccount account, @NonNull UserRole role, boolean isActive, Processor processor, String firstName, String lastName, String address1, String address2, String phone, String email, String twoFAPhone, String companyName, String companyAddress1, String companyAddress2, boolean isHoembase, boolean isHbt, boolean isSalido) {
        this(account.getPk(), account.getNabPk(), account.getMid(), account.getDba(), role, account.getLastSync(),
            isHoembase, isHbt, isSalido);

        mProcessor = processor;
        mIsActive = isActive;
        mFirstName = firstName;
        mLastName = lastName;
        mAddress1 = address1;
        mAddress2 = address2;
        mPhone = phone;
        mEmail = email;
        mTwoFAPhone = twoFAPhone;
        mCompanyName = companyName;
        mCompanyAddress1 = companyAddress1;
        mCompanyAddress2 = companyAddress2;
    }

    private MerchantAccount(long pk, long nabPk, String mid, String dba, @NonNull UserRole role, Long lastSync, boolean isHomebase, boolean isHbt, boolean isSalido) {
        _pk = pk;
        _nabPk = nabPk;
        _mid = mid;
        _dba = dba;
        _role = role;
        _lastSync = lastSync;
        mIsHomebase = isHomebase;
        mIsHbt = isHbt;
        mIsSalido = isSalido;
    }

    @Override
    public boolean equals(Object other) {
        // Equality uses only the network key, and hashCode uses the same key.
        return other instanceof MerchantAccount && _nabPk == ((MerchantAccount) other).getNabPk();
    }

    @Override
    public int hashCode() {
        // Same folding as Long.hashCode: for a network key of 4294967297 (2^32 + 1), the high word
        // 1 XORs with the low word 1, giving 0.
        return (int) (_nabPk ^ (_nabPk >>> 32));
    }

    @Nullable
    public String getAddress1() {
        return mAddress1;
    }

    @Nullable
    public String getAddress2() {
        return mAddress2;
    }

    @Nullable
    public String getCompanyAddress1() {
        return mCompanyAddress1;
    }

    @Nullable
    public String getCompanyAddress2() {
        return mCompanyAddress2;
    }

    @Nullable
    public String getCompanyName() {
        return mCompanyName;
    }

    public String getDba() {
        return _dba;
    }

    @Nullable
    public String getEmail() {
        return mEmail;
    }

    @Nullable
    public String getFirstName() {
        return mFirstName;
    }

    public boolean getIsActive() {
        return mIsActive;
    }

    public boolean getIsHbt() {
        return mIsHbt;
    }

    public boolean getIsHomebase() { return mIsHomebase; }

    public boolean getIsSalido() {
        return mIsSalido;
    }

    @Nullable
    public String getLastName() {
        return mLastName;
    }

    public String getMid() {
        return _mid;
    }

    public long getNabPk() {
        return _nabPk;
    }

    /**
     * Picks the richest label available: first name and last initial when both are non-empty, e.g.
     * Ann and Lee give "Ann L"; the first name alone if the last name is empty; otherwise the
     * email, which may be null.
     */
    public String getNameWithLastNameInitial() {
        String name;
        if (!TextUtils.isEmpty(getFirstName()) && !TextUtils.isEmpty(getLastName())) {
            // charAt(0) is reached only after the last name was checked as non-empty.
            name = String.format("%s %s", getFirstName(), getLastName().charAt(0));
        } else if (!TextUtils.isEmpty(getFirstName())) {
            name = getFirstName();
        } else {
            name = getEmail();
        }

        return name;
    }

    @Nullable
    public String getPhone() {
        return mPhone;
    }

    public long getPk() {
        return _pk;
    }

    public Processor getProcessor() {
        return mProcessor;
    }

    public UserRole getRole() {
        return _role;
    }

    @Nullable
    public String getTwoFAPhone() {
        return mTwoFAPhone;
    }

    public boolean isGlobalProcessor(){
        // Returns false when no processor is set, as for accounts built from a DbMerchantAccount
        // and role only.
        return getProcessor() != null && getProcessor() == Processor.GLB;
    }

    public boolean isOwnerRole() {
        // Plain reference check on the role enum; every role other than ROLE_OWNER gives false.
        return _role == UserRole.ROLE_OWNER;
    }

    public boolean isReportRole() {
        return _role == UserRole.ROLE_REPORT;
    }

    @Override
    public String toString() {
        // Lists every field, printing null strings as 'null' inside the quotes.
        return "MerchantAccount{" +
                "_pk=" + _pk +
                ", _nabPk=" + _nabPk +
                ", _mid='" + _mid + '\'' +
                ", _dba='" + _dba + '\'' +
                ", _role=" + _role +
                ", _lastSync=" + _lastSync +
                ", mProcessor=" + mProcessor +
                ", mIsActive=" + mIsActive +
                ", mIsHomebase=" + mIsHomebase +
                ", mIsHbt=" + mIsHbt +
                ", mIsSalido=" + mIsSalido +
                ", mFirstName='" + mFirstName + '\'' +
                ", mLastName='" + mLastName + '\'' +
                ", mAddress1='" + mAddress1 + '\'' +
                ", mAddress2='" + mAddress2 + '\'' +
                ", mCompanyName='" + mCompanyName + '\'' +
                ", mCompanyAddress1='" + mCompanyAddress1 + '\'' +
                ", mCompanyAddress2='" + mCompanyAddress2 + '\'' +
                ", mPhone='" + mPhone + '\'' +
                ", mEmail='" + mEmail + '\'' +
                ", mTwoFAPhone='" + mTwoFAPhone + '\'' +
                '}';
    }
}
