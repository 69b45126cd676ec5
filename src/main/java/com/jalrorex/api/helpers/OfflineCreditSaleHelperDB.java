/*
 * Keeps offline credit-sale transactions in a local ORMLite table and lets callers create, read,
 * update, count and delete them, with most list and count queries limited to the logged-in
 * merchant and user. Each transaction carries a receipt and a credit card. The card is packed
 * before the row is written and unpacked after it is written or read, so callers always get back
 * unpacked cards. Deleting a transaction also deletes its receipt and card through helpers built
 * on the same database helper. A static counter, refreshed only by the status-filtered count,
 * drives the offline-transaction limit check. Reading by status first purges rows older than three
 * days.
 */
package com.jalrorex.api.helpers;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.LoginApi;
import com.jalrorex.api.SettingsApi;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.interfaces.ICreditCardHelper;
import com.jalrorex.api.interfaces.IOfflineCreditSaleHelper;
import com.jalrorex.api.interfaces.IReceiptHelper;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.DBOfflineCreditSaleTransaction;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.domain.common.AppSourceProvider;

import java.sql.SQLException;
import java.util.List;

public class OfflineCreditSaleHelperDB extends AbstractSaleHelperDB implements IOfflineCreditSaleHelper {

    private static final String TAG = OfflineCreditSaleHelperDB.class.getSimpleName();

    /**
     * Shared by every instance and read by the static limit check. It starts at 0, so the check
     * passes until getTotalOfflineCreditTxnCount(status) has run. Only that method writes it.
     */
    protected static long TOTAL_OFFLINE_CREDIT_TXN_COUNT;

    protected final CoreDbHelper mDBHelper;

    /**
     * Stays null if the DAO lookup in the constructor throws, because that exception is only
     * logged.
     */
    protected Dao<DBOfflineCreditSaleTransaction, Long> mOfflineCreditSaleDao;
    protected ICreditCardHelper                         mCreditCardHelper;
    protected IReceiptHelper                            mReceiptHelper;

    public OfflineCreditSaleHelperDB(GeneralApi generalApi,
                                     LoginApi loginApi,
                                     SettingsApi settingsApi,
                                     AppSourceProvider appSourceProvider) {
        super(generalApi, loginApi, settingsApi, appSourceProvider);
        mDBHelper = mGeneralApi.getDbHelper();
        // The card and receipt helpers use the same database helper as the DAO, so cascaded
        // deletes act on the same database.
        mCreditCardHelper = new CreditCardHelperDB(mDBHelper);
        mReceiptHelper = new ReceiptHelperDB(mDBHelper);
        try {
            mOfflineCreditSaleDao = mDBHelper.getOfflineCreditSaleTransactionDao();
        } catch (Exception e) {
            NABLog.e(TAG, e);
        }
    }

    @Override
    public boolean deleteOfflineCreditSale(DBOfflineCreditSaleTransaction transaction) {
        return deleteOfflineCreditSaleCascade(transaction);
    }

    /**
     * The receipt and card deletes both run before the row delete and are never skipped. The
     * result is true only when both succeed and the DAO reports exactly one deleted row. An
     * SQLException from any step returns false.
     */
    public boolean deleteOfflineCreditSaleCascade(DBOfflineCreditSaleTransaction transaction) {
        try {
            boolean r1 = mReceiptHelper.deleteReceipt(transaction.getReceipt());
            boolean r2 = mCreditCardHelper.deleteCreditCard(transaction.getCreditCard());
            return (mOfflineCreditSaleDao.delete(transaction) == 1) &&
                   r1 && r2;
        } catch (SQLException e) {
            NABLog.e(TAG, e);
        }
        return false;
    }

    @Override
    public boolean deleteOfflineCreditSaleWithStatus(TransactionResponse.ResponseCode status) {
        try {
            // Each pass overwrites result, so the returned value is the cascade outcome of the
            // last transaction in the list. A null or empty list returns false.
            boolean result = false;
            // This lookup first purges rows older than three days, so expired rows are gone before
            // the status filter is applied.
            List<DBOfflineCreditSaleTransaction> deleteList = getOfflineCreditSales(status);
            if (deleteList != null && !deleteList.isEmpty()) {
                for (DBOfflineCreditSaleTransaction transaction : deleteList) {
                    result = deleteOfflineCreditSaleCascade(transaction);
                }
                return result;
            }
        } catch(Exception e) {
            NABLog.e(TAG, e);
        }
        return false;
    }

