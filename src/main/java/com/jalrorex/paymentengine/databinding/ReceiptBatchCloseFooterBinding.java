/*
 * Binds the general batch-close footer layout to its RelativeLayout root and fourteen TextViews,
 * arranged by name as seven value and title pairs. Values such as totalTV and recordsTV sit beside
 * titles such as totalTitle and recordsTitle. A caller inflates the layout, or supplies an already
 * inflated tree, and bind resolves all fourteen children before an instance exists. After that,
 * the fields stay fixed references into that one view tree.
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

public final class ReceiptBatchCloseFooterBinding implements ViewBinding {
  /**
   * Held privately; callers reach it through getRoot, for example to add the footer to a list or
   * container.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView nonCashFeeTV;

  @NonNull
  public final TextView nonCashFeeTitleTV;

  @NonNull
  public final TextView recordsTV;

  /**
   * recordsTitle and totalTitle lack the TV suffix that the other title fields carry, so they must
   * be referenced exactly as spelled.
   */
  @NonNull
  public final TextView recordsTitle;

  @NonNull
  public final TextView totalTV;

  @NonNull
  public final TextView totalTipTV;

  @NonNull
  public final TextView totalTipTitleTV;

  @NonNull
  public final TextView totalTitle;

  @NonNull
  public final TextView totalWithoutFeeTipTV;

  @NonNull
  public final TextView totalWithoutFeeTipTitleTV;

  @NonNull
  public final TextView totalWithoutNonCashTV;

  @NonNull
  public final TextView totalWithoutNonCashTitleTV;

  @NonNull
  public final TextView totalWithoutTipTV;

  @NonNull
  public final TextView totalWithoutTipTitleTV;

  /**
   * Only bind calls this, passing views already checked against null in the same order as the
   * parameters.
   */
  private ReceiptBatchCloseFooterBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView nonCashFeeTV, @NonNull TextView nonCashFeeTitleTV,
      @NonNull TextView recordsTV, @NonNull TextView recordsTitle, @NonNull TextView totalTV,
      @NonNull TextView totalTipTV, @NonNull TextView totalTipTitleTV, @NonNull TextView totalTitle,
      @NonNull TextView totalWithoutFeeTipTV, @NonNull TextView totalWithoutFeeTipTitleTV,
      @NonNull TextView totalWithoutNonCashTV, @NonNull TextView totalWithoutNonCashTitleTV,
      @NonNull TextView totalWithoutTipTV, @NonNull TextView totalWithoutTipTitleTV) {
    this.rootView = rootView;
    this.nonCashFeeTV = nonCashFeeTV;
    this.nonCashFeeTitleTV = nonCashFeeTitleTV;
    this.recordsTV = recordsTV;
    this.recordsTitle = recordsTitle;
    this.totalTV = totalTV;
    this.totalTipTV = totalTipTV;
    this.totalTipTitleTV = totalTipTitleTV;
    this.totalTitle = totalTitle;
    this.totalWithoutFeeTipTV = totalWithoutFeeTipTV;
    this.totalWithoutFeeTipTitleTV = totalWithoutFeeTipTitleTV;
    this.totalWithoutNonCashTV = totalWithoutNonCashTV;
    this.totalWithoutNonCashTitleTV = totalWithoutNonCashTitleTV;
    this.totalWithoutTipTV = totalWithoutTipTV;
    this.totalWithoutTipTitleTV = totalWithoutTipTitleTV;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Leaves the root detached and without a parent for resolving its layout_ attributes; the caller
   * must add it to a container itself.
   */
  @NonNull
  public static ReceiptBatchCloseFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptBatchCloseFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false here ensures the inflated layout root is what bind receives. Attaching is done by
    // the explicit addView below when requested.
    View root = inflater.inflate(R.layout.receipt_batch_close_footer, parent, false);
    // Runs only when attachToParent is true, which requires parent to be non-null. The view is
    // added before bind, so a missing child still throws after the root has joined parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view, but succeeds only for a RelativeLayout whose subtree contains all fourteen
   * ids.
   */
  @NonNull
  public static ReceiptBatchCloseFooterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each search, so when a lookup returns null and breaks out, id names
    // exactly that missing view. Any views after it in this sequence are skipped.
    missingId: {
      id = R.id.nonCashFeeTV;
      TextView nonCashFeeTV = ViewBindings.findChildViewById(rootView, id);
      if (nonCashFeeTV == null) {
        break missingId;
      }

      id = R.id.nonCashFeeTitleTV;
      TextView nonCashFeeTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (nonCashFeeTitleTV == null) {
        break missingId;
      }

      id = R.id.recordsTV;
      TextView recordsTV = ViewBindings.findChildViewById(rootView, id);
      if (recordsTV == null) {
        break missingId;
      }

      id = R.id.recordsTitle;
      TextView recordsTitle = ViewBindings.findChildViewById(rootView, id);
      if (recordsTitle == null) {
        break missingId;
      }

      id = R.id.totalTV;
      TextView totalTV = ViewBindings.findChildViewById(rootView, id);
      if (totalTV == null) {
        break missingId;
      }

      id = R.id.totalTipTV;
      TextView totalTipTV = ViewBindings.findChildViewById(rootView, id);
      if (totalTipTV == null) {
        break missingId;
      }

      id = R.id.totalTipTitleTV;
      TextView totalTipTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (totalTipTitleTV == null) {
        break missingId;
      }

      id = R.id.totalTitle;
      TextView totalTitle = ViewBindings.findChildViewById(rootView, id);
      if (totalTitle == null) {
        break missingId;
      }

      id = R.id.totalWithoutFeeTipTV;
      TextView totalWithoutFeeTipTV = ViewBindings.findChildViewById(rootView, id);
      if (totalWithoutFeeTipTV == null) {
        break missingId;
      }

      id = R.id.totalWithoutFeeTipTitleTV;
      TextView totalWithoutFeeTipTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (totalWithoutFeeTipTitleTV == null) {
        break missingId;
      }

      id = R.id.totalWithoutNonCashTV;
      TextView totalWithoutNonCashTV = ViewBindings.findChildViewById(rootView, id);
      if (totalWithoutNonCashTV == null) {
        break missingId;
      }

      id = R.id.totalWithoutNonCashTitleTV;
      TextView totalWithoutNonCashTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (totalWithoutNonCashTitleTV == null) {
        break missingId;
      }

      id = R.id.totalWithoutTipTV;
      TextView totalWithoutTipTV = ViewBindings.findChildViewById(rootView, id);
      if (totalWithoutTipTV == null) {
        break missingId;
      }

      id = R.id.totalWithoutTipTitleTV;
      TextView totalWithoutTipTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (totalWithoutTipTitleTV == null) {
        break missingId;
      }

      // The cast is reached only after all fourteen lookups succeed. A root of another type fails
      // here with ClassCastException rather than with the missing-view message.
      return new ReceiptBatchCloseFooterBinding((RelativeLayout) rootView, nonCashFeeTV,
          nonCashFeeTitleTV, recordsTV, recordsTitle, totalTV, totalTipTV, totalTipTitleTV,
          totalTitle, totalWithoutFeeTipTV, totalWithoutFeeTipTitleTV, totalWithoutNonCashTV,
          totalWithoutNonCashTitleTV, totalWithoutTipTV, totalWithoutTipTitleTV);
    }
    // Example: if totalWithoutTipTV is missing, id holds R.id.totalWithoutTipTV. The exception
    // message reads "Missing required view with ID: " followed by that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
