/*
 * Combines the offline credit-sale handling inherited from OfflineCreditSaleHelperDB with offline
 * cash-sale handling. Each cash-sale method shown here is forwarded unchanged to an
 * OfflineCashSaleHelperDB. That helper is built from the same four dependencies, so both halves
 * read the same logged-in merchant and user. Cash-sale side effects, such as the three-day purge
 * on status reads and the shared static count, come from the delegate.
 */
package com.jalrorex.api.helpers;

import androidx.annotation.Nullable;

import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.LoginApi;
import com.jalrorex.api.SettingsApi;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.interfaces.IOfflineCashSaleHelper;
import com.jalrorex.api.model.DBOfflineCashSaleTransaction;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.domain.common.AppSourceProvider;

import java.util.List;

public class OfflineCreditCashHelperDB extends OfflineCreditSaleHelperDB implements IOfflineCashSaleHelper{
    /**
     * Built once in the constructor and never replaced. It gets its own DAO and ReceiptHelperDB
     * from the general API's database helper.
     */
    protected IOfflineCashSaleHelper mOfflineCashSaleHelper;
    public OfflineCreditCashHelperDB(GeneralApi generalApi, LoginApi loginApi, SettingsApi settingsApi, AppSourceProvider appSourceProvider) {
        super(generalApi, loginApi, settingsApi, appSourceProvider);
        mOfflineCashSaleHelper = new OfflineCashSaleHelperDB(generalApi, loginApi, settingsApi, appSourceProvider);
    }


    @Override
    public boolean deleteOfflineCashSale(DBOfflineCashSaleTransaction offlineCashSaleTransaction) {
        return mOfflineCashSaleHelper.deleteOfflineCashSale(offlineCashSaleTransaction);
    }

    /**
     * The delegate's listing first purges cash sales that are three days old or more, and the
     * returned flag reflects only the last deletion.
     */
    @Override
    public boolean deleteOfflineCashSaleWithStatus(TransactionResponse.ResponseCode status) {
        return mOfflineCashSaleHelper.deleteOfflineCashSaleWithStatus(status);
    }

    @Override
    public boolean deleteOfflineCashSaleWithStatusNotEqual(TransactionResponse.ResponseCode status) {
        return mOfflineCashSaleHelper.deleteOfflineCashSaleWithStatusNotEqual(status);
    }

    @Nullable
    @Override
    public DBOfflineCashSaleTransaction getOfflineCashSale(long offlineTransactionId) {
        return mOfflineCashSaleHelper.getOfflineCashSale(offlineTransactionId);
    }

    @Nullable
    @Override
    public DBOfflineCashSaleTransaction getOfflineCashSaleFromReceipt(long offlineReceiptId) {
        return mOfflineCashSaleHelper.getOfflineCashSaleFromReceipt(offlineReceiptId);
    }

    @Nullable
    @Override
    public List<DBOfflineCashSaleTransaction> getOfflineCashSales() {
        return mOfflineCashSaleHelper.getOfflineCashSales();
    }

    @Nullable
    @Override
    public List<DBOfflineCashSaleTransaction> getOfflineCashSalesWithStatusNotEqual(TransactionResponse.ResponseCode responseCode) {
        return mOfflineCashSaleHelper.getOfflineCashSalesWithStatusNotEqual(responseCode);
    }

    @Override
    public Long getTotalOfflineCashTxnCount() {
        return mOfflineCashSaleHelper.getTotalOfflineCashTxnCount();
    }

    @Override
    public Long getTotalOfflineCashTxnCountWithStatusNotEqual(TransactionResponse.ResponseCode responseCode) {
        return mOfflineCashSaleHelper.getTotalOfflineCashTxnCountWithStatusNotEqual(responseCode);
    }


    @Nullable
    @Override
    public DBOfflineCashSaleTransaction newOfflineCashSale(Receipt receipt, Long offlineSaleDate, String transactionSource) {
        return mOfflineCashSaleHelper.newOfflineCashSale(receipt, offlineSaleDate, transactionSource);
    }


    @Nullable
    @Override
    public DBOfflineCashSaleTransaction updateOfflineCashSale(DBOfflineCashSaleTransaction offlineCashTxn) {
        return mOfflineCashSaleHelper.updateOfflineCashSale(offlineCashTxn);
    }

    /**
     * Through the delegate, this read also purges old cash-sale rows of every status before it
     * queries.
     */
    @Nullable
    @Override
    public List<DBOfflineCashSaleTransaction> getOfflineCashSales(TransactionResponse.ResponseCode responseCode) {
        return mOfflineCashSaleHelper.getOfflineCashSales(responseCode);
    }

    /**
     * The delegate stores this count in its static cache, so shouldAllowOfflineCashTxn sees it no
     * matter which instance ran the query.
     */
    @Override
    public Long getTotalOfflineCashTxnCount(TransactionResponse.ResponseCode responseCode) {
        return mOfflineCashSaleHelper.getTotalOfflineCashTxnCount(responseCode);
    }

}
