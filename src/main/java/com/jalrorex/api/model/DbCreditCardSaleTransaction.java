/*
 * Holds one card sale as an ORMLite row in credit_card_sale_transactions: the card, the amounts at
 * each stage, EMV result values, the receipt, an optional preauth and void, the refunds and the
 * customer. Most members are plain field access. The logic sits in setTipAmount, which recomputes
 * the total from the paid amount, and setCustomer, which accepts a customer only once. Refunds are
 * loaded eagerly through the refund table's sale reference field. Every column marked canBeNull =
 * false must be filled before the row is created.
 */
package com.jalrorex.api.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrorex.domain.payments.InputType;
import com.jalrorex.domain.payments.TransactionType;

import java.math.BigDecimal;

@DatabaseTable(tableName = "credit_card_sale_transactions")
class DbCreditCardSaleTransaction extends DbTransaction {

    /**
     * foreignAutoCreate makes ORMLite insert the card row when the sale is created and the card
     * has no id yet.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private CreditCard _credit_card;

    @DatabaseField(canBeNull = false)
    private String _auth_code;

    /**
     * The five required amount fields are set together by setAllAmounts, and setTipAmount derives
     * _total_amount from _paid_amount.
     */
    @DatabaseField(canBeNull = false)
    private BigDecimal _paid_amount;

    @DatabaseField(canBeNull = false)
    private BigDecimal _refundable_amount;

    @DatabaseField(canBeNull = false)
    private BigDecimal _authorized_amount;

    @DatabaseField(canBeNull = false)
    private BigDecimal _requested_amount;

    @DatabaseField
    private BigDecimal _tip_amount;

    @DatabaseField
    private BigDecimal _cash_back_amount;

    @DatabaseField(canBeNull = false)
    private BigDecimal _total_amount;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private SaleTransactionReceipt _sale_transaction_receipt_reference;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private PreauthTransaction _preauth;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private CreditCardSaleVoidTransaction _void;

    @DatabaseField(canBeNull = false)
    private boolean _is_forced;

    /**
     * Eager, so the refunds are queried as soon as the sale is loaded. The foreignFieldName must
     * match the field name in DbCreditCardRefundTransaction.
     */
    @ForeignCollectionField(eager = true, foreignFieldName = "_credit_card_sale_transaction_reference")
    private ForeignCollection<CreditCardRefundTransaction> _refunds;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Customer _customer;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private DbMultimediaItem _signature;

    @DatabaseField(canBeNull = false)
    private String _atc;

    @DatabaseField(canBeNull = false)
    private String _bric;

    @DatabaseField(canBeNull = false)
    private String _tvr;

    @DatabaseField(canBeNull = true)
    private String _tsi;

    @DatabaseField(canBeNull = true)
    private String _batch;

    @DatabaseField(canBeNull = false)
    private String _record;

    @DatabaseField(canBeNull = false)
    private String _application_id;

    @DatabaseField(canBeNull = true)
    private String _mid_key;

    @DatabaseField(canBeNull = false)
    private String _cryptogram;

    @DatabaseField(canBeNull = false)
    private String _response_code;

    @DatabaseField(canBeNull = true)
    private String _emv_data;

    @DatabaseField(canBeNull = false)
    private String _transaction_currency;

    @DatabaseField(canBeNull = false)
    private InputType _input_type;

    @DatabaseField(canBeNull = false)
    private CreditCard.ProcessType _process_type;

    public String getATCNumber() {
        return _atc;
    }

    public String getApplicationId() {
        return _application_id;
    }

    public String getAuthCode() {
        return _auth_code;
    }

    public BigDecimal getAuthorizedAmount() {
        return _authorized_amount;
    }

    public String getBRICNumber() {
        return _bric;
    }

    public String getBatchNumber() {
        return _batch;
    }

    public BigDecimal getCashBackAmount() {
        return _cash_back_amount;
    }

    public CreditCard getCreditCard() {
        return _credit_card;
    }

    public String getCryptogram() {
        return _cryptogram;
    }

    @Override
    public Customer getCustomer() {
        return _customer;
    }

    public String getEMVResponseCode() {
        return _response_code;
    }

    public String getEmvData() {
        return _emv_data;
    }

    public InputType getInputType() {
        return _input_type;
    }

    public boolean getIsForced() {
        return _is_forced;
    }

    public String getMIDKey() {
        return _mid_key;
    }

    public BigDecimal getPaidAmount() {
        return _paid_amount;
    }

    /**
     * Reads the same field as getPreauthTransaction; when a preauth is present, it is returned as
     * this sale's parent.
     */
    public PreauthTransaction getParent() {
        return _preauth;
    }

    public PreauthTransaction getPreauthTransaction() {
        return _preauth;
    }

    public CreditCard.ProcessType getProcessType() {
        return _process_type;
    }

    @Override
    public SaleTransactionReceipt getReceipt() {
        return _sale_transaction_receipt_reference;
    }

    public String getRecordNumber() {
        return _record;
    }

