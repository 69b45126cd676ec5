/*
 * Holds the four Money values of a terminal cart (amount, tax, service fee and total) and carries
 * them across Android Parcels. writeToParcel and readFromParcel use one fixed order: amount, tax,
 * service fee, total. The Parcel constructor, which CREATOR calls, depends on that order. The
 * total is never computed from the other three; each value is set on its own by a setter or a
 * constructor.
 */
package com.jalrorex.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.VisibleForTesting;

import com.jalrorex.domain.common.Money;

public class TerminalCartModel implements Parcelable {

  /**
   * Each field starts as a fresh Money, so an instance built with the no-argument constructor has
   * no null values.
   */
  private Money mAmount = new Money();
  private Money mTax = new Money();
  private Money mServiceFee = new Money();
  private Money mTotal = new Money();

  public Money getAmount() {
    return mAmount;
  }

  public Money getServiceFee() {
    return mServiceFee;
  }

  public Money getTax() {
    return mTax;
  }

  public Money getTotal() {
    return mTotal;
  }

  public void setAmount(Money amount) {
    this.mAmount = amount;
  }

  public void setServiceFee(Money serviceFee) {
    this.mServiceFee = serviceFee;
  }

  public void setTax(Money tax) {
    this.mTax = tax;
  }

  public void setTotal(Money total) {
    this.mTotal = total;
  }

  public TerminalCartModel() {
    //No implementation here.
  }

  /**
   * Must read in exactly the order writeToParcel writes, because a Parcel has no field names. All
   * four values are the same type, so swapping two reads would not fail; it would put tax into
   * amount without any error.
   */
  private void readFromParcel(Parcel in) {
    mAmount = (Money) in.readSerializable();
    mTax = (Money) in.readSerializable();
    mServiceFee = (Money) in.readSerializable();
    mTotal = (Money) in.readSerializable();
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel out, int flags) {
    out.writeSerializable(mAmount);
    out.writeSerializable(mTax);
    out.writeSerializable(mServiceFee);
    out.writeSerializable(mTotal);
  }

  public static final Parcelable.Creator<TerminalCartModel> CREATOR =
      new Parcelable.Creator<TerminalCartModel>() {

        @Override public TerminalCartModel createFromParcel(Parcel in) {
          return new TerminalCartModel(in);
        }

        @Override public TerminalCartModel[] newArray(int size) {
          return new TerminalCartModel[size];
        }
      };

  /**
   * Stores the given references unchanged, so a null argument leaves that field null, unlike the
   * no-argument constructor.
   */
  public TerminalCartModel(Money amount, Money tax, Money serviceFee, Money total) {
    this.mAmount = amount;
    this.mTax = tax;
    this.mServiceFee = serviceFee;
    this.mTotal = total;
  }

  /**
   * Used by CREATOR to rebuild an instance from a Parcel.
   */
  @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED) public TerminalCartModel(Parcel in) {
    readFromParcel(in);
  }
}
