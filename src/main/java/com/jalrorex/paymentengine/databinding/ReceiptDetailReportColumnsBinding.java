/*
 * Binds the receipt_detail_report_columns layout, a LinearLayout holding eight TextViews, to typed
 * fields. inflate creates the view tree and hands it to bind, which finds each TextView by id,
 * casts the root and builds the instance; a missing id ends in a NullPointerException naming that
 * id. The field set matches ReceiptDetailReportItemBinding except for txnNumTV, which only the
 * item binding has.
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

public final class ReceiptDetailReportColumnsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView amountTV;

  @NonNull
  public final TextView authTV;

  @NonNull
  public final TextView cardTypeTV;

  @NonNull
  public final TextView cdTV;

  @NonNull
  public final TextView lastFourTV;

  @NonNull
  public final TextView saleTypeTV;

  @NonNull
  public final TextView subTotalTV;

  @NonNull
  public final TextView tipTV;

  /**
   * Private; the only caller is bind, after every lookup has succeeded.
   */
  private ReceiptDetailReportColumnsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView amountTV, @NonNull TextView authTV, @NonNull TextView cardTypeTV,
      @NonNull TextView cdTV, @NonNull TextView lastFourTV, @NonNull TextView saleTypeTV,
      @NonNull TextView subTotalTV, @NonNull TextView tipTV) {
    this.rootView = rootView;
    this.amountTV = amountTV;
    this.authTV = authTV;
    this.cardTypeTV = cardTypeTV;
    this.cdTV = cdTV;
    this.lastFourTV = lastFourTV;
    this.saleTypeTV = saleTypeTV;
    this.subTotalTV = subTotalTV;
    this.tipTV = tipTV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceiptDetailReportColumnsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptDetailReportColumnsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build LayoutParams. Any attaching is done by addView below, so
    // the view passed to bind is always the layout's own root.
    View root = inflater.inflate(R.layout.receipt_detail_report_columns, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order, starting with amountTV, and stop at the first id with no matching
   * child. That id is reported and the remaining ids are not checked.
   */
  @NonNull
  public static ReceiptDetailReportColumnsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by resource name.
    int id;
    // A break leaves this block with id still set to the lookup that failed, skipping the return.
    missingId: {
      id = R.id.amountTV;
      TextView amountTV = ViewBindings.findChildViewById(rootView, id);
      if (amountTV == null) {
        break missingId;
      }

      id = R.id.authTV;
      TextView authTV = ViewBindings.findChildViewById(rootView, id);
      if (authTV == null) {
        break missingId;
      }

      id = R.id.cardTypeTV;
      TextView cardTypeTV = ViewBindings.findChildViewById(rootView, id);
      if (cardTypeTV == null) {
        break missingId;
      }

      id = R.id.cdTV;
      TextView cdTV = ViewBindings.findChildViewById(rootView, id);
      if (cdTV == null) {
        break missingId;
      }

      id = R.id.lastFourTV;
      TextView lastFourTV = ViewBindings.findChildViewById(rootView, id);
      if (lastFourTV == null) {
        break missingId;
      }

      id = R.id.saleTypeTV;
      TextView saleTypeTV = ViewBindings.findChildViewById(rootView, id);
      if (saleTypeTV == null) {
        break missingId;
      }

      id = R.id.subTotalTV;
      TextView subTotalTV = ViewBindings.findChildViewById(rootView, id);
      if (subTotalTV == null) {
        break missingId;
      }

      id = R.id.tipTV;
      TextView tipTV = ViewBindings.findChildViewById(rootView, id);
      if (tipTV == null) {
        break missingId;
      }

      // Because of this cast, a root that is not a LinearLayout fails even when all eight children
      // exist.
      return new ReceiptDetailReportColumnsBinding((LinearLayout) rootView, amountTV, authTV,
          cardTypeTV, cdTV, lastFourTV, saleTypeTV, subTotalTV, tipTV);
    }
    // getResourceName turns the numeric id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