    public BigDecimal getRefundableAmount() {
        return _refundable_amount;
    }

    public ForeignCollection<CreditCardRefundTransaction> getRefunds() {
        return _refunds;
    }

    public BigDecimal getRequestedAmount() {
        return _requested_amount;
    }

    public DbMultimediaItem getSignature() {
        return _signature;
    }

    @Override
    public TransactionType getType() {
        return TransactionType.CC_SALE;
    }

    public String getTSINumber() {
        return _tsi;
    }

    public String getTVRNumber() {
        return _tvr;
    }

    public BigDecimal getTipAmount() {
        return _tip_amount;
    }

    public BigDecimal getTotalAmount() {
        return _total_amount;
    }

    public String getTransactionCurrencyCode() {
        return _transaction_currency;
    }

    public CreditCardSaleVoidTransaction getVoidTransaction() {
        return _void;
    }

    /**
     * Reads the same field as getIsForced.
     */
    public boolean isForced() {
        return _is_forced;
    }

    public void setATCNumber(String ATCNumber) {
        _atc = ATCNumber;
    }

    /**
     * Gives paid, authorized, requested, refundable and total the same value, for example 25.00
     * each. Tip and cash back stay unchanged, so a later setTipAmount raises only the total.
     */
    public void setAllAmounts(BigDecimal amount) {
        this._paid_amount = amount;
        this._authorized_amount = amount;
        this._requested_amount = amount;
        this._refundable_amount = amount;
        this._total_amount = amount;
    }

    public void setApplicationId(String applicationId) {
        _application_id = applicationId;
    }

    public void setAuthCode(String authCode) {
        _auth_code = authCode;
    }

    public void setAuthorizedAmount(BigDecimal authorizedAmount) {
        _authorized_amount = authorizedAmount;
    }

    public void setBRICNumber(String BRICNumber) {
        _bric = BRICNumber;
    }

    public void setBatchNumber(String batchNumber) {
        _batch = batchNumber;
    }

    public void setCashBackAmount(BigDecimal cashBackAmount) {
        _cash_back_amount = cashBackAmount;
    }

    public void setCreditCard(CreditCard creditCard) {
        _credit_card = creditCard;
    }

    public void setCryptogram(String cryptogram) {
        _cryptogram = cryptogram;
    }

    @Override
    public boolean setCustomer(Customer customer) {
        // The first assignment wins: any later customer is refused with false, and the original
        // stays in place.
        if (_customer == null) {
            _customer = customer;
            return true;
        }
        return false;
    }

    public void setEMVResponseCode(String EMVResponseCode) {
        _response_code = EMVResponseCode;
    }

    public void setEmvData(String emvData) {
        _emv_data = emvData;
    }

    public void setInputType(InputType inputType) {
        _input_type = inputType;
    }

    public void setIsForced(boolean isForced) {
        _is_forced = isForced;
    }

    public void setMIDKey(String midKey) {
        _mid_key = midKey;
    }

    public void setPaidAmount(BigDecimal paidAmount) {
        _paid_amount = paidAmount;
    }

    /**
     * Leaves the authorized, refundable and total amounts unchanged, so afterwards they can differ
     * from the paid amount.
     */
    public void setPaidAndRequestedAmounts(BigDecimal amount) {
        this._paid_amount = amount;
        this._requested_amount = amount;
    }

    public void setPreauthTransaction(PreauthTransaction preauthTransaction) {
        _preauth = preauthTransaction;
    }

    public void setProcessType(CreditCard.ProcessType processType) {
        _process_type = processType;
    }

    public void setReceipt(SaleTransactionReceipt receipt) {
        _sale_transaction_receipt_reference = receipt;
    }

    public void setRecordNumber(String recordNumber) {
        _record = recordNumber;
    }

    public void setRefundableAmount(BigDecimal refundableAmount) {
        _refundable_amount = refundableAmount;
    }

    public void setRequestedAmount(BigDecimal requestedAmount) {
        _requested_amount = requestedAmount;
    }

    public void setSignature(DbMultimediaItem signature) {
        _signature = signature;
    }

    public void setTSINumber(String TSINumber) {
        _tsi = TSINumber;
    }

    public void setTVRNumber(String TVRNumber) {
        _tvr = TVRNumber;
    }

    public void setTipAmount(BigDecimal tipAmount) {
        // A null tip is ignored, and any earlier tip and total are kept.
        if (tipAmount != null) {
            _tip_amount = tipAmount;
            // The total is paid plus tip, so 10.00 paid with a 2.00 tip gives 12.00. Cash back and
            // the refundable amount are not touched, and _paid_amount must be set first or this
            // throws NullPointerException.
            _total_amount = _paid_amount.add(tipAmount);
        }
    }

    public void setTransactionCurrencyCode(String transactionCurrencyCode) {
        _transaction_currency = transactionCurrencyCode;
    }

    public void setVoidTransaction(CreditCardSaleVoidTransaction voidTransaction) {
        _void = voidTransaction;
    }
}
