/*
 * Stores offline cash-sale transactions through an ORMLite DAO and answers lookups, counts,
 * updates and deletions on them. Most list and count queries keep only rows for the merchant and
 * user logged in at the moment of the call, read from loginApi each time. Deleting a transaction
 * first deletes its receipt through a ReceiptHelperDB and then deletes the row itself. Reading
 * sales by status first purges every row dated three days back or more. Counting by status caches
 * the result in a static field, which shouldAllowOfflineCashTxn compares against 100. Database
 * failures are logged and turned into null, false or 0 rather than thrown.
 */
package com.jalrorex.api.helpers;

import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.Nullable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.LoginApi;
import com.jalrorex.api.SettingsApi;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.interfaces.IOfflineCashSaleHelper;
import com.jalrorex.api.interfaces.IReceiptHelper;
import com.jalrorex.api.model.DBOfflineCashSaleTransaction;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.domain.common.AppSourceProvider;

import java.sql.SQLException;
import java.util.List;

public class OfflineCashSaleHelperDB extends AbstractSaleHelperDB implements IOfflineCashSaleHelper {

	private static final String TAG = OfflineCashSaleHelperDB.class.getSimpleName();
	protected CoreDbHelper mDBHelper;
	protected IReceiptHelper mReceiptHelper;
	/**
	 * Stays null if the DAO lookup in the constructor throws, because the constructor only logs
	 * that error.
	 */
	protected Dao<DBOfflineCashSaleTransaction, Long> mOfflineCashSaleDao;

	public OfflineCashSaleHelperDB(GeneralApi generalApi, LoginApi loginApi, SettingsApi settingsApi, AppSourceProvider appSourceProvider) {
		super(generalApi, loginApi, settingsApi, appSourceProvider);
		mDBHelper = mGeneralApi.getDbHelper();
		// deleteOfflineCashSaleCascade uses this helper to remove a transaction's receipt before
		// it removes the transaction row.
		mReceiptHelper = new ReceiptHelperDB(generalApi.getDbHelper());

		try {
			mOfflineCashSaleDao = mDBHelper.getOfflineCashSaleTransactionDao();
		} catch (Exception ex) {
			NABLog.e(TAG, ex);
		}
	}

	/**
	 * Deletes every row whose _date is at or before now minus maxLifespan, across all merchants
	 * and users, since no other filter is added. With maxLifespan of three days (259,200,000 ms)
	 * and a current time of 1,000,000,000 ms, rows dated 740,800,000 ms or earlier are removed.
	 * The deleted count is only logged, and both the success and the error path return false.
	 */
	private boolean deleteOfflineCashSaleOlderThan(long maxLifespan) {
		try {
			long cutOffTime = System.currentTimeMillis() - maxLifespan;

			DeleteBuilder<DBOfflineCashSaleTransaction, Long> deleteBuilder = mOfflineCashSaleDao.deleteBuilder();
			deleteBuilder.setWhere(deleteBuilder.where().le("_date", (cutOffTime)));
			int count = deleteBuilder.delete();
			NABLog.d(TAG, "deleteOfflineCreditSaleOlderThan " + count);
			return false;

		} catch (Exception ex) {
			NABLog.e(TAG, ex);
			return false;
		}
	}


	/**
	 * Runs no query and reads only the count last cached by
	 * getTotalOfflineCashTxnCount(ResponseCode). A cached 99 gives true and a cached 100 gives
	 * false. The cache starts at 0, so this returns true until that method has run.
	 */
	public static boolean shouldAllowOfflineCashTxn() {
		return TOTAL_OFFLINE_CASH_TXN_COUNT < 100;
	}

	/**
	 * Static, so one value is shared by all instances in the process, and only the status-count
	 * method writes it.
	 */
	protected static long TOTAL_OFFLINE_CASH_TXN_COUNT = 0;

	@Override
	public boolean deleteOfflineCashSale(DBOfflineCashSaleTransaction offlineCashSaleTransaction) {
		return deleteOfflineCashSaleCascade(offlineCashSaleTransaction);
	}

	/**
	 * The receipt is deleted before the transaction row, so a failing row delete can leave the row
	 * without its receipt. Returns true only when the DAO reports exactly one deleted row and the
	 * receipt helper reports success. An SQLException from either step gives false.
	 */
	public boolean deleteOfflineCashSaleCascade(DBOfflineCashSaleTransaction offlineCashSaleTransaction) {
		try {
		    boolean receiptDeleted = mReceiptHelper.deleteReceipt(offlineCashSaleTransaction.getReceipt());
			int ret = mOfflineCashSaleDao.delete(offlineCashSaleTransaction);
			return ret == 1 && receiptDeleted;

		} catch (SQLException ex) {
			NABLog.e(TAG, ex);
			return false;
		}
	}

