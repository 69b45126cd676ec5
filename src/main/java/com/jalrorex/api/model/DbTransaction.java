/*
 * Serves as the base ORMLite model for persisted transactions, holding the date, location,
 * merchant, user, note, source, contacted emails and phone number. The constructor fills date,
 * location, merchant and user from the device clock and from LocationProvider and LoginApi, which
 * Koin supplies. Emails and phone number are stored encrypted through CryptoService and decrypted
 * in their getters. Subclasses supply the customer, receipt and transaction type.
 */
package com.jalrorex.api.model;

import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.jalrorex.api.LoginApi;
import com.jalrorex.api.Util;
import com.jalrorex.api.security.core.CryptoService;
import com.jalrorex.data.interfaces.LocationProvider;
import com.jalrorex.domain.payments.TransactionType;

import java.util.List;

import org.koin.java.KoinJavaComponent;

public abstract class DbTransaction extends HasPk {

    /**
     * These Koin lookups run as field initializers, before the constructor body, so the
     * constructor can already use locationProvider and loginApi.
     */
    private final CryptoService cryptoService = KoinJavaComponent.<CryptoService>get(CryptoService.class);
    private final LocationProvider locationProvider = KoinJavaComponent.<LocationProvider>get(LocationProvider.class);
    private final LoginApi loginApi = KoinJavaComponent.<LoginApi>get(LoginApi.class);
    @DatabaseField(canBeNull = false)
    protected long _date;
    @DatabaseField
    protected String _contacted_emails;
    @DatabaseField
    protected String _note;
    @DatabaseField
    protected double _location_latitude;
    @DatabaseField
    protected double _location_longitude;
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    protected DbMerchantAccount _merchant_reference;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    protected DbUserAccount _user_reference;
    @DatabaseField(index = true)
    protected long _nab_pk;
    @DatabaseField
    protected String _transaction_source;

    @DatabaseField
    protected String _phone_number; // encrypted

    /**
     * Runs on every construction, including when ORMLite rebuilds an object from a row, after
     * which the stored columns overwrite these values. Without a current location both coordinates
     * stay at 0.0.
     */
    public DbTransaction() {
        _date = System.currentTimeMillis();
        Location l = locationProvider.currentLocation();
        if (l != null) {
            _location_latitude = l.getLatitude();
            _location_longitude = l.getLongitude();
        }
        _merchant_reference = loginApi.getCurrentMerchant();
        _user_reference = loginApi.getCurrentUser();
    }

    /**
     * Decrypts the stored string, then splits it into a list with Util.emailStringToList;
     * setContactedEmails does the same steps in reverse.
     */
    public final List<String> getContactedEmails() {

        return Util.emailStringToList(cryptoService.aesDecrypt(_contacted_emails, null));
    }

    public final long getDate() {

        return _date;
    }

    public final double getLatitude() {

        return _location_latitude;
    }

    public final double getLongitude() {

        return _location_longitude;
    }

    @Nullable
    public abstract Customer getCustomer();

    public final long getNabPk() {

        return _nab_pk;
    }

    public final String getNote() {

        return _note;
    }

    public String getPhoneNumber() {
        return cryptoService.aesDecrypt(_phone_number, null);
    }

    public abstract SaleTransactionReceipt getReceipt();

    public String getTransactionSource() {
        return _transaction_source;
    }

    public abstract com.jalrorex.domain.payments.TransactionType getType();

    /**
     * The whole list is joined into one string first and encrypted as a single value.
     */
    public final void setContactedEmails(List<String> contactedEmails) {
        this._contacted_emails =
                cryptoService.aesEncrypt(Util.emailListToString(contactedEmails),
                        null);
    }

    public final void setDate(long date) {
        this._date = date;
    }

    public final void setLatitude(double latitude) {
        this._location_latitude = latitude;
    }

    public final void setLongitude(double longitude) {
        this._location_longitude = longitude;
    }

    /**
     * Returns a boolean result, which DbVoidTransaction passes on from its parent transaction.
     */
    public abstract boolean setCustomer(Customer aCustomer);

    public final void setNabPk(long nabPk) {
        this._nab_pk = nabPk;
    }

    public final void setNote(String note) {
        this._note = note;
    }

    /**
     * TextUtils.isEmpty is true for null and for "", so either one leaves the stored number
     * unchanged instead of clearing it.
     */
    public void setPhoneNumber(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            this._phone_number = cryptoService.aesEncrypt(phoneNumber, null);
        }
    }

    public void setTransactionSource(String transactionSource) {
        this._transaction_source = transactionSource;
    }
}
