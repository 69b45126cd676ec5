/*
 * Binds a two-field split tender payment row, amount and sale type, rooted at a LinearLayout.
 * inflate parses the layout, attaches it only on request, and hands its root to bind. bind
 * requires both ids and throws, naming the first absent one, if either is missing.
 */
package com.jalrorex.paengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.paengine.R;

public final class SplitTenderPaymentDetailsRowTransactionDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView paymentAmountTextViewST;

  @NonNull
  public final TextView saleTypetextViewST;

  /**
   * Private, so bind is the only constructor path; both TextViews are already null-checked there.
   */
  private SplitTenderPaymentDetailsRowTransactionDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView paymentAmountTextViewST, @NonNull TextView saleTypetextViewST) {
    this.rootView = rootView;
    this.paymentAmountTextViewST = paymentAmountTextViewST;
    this.saleTypetextViewST = saleTypetextViewST;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplitTenderPaymentDetailsRowTransactionDetailsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplitTenderPaymentDetailsRowTransactionDetailsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params here; attaching separately keeps the row root as bind's
    // input. A null parent with attachToParent true throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.split_tender_payment_details_row_transaction_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplitTenderPaymentDetailsRowTransactionDetailsBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the exception can name the missing view.
    int id;
    // If paymentAmountTextViewST is absent, the break leaves id equal to its id and
    // saleTypetextViewST is never looked up.
    missingId: {
      id = R.id.paymentAmountTextViewST;
      TextView paymentAmountTextViewST = ViewBindings.findChildViewById(rootView, id);
      if (paymentAmountTextViewST == null) {
        break missingId;
      }

      id = R.id.saleTypetextViewST;
      TextView saleTypetextViewST = ViewBindings.findChildViewById(rootView, id);
      if (saleTypetextViewST == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new SplitTenderPaymentDetailsRowTransactionDetailsBinding((LinearLayout) rootView,
          paymentAmountTextViewST, saleTypetextViewST);
    }
    // The exception message carries the id's package:type/entry resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
