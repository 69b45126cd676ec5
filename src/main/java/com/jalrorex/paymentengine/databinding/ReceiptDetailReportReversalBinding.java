/*
 * Binds the receipt_detail_report_reversal layout, whose root is a RelativeLayout, to one
 * ImageView and four TextViews. Views come from the inflate overloads or an existing root, and
 * both paths end in bind. bind finds each child by id, casts the root and builds the instance. The
 * first id with no matching child becomes a NullPointerException naming it.
 */
package com.jalrorex.paymentengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.paymentengine.R;

public final class ReceiptDetailReportReversalBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The only child that is not a TextView. It uses the same generic lookup, so a view with this id
   * of another type throws ClassCastException in bind.
   */
  @NonNull
  public final ImageView divider;

  @NonNull
  public final TextView refund;

  @NonNull
  public final TextView refundTv;

  @NonNull
  public final TextView voidTitle;

  @NonNull
  public final TextView voidTv;

  /**
   * Private; bind is the only caller and has already rejected any missing view.
   */
  private ReceiptDetailReportReversalBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView divider, @NonNull TextView refund, @NonNull TextView refundTv,
      @NonNull TextView voidTitle, @NonNull TextView voidTv) {
    this.rootView = rootView;
    this.divider = divider;
    this.refund = refund;
    this.refundTv = refundTv;
    this.voidTitle = voidTitle;
    this.voidTv = voidTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceiptDetailReportReversalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptDetailReportReversalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes LayoutParams; attaching, when requested, happens by addView below.
    View root = inflater.inflate(R.layout.receipt_detail_report_reversal, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up divider, refund, refundTv, voidTitle and voidTv in that order, stopping at the first
   * one that is absent.
   */
  @NonNull
  public static ReceiptDetailReportReversalBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by resource name.
    int id;
    // Any break jumps past the return to the throw, with id holding the failed lookup.
    missingId: {
      id = R.id.divider;
      ImageView divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.refund;
      TextView refund = ViewBindings.findChildViewById(rootView, id);
      if (refund == null) {
        break missingId;
      }

      id = R.id.refundTv;
      TextView refundTv = ViewBindings.findChildViewById(rootView, id);
      if (refundTv == null) {
        break missingId;
      }

      id = R.id.voidTitle;
      TextView voidTitle = ViewBindings.findChildViewById(rootView, id);
      if (voidTitle == null) {
        break missingId;
      }

      id = R.id.voidTv;
      TextView voidTv = ViewBindings.findChildViewById(rootView, id);
      if (voidTv == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout.
      return new ReceiptDetailReportReversalBinding((RelativeLayout) rootView, divider, refund,
          refundTv, voidTitle, voidTv);
    }
    // getResourceName turns the failed id into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
