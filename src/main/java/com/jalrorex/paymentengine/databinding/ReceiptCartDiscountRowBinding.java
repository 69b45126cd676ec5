/*
 * Gives typed access to the two text views of the receipt_cart_discount_row layout, whose root
 * must be a LinearLayout. inflate builds the tree and hands it to bind, which finds both views by
 * id before the private constructor runs, so each instance holds both views.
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

public final class ReceiptCartDiscountRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView discountAmount;

  @NonNull
  public final TextView discountName;

  /**
   * Private, so instances come only from bind with both views found.
   */
  private ReceiptCartDiscountRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView discountAmount, @NonNull TextView discountName) {
    this.rootView = rootView;
    this.discountAmount = discountAmount;
    this.discountName = discountName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceiptCartDiscountRowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the row gets no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptCartDiscountRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is never attached by inflate itself; attaching, if asked for, is done by hand below.
    View root = inflater.inflate(R.layout.receipt_cart_discount_row, parent, false);
    // A true flag requires a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceiptCartDiscountRowBinding bind(@NonNull View rootView) {
    // The first missing child breaks out with its id so the error can name it.
    int id;
    missingId: {
      // discountAmount is looked up before discountName, so if both are missing the error names
      // discountAmount.
      id = R.id.discountAmount;
      TextView discountAmount = ViewBindings.findChildViewById(rootView, id);
      if (discountAmount == null) {
        break missingId;
      }

      id = R.id.discountName;
      TextView discountName = ViewBindings.findChildViewById(rootView, id);
      if (discountName == null) {
        break missingId;
      }

      // Casting to LinearLayout fails with a ClassCastException if the row's root is of another
      // type.
      return new ReceiptCartDiscountRowBinding((LinearLayout) rootView, discountAmount,
          discountName);
    }
    // getResourceName gives the failing id in package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
