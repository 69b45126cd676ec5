/*
 * Carries the outcome of a payment operation back to callers as a mutable set of public fields
 * that the producing code fills in directly. Enum fields and the inherited response code classify
 * the result, while the string fields hold processor, EMV, batch and balance details. The is...
 * predicates derive yes/no answers from those fields and return false rather than throw when the
 * field they read is null. getStatusOrErrorMessage picks one display message from two candidates.
 * Most string fields start empty and ids start at -1, so readers can test for unset values without
 * null checks.
 */
package com.jalrorex.api;

import androidx.annotation.Nullable;

import com.jalrorex.api.model.CreditCard;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.api.model.SaleTransactionReceipt;
import com.jalrorex.domain.ext.StringExtKt;
import com.jalrorex.domain.payments.CreditCardNetwork;
import com.jalrorex.domain.payments.InputType;

public class TransactionResponse extends Response {

    /**
     * AVS result codes; mAvsResponseCode stays null when no AVS result was set.
     */
    public enum AvsResponseCode {
        X_Match, Y_Match, A_Partial_Match, W_Partial_Match, Z_Partial_Match,
        N_No_Match, U_System_Unavailable, R_System_Unavailable, E_Invalid, S_Not_Supported,
        D_Match, M_Match, B_Partial_Match, P_Partial_Match, C_No_Match,
        I_No_Match, eAvsResponseCode, G_Not_Supported, K_Match, F_Partial_Match,
    }

    public enum CancellationType {
        Refund, Void
    }

    /**
     * The constructors store one of these into the inherited mResponseCode; isApproved, isDeclined
     * and isError each compare against a single constant, so every other value makes all three
     * return false.
     */
    public enum ResponseCode {
        Approved, Success, Ok, Declined, Failed, Error, Duplicate, DuplicateMismatch,
        HostError, AvsCheckFailed, InvalidField, TestDriveMode, Referral,
        GeneralError, UnableToGoOnline, UnableToConnect, Discount, EntityNotFound,
        SaleItemChanged, OutOfStock, UsernameNotFound, ChecksumFailed, SignatureMismatch, NonceInUse, Validation,
        InvalidOperation, IllegalOperation, NotFoundHttp, Call, TerminalIdError, PickUpCard,
        HonorWithId, InvalidTransaction, InvalidAmount, InvalidAccountNumber, NoSuchIssuer,
        ReEnterTransaction, NoActionTaken, UnableToLocate, NoReply, ExpiredCard, PinTriesExceeded,
        NoCreditAccount, NoCheckingAccount, NoSavingsAccount, InvalidPin, NoCardRecord,
        ServiceNotAllowed, SecurityViolation, AlreadyReversed, DateError, EncryptionError, CannotVerifyPin,
        NotDeclinedByIssuer, InvalidRouting, SystemError,
        CardNetworkFaultError, BatchNotOpenOrFound, InvalidBatchNumber, InvalidOrUnsupportedSEC, AvsRequired,
        Cvv2Required, IssuerCountryBlocked, IncorrectMacValue, StandardEntryClassRequirementNotMet, BatchTipsError, Unknown, DCL, TransactionLimitExceeded;
    }

    public InputType mInputType;
    /**
     * Null until a card is attached; getCreditCard is marked nullable to match.
     */
    public CreditCard mCreditCard = null;

    public ReceiptTransaction mTransaction;

    public SaleTransactionReceipt mReceipt;
    public Receipt mTTReceiptAfterCloseError;
    public AvsResponseCode mAvsResponseCode = null;

    public boolean mIsPartialApproved;

    public CreditCardNetwork mCreditCardNetwork = null;

    public CancellationType mCancellationType = null;

    /**
     * -1 means no transaction id has been assigned; mCompletePreauthNewReceiptId and signatureId
     * use the same sentinel.
     */
    public long mTransactionId = -1;
    public String mTransactionUniqueId = "";

    public long mCompletePreauthNewReceiptId = -1;

    public String mAuthCode = "";
    public String mErrorMessage = "";
    public String mLastFour = "";
    public boolean mIsDebit;
    public boolean mIsEBT;
    public boolean mIsEBTCashBenefits;
    public boolean mIsEBTFoodBenefits;

    public String mProcessorReferenceToken = "";

    public String mStatusCode = "";
    public String mStatusMessage = "";
    public String mTlv = "";

    public String mEmvData = "";

    public String mMerchantId = "";
    public String mTerminalId = "";
    public String mApplicationId = "";
    public String mCryptogram = "";
    public String mApplicationLabel = "";
    public String mTransactionCurrency = "";
    public String mATC = "";
    public String mEMVResponseCode = "";
    public String mMIDKey = "";

    public String mBRICNumber = "";
    public String mTVRNumber = "";
    public String mTSINumber = "";
    public String mRecordNumber = "";
    public String mBatchNumber = "";

    public String mValCode = "";
    public String mVisaRewards = "";

    public String mTrnRef = "";

    public String mChipConditionCode = "";

    public String mBatchTipRequest = "";
    public long mRecurringPaymentId;

    /**
     * The balance fields start null rather than empty, unlike most string fields here, so callers
     * must null-check them.
     */
    public String mBalance = null;

    public String mEbtCashBalance = null;
    public String mEbtFoodBalance = null;

    public boolean duplicate = false;

    public Receipt mOfflineReceipt;
    public String invoiceNumber = "";
    public String totalAuthorized = "";

    @Nullable
    public String tokenizationResponse = null;

    @Nullable
    public String paymentRequestId = null;

