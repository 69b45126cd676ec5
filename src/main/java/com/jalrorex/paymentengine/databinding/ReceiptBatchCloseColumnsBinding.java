/*
 * Wraps the root of R.layout.receipt_batch_close_columns with no child fields. inflate builds the
 * layout, and bind only checks for null and casts; ReceiptBatchCloseBinding uses bind for its
 * three column-header views.
 */
package com.jalrorex.paymentengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalrorex.paymentengine.R;

public final class ReceiptBatchCloseColumnsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ReceiptBatchCloseColumnsBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceiptBatchCloseColumnsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptBatchCloseColumnsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.receipt_batch_close_columns, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceiptBatchCloseColumnsBinding bind(@NonNull View rootView) {
    // An explicit check, since bind looks up no children that would otherwise reject a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the root is not a LinearLayout.
    return new ReceiptBatchCloseColumnsBinding((LinearLayout) rootView);
  }
}
