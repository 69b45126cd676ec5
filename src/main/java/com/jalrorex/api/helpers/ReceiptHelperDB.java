/*
 * Reads, updates and deletes SaleTransactionReceipt rows through the ORMLite DAO that CoreDbHelper
 * supplies. Each method catches SQLException, logs it, and reports failure as false or null rather
 * than throwing. A delete or update counts as successful only when the DAO reports exactly one
 * affected row.
 */
package com.jalrorex.api.helpers;

import androidx.annotation.Nullable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalrorex.api.interfaces.IReceiptHelper;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.SaleTransactionReceipt;
import com.jalrorex.core.log.NABLog;

import java.sql.SQLException;

public class ReceiptHelperDB implements IReceiptHelper {

    private static final String TAG = ReceiptHelperDB.class.getSimpleName();

    private final CoreDbHelper dbHelper;

    public ReceiptHelperDB(CoreDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    @Override
    public boolean deleteReceipt(@Nullable SaleTransactionReceipt receipt) {
        try {
            return dbHelper.getSaleTransactionReceiptDao().delete(receipt) == 1;
        } catch (SQLException ex) {
            NABLog.e(TAG, ex);
            return false;
        }
    }

    @Override
    @Nullable
    public Receipt getReceipt(long receiptId) {
        // If no row has this key, queryForFirst yields null, and null is returned.
        try {

            // Filters on the "_pk" column and takes the first matching row. The row is wrapped in
            // a Receipt model, so callers never get the database entity.
            Dao<SaleTransactionReceipt, Long> saleReceiptDao = dbHelper.getSaleTransactionReceiptDao();
            QueryBuilder<SaleTransactionReceipt, Long> queryBuilder = saleReceiptDao.queryBuilder();
            PreparedQuery<SaleTransactionReceipt> sb = queryBuilder.where().eq("_pk", receiptId).prepare();
            SaleTransactionReceipt saleTxnReceipt = saleReceiptDao.queryForFirst(sb);
            return saleTxnReceipt == null ? null : new Receipt(saleTxnReceipt);
        } catch (SQLException ex) {
            NABLog.e(TAG, ex);
            return null;
        }
    }

    @Override
    public @Nullable Receipt updateReceipt(Receipt receipt) {
        try {
            Dao<SaleTransactionReceipt, Long> saleReceiptDao = dbHelper.getSaleTransactionReceiptDao();
            SaleTransactionReceipt saleTxnReceipt = new SaleTransactionReceipt(receipt);
            int val = saleReceiptDao.update(saleTxnReceipt);
            if (val == 1) {
                return new Receipt(saleTxnReceipt);
            }
        } catch (SQLException ex) {
            NABLog.e(TAG, ex);
        }
        return null;
    }

    @Override
    public @Nullable SaleTransactionReceipt updateReceipt(@Nullable SaleTransactionReceipt receipt) {
        try {
            Dao<SaleTransactionReceipt, Long> saleReceiptDao = dbHelper.getSaleTransactionReceiptDao();

            int val = saleReceiptDao.update(receipt);
            if (val == 1) {
                return receipt;
            }
        } catch (SQLException ex) {
            NABLog.e(TAG, ex);
        }
        return null;
    }

}