    @Nullable
    public String ticketName = null;

    @Nullable
    public String ticketOrderId = null;

    public boolean isQsr = false;

    public boolean isCardSale = false;

    public long signatureId = -1;


    /**
     * Indicates that the user decided to proceed with the transaction even though an AVS check failed
     */
    public boolean userDecidedToProceedWithAVSCheckFailure = false;

    /**
     * Indicates that the user decided to proceed with the transaction even though a duplicate was detected
     */
    public boolean userDecidedToProceedWithDuplicateTransaction = false;


    /**
     * Starting at Unknown means a fresh response reports neither approved, declined nor error
     * until a code is assigned.
     */
    public TransactionResponse() {
        this.mResponseCode = ResponseCode.Unknown;
    }

    public TransactionResponse(ResponseCode responseCode) {
        this.mResponseCode = responseCode;
    }

    public String getAuthCode() {
        return mAuthCode;
    }

    public AvsResponseCode getAvsResponseCode() {
        return mAvsResponseCode;
    }

    public String getBatchTipRequest() {
        return mBatchTipRequest;
    }

    @Nullable
    public CreditCard getCreditCard() {
        return mCreditCard;
    }

    public CreditCardNetwork getCreditCardNetwork() {
        return mCreditCardNetwork;
    }

    public String getEmvData() {
        return mEmvData;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public InputType getInputType() {
        return mInputType;
    }

    public boolean getIsDebit() {
        return mIsDebit;
    }

    public boolean getIsEBT() {
        return mIsEBT;
    }

    public String getProcessorReferenceToken() {
        return mProcessorReferenceToken;
    }

    public SaleTransactionReceipt getReceipt() {
        return mReceipt;
    }

    public ResponseCode getResponseCode() {
        return mResponseCode;
    }

    public String getStatusCode() {
        return mStatusCode;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }

    /**
     * Prefers the status message, falls back to the error message, and otherwise returns an empty
     * string, never null; e.g. status "" and error "Timeout" gives "Timeout".
     */
    public String getStatusOrErrorMessage() {
        if (StringExtKt.isNotNullAndNotEmpty(mStatusMessage)) {
            return mStatusMessage;
        } else if (StringExtKt.isNotNullAndNotEmpty(mErrorMessage)) {
            return mErrorMessage;
        } else {
            return "";
        }
    }

    public Receipt getTTReceiptAfterCloseError() {
        return mTTReceiptAfterCloseError;
    }

    public String getTlv() {
        return mTlv;
    }

    @Nullable
    public ReceiptTransaction getTransaction() {
        return mTransaction;
    }

    public long getTransactionId() {
        return mTransactionId;
    }

    /**
     * Returns the receipt of the attached transaction, or null when no transaction is attached, so
     * callers need no separate null check on mTransaction.
     */
    @Nullable
    public Receipt getTransactionReceipt() {
        if (mTransaction != null) {
            return mTransaction.getReceipt();
        }
        return null;
    }

    public String getTransactionUniqueId() {
        return mTransactionUniqueId;
    }

    /**
     * A null response code yields false here.
     */
    public boolean isApproved() {
        return mResponseCode != null && mResponseCode == ResponseCode.Approved;
    }

    /**
     * The input-type predicates return false when mInputType is null.
     */
    public boolean isBarcode() {
        return mInputType != null && mInputType == InputType.BARCODE;
    }

    public boolean isContactless() {
        return mInputType != null && mInputType == InputType.CONTACTLESS;
    }

    public boolean isDeclined() {
        return mResponseCode != null && mResponseCode == ResponseCode.Declined;
    }

    /**
     * Only a Declined response with a non-empty status message qualifies; the match is
     * case-sensitive, so "Incorrect PIN" and "Bad Pin" return true while "wrong pin" returns
     * false.
     */
    public boolean isDeclinedForWrongPin() {
        if (!StringExtKt.isNullOrEmptyValue(mStatusMessage)
                && mResponseCode != null && mResponseCode == ResponseCode.Declined) {
            return mStatusMessage.contains("PIN") || mStatusMessage.contains("Pin");
        }
        return false;
    }

    public boolean isDuplicate() {
        return duplicate;
    }

    public boolean isEBTNetwork() {
        return mCreditCardNetwork != null && mCreditCardNetwork == CreditCardNetwork.EBT;
    }

    /**
     * True when either the EBT flag was set or the card network is EBT, so either source alone is
     * enough.
     */
    public boolean isEBTSale() {
        return getIsEBT() || isEBTNetwork();
    }

    public boolean isEMV() {
        return mInputType != null && mInputType == InputType.EMV;
    }

    public boolean isError() {
        return mResponseCode != null && mResponseCode == ResponseCode.GeneralError;
    }

    public boolean isErrorMessageExist() {
        return StringExtKt.isNotNullAndNotEmpty(mErrorMessage);
    }

    /**
     * Putting the constant on the left of the comparison means a null network gives false instead
     * of throwing.
     */
    public boolean isGiftCard() {
        return CreditCardNetwork.GIFT_CARD == mCreditCardNetwork;
    }

    public boolean isKeyed() {
        return mInputType != null && mInputType == InputType.KEYED;
    }

    public boolean isSwipe() {
        return mInputType != null && mInputType == InputType.SWIPED;
    }

    public void setBatchTipRequest(String batchTipRequest) {
        mBatchTipRequest = batchTipRequest;
    }

    public void setIsDebit(boolean debit) {
        mIsDebit = debit;
    }
}