	@Override
	public boolean deleteOfflineCashSaleWithStatus(TransactionResponse.ResponseCode status) {
		try {

			// getOfflineCashSales(status) also runs the three-day purge before it lists rows, so
			// old rows are removed even when their status differs.
			List<DBOfflineCashSaleTransaction> offlineCashSaleTxns = getOfflineCashSales(status);

			if(offlineCashSaleTxns == null || offlineCashSaleTxns.isEmpty()) {
				return false;
			}

			// Each loop pass overwrites result, so the returned value reflects only the last
			// deletion and earlier failures are not reported. A null or empty list returns false
			// before the loop.
			boolean result = false;

			for(DBOfflineCashSaleTransaction offlineCS :  offlineCashSaleTxns) {
				result = deleteOfflineCashSaleCascade(offlineCS);
			}

			return result;
		} catch (Exception ex) {
			NABLog.e(TAG, ex);
			return false;
		}
	}


	@Override
	public boolean deleteOfflineCashSaleWithStatusNotEqual(TransactionResponse.ResponseCode status) {
		try {
			// Follows the same flow as deleteOfflineCashSaleWithStatus, but this listing does not
			// run the three-day purge.
			List<DBOfflineCashSaleTransaction> offlineCashSaleTxns = getOfflineCashSalesWithStatusNotEqual(status);

			if(offlineCashSaleTxns == null || offlineCashSaleTxns.isEmpty()) {
				return false;
			}

			boolean result = false;

			for(DBOfflineCashSaleTransaction offlineCS :  offlineCashSaleTxns) {
				result = deleteOfflineCashSaleCascade(offlineCS);
			}

			return result;
		} catch (Exception ex) {
			NABLog.e(TAG, ex);
			return false;
		}
	}

	@Nullable
	@Override
	public DBOfflineCashSaleTransaction getOfflineCashSale(long offlineTransactionId) {
		try {
			PreparedQuery<DBOfflineCashSaleTransaction> preparedQuery = mOfflineCashSaleDao.queryBuilder()
					.where()
					.eq("_pk", offlineTransactionId).prepare();


            // queryForFirst returns null when no row has this primary key, and a caught database
            // error also gives null.
            return mOfflineCashSaleDao.queryForFirst(preparedQuery);
		} catch (SQLException e) {
			NABLog.e(TAG, e);
			return null;
		}
	}


	@Nullable
	@Override
	public DBOfflineCashSaleTransaction getOfflineCashSaleFromReceipt(long offlineReceiptId) {
		try {
			PreparedQuery<DBOfflineCashSaleTransaction> preparedQuery = mOfflineCashSaleDao.queryBuilder()
					.where()
					.eq("_receipts_id", offlineReceiptId).prepare();


            // Matches on the receipt foreign-key column, and if several rows share the receipt
            // only the first one returned is used.
            return mOfflineCashSaleDao.queryForFirst(preparedQuery);
		} catch (SQLException e) {
			NABLog.e(TAG, e);
			return null;
		}
	}

	@Override
	@Nullable
	public List<DBOfflineCashSaleTransaction> getOfflineCashSales() {
		try {
			// The merchant and user ids are read on every call, so the results follow whoever is
			// logged in at that moment.
			long merchantRefId = loginApi.getLoggedInMerchantDBId();
			long userRefId = loginApi.getLoggedInUserDBId();

			PreparedQuery<DBOfflineCashSaleTransaction> preparedQuery = mOfflineCashSaleDao.queryBuilder().where()
					.eq("_merchant_reference_id", merchantRefId)
					.and()
					.eq("_user_reference_id", userRefId)
					.prepare();

			return mOfflineCashSaleDao.query(preparedQuery);

		} catch (SQLException ex) {
			NABLog.e(TAG, ex);
			return null;
		}
	}

	@Nullable
	@Override
	public List<DBOfflineCashSaleTransaction> getOfflineCashSalesWithStatusNotEqual(TransactionResponse.ResponseCode responseCode) {
		try {
			long merchantRefId = loginApi.getLoggedInMerchantDBId();
			long userRefId = loginApi.getLoggedInUserDBId();

			PreparedQuery<DBOfflineCashSaleTransaction> preparedQuery = mOfflineCashSaleDao.queryBuilder().where()
					.ne("_status", responseCode)
					.and()
					.eq("_merchant_reference_id", merchantRefId)
					.and()
					.eq("_user_reference_id", userRefId)
					.prepare();
			return mOfflineCashSaleDao.query(preparedQuery);
		} catch (SQLException ex) {
			NABLog.e(TAG, ex);
			return null;
		}
	}


	@Override
	public Long getTotalOfflineCashTxnCount() {
		try {
			long merchantRefId = loginApi.getLoggedInMerchantDBId();
			long userRefId = loginApi.getLoggedInUserDBId();

			// setCountOf(true) turns the prepared query into a COUNT over the same filter, which
			// countOf reads back. A database error returns 0, the same value as when no rows
			// match.
			PreparedQuery<DBOfflineCashSaleTransaction> preparedQuery = mOfflineCashSaleDao.queryBuilder().setCountOf(true)
					.where()
					.eq("_merchant_reference_id", merchantRefId)
					.and()
					.eq("_user_reference_id", userRefId)
					.prepare();

			return mOfflineCashSaleDao.countOf(preparedQuery);
		} catch (SQLException e) {
			NABLog.e(TAG, e);
			return 0L;
		}
	}




