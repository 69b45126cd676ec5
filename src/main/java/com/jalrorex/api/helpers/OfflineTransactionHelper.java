/*
 * Serves the transaction-service interface from sales stored on the device while offline, reading,
 * listing and deleting cash and credit sale records through an IOfflineSaleService built once in
 * the constructor. Many interface methods forward to TransactionServiceDefaults with this helper
 * as the service, and the rest return null or do nothing. Sales whose status equals
 * OFFLINE_DEFAULT_SALE_STATUS count as pending, and sales whose status differs count as processed.
 * The list builders wrap each stored record in a TransactionInfo.
 */
package com.jalrorex.api.helpers;

import androidx.annotation.Nullable;

import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.LoginApi;
import com.jalrorex.api.Response;
import com.jalrorex.api.SettingsApi;
import com.jalrorex.api.TransactionInfo;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.Util;
import com.jalrorex.api.interfaces.IOfflineSaleService;
import com.jalrorex.api.interfaces.ITransactionServiceCore;
import com.jalrorex.api.model.CreditCardSaleTransaction;
import com.jalrorex.api.model.DBOfflineCashSaleTransaction;
import com.jalrorex.api.model.DBOfflineCreditSaleTransaction;
import com.jalrorex.api.model.DBOfflineTransaction;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.ReceiptCreditCardTransaction;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.domain.common.AppSourceProvider;
import com.jalrorex.domain.common.Money;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import defaults.TransactionServiceDefaults;

public class OfflineTransactionHelper implements ITransactionServiceCore {

    private static final String TAG = "OfflineTxnHelper";

    /**
     * Status that marks a stored sale as not yet processed: the pending getters ask for records
     * equal to it and the "proceed" getters for records that differ. It is public, static and not
     * final, so reassigning it moves that split for every instance at once.
     */
    public static TransactionResponse.ResponseCode OFFLINE_DEFAULT_SALE_STATUS = TransactionResponse.ResponseCode.Unknown;

    /**
     * Built once from the constructor arguments and used by every offline read, delete and receipt
     * lookup below.
     */
    private final IOfflineSaleService mOfflineSaleService;

    public OfflineTransactionHelper(GeneralApi generalApi,
                                    LoginApi loginApi,
                                    SettingsApi settingsApi,
                                    AppSourceProvider appSourceProvider) {
        mOfflineSaleService = new OfflineSaleHelper(generalApi, loginApi, settingsApi, appSourceProvider);
    }

    /**
     * Passes this helper to TransactionServiceDefaults, which supplies the result. The other
     * overrides that call TransactionServiceDefaults follow the same pattern.
     */
    @Override
    public Response depositInstantFundingTransactions(List transactions) {
        return TransactionServiceDefaults.depositInstantFundingTransactions(this, transactions);
    }

    @Override
    public List getAdjustTipsTransactions(boolean withTipsOnly) {
        return TransactionServiceDefaults.getAdjustTipsTransactions(this, withTipsOnly);
    }

    @Override
    public long getAdjustTipsTransactionsCount() {
        return TransactionServiceDefaults.getAdjustTipsTransactionsCount(this);
    }

    @Override
    public List getAllClosedTransactions(String deviceId) {
        return TransactionServiceDefaults.getAllClosedTransactions(this, deviceId);
    }

    /**
     * Removes only cash sales with status Approved; credit sales and cash sales in any other state
     * stay stored. The service's boolean result is dropped, so a failed delete is not reported to
     * the caller.
     */
    public void deleteApprovedOfflineCashSales() {
        mOfflineSaleService.deleteOfflineCashSaleWithStatus(TransactionResponse.ResponseCode.Approved);
    }

    @Override
    public List getAutoCloseClosedTransactions(String deviceId) {
        return TransactionServiceDefaults.getAutoCloseClosedTransactions(this, deviceId);
    }

    @Override
    public List getAutoCloseClosedTransactionsAsClosedBatches(String deviceId) {
        return TransactionServiceDefaults.getAutoCloseClosedTransactionsAsClosedBatches(this, deviceId);
    }

