/*
 * Carries the outcome of an SDK payment call: the action, type and result, ids, authorized, tip
 * and EBT amounts, card details, auth code and update notices. It also moves part of that data
 * across Android Parcels. writeToParcel and readFromParcel share one fixed field order, and the
 * Parcel constructor that CREATOR calls depends on it. Some fields are never written to the
 * Parcel, so they are null after a round trip: mTransactionResponse, mReceipt, mTransaction,
 * updateAvailable, updateRequired, ebtFoodBalance and ebtCashBalance. Each constructor fills a
 * different set of fields, and only the ten-argument one derives EBT balances from a
 * TransactionResponse.
 */
package com.jalrorex.api.model.sale;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalrorex.api.ReceiptTransaction;
import com.jalrorex.api.TransactionResponse;
import com.jalrorex.api.model.Receipt;
import com.jalrorex.domain.common.Money;
import com.jalrorex.domain.payments.TransactionMode;
import com.jalrorex.domain.payments.TransactionResult;
import com.jalrorex.domain.payments.TransactionType;

public class TransactionResponseSdk implements Parcelable {
  /**
   * Public key strings, each equal to its camelCase name. The DUPLICATE_VOID keys mirror the plain
   * result, type, action, status message and auth code keys.
   */
  public static final String EXTRA_REQUESTED_AMOUNT                  = "requestedAmount";
  public static final String EXTRA_TRANSACTION_RESULT                = "transactionResult";
  public static final String EXTRA_TRANSACTION_TYPE                  = "transactionType";
  public static final String EXTRA_TRANSACTION_ACTION                = "transactionAction";
  public static final String EXTRA_AUTH_CODE                         = "authCode";
  public static final String EXTRA_TRANSACTION_STATUS_MESSAGE        = "transactionStatusMessage";
  public static final String EXTRA_DUPLICATE_VOID_TRANSACTION_RESULT =
      "duplicateVoidTransactionResult";
  public static final String EXTRA_DUPLICATE_VOID_TRANSACTION_TYPE = "duplicateVoidTransactionType";
  public static final String EXTRA_DUPLICATE_VOID_TRANSACTION_ACTION =
      "duplicateVoidTransactionAction";
  public static final String EXTRA_DUPLICATE_VOID_TRANSACTION_STATUS_MESSAGE =
      "duplicateVoidTransactionStatusMessage";
  public static final String EXTRA_DUPLICATE_VOID_AUTH_CODE = "duplicateVoidAuthCode";
  public static final String EXTRA_UPDATE_AVAILABLE = "updateAvailable";
  public static final String EXTRA_UPDATE_REQUIRED = "updateRequired";



  private String mTransactionUniqueId;
  private TransactionMode mTransactionAction;
  private TransactionType mTransactionType;
  private TransactionResult mTransactionResult;
  private TransactionResponse mTransactionResponse;
  private Receipt mReceipt;
  private ReceiptTransaction mTransaction;
  private long mTransactionId;
  private boolean mIsPartialAuth;
  private Money mAuthorizedAmount;
  private Money mTipsAmount;
  private Money mEbtBalance;
  private String mCardName;
  private String mCardInputType;
  private String mCardNetwork;
  private String mCardLast4;
  private String mTransBRIC;
  private String mAuthCode;
  /**
   * Public fields that also have getters and setters; neither is written to the Parcel.
   */
  public String updateAvailable;
  public String updateRequired;

  /**
   * Set only by the ten-argument constructor when it is given a non-null response; otherwise null,
   * and never parcelled.
   */
  public Money ebtFoodBalance;
  public Money ebtCashBalance;

  public TransactionMode getTransactionAction() {
    return mTransactionAction;
  }

  public void setTransactionAction(TransactionMode transactionAction) {
    this.mTransactionAction = transactionAction;
  }

  public String getTransactionUniqueId() {
    return mTransactionUniqueId;
  }

  public void setTransactionUniqueId(String transactionUniqueId) {
    this.mTransactionUniqueId = transactionUniqueId;
  }

  public long getTransactionId() {
    return mTransactionId;
  }

  public void setTransactionId(long transactionId) {
    this.mTransactionId = transactionId;
  }

  public boolean getIsPartialAuth() {
    return mIsPartialAuth;
  }

  public void setPartialAuth(boolean isPartialAuth) {
    this.mIsPartialAuth = isPartialAuth;
  }

  public Money getAuthorizedAmount() {
    return mAuthorizedAmount;
  }

  public void setAuthorizedAmount(Money authorizedAmount) {
    this.mAuthorizedAmount = authorizedAmount;
  }

  public Money getTipsAmount() {
    return mTipsAmount;
  }

