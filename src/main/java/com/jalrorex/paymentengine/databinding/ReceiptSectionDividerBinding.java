/*
 * Wraps the receipt_section_divider layout, which has no child views bound, so the binding holds
 * only its root view. inflate builds that view and hands it to bind, and bind accepts any non-null
 * view as the root.
 */
package com.jalrorex.paymentengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalrorex.paymentengine.R;

/**
 * A view binding class for the layout receipt_section_divider.xml.
 *
 * <p>The root view of the binding is: {@code rootView}
 */
public final class ReceiptSectionDividerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ReceiptSectionDividerBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceiptSectionDividerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptSectionDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; a true attachToParent requires a non-null parent for
    // addView.
    View root = inflater.inflate(R.layout.receipt_section_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceiptSectionDividerBinding bind(@NonNull View rootView) {
    // No children are looked up, so the only check is on the root itself; a null root throws with
    // the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ReceiptSectionDividerBinding(rootView);
  }
}
