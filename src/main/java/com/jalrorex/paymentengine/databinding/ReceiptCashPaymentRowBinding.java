/*
 * Wraps one inflated receipt row and exposes its eight required child views as typed final fields,
 * so callers can fill them without repeated id lookups. Both inflate overloads lead to bind, which
 * looks up each child by id in a fixed order. It builds the holder only when every lookup
 * succeeds. A missing child stops binding with a NullPointerException that names that child's
 * resource, so a layout that drops or renames an id fails at bind time.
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

public final class ReceiptCashPaymentRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView changeDueLabel;

  @NonNull
  public final TextView changeDueValue;

  @NonNull
  public final TextView customerName;

  @NonNull
  public final TextView saleType;

  @NonNull
  public final TextView splitTenderTotalValue;

  @NonNull
  public final TextView tenderedLabel;

  @NonNull
  public final TextView tenderedValue;

  /**
   * Typed as plain View, so any widget may carry this id; unlike the TextView fields, no narrower
   * cast can fail here.
   */
  @NonNull
  public final View transactionDivider;

  private ReceiptCashPaymentRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView changeDueLabel, @NonNull TextView changeDueValue,
      @NonNull TextView customerName, @NonNull TextView saleType,
      @NonNull TextView splitTenderTotalValue, @NonNull TextView tenderedLabel,
      @NonNull TextView tenderedValue, @NonNull View transactionDivider) {
    this.rootView = rootView;
    this.changeDueLabel = changeDueLabel;
    this.changeDueValue = changeDueValue;
    this.customerName = customerName;
    this.saleType = saleType;
    this.splitTenderTotalValue = splitTenderTotalValue;
    this.tenderedLabel = tenderedLabel;
    this.tenderedValue = tenderedValue;
    this.transactionDivider = transactionDivider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceiptCashPaymentRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptCashPaymentRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes attachToRoot false and attaches by hand afterwards, so parent only
    // supplies layout params here; when attachToParent is true the caller must pass a non-null
    // parent or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.receipt_cash_payment_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceiptCashPaymentRowBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by resource name.
    int id;
    // A failed lookup breaks out of this block with id still holding the missing resource. That
    // skips the return and falls through to the error path; the block can only end normally by
    // returning.
    missingId: {
      id = R.id.changeDueLabel;
      TextView changeDueLabel = ViewBindings.findChildViewById(rootView, id);
      if (changeDueLabel == null) {
        break missingId;
      }

      id = R.id.changeDueValue;
      TextView changeDueValue = ViewBindings.findChildViewById(rootView, id);
      if (changeDueValue == null) {
        break missingId;
      }

      id = R.id.customerName;
      TextView customerName = ViewBindings.findChildViewById(rootView, id);
      if (customerName == null) {
        break missingId;
      }

      id = R.id.saleType;
      TextView saleType = ViewBindings.findChildViewById(rootView, id);
      if (saleType == null) {
        break missingId;
      }

      id = R.id.splitTenderTotalValue;
      TextView splitTenderTotalValue = ViewBindings.findChildViewById(rootView, id);
      if (splitTenderTotalValue == null) {
        break missingId;
      }

      id = R.id.tenderedLabel;
      TextView tenderedLabel = ViewBindings.findChildViewById(rootView, id);
      if (tenderedLabel == null) {
        break missingId;
      }

      id = R.id.tenderedValue;
      TextView tenderedValue = ViewBindings.findChildViewById(rootView, id);
      if (tenderedValue == null) {
        break missingId;
      }

      id = R.id.transactionDivider;
      View transactionDivider = ViewBindings.findChildViewById(rootView, id);
      if (transactionDivider == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout; any other root type throws ClassCastException here
      // even after every child was found.
      return new ReceiptCashPaymentRowBinding((LinearLayout) rootView, changeDueLabel,
          changeDueValue, customerName, saleType, splitTenderTotalValue, tenderedLabel,
          tenderedValue, transactionDivider);
    }
    // Converts the numeric id into its full resource name, in package:id/entry form, so the
    // message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
