/*
 * Gives typed access to the receipt layout: four LinearLayout containers, an ImageView, a
 * TextView, and two nested bindings for included sub-layouts. inflate builds the tree and passes
 * it to bind, which finds each view by id and, for the two included parts, builds their own
 * bindings from the views it finds. Fields are set only once all lookups succeed, so the nested
 * bindings and plain views always come from the same inflated tree.
 */
package com.jalrorex.paymentengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.paymentengine.R;

public final class ReceiptBinding implements ViewBinding {
  /**
   * Root passed to bind and returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout discountsContainer;

  @NonNull
  public final LinearLayout itemsContainer;

  @NonNull
  public final ImageView qrCode;

  @NonNull
  public final LinearLayout qrCodeContainer;

  @NonNull
  public final TextView qrInstructions;

  /**
   * A whole binding for an included layout, rather than a view; its own fields are reached through
   * it, for example receiptHeader's views.
   */
  @NonNull
  public final ReceiptHeaderBinding receiptHeader;

  @NonNull
  public final ReceiptLoyaltyStatusRowBinding receiptLoyaltyStatus;

  @NonNull
  public final LinearLayout transactionContainer;

  /**
   * Private; reached only from bind with every view and nested binding already resolved.
   */
  private ReceiptBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout discountsContainer, @NonNull LinearLayout itemsContainer,
      @NonNull ImageView qrCode, @NonNull LinearLayout qrCodeContainer,
      @NonNull TextView qrInstructions, @NonNull ReceiptHeaderBinding receiptHeader,
      @NonNull ReceiptLoyaltyStatusRowBinding receiptLoyaltyStatus,
      @NonNull LinearLayout transactionContainer) {
    this.rootView = rootView;
    this.discountsContainer = discountsContainer;
    this.itemsContainer = itemsContainer;
    this.qrCode = qrCode;
    this.qrCodeContainer = qrCodeContainer;
    this.qrInstructions = qrInstructions;
    this.receiptHeader = receiptHeader;
    this.receiptLoyaltyStatus = receiptLoyaltyStatus;
    this.transactionContainer = transactionContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceiptBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent for layout params and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always inflates without attaching so the returned view is the receipt root; the parent, if
    // any, only shapes its layout params.
    View root = inflater.inflate(R.layout.receipt, parent, false);
    // With attachToParent true, parent must be non-null or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceiptBinding bind(@NonNull View rootView) {
    // The first missing child breaks out with its id so the error can name it.
    int id;
    missingId: {
      // Lookups run in field order; the first one that fails leaves its id in id for the error
      // below.
      id = R.id.discountsContainer;
      LinearLayout discountsContainer = ViewBindings.findChildViewById(rootView, id);
      if (discountsContainer == null) {
        break missingId;
      }

      id = R.id.itemsContainer;
      LinearLayout itemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemsContainer == null) {
        break missingId;
      }

      id = R.id.qrCode;
      ImageView qrCode = ViewBindings.findChildViewById(rootView, id);
      if (qrCode == null) {
        break missingId;
      }

      id = R.id.qrCodeContainer;
      LinearLayout qrCodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeContainer == null) {
        break missingId;
      }

      id = R.id.qrInstructions;
      TextView qrInstructions = ViewBindings.findChildViewById(rootView, id);
      if (qrInstructions == null) {
        break missingId;
      }

      // The included layout is looked up by receipt_header, which differs from the field name
      // receiptHeader, so an error for it names receipt_header.
      id = R.id.receipt_header;
      View receiptHeader = ViewBindings.findChildViewById(rootView, id);
      if (receiptHeader == null) {
        break missingId;
      }
      // The nested binding is built from the found view right away, before the next lookup runs.
      ReceiptHeaderBinding binding_receiptHeader = ReceiptHeaderBinding.bind(receiptHeader);

      id = R.id.receipt_loyalty_status;
      View receiptLoyaltyStatus = ViewBindings.findChildViewById(rootView, id);
      if (receiptLoyaltyStatus == null) {
        break missingId;
      }
      // Same two steps for the loyalty status include: find the view by receipt_loyalty_status,
      // then bind it as its own layout.
      ReceiptLoyaltyStatusRowBinding binding_receiptLoyaltyStatus = ReceiptLoyaltyStatusRowBinding.bind(receiptLoyaltyStatus);

      id = R.id.transactionContainer;
      LinearLayout transactionContainer = ViewBindings.findChildViewById(rootView, id);
      if (transactionContainer == null) {
        break missingId;
      }

      // The root is cast only after every lookup and nested bind has completed; a non-LinearLayout
      // root fails here with a ClassCastException.
      return new ReceiptBinding((LinearLayout) rootView, discountsContainer, itemsContainer,
          qrCode, qrCodeContainer, qrInstructions, binding_receiptHeader,
          binding_receiptLoyaltyStatus, transactionContainer);
    }
    // getResourceName turns the id left by the failed lookup into its package:id/name form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
