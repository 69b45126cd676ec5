/*
 * Persists a transaction by picking the DAO that matches its runtime type and calling
 * createOrUpdate on it, so one call either inserts a new row or updates an existing one. Types
 * that match none of the eight branches are skipped without any write. Database failures are
 * logged rather than thrown, so callers get no signal that nothing was saved.
 */
package com.jalrorex.api;

import com.jalrorex.api.helpers.CoreDbHelper;
import com.jalrorex.api.model.CashRefundTransaction;
import com.jalrorex.api.model.CashSaleTransaction;
import com.jalrorex.api.model.CreditCardRefundTransaction;
import com.jalrorex.api.model.CreditCardRefundVoidTransaction;
import com.jalrorex.api.model.CreditCardSaleTransaction;
import com.jalrorex.api.model.CreditCardSaleVoidTransaction;
import com.jalrorex.api.model.DbTransaction;
import com.jalrorex.api.model.PreauthTransaction;
import com.jalrorex.api.model.PreauthVoidTransaction;
import com.jalrorex.core.log.NABLog;

import java.sql.SQLException;

import org.koin.java.KoinJavaComponent;

public class TransactionUpdater {

    private static final String TAG = TransactionUpdater.class.getSimpleName();

    /**
     * Resolved from Koin when the class is first initialized, so the Koin container must already
     * be started at that point or class initialization fails.
     */
    private static GeneralApi generalApi = KoinJavaComponent.get(GeneralApi.class);

    public static void createOrUpdate(DbTransaction transaction) {
        // The helper is looked up again on every call rather than taken from the static field.
        CoreDbHelper dbHelper = KoinJavaComponent.<GeneralApi>get(GeneralApi.class).getDbHelper();
        try {
            // The first matching instanceof wins, so if any of these classes extends another one
            // listed here, the subclass must be tested before its parent.
            if (transaction instanceof CashRefundTransaction) {
                dbHelper.getCashRefundTransactionDao().createOrUpdate((CashRefundTransaction) transaction);
            } else if (transaction instanceof CashSaleTransaction) {
                dbHelper.getCashSaleTransactionDao().createOrUpdate((CashSaleTransaction) transaction);
            } else if (transaction instanceof CreditCardRefundTransaction) {
                dbHelper.getCreditCardRefundTransactionDao()
                        .createOrUpdate((CreditCardRefundTransaction) transaction);
            } else if (transaction instanceof CreditCardRefundVoidTransaction) {
                dbHelper.getCreditCardRefundVoidTransactionDao()
                        .createOrUpdate((CreditCardRefundVoidTransaction) transaction);
            } else if (transaction instanceof CreditCardSaleTransaction) {
                dbHelper.getCreditCardSaleTransactionDao()
                        .createOrUpdate((CreditCardSaleTransaction) transaction);
            } else if (transaction instanceof CreditCardSaleVoidTransaction) {
                dbHelper.getCreditCardSaleVoidTransactionDao()
                        .createOrUpdate((CreditCardSaleVoidTransaction) transaction);
            } else if (transaction instanceof PreauthTransaction) {
                dbHelper.getPreauthTransactionDao().createOrUpdate((PreauthTransaction) transaction);
            } else if (transaction instanceof PreauthVoidTransaction) {
                dbHelper.getPreauthVoidTransactionDao().createOrUpdate((PreauthVoidTransaction) transaction);
            }
        } catch (SQLException e) {
            NABLog.e(TAG, e);
        }
    }
}
