/*
 * Implements the sale service for offline use, keeping sales, receipts, cards and signatures in
 * local storage through inherited DB helpers instead of a remote call. Request-based sale flows
 * are handed to SaleOperations with this instance passed back in, so those shared operations reach
 * local storage through this helper; checked exceptions they raise are rethrown unchanged by
 * rethrowUnchecked. Listing and counting methods merge the results of separate credit and cash
 * queries, and every merged list is sorted newest first by date. Many overloads that take
 * spelled-out arguments do nothing offline and just return null or false.
 */
package com.jalrorex.api.helpers;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.LoginApi;
import com.jalrorex.api.NabException;
import com.jalrorex.api.ReceiptResponse;
import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.SettingsApi;
import com.jalrorex.api.TransactionInfo;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.interfaces.ISaleService;
import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.Customer;
import com.jalrorex.api.model.DBOfflineCashSaleTransaction;
import com.jalrorex.api.model.DBOfflineCreditSaleTransaction;
import com.jalrorex.api.model.DBOfflineTransaction;
import com.jalrorex.api.model.DbMultimediaItem;
import com.jalrorex.api.model.PaymentInfo;
import com.jalrorex.api.model.PaymentRequest;
import com.jalrorex.api.model.PreAuthAdjustRequest;
import com.jalrorex.api.model.PreAuthCompleteRequest;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.ReceiptCCSaleAndPreAuthTransactionBase;
import com.jalrorex.api.model.ReceiptCreditCardTransaction;
import com.jalrorex.api.model.ReceiptPreAuthTransaction;
import com.jalrorex.api.model.RecurringInvoice;
import com.jalrorex.api.model.RecurringPayment;
import com.jalrorex.api.model.RefundRequest;
import com.jalrorex.api.model.SaleTransactionReceipt;
import com.jalrorex.api.model.SignRequest;
import com.jalrorex.api.model.TipsRequest;
import com.jalrorex.api.model.TipsSignRequest;
import com.jalrorex.api.model.VoidRequest;
import com.jalrorex.api.ticketstabs.TicketTab;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.domain.common.AppSourceProvider;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.payments.TransactionMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

import com.jalrorex.api.helpers.SaleOperations;

/**
 * The OfflineSaleHelper class is the implementation of the ISaleService that will be used when
 * the SDK is offline. It stores sales locally.
 */
public class OfflineSaleHelper extends OfflineCreditCashHelperDB implements ISaleService {

	/**
	 * Log tag passed to NABLog when a local write or lookup fails.
	 */
	private static final String TAG = OfflineSaleHelper.class.getSimpleName();

	/**
	 * All dependencies go to the superclass, which supplies the mCreditCardHelper, mReceiptHelper,
	 * mGeneralApi and mSettingsApi fields used below.
	 */
	public OfflineSaleHelper(GeneralApi generalApi, LoginApi loginApi, SettingsApi settingsApi, AppSourceProvider appSourceProvider) {
		super(generalApi, loginApi, settingsApi, appSourceProvider);
	}

	/**
	 * If the current count of stored offline transactions is below the fixed limit of 100,
	 * return true.
	 *
	 * @return true if we should allow an offline transaction, false otherwise.
	 */
	public static boolean shouldAllowOfflineTxn() {
		// Reads the static counters kept by the credit and cash DB helpers and checks them against
		// a fixed limit, not the settings value used by isOfflineTransactionLimitReached; for
		// example 60 credit plus 40 cash gives 100, which is not below 100, so this returns false.
		long totalCount = OfflineCreditSaleHelperDB.TOTAL_OFFLINE_CREDIT_TXN_COUNT + OfflineCashSaleHelperDB.TOTAL_OFFLINE_CASH_TXN_COUNT;
		int offlineLimit = 100;
		return totalCount < offlineLimit;
	}

	@Override
	public ReceiptResponse addLineItemsToReceipt(Receipt receiptModel, JSONArray jsonItemArray) {
		// SaleOperations receives this helper so its receipt edits are stored through the offline
		// helpers.
		return SaleOperations.addLineItemsToReceipt(this, receiptModel, jsonItemArray);
	}