    @Override
    public boolean deleteOfflineCreditSaleWithStatusNotEqual(TransactionResponse.ResponseCode status) {
        try {
            boolean result = false;
            // Unlike the equal-status lookup, this path does no age purge before selecting rows.
            List<DBOfflineCreditSaleTransaction> deleteList = getOfflineCreditSalesWithStatusNotEqual(status);
            if (deleteList != null && !deleteList.isEmpty()) {
                for (DBOfflineCreditSaleTransaction transaction : deleteList) {
                    result = deleteOfflineCreditSaleCascade(transaction);
                }
                return result;
            }
        } catch(Exception e) {
            NABLog.e(TAG, e);
        }
        return false;
    }

    @Nullable
    @Override
    public DBOfflineCreditSaleTransaction getOfflineCreditSale(final long id) {
        try {
            // Looks up by primary-key column only, with no merchant or user filter, so any stored
            // row can be returned by id.
            PreparedQuery<DBOfflineCreditSaleTransaction> preparedQuery = mOfflineCreditSaleDao.queryBuilder()
                    .where()
                    .eq("_pk", id)
                    .prepare();
            // queryForFirst yields null when nothing matches. The card is unpacked only when a row
            // exists, so a null result returns null without touching a card.
            DBOfflineCreditSaleTransaction transaction = mOfflineCreditSaleDao.queryForFirst(preparedQuery);
            if (transaction != null) {
                performUnpack(transaction);
            }
            return transaction;
        } catch (SQLException e) {
            NABLog.e(TAG, e);
        }
        return null;
    }

    @Nullable
    @Override
    public DBOfflineCreditSaleTransaction getOfflineCreditSaleFromReceipt(long receiptId) {
        try {
            PreparedQuery<DBOfflineCreditSaleTransaction> preparedQuery = mOfflineCreditSaleDao.queryBuilder()
                    .where()
                    .eq("_receipts_id", receiptId)
                    .prepare();
            DBOfflineCreditSaleTransaction transaction = mOfflineCreditSaleDao.queryForFirst(preparedQuery);
            if (transaction != null) {
                performUnpack(transaction);
            }
            return transaction;
        } catch (SQLException e) {
            NABLog.e(TAG, e);
        }
        return null;
    }

    @Nullable
    @Override
    public List<DBOfflineCreditSaleTransaction> getOfflineCreditSales() {
        try {
            // Both ids come from the current login, so results change when a different merchant or
            // user logs in.
            long merchantId = loginApi.getLoggedInMerchantDBId();
            long userId = loginApi.getLoggedInUserDBId();
            PreparedQuery<DBOfflineCreditSaleTransaction> preparedQuery = mOfflineCreditSaleDao.queryBuilder()
                    .where()
                    .eq("_merchant_reference_id", merchantId)
                    .and()
                    .eq("_user_reference_id", userId)
                    .prepare();
            List<DBOfflineCreditSaleTransaction> list = mOfflineCreditSaleDao.query(preparedQuery);
            // Unpacks each card in place on the same list objects the caller receives.
            performUnpack(list);
            return list;
        } catch (SQLException e) {
            NABLog.e(TAG, e);
        }
        return null;
    }

    @Nullable
    @Override
    public List<DBOfflineCreditSaleTransaction> getOfflineCreditSalesWithStatusNotEqual(TransactionResponse.ResponseCode responseCode) {
        try {
            long merchantId = loginApi.getLoggedInMerchantDBId();
            long userId = loginApi.getLoggedInUserDBId();
            PreparedQuery<DBOfflineCreditSaleTransaction> preparedQuery = mOfflineCreditSaleDao.queryBuilder()
                    .where()
                    .ne("_status", responseCode)
                    .and()
                    .eq("_merchant_reference_id", merchantId)
                    .and()
                    .eq("_user_reference_id", userId)
                    .prepare();
            List<DBOfflineCreditSaleTransaction> list = mOfflineCreditSaleDao.query(preparedQuery);
            performUnpack(list);
            return list;
        } catch (SQLException e) {
            NABLog.e(TAG, e);
        }
        return null;
    }