  public void setTipsAmount(Money tipsAmount) {
    this.mTipsAmount = tipsAmount;
  }

  public String getTransBRIC() {
    return mTransBRIC;
  }

  public void setTransBRIC(String transBRIC) {
    this.mTransBRIC = transBRIC;
  }

  public TransactionResponseSdk(@NonNull final Parcel in) {
    readFromParcel(in);
  }

  /**
   * Reads in the order writeToParcel writes: three serializable enums, the long id, the unique id,
   * three serializable Money values, the partial-auth flag as text, then six strings. A change to
   * either method must be mirrored in the other, or every later field is misread.
   */
  private void readFromParcel(@NonNull final Parcel source) {
    mTransactionAction = (TransactionMode) source.readSerializable();
    mTransactionType = (TransactionType) source.readSerializable();
    mTransactionResult = (TransactionResult)source.readSerializable();
    mTransactionId = source.readLong();
    mTransactionUniqueId = source.readString();
    mAuthorizedAmount = (Money)source.readSerializable();
    mTipsAmount = (Money)source.readSerializable();
    mEbtBalance = (Money)source.readSerializable();
    // String.valueOf wrote the text "true" or "false". Boolean.valueOf turns any other text,
    // including null, into false.
    mIsPartialAuth = Boolean.valueOf(source.readString());
    mCardName = source.readString();
    mCardInputType = source.readString();
    mCardNetwork = source.readString();
    mCardLast4 = source.readString();
    mTransBRIC = source.readString();
    mAuthCode = source.readString();
  }

  /**
   * Lists every private field, including the card fields and auth code. The public update and EBT
   * food and cash fields are not included.
   */
  @NonNull
  @Override
  public String toString() {
    return "TransactionResponseSdk{" +
        "mTransactionUniqueId='" + mTransactionUniqueId + '\'' +
        ", mTransactionAction=" + mTransactionAction +
        ", mTransactionType=" + mTransactionType +
        ", mTransactionResult=" + mTransactionResult +
        ", mTransactionResponse=" + mTransactionResponse +
        ", mReceipt=" + mReceipt +
        ", mTransaction=" + mTransaction +
        ", mTransactionId=" + mTransactionId +
        ", mIsPartialAuth=" + mIsPartialAuth +
        ", mAuthorizedAmount=" + mAuthorizedAmount +
        ", mTipsAmount=" + mTipsAmount +
        ", mEbtBalance=" + mEbtBalance +
        ", mCardName=" + mCardName +
        ", mCardInputType=" + mCardInputType +
        ", mCardNetwork=" + mCardNetwork +
        ", mCardLast4=" + mCardLast4 +
        ", mTransBRIC=" + mTransBRIC +
        ", mAuthCode=" + mAuthCode +
        '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(@NonNull final Parcel dest, final int flags) {
    dest.writeSerializable(mTransactionAction);
    dest.writeSerializable(mTransactionType);
    dest.writeSerializable(mTransactionResult);
    dest.writeLong(mTransactionId);
    dest.writeString(mTransactionUniqueId);
    dest.writeSerializable(mAuthorizedAmount);
    dest.writeSerializable(mTipsAmount);
    dest.writeSerializable(mEbtBalance);
    // Pairs with the Boolean.valueOf read: true becomes "true" here and reads back as true.
    dest.writeString(String.valueOf(mIsPartialAuth));
    dest.writeString(mCardName);
    dest.writeString(mCardInputType);
    dest.writeString(mCardNetwork);
    dest.writeString(mCardLast4);
    dest.writeString(mTransBRIC);
    dest.writeString(mAuthCode);
  }

  /**
   * Leaves the action, type, card fields and auth code null for setters to fill. With a non-null
   * transactionResponse, it wraps mBalance, mEbtFoodBalance and mEbtCashBalance in new Money
   * objects. With a null response all three balances stay null, so isEbtBalanceExist returns
   * false.
   */
  public TransactionResponseSdk(TransactionResult transactionResult, TransactionResponse transactionResponse,
                                Receipt receipt, ReceiptTransaction transaction, long transactionId, String transactionUniqueId,
                                boolean isPartialAuth, Money authorizedAmount, Money tipAmount, String transBRIC) {
    this.mTransactionResult = transactionResult;
    this.mReceipt = receipt;
    this.mTransaction = transaction;
    this.mTransactionId = transactionId;
    this.mTransactionUniqueId = transactionUniqueId;
    this.mIsPartialAuth = isPartialAuth;
    this.mAuthorizedAmount = authorizedAmount;
    this.mTipsAmount = tipAmount;
    this.mTransactionResponse = transactionResponse;
    this.mTransBRIC = transBRIC;

    if (mTransactionResponse != null) {
      mEbtBalance = new Money(mTransactionResponse.mBalance);
      ebtFoodBalance = new Money(transactionResponse.mEbtFoodBalance);
      ebtCashBalance = new Money(transactionResponse.mEbtCashBalance);
    }
  }