	@Override
	public ReceiptResponse createReceipt(ReceiptTransaction receiptTransaction, PaymentRequest paymentRequest) {
		return SaleOperations.createReceipt(this, receiptTransaction, paymentRequest);
	}

	@Override
	public boolean deleteCreditCard(CreditCard creditCardModel) {
		return mCreditCardHelper.deleteCreditCard(creditCardModel);
	}

	@Override
	public boolean deleteOfflineSale(DBOfflineTransaction transaction) {

		// Anything that is not a credit sale is cast to a cash sale, so callers must pass one of
		// those two types.
		if (transaction instanceof DBOfflineCreditSaleTransaction) {
			return deleteOfflineCreditSale((DBOfflineCreditSaleTransaction)transaction);
		} else {
			return deleteOfflineCashSale((DBOfflineCashSaleTransaction) transaction);
		}
	}

	@Override
	public boolean deleteOfflineSaleWithStatus(TransactionResponse.ResponseCode responseCode){
		// Both deletes run before their results are combined, so cash rows are still deleted when
		// the credit delete reports false; the result is true only when both succeed.
		boolean deleteOfflineCreditSaleWithStatusData = deleteOfflineCreditSaleWithStatus(responseCode);
		boolean deleteOfflineCashSaleWithStatusData = deleteOfflineCashSaleWithStatus(responseCode);
		return deleteOfflineCreditSaleWithStatusData && deleteOfflineCashSaleWithStatusData;
	}

	@Override
	public boolean deleteOfflineSaleWithStatusNotEqual(TransactionResponse.ResponseCode responseCode){
		// Same pattern as above: both deletes always run, and the result is true only if both
		// report success.
		boolean deleteOfflineCreditSaleWithStatusData = deleteOfflineCreditSaleWithStatusNotEqual(responseCode);
		boolean deleteOfflineCashSaleWithStatusData = deleteOfflineCashSaleWithStatusNotEqual(responseCode);
		return deleteOfflineCreditSaleWithStatusData && deleteOfflineCashSaleWithStatusData;
	}

	@Override
	public List<DBOfflineTransaction> getOfflineSaleTxn() {

		// Credit rows are added before cash rows, but the sort below decides the final order.
		List<DBOfflineTransaction> allSaleTxns = new ArrayList<DBOfflineTransaction>();
		allSaleTxns.addAll(getOfflineCreditSales());
		allSaleTxns.addAll(getOfflineCashSales());
		if (!allSaleTxns.isEmpty()) {
			// The comparator compares t1 to t0, so dates run in descending order; dates 5 and 9
			// come out as 9, then 5.
			Collections.sort(allSaleTxns, (t0, t1) -> Long.compare(
					t1.getDate(), t0.getDate()));
		}

		return allSaleTxns;
	}

	@Override
	public List<DBOfflineTransaction> getOfflineSaleTxnWithStatusNotEqual(TransactionResponse.ResponseCode responseCode) {

		List<DBOfflineTransaction> allSaleTxns = new ArrayList<DBOfflineTransaction>();
		// Only rows whose status differs from responseCode are merged from each table.
		allSaleTxns.addAll(getOfflineCreditSalesWithStatusNotEqual(responseCode));
		allSaleTxns.addAll(getOfflineCashSalesWithStatusNotEqual(responseCode));
		if (!allSaleTxns.isEmpty()) {
			Collections.sort(allSaleTxns, (t0, t1) -> Long.compare(
					t1.getDate(), t0.getDate()));
		}

		return allSaleTxns;
	}