    @Override
    public List getClosedBatchesWithDetails(Long[] batchIds) {
        return TransactionServiceDefaults.getClosedBatchesWithDetails(this, batchIds);
    }

    /**
     * Parses text shaped like yyyy-MM-dd'T'HH:mm:ss and hands the parsed Date to
     * Util.convertUTCToLocalTime. The formatter is created per call because SimpleDateFormat holds
     * mutable state and must not be shared across threads. Any exception, including null or
     * malformed input, is logged and turns into null. DateFormat.parse may stop before the end of
     * the text, so characters after the seconds field are not checked.
     */
    @Nullable
    public Date getDate(String date) {
        try {
            SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            Date formatedGmtDate = simpleFormat.parse(date);
            return Util.convertUTCToLocalTime(formatedGmtDate);
        } catch (Exception ex) {
            NABLog.e(TAG, ex);
            return null;
        }
    }

    @Override
    public List getManualCloseClosedTransactions() {
        return TransactionServiceDefaults.getManualCloseClosedTransactions(this);
    }

    @Override
    public List getOpenTransactions() {
        return TransactionServiceDefaults.getOpenTransactions(this);
    }

    @Override
    public long getOpenTransactionsCount() {
        return TransactionServiceDefaults.getOpenTransactionsCount(this);
    }

    /**
     * The result is never null: a null list from the service leaves the new ArrayList empty. Each
     * Approved cash record is passed both to the TransactionInfo constructor and to
     * setOfflineTransaction, so the wrapper keeps a reference to its source record.
     */
    public List<TransactionInfo> getApprovedOfflineCashSales() {
        List<TransactionInfo> txnList = new ArrayList<>();
        List<DBOfflineCashSaleTransaction> cashTxns = mOfflineSaleService.getOfflineCashSales(TransactionResponse.ResponseCode.Approved);
        if (cashTxns != null) {
            for (DBOfflineTransaction cashTxn : cashTxns) {
                TransactionInfo txnInfo = new TransactionInfo(cashTxn);
                txnInfo.setOfflineTransaction(cashTxn);
                txnList.add(txnInfo);
            }
        }
        return txnList;
    }

    /**
     * This function returns a list of pending offline cash sales
     * @return List<DBOfflineCashSaleTransaction>
     */
    public List<DBOfflineCashSaleTransaction> getPendingOfflineCashSales() {
        // Unlike getTransactions, this returns the service result directly, so it can be null as
        // well as empty.
        return mOfflineSaleService.getOfflineCashSales(OFFLINE_DEFAULT_SALE_STATUS);
    }

    /**
     * This function returns a list of pending offline credit sales
     * @return List<DBOfflineCreditSaleTransaction>
     */
    public List<DBOfflineCreditSaleTransaction> getPendingOfflineCreditSales() {
        return mOfflineSaleService.getOfflineCreditSales(OFFLINE_DEFAULT_SALE_STATUS);
    }

    /**
     * This function returns a list of pending offline (cash and credit) sales
     * @return List<DBOfflineTransaction>
     */
    public List<DBOfflineTransaction> getPendingOfflineSales() {
        return mOfflineSaleService.getOfflineSaleTxn(OFFLINE_DEFAULT_SALE_STATUS);
    }

    /**
     * This function returns a list of proceed offline cash sales i.e., with status not equal to OFFLINE_DEFAULT_SALE_STATUS
     * @return List<DBOfflineCashSaleTransaction>
     */
    public List<DBOfflineCashSaleTransaction> getProceedOfflineCashSales() {
        // Covers every status except OFFLINE_DEFAULT_SALE_STATUS, so it returns Approved records
        // and any other processed outcome together.
        return mOfflineSaleService.getOfflineCashSalesWithStatusNotEqual(OFFLINE_DEFAULT_SALE_STATUS);
    }

    /**
     * This function returns a list of proceed offline credit sales i.e., with status not equal to OFFLINE_DEFAULT_SALE_STATUS
     * @return List<DBOfflineCreditSaleTransaction>
     */
    public List<DBOfflineCreditSaleTransaction> getProceedOfflineCreditSales() {
        return mOfflineSaleService.getOfflineCreditSalesWithStatusNotEqual(OFFLINE_DEFAULT_SALE_STATUS);
    }