	@Override
	public Long getTotalOfflineCashTxnCountWithStatusNotEqual(TransactionResponse.ResponseCode responseCode) {
		try {
			long merchantRefId = loginApi.getLoggedInMerchantDBId();
			long userRefId = loginApi.getLoggedInUserDBId();

			PreparedQuery<DBOfflineCashSaleTransaction> preparedQuery = mOfflineCashSaleDao.queryBuilder().setCountOf(true)
					.where()
					.ne("_status", responseCode)
					.and()
					.eq("_merchant_reference_id", merchantRefId)
					.and()
					.eq("_user_reference_id", userRefId)
					.prepare();

			return mOfflineCashSaleDao.countOf(preparedQuery);
		} catch (SQLException e) {
			NABLog.e(TAG, e);
			return 0L;
		}
	}



	@Nullable
	@Override
	public DBOfflineCashSaleTransaction newOfflineCashSale(Receipt receipt, Long offlineSaleDate, String transactionSource) {
		// A null date falls back to the current time.
		long saleDate = offlineSaleDate == null ? System.currentTimeMillis() : offlineSaleDate;
		// A null or empty source falls back to the app's own source.
		if(TextUtils.isEmpty(transactionSource)) {
			transactionSource = appSourceProvider.getAppSource();
		}
		try {
			DBOfflineCashSaleTransaction cashTxn = new DBOfflineCashSaleTransaction();
			cashTxn.setReceipt(receipt);
			cashTxn.setDate(saleDate);
			cashTxn.setTransactionSource(transactionSource);
			int ret = mOfflineCashSaleDao.create(cashTxn);

			// The new entity is returned only when the DAO reports one inserted row. Any other
			// count, or an SQLException, gives null.
			if (ret == 1) {
				return cashTxn;

			} else {
				return null;
			}
		} catch (SQLException ex) {
			NABLog.e(TAG, ex);
			return null;
		}
	}

	@Nullable
	@Override
	public DBOfflineCashSaleTransaction updateOfflineCashSale(DBOfflineCashSaleTransaction offlineCashTxn) {
		try {
			int ret = mOfflineCashSaleDao.update(offlineCashTxn);

			// Gives null when the update did not touch exactly one row, for example when the
			// entity's primary key matches no row.
			if (ret == 1) {
				return offlineCashTxn;

			} else {
				return null;
			}
		} catch (SQLException ex) {
			NABLog.e(TAG, ex);
			return null;
		}
	}

	@Nullable
	@Override
	public List<DBOfflineCashSaleTransaction> getOfflineCashSales(TransactionResponse.ResponseCode responseCode) {
		try {

			// The purge runs first and its result is ignored. It deletes rows of every status,
			// merchant and user that are three days old or more, so this read also changes the
			// table.
			deleteOfflineCashSaleOlderThan(DateUtils.DAY_IN_MILLIS * 3);

			long merchantRefId = loginApi.getLoggedInMerchantDBId();
			long userRefId = loginApi.getLoggedInUserDBId();

			PreparedQuery<DBOfflineCashSaleTransaction> preparedQuery = mOfflineCashSaleDao.queryBuilder().where()
					.eq("_status", responseCode)
					.and()
					.eq("_merchant_reference_id", merchantRefId)
					.and()
					.eq("_user_reference_id", userRefId)
					.prepare();

			return mOfflineCashSaleDao.query(preparedQuery);


		} catch (SQLException ex) {
			NABLog.e(TAG, ex);
			return null;
		}
	}


	@Override
	public Long getTotalOfflineCashTxnCount(TransactionResponse.ResponseCode responseCode) {
		try {
			long merchantRefId = loginApi.getLoggedInMerchantDBId();
			long userRefId = loginApi.getLoggedInUserDBId();

			PreparedQuery<DBOfflineCashSaleTransaction> preparedQuery = mOfflineCashSaleDao.queryBuilder().setCountOf(true)
					.where()
					.eq("_status", responseCode)
					.and()
					.eq("_merchant_reference_id", merchantRefId)
					.and()
					.eq("_user_reference_id", userRefId)
					.prepare();

			// The count is stored in the static cache before it is returned, and
			// shouldAllowOfflineCashTxn later reads that cache. On an SQLException the cache keeps
			// its previous value while 0 is returned.
			return TOTAL_OFFLINE_CASH_TXN_COUNT = mOfflineCashSaleDao.countOf(preparedQuery);

		} catch (SQLException e) {
			NABLog.e(TAG, e);
			return 0L;
		}
	}
}