	@Override
	@Nullable
	public Money getTipAmount(ReceiptTransaction receiptTransaction) {
		// A null transaction yields null, and so does any type other than a credit sale or a
		// pre-auth.
		if (null == receiptTransaction) return null;
		if (receiptTransaction instanceof ReceiptCreditCardTransaction) {
			return ((ReceiptCreditCardTransaction) receiptTransaction).getTipAmount();
		} else if (receiptTransaction instanceof ReceiptPreAuthTransaction) {
			return ((ReceiptPreAuthTransaction) receiptTransaction).getTipAmount();
		} else {
			return null;
		}
	}

	@Override
	public long getTotalOfflineTxnCount() {
		// Counts come from two separate queries, so the total is the sum of the credit and cash
		// tables.
		return getTotalOfflineCreditTxnCount() + getTotalOfflineCashTxnCount();
	}

	@Override
	public Long getTotalOfflineTxnCountWithStatusNotEqual(TransactionResponse.ResponseCode responseCode) {
		return getTotalOfflineCreditTxnCountWithStatusNotEqual(responseCode) + getTotalOfflineCashTxnCountWithStatusNotEqual(responseCode);
	}

	@Override
	public boolean isOfflineTransactionLimitReached() {
		// The limit counts as reached once the stored total equals the configured maximum; with a
		// maximum of 50, the 50th stored sale already makes this true.
		return (getTotalOfflineTxnCount() >= mSettingsApi.getOfflineMaxNumberOfTransactions());
	}

	@Override
	public CreditCard loadCreditCard(long id) {
		return mCreditCardHelper.getCreditCard(id);
	}

	@Override
	public Receipt loadReceipt(long id) {
		return mReceiptHelper.getReceipt(id);
	}

	@Override
	@Nullable
	public CreditCard newCreditCard(String creditCardNumber, String expDate, String cardHolderZipCode, String streetNumber, String securityCode, boolean validate) throws NabException {
		// Creating a card from raw fields is not supported offline, so this returns null without
		// validating anything.
		return null;
	}