    @Nullable
    @Override
    public List<DBOfflineCreditSaleTransaction> getOfflineCreditSales(TransactionResponse.ResponseCode responseCode) {
        try {
            // 259200000 ms equals 3 × 24 × 60 × 60 × 1000, which is three days. The purge has no
            // merchant or user filter, so it removes old rows for every account.
            deleteOfflineCreditSaleOlderThan(259200000L);
            long merchantId = loginApi.getLoggedInMerchantDBId();
            long userId = loginApi.getLoggedInUserDBId();
            PreparedQuery<DBOfflineCreditSaleTransaction> preparedQuery = mOfflineCreditSaleDao.queryBuilder()
                    .where()
                    .eq("_status", responseCode)
                    .and()
                    .eq("_merchant_reference_id", merchantId)
                    .and()
                    .eq("_user_reference_id", userId)
                    .prepare();
            List<DBOfflineCreditSaleTransaction> list = mOfflineCreditSaleDao.query(preparedQuery);
            performUnpack(list);
            return list;
        } catch (SQLException e) {
            NABLog.e(TAG, e);
        }
        return null;
    }

    @Override
    public Long getTotalOfflineCreditTxnCount(TransactionResponse.ResponseCode status) {
        try {
            long merchantId = loginApi.getLoggedInMerchantDBId();
            long userId = loginApi.getLoggedInUserDBId();
            PreparedQuery<DBOfflineCreditSaleTransaction> query = mOfflineCreditSaleDao
                    .queryBuilder()
                    .setCountOf(true)
                    .where()
                    .eq("_status", status)
                    .and()
                    .eq("_merchant_reference_id", merchantId)
                    .and()
                    .eq("_user_reference_id", userId)
                    .prepare();
            // The assignment refreshes the shared static counter as a side effect. For example, a
            // count of 100 here makes shouldAllowOfflineCreditTxn return false afterwards.
            return TOTAL_OFFLINE_CREDIT_TXN_COUNT = mOfflineCreditSaleDao.countOf(query);
        } catch (SQLException e) {
            NABLog.e(TAG, e);
        }
        return 0L;
    }

    @Override
    public Long getTotalOfflineCreditTxnCount() {
        try {
            long merchantId = loginApi.getLoggedInMerchantDBId();
            long userId = loginApi.getLoggedInUserDBId();
            PreparedQuery<DBOfflineCreditSaleTransaction> query = mOfflineCreditSaleDao
                    .queryBuilder()
                    .setCountOf(true)
                    .where()
                    .eq("_merchant_reference_id", merchantId)
                    .and()
                    .eq("_user_reference_id", userId)
                    .prepare();
            // This overload returns its count without updating the static counter, so the limit
            // check is unaffected.
            return mOfflineCreditSaleDao.countOf(query);
        } catch (SQLException e) {
            NABLog.e(TAG, e);
        }
        return 0L;
    }

    @Override
    public Long getTotalOfflineCreditTxnCountWithStatusNotEqual(TransactionResponse.ResponseCode status) {
        try {
            long merchantId = loginApi.getLoggedInMerchantDBId();
            long userId = loginApi.getLoggedInUserDBId();
            PreparedQuery<DBOfflineCreditSaleTransaction> query = mOfflineCreditSaleDao
                    .queryBuilder()
                    .setCountOf(true)
                    .where()
                    .ne("_status", status)
                    .and()
                    .eq("_merchant_reference_id", merchantId)
                    .and()
                    .eq("_user_reference_id", userId)
                    .prepare();
            return mOfflineCreditSaleDao.countOf(query);
        } catch (SQLException e) {
            NABLog.e(TAG, e);
        }
        return 0L;
    }

