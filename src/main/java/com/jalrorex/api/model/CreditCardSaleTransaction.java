/*
 * Stores a completed card sale in credit_card_sale_transactions and builds one from either of two
 * sources: a server receipt (ReceiptCreditCardTransaction) or a locally queued offline sale
 * (DBOfflineCreditSaleTransaction). Each constructor copies identity, note, customer, location,
 * date, card and amounts through the inherited setters. The receipt path also builds the nested
 * void and receipt objects, and looks up the signature through the CoreDbHelper taken from Koin,
 * so Koin must be started before that constructor runs.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.api.GeneralApi;
import com.jalrorex.api.helpers.CoreDbHelper;

import java.math.BigDecimal;
import java.sql.SQLException;

import org.koin.java.KoinJavaComponent;

@DatabaseTable(tableName = "credit_card_sale_transactions")
public final class CreditCardSaleTransaction extends DbCreditCardSaleTransaction
        implements CreditCardRelatedTransaction, SaleTransaction {

    /** @suppress */
    public CreditCardSaleTransaction() {
    }

    /** @suppress */
    public CreditCardSaleTransaction(ReceiptCreditCardTransaction receipt) {
        // Resolved outside the try; a Koin lookup failure is not an SQLException and propagates to
        // the caller.
        CoreDbHelper dbHelper = ((GeneralApi) KoinJavaComponent.get(GeneralApi.class)).getDbHelper();

        try {
            setNabPk(receipt.getId());
            setNote(receipt.getComment());
            setCustomer(receipt.getCustomer());
            // Coordinates are copied only when the receipt has them; otherwise the current values
            // stay untouched.
            if (receipt.getLatitude() != null) {
                setLatitude(receipt.getLatitude());
            }

            if (receipt.getLongitude() != null) {
                setLongitude(receipt.getLongitude());
            }
            setDate(receipt.getDate().getTime());
            setContactedEmails(receipt.getEmailList());

            // A new CreditCard is built from only the last four digits and the name. The network
            // is set on it afterwards, so that step must follow setCreditCard.
            setCreditCard(new CreditCard(receipt.getLastFour(), receipt.getNameOnCard()));
            getCreditCard().setCreditCardNetwork(receipt.getCreditCardNetwork());
            setInputType(receipt.getInputType());

            // Each amount is converted with toBigDecimal(), so a null amount on the receipt throws
            // NullPointerException, which the catch below does not handle.
            setRequestedAmount(receipt.getRequestedAmount().toBigDecimal());
            setAuthorizedAmount(receipt.getAuthorizedAmount().toBigDecimal());
            setRefundableAmount(receipt.getRefundableAmount().toBigDecimal());
            // The paid amount is taken from the requested amount, not the authorized one. With
            // 20.00 requested and 15.00 authorized, paid is still 20.00.
            setPaidAmount(receipt.getRequestedAmount().toBigDecimal());
            setTipAmount(receipt.getTipAmount().toBigDecimal());
            setAuthCode(receipt.getAuthCode());
            setApplicationId(receipt.getApplicationId());
            setCryptogram(receipt.getCryptogram());
            setEmvData(receipt.getEmvData());
            setTransactionCurrencyCode(receipt.getTransactionCurrencyCode());
            setATCNumber(receipt.getATCNumber());
            setEMVResponseCode(receipt.getEMVResponseCode());
            setMIDKey(receipt.getMIDKey());
            setBRICNumber(receipt.getBRICNumber());
            setTVRNumber(receipt.getTVRNumber());
            setTSINumber(receipt.getTSINumber());
            setRecordNumber(receipt.getRecordNumber());
            setBatchNumber(receipt.getBatchNumber());

            // The nested void and the receipt are converted only when the source has them, leaving
            // those fields unset otherwise.
            if (receipt.getVoidTransaction() != null) {
                setVoidTransaction(new CreditCardSaleVoidTransaction(receipt.getVoidTransaction()));
            }

            if (receipt.getReceipt() != null) {
                setReceipt(new SaleTransactionReceipt(receipt.getReceipt()));
            }

            // Looked up last: a failed lookup lands in the catch below, which clears only the
            // signature.
            setSignature(dbHelper.getMultimediaItemDao().queryForId(receipt.getSignatureImageId()));
        } catch (SQLException ex) {
            // Only the signature is cleared here; every field set earlier in the try keeps its
            // copied value.
            setSignature(null);
        }
    }

    /** @suppress */
    public CreditCardSaleTransaction(DBOfflineCreditSaleTransaction transaction) {
        // The offline row's key becomes the NAB key. It also becomes the local key when this
        // object has none yet, that is when getPk() is zero or less.
        setNabPk(transaction.getPk());
        if (getPk() <= 0) {
            setPk(transaction.getPk());
        }
        setNote(transaction.getNote());
        setCustomer(transaction.getCustomer());
        // A zero coordinate is treated as unset and skipped, so a true 0.0 latitude or longitude
        // is not copied either.
        if (transaction.getLatitude() != 0) {
            setLatitude(transaction.getLatitude());
        }

        if (transaction.getLongitude() != 0) {
            setLongitude(transaction.getLongitude());
        }
        setDate(transaction.getDate());
        setContactedEmails(transaction.getContactedEmails());

        // The offline row's CreditCard object is reused rather than copied, so its network is
        // written back onto itself. Here the input type comes from the card, not from the
        // transaction.
        setCreditCard(transaction.getCreditCard());
        getCreditCard().setCreditCardNetwork(transaction.getCreditCard().getCreditCardNetwork());
        setInputType(transaction.getCreditCard().getInputType());

        // Requested, authorized and paid all take the receipt total, and the refundable amount is
        // set to zero.
        setRequestedAmount(transaction.getReceipt().getTotal());
        setAuthorizedAmount(transaction.getReceipt().getTotal());
        setRefundableAmount(new BigDecimal(0));
        setPaidAmount(transaction.getReceipt().getTotal());
        setTipAmount(transaction.getReceipt().getTipAmount());
        setTransactionSource(transaction.getTransactionSource());

        if (transaction.getReceipt() != null) {
            setReceipt(transaction.getReceipt());
        }
    }
}
