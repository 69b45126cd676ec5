/*
 * Connects the EBT batch-close footer layout to its RelativeLayout root and four TextViews: three
 * EBT figures and one tip title. Both inflate methods pass the inflated root to bind. bind
 * confirms that all four views exist before calling the private constructor, so every field of a
 * returned instance is non-null.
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

public final class ReceiptBatchCloseEbtFooterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView ebtRecordsTV;

  @NonNull
  public final TextView ebtTotalTV;

  @NonNull
  public final TextView ebtTotalTipTV;

  @NonNull
  public final TextView totalTipTitleTV;

  /**
   * Reached only from bind, after every lookup has succeeded.
   */
  private ReceiptBatchCloseEbtFooterBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView ebtRecordsTV, @NonNull TextView ebtTotalTV, @NonNull TextView ebtTotalTipTV,
      @NonNull TextView totalTipTitleTV) {
    this.rootView = rootView;
    this.ebtRecordsTV = ebtRecordsTV;
    this.ebtTotalTV = ebtTotalTV;
    this.ebtTotalTipTV = ebtTotalTipTV;
    this.totalTipTitleTV = totalTipTitleTV;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceiptBatchCloseEbtFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptBatchCloseEbtFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding the view separately keeps the layout root, not parent, as
    // the view handed to bind. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.receipt_batch_close_ebt_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceiptBatchCloseEbtFooterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in a fixed order and stop at the first failure. For example, if ebtTotalTV is
    // missing, ebtTotalTipTV and totalTipTitleTV are not looked up, and id keeps R.id.ebtTotalTV
    // for the message below.
    missingId: {
      id = R.id.ebtRecordsTV;
      TextView ebtRecordsTV = ViewBindings.findChildViewById(rootView, id);
      if (ebtRecordsTV == null) {
        break missingId;
      }

      id = R.id.ebtTotalTV;
      TextView ebtTotalTV = ViewBindings.findChildViewById(rootView, id);
      if (ebtTotalTV == null) {
        break missingId;
      }

      id = R.id.ebtTotalTipTV;
      TextView ebtTotalTipTV = ViewBindings.findChildViewById(rootView, id);
      if (ebtTotalTipTV == null) {
        break missingId;
      }

      id = R.id.totalTipTitleTV;
      TextView totalTipTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (totalTipTitleTV == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView holds all four views but is not itself a
      // RelativeLayout.
      return new ReceiptBatchCloseEbtFooterBinding((RelativeLayout) rootView, ebtRecordsTV,
          ebtTotalTV, ebtTotalTipTV, totalTipTitleTV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