    @Nullable
    @Override
    public DBOfflineCreditSaleTransaction newOfflineCreditSale(Receipt receipt, CreditCard creditCard, @Nullable Long date,
                                                               String transactionSource, @Nullable String paymentRequestId) {

        // With no date supplied, the transaction is stamped with the current time. The three-day
        // purge later compares against this value.
        if (date == null) {
            date = System.currentTimeMillis();
        }

        // TextUtils.isEmpty treats null and "" alike, so either falls back to the provider's app
        // source.
        if (TextUtils.isEmpty(transactionSource)) {
            transactionSource = appSourceProvider.getAppSource();
        }

        try {
            DBOfflineCreditSaleTransaction transaction = new DBOfflineCreditSaleTransaction();
            transaction.setReceipt(receipt);
            transaction.setDate(date);
            // Packs only when not already packed, so a card the caller packed earlier is not
            // packed twice before it is stored.
            if (! creditCard.isPacked()) {
                creditCard.pack();
            }

            transaction.setCreditCard(creditCard);
            transaction.setTransactionSource(transactionSource);
            transaction.setPaymentRequestId(paymentRequestId);

            // create returns the number of rows inserted. The card is unpacked right after, so the
            // caller's CreditCard object is usable again. Any count other than 1 returns null.
            int i = mOfflineCreditSaleDao.create(transaction);
            creditCard.unpack();
            if (i == 1) {
                return transaction;
            }
            return null;

        } catch (SQLException e) {
            NABLog.e(TAG, e);
        }

        return null;
    }

    @Nullable
    @Override
    public DBOfflineCreditSaleTransaction updateOfflineCreditSale(DBOfflineCreditSaleTransaction transaction) {
        try {
            // The card is packed for the write and unpacked straight after, so the in-memory
            // transaction returns to its readable form whether or not exactly one row was updated.
            performPack(transaction);
            int i = mOfflineCreditSaleDao.update(transaction);
            performUnpack(transaction);
            if (i == 1) {
                return transaction;
            }
            return null;

        } catch (SQLException e) {
            NABLog.e(TAG, e);
        }

        return null;
    }

    /**
     * Every transaction in the list must have a non-null credit card, since its card is
     * dereferenced without a check.
     */
    public void performPack(List<DBOfflineCreditSaleTransaction> list) {
        for (DBOfflineCreditSaleTransaction transaction : list) {
            transaction.getCreditCard().pack();
        }
    }

    /**
     * Called on query results, which are never null from ORMLite, so an empty list simply does
     * nothing.
     */
    public void performUnpack(List<DBOfflineCreditSaleTransaction> list) {
        for (DBOfflineCreditSaleTransaction transaction : list) {
            transaction.getCreditCard().unpack();
        }
    }

    public void performPack(DBOfflineCreditSaleTransaction transaction) {
        transaction.getCreditCard().pack();
    }

    public void performUnpack(DBOfflineCreditSaleTransaction transaction) {
        transaction.getCreditCard().unpack();
    }

    /**
     * Reads only the cached counter, not the database. With a cached count of 99 this returns
     * true; with 100 it returns false.
     */
    public static boolean shouldAllowOfflineCreditTxn() {
        return TOTAL_OFFLINE_CREDIT_TXN_COUNT < 100;
    }

    /**
     * Rows whose _date is at or before the cutoff are deleted, because the comparison is le. For
     * example, if now is 1,000,000,000 ms, the cutoff is 1,000,000,000 − 259,200,000 =
     * 740,800,000. The method always returns false and logs the number of rows deleted.
     */
    private boolean deleteOfflineCreditSaleOlderThan(long timeInMilli) {
        try {
            long currentDate = System.currentTimeMillis();
            long targetDate = currentDate - timeInMilli;
            DeleteBuilder<DBOfflineCreditSaleTransaction, Long> deleteBuilder = mOfflineCreditSaleDao.deleteBuilder();
            deleteBuilder.setWhere(
                    deleteBuilder.where().le("_date", targetDate));
            // delete returns the number of rows removed, which is logged at debug level only.
            int i = deleteBuilder.delete();
            NABLog.d(TAG, "deleteOfflineCreditSaleOlderThan " + i);
        } catch (Exception e) {
            NABLog.e(TAG, e);
        }
        return false;
    }
}
