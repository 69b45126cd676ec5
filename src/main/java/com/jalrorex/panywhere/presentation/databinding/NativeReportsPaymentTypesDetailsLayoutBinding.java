/*
 * Binds a payment-type details row: a ConstraintLayout root with payment type, count and total
 * text views, a colour swatch view, a bottom divider and an inner ConstraintLayout container.
 * Instances are created through bind, either directly or after one of the inflate overloads. bind
 * resolves all six children in a fixed order and throws a NullPointerException naming the first
 * one it cannot find, so every public field is non-null on a returned instance.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;

public final class NativeReportsPaymentTypesDetailsLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  /**
   * Typed as plain View, like paymentTypeColor, so callers get only View methods without casting.
   */
  @NonNull
  public final View bottomDivider;

  @NonNull
  public final TextView count;

  /**
   * Found by its own id among the children, so it is a different view from rootLayout even though
   * both are ConstraintLayouts.
   */
  @NonNull
  public final ConstraintLayout nativeReportsPaymentTypesDetailsContainer;

  @NonNull
  public final TextView paymentType;

  @NonNull
  public final View paymentTypeColor;

  @NonNull
  public final TextView total;

  private NativeReportsPaymentTypesDetailsLayoutBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull View bottomDivider, @NonNull TextView count,
      @NonNull ConstraintLayout nativeReportsPaymentTypesDetailsContainer,
      @NonNull TextView paymentType, @NonNull View paymentTypeColor, @NonNull TextView total) {
    this.rootLayout = rootLayout;
    this.bottomDivider = bottomDivider;
    this.count = count;
    this.nativeReportsPaymentTypesDetailsContainer = nativeReportsPaymentTypesDetailsContainer;
    this.paymentType = paymentType;
    this.paymentTypeColor = paymentTypeColor;
    this.total = total;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static NativeReportsPaymentTypesDetailsLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false and attaches by hand afterwards; when attachToParent is true,
   * parent must be non-null because addView is called on it.
   */
  @NonNull
  public static NativeReportsPaymentTypesDetailsLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.native_reports_payment_types_details_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks bottom_divider, count, the container, payment_type, payment_type_color and total, in
   * that order. For example, a layout lacking both count and total reports count, since the block
   * is left at the first null.
   */
  @NonNull
  public static NativeReportsPaymentTypesDetailsLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first child view that is missing.
    int id;
    missingId: {
      id = R.id.bottom_divider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.count;
      TextView count = ViewBindings.findChildViewById(rootView, id);
      if (count == null) {
        break missingId;
      }

      id = R.id.native_reports_payment_types_details_container;
      ConstraintLayout nativeReportsPaymentTypesDetailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (nativeReportsPaymentTypesDetailsContainer == null) {
        break missingId;
      }

      id = R.id.payment_type;
      TextView paymentType = ViewBindings.findChildViewById(rootView, id);
      if (paymentType == null) {
        break missingId;
      }

      id = R.id.payment_type_color;
      View paymentTypeColor = ViewBindings.findChildViewById(rootView, id);
      if (paymentTypeColor == null) {
        break missingId;
      }

      id = R.id.total;
      TextView total = ViewBindings.findChildViewById(rootView, id);
      if (total == null) {
        break missingId;
      }

      // The root is cast only after all six lookups succeed, so a root that is not a
      // ConstraintLayout fails here with ClassCastException.
      return new NativeReportsPaymentTypesDetailsLayoutBinding((ConstraintLayout) rootView,
          bottomDivider, count, nativeReportsPaymentTypesDetailsContainer, paymentType,
          paymentTypeColor, total);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