    /**
     * This function is use to get a list of proceed offline (cash and credit) sales i.e., with status not equal to OFFLINE_DEFAULT_SALE_STATUS
     * @return List<DBOfflineTransaction>
     */
    public List<DBOfflineTransaction> getProceedOfflineSales() {
        return mOfflineSaleService.getOfflineSaleTxnWithStatusNotEqual(OFFLINE_DEFAULT_SALE_STATUS);
    }

    /**
     * This function use to return a list of TransactionInfo objects corresponding to proceed offline transactions i.e., transactions with status which is not equal to OFFLINE_DEFAULT_SALE_STATUS
     * @return List<TransactionInfo>
     */
    public List<TransactionInfo> getProceedOfflineTransactions() {
        // Builds the same wrappers as getTransactions but over processed records, and it also
        // returns an empty list rather than null.
        List<TransactionInfo> txnList = new ArrayList<>();
        List<DBOfflineTransaction> dbTxns = getProceedOfflineSales();
        if (dbTxns != null) {
            for (DBOfflineTransaction dbTxn : dbTxns) {
                TransactionInfo txnInfo = new TransactionInfo(dbTxn);
                txnInfo.setOfflineTransaction(dbTxn);
                txnList.add(txnInfo);
            }
        }
        return txnList;
    }

    /**
     * The first lookup loads the receipt by id and the second finds the credit sale linked to that
     * same id. If either lookup fails, the method returns null, so a receipt with no linked credit
     * sale yields null. The unpaid amount is zeroed only on the loaded object, and no update call
     * saves that change.
     */
    @Override
    @Nullable
    public Receipt getTransactionDetails(long txnId) {
        Receipt receipt = mOfflineSaleService.loadReceipt(txnId);
        if (receipt == null) {
            return null;
        }
        receipt.setUnpaidAmount(Money.ZERO);
        DBOfflineCreditSaleTransaction dbOfflineCreditSaleTransaction = mOfflineSaleService.getOfflineCreditSaleFromReceipt(txnId);
        if (dbOfflineCreditSaleTransaction == null) {
            return null;
        }
        // The credit sale is turned into a CreditCardSaleTransaction, paired with its receipt, and
        // added to that receipt's transactions, so the returned receipt carries its own payment.
        CreditCardSaleTransaction creditCardTxn = new CreditCardSaleTransaction(dbOfflineCreditSaleTransaction);
        ReceiptCreditCardTransaction receiptCreditCardTransaction = new ReceiptCreditCardTransaction(creditCardTxn, receipt);
        receipt.addTransaction(receiptCreditCardTransaction);
        return receipt;
    }

    @Nullable
    @Override
    public List<TransactionInfo> getTransactions() {
        List<TransactionInfo> txnList = new ArrayList<>();
        List<DBOfflineTransaction> dbTxns = getPendingOfflineSales();
        if (dbTxns != null) {
            for (DBOfflineTransaction dbTxn : dbTxns) {
                TransactionInfo txnInfo = new TransactionInfo(dbTxn);
                txnInfo.setOfflineTransaction(dbTxn);
                txnList.add(txnInfo);
            }
        }
        return txnList;
    }

    /**
     * This method and the three overrides after it return null, so callers must handle a missing
     * batch close, instant-funding list, last transaction or search result.
     */
    @Nullable
    @Override
    public String getBatchClose(Long[] batchIds) {
        return null;
    }

    @Nullable
    @Override
    public List<TransactionInfo> getInstantFundingSupportedTransactions() {
        return null;
    }

    @Nullable
    @Override
    public TransactionInfo getLastTransaction() {
        return null;
    }

    @Nullable
    @Override
    public List<TransactionInfo> getTransactionsBySearch(String s) {
        return null;
    }

    /**
     * No summary state is kept here, so there is nothing to reset.
     */
    @Override
    public void resetTransactionSummaryState() {}

}
