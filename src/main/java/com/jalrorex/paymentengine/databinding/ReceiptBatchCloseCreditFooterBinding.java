/*
 * Connects the credit batch-close footer layout to typed references for its root RelativeLayout
 * and twelve TextViews. Seven of the TextViews carry a credit prefix, and five are title views
 * named TitleTV. Callers either use one of the two inflate methods, both of which end in bind, or
 * pass an existing view tree straight to bind. bind searches for every required child by id and
 * builds the object only after all twelve are found, so no public field of a returned instance is
 * null.
 */
package com.jalrorex.paymentengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.paymentengine.R;

public final class ReceiptBatchCloseCreditFooterBinding implements ViewBinding {
  /**
   * Holds the same view bind received, cast to RelativeLayout, and is exposed only through
   * getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Several credit fields pair by name with a title field further down; for example,
   * creditTotalTipTV pairs with totalTipTitleTV. creditRecordsTV and creditTotalTV have no title
   * field in this class.
   */
  @NonNull
  public final TextView creditNonCashFeeTV;

  @NonNull
  public final TextView creditRecordsTV;

  @NonNull
  public final TextView creditTotalTV;

  @NonNull
  public final TextView creditTotalTipTV;

  @NonNull
  public final TextView creditTotalWithoutFeeTipTV;

  @NonNull
  public final TextView creditTotalWithoutNonCashTV;

  @NonNull
  public final TextView creditTotalWithoutTipTV;

  @NonNull
  public final TextView nonCashFeeTitleTV;

  @NonNull
  public final TextView totalTipTitleTV;

  @NonNull
  public final TextView totalWithoutFeeTipTitleTV;

  @NonNull
  public final TextView totalWithoutNonCashTitleTV;

  @NonNull
  public final TextView totalWithoutTipTitleTV;

  /**
   * Private, so bind is the only way to get an instance, and each argument has already been
   * checked for null there.
   */
  private ReceiptBatchCloseCreditFooterBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView creditNonCashFeeTV, @NonNull TextView creditRecordsTV,
      @NonNull TextView creditTotalTV, @NonNull TextView creditTotalTipTV,
      @NonNull TextView creditTotalWithoutFeeTipTV, @NonNull TextView creditTotalWithoutNonCashTV,
      @NonNull TextView creditTotalWithoutTipTV, @NonNull TextView nonCashFeeTitleTV,
      @NonNull TextView totalTipTitleTV, @NonNull TextView totalWithoutFeeTipTitleTV,
      @NonNull TextView totalWithoutNonCashTitleTV, @NonNull TextView totalWithoutTipTitleTV) {
    this.rootView = rootView;
    this.creditNonCashFeeTV = creditNonCashFeeTV;
    this.creditRecordsTV = creditRecordsTV;
    this.creditTotalTV = creditTotalTV;
    this.creditTotalTipTV = creditTotalTipTV;
    this.creditTotalWithoutFeeTipTV = creditTotalWithoutFeeTipTV;
    this.creditTotalWithoutNonCashTV = creditTotalWithoutNonCashTV;
    this.creditTotalWithoutTipTV = creditTotalWithoutTipTV;
    this.nonCashFeeTitleTV = nonCashFeeTitleTV;
    this.totalTipTitleTV = totalTipTitleTV;
    this.totalWithoutFeeTipTitleTV = totalWithoutFeeTipTitleTV;
    this.totalWithoutNonCashTitleTV = totalWithoutNonCashTitleTV;
    this.totalWithoutTipTitleTV = totalWithoutTipTitleTV;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root's layout_ attributes are not resolved against any container and
   * the returned view stays detached.
   */
  @NonNull
  public static ReceiptBatchCloseCreditFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptBatchCloseCreditFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when attaching is requested. inflate with true would
    // return parent rather than the layout root, and bind needs the root itself. Passing parent
    // still lets its layout params apply to the root.
    View root = inflater.inflate(R.layout.receipt_batch_close_credit_footer, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is then called on
    // it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the RelativeLayout root of this layout. Otherwise the cast in the return
   * statement throws ClassCastException, even when every id is present.
   */
  @NonNull
  public static ReceiptBatchCloseCreditFooterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup writes its id into id before searching. Breaking out of this block therefore
    // leaves id set to the first missing view in this order, and the views after it are never
    // looked up.
    missingId: {
      id = R.id.creditNonCashFeeTV;
      TextView creditNonCashFeeTV = ViewBindings.findChildViewById(rootView, id);
      if (creditNonCashFeeTV == null) {
        break missingId;
      }

      id = R.id.creditRecordsTV;
      TextView creditRecordsTV = ViewBindings.findChildViewById(rootView, id);
      if (creditRecordsTV == null) {
        break missingId;
      }

      id = R.id.creditTotalTV;
      TextView creditTotalTV = ViewBindings.findChildViewById(rootView, id);
      if (creditTotalTV == null) {
        break missingId;
      }

      id = R.id.creditTotalTipTV;
      TextView creditTotalTipTV = ViewBindings.findChildViewById(rootView, id);
      if (creditTotalTipTV == null) {
        break missingId;
      }

      id = R.id.creditTotalWithoutFeeTipTV;
      TextView creditTotalWithoutFeeTipTV = ViewBindings.findChildViewById(rootView, id);
      if (creditTotalWithoutFeeTipTV == null) {
        break missingId;
      }

      id = R.id.creditTotalWithoutNonCashTV;
      TextView creditTotalWithoutNonCashTV = ViewBindings.findChildViewById(rootView, id);
      if (creditTotalWithoutNonCashTV == null) {
        break missingId;
      }

      id = R.id.creditTotalWithoutTipTV;
      TextView creditTotalWithoutTipTV = ViewBindings.findChildViewById(rootView, id);
      if (creditTotalWithoutTipTV == null) {
        break missingId;
      }

      id = R.id.nonCashFeeTitleTV;
      TextView nonCashFeeTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (nonCashFeeTitleTV == null) {
        break missingId;
      }

      id = R.id.totalTipTitleTV;
      TextView totalTipTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (totalTipTitleTV == null) {
        break missingId;
      }

      id = R.id.totalWithoutFeeTipTitleTV;
      TextView totalWithoutFeeTipTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (totalWithoutFeeTipTitleTV == null) {
        break missingId;
      }

      id = R.id.totalWithoutNonCashTitleTV;
      TextView totalWithoutNonCashTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (totalWithoutNonCashTitleTV == null) {
        break missingId;
      }

      id = R.id.totalWithoutTipTitleTV;
      TextView totalWithoutTipTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (totalWithoutTipTitleTV == null) {
        break missingId;
      }

      return new ReceiptBatchCloseCreditFooterBinding((RelativeLayout) rootView, creditNonCashFeeTV,
          creditRecordsTV, creditTotalTV, creditTotalTipTV, creditTotalWithoutFeeTipTV,
          creditTotalWithoutNonCashTV, creditTotalWithoutTipTV, nonCashFeeTitleTV, totalTipTitleTV,
          totalWithoutFeeTipTitleTV, totalWithoutNonCashTitleTV, totalWithoutTipTitleTV);
    }
    // Example: if creditTotalTipTV is absent, id still holds R.id.creditTotalTipTV.
    // getResourceName turns it into a name of the form package:id/creditTotalTipTV, and the
    // exception message ends with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