	@Override
	public TransactionResponse processCashSale(PaymentRequest paymentRequest) {
		// SaleOperations may throw checked exceptions that this interface method does not declare;
		// rethrowUnchecked lets them reach the caller with their original type and no wrapper.
		try {
			return SaleOperations.processCashSale(this, paymentRequest);
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}

	@Override
	public TransactionResponse processCreditCardSale(PaymentRequest paymentRequest) {
		try {
			return SaleOperations.processCreditCardSale(this, paymentRequest);
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}

	@Override
	public TransactionResponse processCurrentTip(Receipt receipt, ReceiptTransaction receiptTransaction, boolean externalNotificationRequired, String customerTransactionId, boolean ignoreDuplicateTransaction) {
		// If the transaction is not a credit sale, this fresh response is returned without a
		// response code being set.
		TransactionResponse response = new TransactionResponse();
		if (receiptTransaction instanceof ReceiptCreditCardTransaction) {
			try {
				Money tipAmount = ((ReceiptCreditCardTransaction) receiptTransaction).getTipAmount();
				// Only a positive tip is written to the stored receipt; a missing or zero tip
				// clears the mapped user actions and is still approved, but with no offline
				// receipt.
				if (tipAmount != null && tipAmount.isGreaterThanZero()) {
					// The receipt transaction's id must match a stored offline credit sale.
					DBOfflineCreditSaleTransaction dbTrans = getOfflineCreditSale(receiptTransaction.getId());
					SaleTransactionReceipt saleReceipt = dbTrans.getReceipt();
					saleReceipt.setTipAmountOnly(tipAmount.toBigDecimal());
					mReceiptHelper.updateReceipt(saleReceipt);
					// The caller gets the receipt rebuilt from the stored sale after the tip
					// update.
					response.mOfflineReceipt = saleReceipt.toReceipt();
					response.mResponseCode = TransactionResponse.ResponseCode.Approved;
				} else {
					mGeneralApi.clearMappedUserActions();
					response = new TransactionResponse();
					response.mResponseCode = TransactionResponse.ResponseCode.Approved;
				}
			} catch (Exception e) {
				// Failures are only logged, and the response is returned as it stood, so its code
				// may still be unset.
				NABLog.e(TAG, e);
			}
		}

		return response;
	}

	@Override
	public TransactionResponse processPreauth(PaymentRequest paymentRequest) {
		try {
			return SaleOperations.processPreauth(this, paymentRequest);
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}

	@Override
	public TransactionResponse processSignature(SignRequest signRequest) {
		return SaleOperations.processSignature(this, signRequest);
	}

	@Override
	public TransactionResponse processTips(TipsRequest tipsRequest) {
		return SaleOperations.processTips(this, tipsRequest);
	}

	@Override
	public TransactionResponse processTipsWithSignature(TipsSignRequest tipsSignRequest) {
		return SaleOperations.processTipsWithSignature(this, tipsSignRequest);
	}

	@Override
	public TransactionResponse processVtSale(PaymentRequest paymentRequest) {
		try {
			return SaleOperations.processVtSale(this, paymentRequest);
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}

	@Override
	public boolean setTipAmount(ReceiptTransaction receiptTransaction, Money tipAmount) {
		// Only credit sales and pre-auths carry a tip; for other types nothing changes and false
		// is returned.
		if (receiptTransaction instanceof ReceiptCreditCardTransaction) {
			((ReceiptCreditCardTransaction) receiptTransaction).setTipAmount(tipAmount);
		} else if (receiptTransaction instanceof ReceiptPreAuthTransaction) {
			((ReceiptPreAuthTransaction) receiptTransaction).setTipAmount(tipAmount);
		} else {
			return false;
		}
		return true;
	}

	@Override
	public boolean setTipPercent(ReceiptTransaction receiptTransaction, BigDecimal tipPercent) {
		if (receiptTransaction instanceof ReceiptCreditCardTransaction) {
			// Turns the percent into a fraction, so 15 becomes 0.15; dividing by 100 always gives
			// a terminating decimal, so this exact divide cannot throw.
			BigDecimal tip = tipPercent.divide(new BigDecimal(100));
			ReceiptCCSaleAndPreAuthTransactionBase rccSale = (ReceiptCreditCardTransaction) receiptTransaction;
			// For a sale, the tip is based on the authorized amount and rounded half-up to cents;
			// for example 15% of 42.50 is 6.375, stored as 6.38.
			rccSale.setTipAmount(new Money(tip.multiply(rccSale.getAuthorizedAmount().toBigDecimal()).setScale(2, RoundingMode.HALF_UP)));
		} else if (receiptTransaction instanceof ReceiptPreAuthTransaction) {
			BigDecimal tip = tipPercent.divide(new BigDecimal(100));
			ReceiptCCSaleAndPreAuthTransactionBase rccSale = (ReceiptPreAuthTransaction) receiptTransaction;
			// For a pre-auth, the tip is based on the requested amount instead; for example 20% of
			// 10.05 gives 2.01.
			rccSale.setTipAmount(new Money(tip.multiply(rccSale.getRequestedAmount().toBigDecimal()).setScale(2, RoundingMode.HALF_UP)));
		} else {
			return false;
		}
		return true;
	}

	@Override
	public ReceiptResponse updateCartDiscountIntoReceipt(Receipt receiptModel) {
		return SaleOperations.updateCartDiscountIntoReceipt(this, receiptModel);
	}

	@Override
	public CreditCard updateCreditCard(CreditCard creditCardModel) {
		return mCreditCardHelper.updateCreditCard(creditCardModel);
	}

	@Override
	public Receipt updateReceipt(Receipt receiptModel) {
		return mReceiptHelper.updateReceipt(receiptModel);
	}

	@Override
	public ReceiptResponse updateServiceFeeIntoReceipt(Receipt receiptModel) {
		return SaleOperations.updateServiceFeeIntoReceipt(this, receiptModel);
	}

	@Override
	@Nullable
	public ReceiptResponse createReceipt( ReceiptTransaction unused, Receipt receiptModel, String unused1, boolean unused2, String unused3, int unused4, int unused5, String unused6, boolean unused7, RecurringInvoice unused8, boolean unused9, String unused10, TicketTab unused11, boolean unused12) {
		// This overload is not supported offline and returns null without touching the receipt.
		return null;
	}

	@Override
	public CreditCard newCreditCard(CreditCard creditCardModel) {
		return mCreditCardHelper.newCreditCard(creditCardModel);
	}

	@Override
	@Nullable
	public TransactionResponse processCashSale(Receipt unused, Money unused1, Money unused2, Money unused3, boolean unused4, String unused5, boolean unused6, String unused7, String unused8, boolean unused9, TicketTab unused10, PaymentInfo unused11, Customer unused12) throws NabException {
		return null;
	}

	@Override
	public TransactionResponse processCreditCardSale(Receipt receipt, CreditCard creditCard, Money chargeAmount, Money tipAmount, RecurringPayment recurringPayment, TicketTab ticketTab, PaymentInfo paymentInfo) {
		try {
			// Same checked-exception pass-through as the request-based overload.
			return SaleOperations.processCreditCardSale(this, receipt, creditCard, chargeAmount, tipAmount, recurringPayment, ticketTab, paymentInfo);
		} catch (Throwable thrown) {
			throw rethrowUnchecked(thrown);
		}
	}

	@Override
	@Nullable
	public TransactionResponse processPreauth(Receipt unused, CreditCard unused1, Money unused2, String unused3, boolean unused4, boolean unused5, String unused6, String unused7, TicketTab unused8, PaymentInfo unused9) throws NabException {
		return null;
	}

	@Override
	@Nullable
	public TransactionResponse processSignature(Receipt receiptModel, ReceiptTransaction transaction, Bitmap bitmap) {

		TransactionResponse response = new TransactionResponse();
		// The Android Context comes from the Koin container, not from a parameter.
		Context context = KoinJavaComponent.get(Context.class);
		// Signatures go into a saved_sigs folder under the app cache directory; mkdirs also
		// creates any missing parent folders.
		File cacheDir = new File(context.getCacheDir().toString() + "/saved_sigs");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		// Write the signature to a file
		File imageFile = new File(cacheDir, "Signature-" + System.currentTimeMillis() + ".png");
		// The file name carries the current time in milliseconds, and any file that already has
		// that name is removed so the new image replaces it.
		if (imageFile.exists()) {
			imageFile.delete();
		}
		FileOutputStream out;
		CoreDbHelper temp = mGeneralApi.getDbHelper();
		try {
			out = new FileOutputStream(imageFile);
			// PNG is lossless, so Android ignores the quality value of 90 for this format.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			// Save the path to the signature image into the DB
			String path = imageFile.getPath();
			DbMultimediaItem item = new DbMultimediaItem(path);
			// The multimedia row holding the file path is stored before the sale is made to point
			// at it.
			temp.getMultimediaItemDao().createOrUpdate(item);
			// Only offline credit sales can hold a signature here; the transaction id must match
			// one.
			DBOfflineCreditSaleTransaction saleTxn = getOfflineCreditSale(transaction.getId());
			saleTxn.setSignature(item);
			mOfflineCreditSaleDao.update(saleTxn);
			response.mResponseCode = TransactionResponse.ResponseCode.Approved;
		} catch (SQLException | IOException e) {
			NABLog.e(TAG, e);
			// On a file or database error the method returns null, not a response, and any image
			// already written stays in the cache folder.
			return null;
		}
		return response;
	}

	@Override
	public SaleTransactionReceipt updateReceipt(SaleTransactionReceipt saleTransactionReceipt) {
		return mReceiptHelper.updateReceipt(saleTransactionReceipt);
	}

	@Override
	public Long getTotalOfflineTxnCount(TransactionResponse.ResponseCode responseCode) {
		// Counts rows with the given status in each table and adds the two counts.
		return getTotalOfflineCreditTxnCount(responseCode) + getTotalOfflineCashTxnCount(responseCode);
	}

	@Override
	@Nullable
	public TransactionResponse processCreditCardSale(Receipt unused1, CreditCard unused2, Money unused3, Money unused4, String unused5, boolean unused6, boolean unused7, boolean unused8, boolean unused9, String unused10, RecurringPayment unused11, String unused12, TicketTab unused13, PaymentInfo unused14, Customer unused15) throws NabException {
		// This full-argument overload is not supported offline and returns null.
		return null;
	}

	@Override
	public List<DBOfflineTransaction> getOfflineSaleTxn(TransactionResponse.ResponseCode responseCode) {

		List<DBOfflineTransaction> allSaleTxns = new ArrayList<DBOfflineTransaction>();
		// Same merge and newest-first sort as getOfflineSaleTxn, restricted to rows with the given
		// status.
		allSaleTxns.addAll(getOfflineCreditSales(responseCode));
		allSaleTxns.addAll(getOfflineCashSales(responseCode));
		if (!allSaleTxns.isEmpty()) {
			Collections.sort(allSaleTxns, (t0, t1) -> Long.compare(
					t1.getDate(), t0.getDate()));
		}

		return allSaleTxns;
	}

	@Override
	@Nullable
	public Receipt createOrModifyReceipt(Receipt unused, Money unused1, boolean unused2) {
		return null;
	}

	@Nullable
	@Override
	public TransactionResponse.ResponseCode parseResponseCode(JSONObject unused) {
		return null;
	}

	@Override
	@Nullable
	public TransactionResponse processBatchTips(List<TransactionInfo> unused, String unused1) {
		return null;
	}

	@Nullable
	@Override
	public TransactionResponse processCitiCCSale(Receipt unused, long unused1, String unused2, CreditCard unused3, Money unused4, boolean unused5, boolean unused6, String unused7, Customer unused8) throws NabException {
		return null;
	}

	@Override
	public boolean processInvoiceNumber(Receipt unused, String unused1) {
		// Invoice numbers cannot be set offline, so this reports false.
		return false;
	}

	@Nullable
	@Override
	public TransactionResponse processPreAuthAdjust(PreAuthAdjustRequest unused) {
		return null;
	}

	@Nullable
	@Override
	public TransactionResponse processPreAuthComplete(PreAuthCompleteRequest unused) {
		return null;
	}

	@Nullable
	@Override
	public TransactionResponse processRefund(RefundRequest unused) throws NabException {
		return null;
	}

	@Nullable
	@Override
	public TransactionResponse processRefundAch(RefundRequest unused) throws NabException {
		return null;
	}

	@Nullable
	@Override
	public TransactionResponse processReverse(ReceiptTransaction receiptTransaction, String unused1, boolean unused2) {
		// Reversal is not available offline, so the caller gets null.
		return null;
	}

	@Nullable
	@Override
	public TransactionResponse processTipByPreAuthComplete(PreAuthCompleteRequest unused) {
		return null;
	}

	@Nullable
	@Override
	public TransactionResponse processVoid(VoidRequest unused) {
		return null;
	}

	@Nullable
	@Override
	public TransactionResponse sendCancelWebhookNotification(TransactionMode unused, boolean unused1, String unused2) {
		return null;
	}

	@Override
	public boolean setCustomer(ReceiptTransaction unused1, Receipt unused2, Customer unused3, ArrayList<String> unused4) {
		// Customers cannot be attached offline, so this reports false.
		return false;
	}

	@Override
	public boolean setEmails(ReceiptTransaction unused1, ArrayList<String> unused2) {
		// Emails cannot be attached offline, so this reports false.
		return false;
	}

    @Nullable
	@Override
	public ReceiptResponse updateExistingReceipt(Receipt unused) {
		return null;
	}

	// Rethrows any throwable, including checked ones, without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// Because of erasure the cast to T checks nothing at run time, so the original throwable
		// propagates as it is; the RuntimeException return type is never produced and only lets
		// callers write throw rethrowUnchecked(...), so the compiler treats the catch branch as
		// ending.
		throw (T) thrown;
	}
}