  /**
   * Sets only the action and result; every other field keeps its default of null, 0 or false.
   */
  public TransactionResponseSdk(TransactionMode transactionAction, TransactionResult transactionResult) {
    this.mTransactionAction = transactionAction;
    this.mTransactionResult = transactionResult;
  }

  public TransactionResponseSdk(TransactionMode transactionAction, TransactionResult transactionResult,
                                TransactionResponse transactionResponse) {
    this.mTransactionAction = transactionAction;
    this.mTransactionResult = transactionResult;
    this.mTransactionResponse = transactionResponse;
  }

  /**
   * Delegates to the three-argument constructor, then sets the unique id. transactionResponse must
   * be non-null, because totalAuthorized is read without a check. The authorized amount is set
   * only when totalAuthorized is non-empty; for null or "" it stays null.
   */
  public TransactionResponseSdk(String transactionUniqueId, TransactionMode transactionAction,
                                TransactionResult transactionResult, TransactionResponse transactionResponse) {
    this(transactionAction, transactionResult, transactionResponse);
    this.mTransactionUniqueId = transactionUniqueId;

    if (!TextUtils.isEmpty(transactionResponse.totalAuthorized)) {
      setAuthorizedAmount(new Money(transactionResponse.totalAuthorized));
    }
  }

  /**
   * No constructor sets the type, so this returns true only after setTransactionType or after a
   * Parcel read that carried a type.
   */
  public boolean isTransactionTypeExist() {
    return mTransactionType != null;
  }

  public TransactionType getTransactionType() {
    return mTransactionType;
  }

  public void setTransactionType(TransactionType transactionType) {
    this.mTransactionType = transactionType;
  }

  public TransactionResult getTransactionResult() {
    return mTransactionResult;
  }

  public void setTransactionResult(TransactionResult transactionResult) {
    this.mTransactionResult = transactionResult;
  }

  public ReceiptTransaction getTransaction() {
    return mTransaction;
  }

  public void setTransaction(ReceiptTransaction transaction) {
    this.mTransaction = transaction;
  }

  public String getAuthCode() {
    return mAuthCode;
  }

  public void setAuthCode(String authCode) {
    this.mAuthCode = authCode;
  }

  public TransactionResponse getTransactionResponse() {
    return mTransactionResponse;
  }

  public void setTransactionResponse(TransactionResponse transactionResponse) {
    this.mTransactionResponse = transactionResponse;
  }

  /**
   * True after the ten-argument constructor with a response, after setEbtBalance with a value, or
   * after a Parcel read that carried one.
   */
  public boolean isEbtBalanceExist() {
    return mEbtBalance != null;
  }

  public Money getEbtBalance() {
    return mEbtBalance;
  }

  public void setEbtBalance(Money ebtBalance) {
    this.mEbtBalance = ebtBalance;
  }

  public Receipt getReceipt() {
    return mReceipt;
  }

  public void setReceipt(Receipt receipt) {
    this.mReceipt = receipt;
  }

  public String getCardName() {
    return mCardName;
  }

  public void setCardName(String cardName) {
    this.mCardName = cardName;
  }

  public String getCardInputType() {
    return mCardInputType;
  }

  public void setCardInputType(String cardInputType) {
    this.mCardInputType = cardInputType;
  }

  public String getCardNetwork() {
    return mCardNetwork;
  }

  public void setCardNetwork(String cardNetwork) {
    this.mCardNetwork = cardNetwork;
  }

  public String getCardLast4() {
    return mCardLast4;
  }

  public void setCardLast4(String cardLast4) {
    this.mCardLast4 = cardLast4;
  }

  public String getUpdateAvailable() {
    return updateAvailable;
  }

  public void setUpdateAvailable(String updateAvailable) {
    this.updateAvailable = updateAvailable;
  }

  public String getUpdateRequired() {
    return updateRequired;
  }

  public void setUpdateRequired(String updateRequired) {
    this.updateRequired = updateRequired;
  }

  /**
   * Rebuilds instances through the Parcel constructor, so only the parcelled fields are restored.
   */
  public static final Creator<TransactionResponseSdk> CREATOR = new Creator<TransactionResponseSdk>() {
    @NonNull
    @Override
    public TransactionResponseSdk createFromParcel(@NonNull Parcel source) {
      return new TransactionResponseSdk(source);
    }

    @NonNull
    @Override
    public TransactionResponseSdk[] newArray(int size) {
      return new TransactionResponseSdk[size];
    }
  };
}
