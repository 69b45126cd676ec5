/*
 * Holds typed references to every required child of the card-decline receipt row, so callers can
 * fill card, merchant, validation-mode, total and numbered text views directly. Both inflate
 * overloads inflate the layout, optionally attach it to a parent, then hand the root to bind. bind
 * resolves all thirty-four children one by one and calls the private constructor only after all
 * are non-null. The first missing id stops binding with a NullPointerException carrying that id's
 * resource name, so layout and binding must keep exactly the same set of ids.
 */
package com.jalrorex.paymentengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.paymentengine.R;

/**
 * The root plus thirty-four children are final and set once by the private constructor, and bind
 * null-checks each one first, so no field is null on a built instance.
 */
public final class ReceiptCreditCardDeclinePaymentRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Container fields like this one are declared LinearLayout, so the element with this id must be
   * a LinearLayout or a subclass; any other widget makes the typed assignment in bind throw
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout cardInfo;

  @NonNull
  public final TextView cardInputType;

  @NonNull
  public final TextView cardLastFour;

  @NonNull
  public final TextView cardNetwork;

  @NonNull
  public final TextView customerName;

  @NonNull
  public final LinearLayout declinedInfoRow;

  @NonNull
  public final TextView declinedLabel;

  @NonNull
  public final TextView merchantId;

  @NonNull
  public final TextView merchantIdLabel;

  @NonNull
  public final LinearLayout merchantIdRow;

  /**
   * Only found and stored here; this class adds no children to it and reads nothing from it.
   */
  @NonNull
  public final LinearLayout splitTenderAmountsContainer;

  /**
   * First of twenty numbered TextViews, tlvTextView1 to tlvTextView20. Fields, constructor
   * parameters and lookups all follow the string order of the names, so 10 through 19 sit between
   * 1 and 2, and 20 sits between 2 and 3.
   */
  @NonNull
  public final TextView tlvTextView1;

  @NonNull
  public final TextView tlvTextView10;

  @NonNull
  public final TextView tlvTextView11;

  @NonNull
  public final TextView tlvTextView12;

  @NonNull
  public final TextView tlvTextView13;

  @NonNull
  public final TextView tlvTextView14;

  @NonNull
  public final TextView tlvTextView15;

  @NonNull
  public final TextView tlvTextView16;

  @NonNull
  public final TextView tlvTextView17;

  @NonNull
  public final TextView tlvTextView18;

  @NonNull
  public final TextView tlvTextView19;

  @NonNull
  public final TextView tlvTextView2;

  @NonNull
  public final TextView tlvTextView20;

  @NonNull
  public final TextView tlvTextView3;

  @NonNull
  public final TextView tlvTextView4;

  @NonNull
  public final TextView tlvTextView5;

  @NonNull
  public final TextView tlvTextView6;

  @NonNull
  public final TextView tlvTextView7;

  @NonNull
  public final TextView tlvTextView8;

  @NonNull
  public final TextView tlvTextView9;

  @NonNull
  public final TextView totalValue;

  @NonNull
  public final LinearLayout validationModeRow;

  @NonNull
  public final TextView validationModeView;

  /**
   * Twenty-nine parameters are TextView and five are LinearLayout, all in name-sorted order.
   * Swapping two same-typed arguments at the call in bind still compiles but silently binds the
   * wrong view to a field.
   */
  private ReceiptCreditCardDeclinePaymentRowBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout cardInfo, @NonNull TextView cardInputType,
      @NonNull TextView cardLastFour, @NonNull TextView cardNetwork,
      @NonNull TextView customerName, @NonNull LinearLayout declinedInfoRow,
      @NonNull TextView declinedLabel, @NonNull TextView merchantId,
      @NonNull TextView merchantIdLabel, @NonNull LinearLayout merchantIdRow,
      @NonNull LinearLayout splitTenderAmountsContainer, @NonNull TextView tlvTextView1,
      @NonNull TextView tlvTextView10, @NonNull TextView tlvTextView11, @NonNull TextView tlvTextView12,
      @NonNull TextView tlvTextView13, @NonNull TextView tlvTextView14, @NonNull TextView tlvTextView15,
      @NonNull TextView tlvTextView16, @NonNull TextView tlvTextView17, @NonNull TextView tlvTextView18,
      @NonNull TextView tlvTextView19, @NonNull TextView tlvTextView2, @NonNull TextView tlvTextView20,
      @NonNull TextView tlvTextView3, @NonNull TextView tlvTextView4, @NonNull TextView tlvTextView5,
      @NonNull TextView tlvTextView6, @NonNull TextView tlvTextView7, @NonNull TextView tlvTextView8,
      @NonNull TextView tlvTextView9, @NonNull TextView totalValue,
      @NonNull LinearLayout validationModeRow, @NonNull TextView validationModeView) {
    this.rootView = rootView;
    this.cardInfo = cardInfo;
    this.cardInputType = cardInputType;
    this.cardLastFour = cardLastFour;
    this.cardNetwork = cardNetwork;
    this.customerName = customerName;
    this.declinedInfoRow = declinedInfoRow;
    this.declinedLabel = declinedLabel;
    this.merchantId = merchantId;
    this.merchantIdLabel = merchantIdLabel;
    this.merchantIdRow = merchantIdRow;
    this.splitTenderAmountsContainer = splitTenderAmountsContainer;
    this.tlvTextView1 = tlvTextView1;
    this.tlvTextView10 = tlvTextView10;
    this.tlvTextView11 = tlvTextView11;
    this.tlvTextView12 = tlvTextView12;
    this.tlvTextView13 = tlvTextView13;
    this.tlvTextView14 = tlvTextView14;
    this.tlvTextView15 = tlvTextView15;
    this.tlvTextView16 = tlvTextView16;
    this.tlvTextView17 = tlvTextView17;
    this.tlvTextView18 = tlvTextView18;
    this.tlvTextView19 = tlvTextView19;
    this.tlvTextView2 = tlvTextView2;
    this.tlvTextView20 = tlvTextView20;
    this.tlvTextView3 = tlvTextView3;
    this.tlvTextView4 = tlvTextView4;
    this.tlvTextView5 = tlvTextView5;
    this.tlvTextView6 = tlvTextView6;
    this.tlvTextView7 = tlvTextView7;
    this.tlvTextView8 = tlvTextView8;
    this.tlvTextView9 = tlvTextView9;
    this.totalValue = totalValue;
    this.validationModeRow = validationModeRow;
    this.validationModeView = validationModeView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceiptCreditCardDeclinePaymentRowBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, nothing is attached and the row's root layout params are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptCreditCardDeclinePaymentRowBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is never attached during inflation; attaching happens below, before bind runs. So
    // a bind failure when attachToParent is true leaves the row already added to parent, and
    // parent must not be null in that case.
    View root = inflater.inflate(R.layout.receipt_credit_card_decline_payment_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceiptCreditCardDeclinePaymentRowBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by resource name.
    int id;
    // Every lookup sets id before searching, so at any break, id names the view that was not
    // found. The block ends in a return, so control reaches the error path only through a break.
    missingId: {
      id = R.id.cardInfo;
      LinearLayout cardInfo = ViewBindings.findChildViewById(rootView, id);
      if (cardInfo == null) {
        break missingId;
      }

      id = R.id.cardInputType;
      TextView cardInputType = ViewBindings.findChildViewById(rootView, id);
      if (cardInputType == null) {
        break missingId;
      }

      id = R.id.cardLastFour;
      TextView cardLastFour = ViewBindings.findChildViewById(rootView, id);
      if (cardLastFour == null) {
        break missingId;
      }

      id = R.id.cardNetwork;
      TextView cardNetwork = ViewBindings.findChildViewById(rootView, id);
      if (cardNetwork == null) {
        break missingId;
      }

      id = R.id.customerName;
      TextView customerName = ViewBindings.findChildViewById(rootView, id);
      if (customerName == null) {
        break missingId;
      }

      id = R.id.declinedInfoRow;
      LinearLayout declinedInfoRow = ViewBindings.findChildViewById(rootView, id);
      if (declinedInfoRow == null) {
        break missingId;
      }

      id = R.id.declinedLabel;
      TextView declinedLabel = ViewBindings.findChildViewById(rootView, id);
      if (declinedLabel == null) {
        break missingId;
      }

      id = R.id.merchantId;
      TextView merchantId = ViewBindings.findChildViewById(rootView, id);
      if (merchantId == null) {
        break missingId;
      }

      id = R.id.merchantIdLabel;
      TextView merchantIdLabel = ViewBindings.findChildViewById(rootView, id);
      if (merchantIdLabel == null) {
        break missingId;
      }

      id = R.id.merchantIdRow;
      LinearLayout merchantIdRow = ViewBindings.findChildViewById(rootView, id);
      if (merchantIdRow == null) {
        break missingId;
      }

      id = R.id.splitTenderAmountsContainer;
      LinearLayout splitTenderAmountsContainer = ViewBindings.findChildViewById(rootView, id);
      if (splitTenderAmountsContainer == null) {
        break missingId;
      }

      // Lookups stop at the first miss, in string order: 1, 10, 11 … 19, 2, 20, 3 … 9. If both
      // tlvTextView2 and tlvTextView15 are missing, the exception names tlvTextView15, because it
      // is checked earlier.
      id = R.id.tlvTextView1;
      TextView tlvTextView1 = ViewBindings.findChildViewById(rootView, id);
      if (tlvTextView1 == null) {
        break missingId;
      }

      id = R.id.tlvTextView10;
      TextView tlvTextView10 = ViewBindings.findChildViewById(rootView, id);
      if (tlvTextView10 == null) {
        break missingId;
      }

      id = R.id.tlvTextView11;
      TextView tlvTextView11 = ViewBindings.findChildViewById(rootView, id);
      if (tlvTextView11 == null) {
        break missingId;
      }

      id = R.id.tlvTextView12;
      TextView tlvTextView12 = ViewBindings.findChildViewById(rootView, id);
      if (tlvTextView12 == null) {
        break missingId;
      }

      id = R.id.tlvTextView13;
      TextView tlvTextView13 = ViewBindings.findChildViewById(rootView, id);
      if (tlvTextView13 == null) {
        break missingId;
      }

      id = R.id.tlvTextView14;
      TextView tlvTextView14 = ViewBindings.findChildViewById(rootView, id);
      if (tlvTextView14 == null) {
        break missingId;
      }

      id = R.id.tlvTextView15;
      TextView tlvTextView15 = ViewBindings.findChildViewById(rootView, id);
      if (tlvTextView15 == null) {
        break missingId;
      }

      id = R.id.tlvTextView16;
      TextView tlvTextView16 = ViewBindings.findChildViewById(rootView, id);
      if (tlvTextView16 == null) {
        break missingId;
      }

      id = R.id.tlvTextView17;
      TextView tlvTextView17 = ViewBindings.findChildViewById(rootView, id);
      if (tlvTextView17 == null) {
        break missingId;
      }

      id = R.id.tlvTextView18;
      TextView tlvTextView18 = ViewBindings.findChildViewById(rootView, id);
      if (tlvTextView18 == null) {
        break missingId;
      }

      id = R.id.tlvTextView19;
      TextView tlvTextView19 = ViewBindings.findChildViewById(rootView, id);
      if (tlvTextView19 == null) {
        break missingId;
      }

      id = R.id.tlvTextView2;
      TextView tlvTextView2 = ViewBindings.findChildViewById(rootView, id);
      if (tlvTextView2 == null) {
        break missingId;
      }

      id = R.id.tlvTextView20;
      TextView tlvTextView20 = ViewBindings.findChildViewById(rootView, id);
      if (tlvTextView20 == null) {
        break missingId;
      }

      id = R.id.tlvTextView3;
      TextView tlvTextView3 = ViewBindings.findChildViewById(rootView, id);
      if (tlvTextView3 == null) {
        break missingId;
      }

      id = R.id.tlvTextView4;
      TextView tlvTextView4 = ViewBindings.findChildViewById(rootView, id);
      if (tlvTextView4 == null) {
        break missingId;
      }

      id = R.id.tlvTextView5;
      TextView tlvTextView5 = ViewBindings.findChildViewById(rootView, id);
      if (tlvTextView5 == null) {
        break missingId;
      }

      id = R.id.tlvTextView6;
      TextView tlvTextView6 = ViewBindings.findChildViewById(rootView, id);
      if (tlvTextView6 == null) {
        break missingId;
      }

      id = R.id.tlvTextView7;
      TextView tlvTextView7 = ViewBindings.findChildViewById(rootView, id);
      if (tlvTextView7 == null) {
        break missingId;
      }

      id = R.id.tlvTextView8;
      TextView tlvTextView8 = ViewBindings.findChildViewById(rootView, id);
      if (tlvTextView8 == null) {
        break missingId;
      }

      id = R.id.tlvTextView9;
      TextView tlvTextView9 = ViewBindings.findChildViewById(rootView, id);
      if (tlvTextView9 == null) {
        break missingId;
      }

      // These last three lookups run only after all twenty numbered views were found, so a missing
      // totalValue is reported only once every tlvTextView id exists.
      id = R.id.totalValue;
      TextView totalValue = ViewBindings.findChildViewById(rootView, id);
      if (totalValue == null) {
        break missingId;
      }

      id = R.id.validationModeRow;
      LinearLayout validationModeRow = ViewBindings.findChildViewById(rootView, id);
      if (validationModeRow == null) {
        break missingId;
      }

      id = R.id.validationModeView;
      TextView validationModeView = ViewBindings.findChildViewById(rootView, id);
      if (validationModeView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only at this point, after all children are found; a
      // different root type fails here with ClassCastException rather than the missing-view
      // message. Arguments must stay in the constructor's name-sorted order.
      return new ReceiptCreditCardDeclinePaymentRowBinding((LinearLayout) rootView, cardInfo,
          cardInputType, cardLastFour, cardNetwork, customerName, declinedInfoRow, declinedLabel,
          merchantId, merchantIdLabel, merchantIdRow, splitTenderAmountsContainer, tlvTextView1,
          tlvTextView10, tlvTextView11, tlvTextView12, tlvTextView13, tlvTextView14, tlvTextView15,
          tlvTextView16, tlvTextView17, tlvTextView18, tlvTextView19, tlvTextView2, tlvTextView20,
          tlvTextView3, tlvTextView4, tlvTextView5, tlvTextView6, tlvTextView7, tlvTextView8,
          tlvTextView9, totalValue, validationModeRow, validationModeView);
    }
    // The name comes from the id left by the last lookup that ran, which is always the one that
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
