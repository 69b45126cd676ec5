/*
 * Gives typed access to the six text views of the receipt_batch_close_item layout, whose root must
 * be a LinearLayout. inflate builds the tree and hands it to bind, which finds each child by id,
 * in the order the fields are declared, before the private constructor runs. Because the binding
 * is cheap to create per inflated view, each inflated copy of the layout gets its own instance
 * with its own views.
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

public final class ReceiptBatchCloseItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView amountTV;

  @NonNull
  public final TextView cardTypeTV;

  @NonNull
  public final TextView lastFourTV;

  @NonNull
  public final TextView saleTypeTV;

  @NonNull
  public final TextView tipTV;

  @NonNull
  public final TextView txnNumTV;

  /**
   * Private so that the only way in is bind, after every view has been found.
   */
  private ReceiptBatchCloseItemBinding(@NonNull LinearLayout rootView, @NonNull TextView amountTV,
      @NonNull TextView cardTypeTV, @NonNull TextView lastFourTV, @NonNull TextView saleTypeTV,
      @NonNull TextView tipTV, @NonNull TextView txnNumTV) {
    this.rootView = rootView;
    this.amountTV = amountTV;
    this.cardTypeTV = cardTypeTV;
    this.lastFourTV = lastFourTV;
    this.saleTypeTV = saleTypeTV;
    this.tipTV = tipTV;
    this.txnNumTV = txnNumTV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceiptBatchCloseItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: there is no parent for layout params and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptBatchCloseItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so the returned view is the row root itself; the parent only
    // shapes its layout params.
    View root = inflater.inflate(R.layout.receipt_batch_close_item, parent, false);
    // A true flag with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceiptBatchCloseItemBinding bind(@NonNull View rootView) {
    // The first missing child breaks out with its id so the error can name it.
    int id;
    missingId: {
      // The first id that finds no view stays in id and ends the block, so the error below names
      // it.
      id = R.id.amountTV;
      TextView amountTV = ViewBindings.findChildViewById(rootView, id);
      if (amountTV == null) {
        break missingId;
      }

      id = R.id.cardTypeTV;
      TextView cardTypeTV = ViewBindings.findChildViewById(rootView, id);
      if (cardTypeTV == null) {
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

      id = R.id.tipTV;
      TextView tipTV = ViewBindings.findChildViewById(rootView, id);
      if (tipTV == null) {
        break missingId;
      }

      id = R.id.txnNumTV;
      TextView txnNumTV = ViewBindings.findChildViewById(rootView, id);
      if (txnNumTV == null) {
        break missingId;
      }

      // Casting the root to LinearLayout fails with a ClassCastException if the layout's root is
      // another type.
      return new ReceiptBatchCloseItemBinding((LinearLayout) rootView, amountTV, cardTypeTV,
          lastFourTV, saleTypeTV, tipTV, txnNumTV);
    }
    // getResourceName gives the full package:id/name form of the failing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
