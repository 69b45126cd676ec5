/*
 * Holds typed references to the views of the receipt_refund_payment_row layout, so callers can
 * fill in one refund payment row without repeated id lookups. Callers get an instance from
 * inflate, which builds the layout and then delegates to bind, or from bind on a view that already
 * holds the layout. bind looks up each child by id in field order and throws at the first one that
 * is absent. Otherwise it passes every found view to the private constructor, so each public field
 * is set once from a view that was found.
 */
package com.jalrorex.paymentengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.paymentengine.R;

/**
 * A view binding class for the layout receipt_refund_payment_row.xml.
 *
 * <p>The root view of the binding is: {@code rootView}
 */
public final class ReceiptRefundPaymentRowBinding implements ViewBinding {
  /**
   * Cast from the view given to bind; getRoot returns this same object, and it is what inflate's
   * attach step adds to the parent.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView authCode;

  @NonNull
  public final LinearLayout authCodeRow;

  @NonNull
  public final TextView availableBalance;

  @NonNull
  public final LinearLayout availableBalanceRow;

  @NonNull
  public final ConstraintLayout cardInfo;

  @NonNull
  public final TextView cardInputType;

  @NonNull
  public final TextView cardLastFour;

  @NonNull
  public final TextView cardNetwork;

  @NonNull
  public final LinearLayout creditCardInfoLayout;

  /**
   * Holds a binding for an included layout rather than a view; its own fields reach the views
   * inside that block, and its root is the view found under creditCardTransactionCodeInfo.
   */
  @NonNull
  public final ReceiptCreditCardTxnCodeInfoBinding creditCardTransactionCodeInfo;

  @NonNull
  public final TextView customerName;

  @NonNull
  public final TextView subtotalValue;

  @NonNull
  public final TextView taxValue;

  @NonNull
  public final TextView tipValue;

  @NonNull
  public final LinearLayout totalTipRow;

  @NonNull
  public final TextView totalValue;

  /**
   * Typed as a plain View, so bind accepts any view class that carries this id.
   */
  @NonNull
  public final View transactionDivider;

  @NonNull
  public final TextView transactionHeader;

  /**
   * Private, so instances come only from bind after every lookup has already succeeded.
   */
  private ReceiptRefundPaymentRowBinding(@NonNull LinearLayout rootView, @NonNull TextView authCode,
      @NonNull LinearLayout authCodeRow, @NonNull TextView availableBalance,
      @NonNull LinearLayout availableBalanceRow, @NonNull ConstraintLayout cardInfo,
      @NonNull TextView cardInputType, @NonNull TextView cardLastFour,
      @NonNull TextView cardNetwork, @NonNull LinearLayout creditCardInfoLayout,
      @NonNull ReceiptCreditCardTxnCodeInfoBinding creditCardTransactionCodeInfo,
      @NonNull TextView customerName, @NonNull TextView subtotalValue, @NonNull TextView taxValue,
      @NonNull TextView tipValue, @NonNull LinearLayout totalTipRow, @NonNull TextView totalValue,
      @NonNull View transactionDivider, @NonNull TextView transactionHeader) {
    this.rootView = rootView;
    this.authCode = authCode;
    this.authCodeRow = authCodeRow;
    this.availableBalance = availableBalance;
    this.availableBalanceRow = availableBalanceRow;
    this.cardInfo = cardInfo;
    this.cardInputType = cardInputType;
    this.cardLastFour = cardLastFour;
    this.cardNetwork = cardNetwork;
    this.creditCardInfoLayout = creditCardInfoLayout;
    this.creditCardTransactionCodeInfo = creditCardTransactionCodeInfo;
    this.customerName = customerName;
    this.subtotalValue = subtotalValue;
    this.taxValue = taxValue;
    this.tipValue = tipValue;
    this.totalTipRow = totalTipRow;
    this.totalValue = totalValue;
    this.transactionDivider = transactionDivider;
    this.transactionHeader = transactionHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates a detached row with no parent, so the root gets no layout params from a container;
   * use the three-argument form when the parent is known.
   */
  @NonNull
  public static ReceiptRefundPaymentRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptRefundPaymentRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. attachToRoot
    // is false so that the returned view is the row itself rather than the parent, which is what
    // bind needs.
    View root = inflater.inflate(R.layout.receipt_refund_payment_row, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceiptRefundPaymentRowBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so after a break it still names the view that was
    // missing.
    int id;
    // Each lookup breaks out of this labeled block on a null result, which skips the return and
    // falls through to the throw below. Lookups run in field order, so only the first missing id
    // is reported.
    missingId: {
      id = R.id.authCode;
      TextView authCode = ViewBindings.findChildViewById(rootView, id);
      if (authCode == null) {
        break missingId;
      }

      id = R.id.authCodeRow;
      LinearLayout authCodeRow = ViewBindings.findChildViewById(rootView, id);
      if (authCodeRow == null) {
        break missingId;
      }

      id = R.id.availableBalance;
      TextView availableBalance = ViewBindings.findChildViewById(rootView, id);
      if (availableBalance == null) {
        break missingId;
      }

      id = R.id.availableBalanceRow;
      LinearLayout availableBalanceRow = ViewBindings.findChildViewById(rootView, id);
      if (availableBalanceRow == null) {
        break missingId;
      }

      id = R.id.cardInfo;
      ConstraintLayout cardInfo = ViewBindings.findChildViewById(rootView, id);
      if (cardInfo == null) {
        break missingId;
      }

      id = R.id.cardInputType;
      TextView cardInputType = ViewBindings.findChildViewById(rootView, id);
      if (cardInputType == null) {
        break missingId;
      }

      id = R.id.cardLastFour;
      TextView cardLastFour = ViewBindings.findChildViewById(rootView, id);
      if (cardLastFour == null) {
        break missingId;
      }

      id = R.id.cardNetwork;
      TextView cardNetwork = ViewBindings.findChildViewById(rootView, id);
      if (cardNetwork == null) {
        break missingId;
      }

      id = R.id.creditCardInfoLayout;
      LinearLayout creditCardInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (creditCardInfoLayout == null) {
        break missingId;
      }

      id = R.id.creditCardTransactionCodeInfo;
      View creditCardTransactionCodeInfo = ViewBindings.findChildViewById(rootView, id);
      if (creditCardTransactionCodeInfo == null) {
        break missingId;
      }
      // Wraps the included view in its own binding as soon as it is found, before the remaining
      // lookups run.
      ReceiptCreditCardTxnCodeInfoBinding binding_creditCardTransactionCodeInfo = ReceiptCreditCardTxnCodeInfoBinding.bind(creditCardTransactionCodeInfo);

      id = R.id.customerName;
      TextView customerName = ViewBindings.findChildViewById(rootView, id);
      if (customerName == null) {
        break missingId;
      }

      id = R.id.subtotalValue;
      TextView subtotalValue = ViewBindings.findChildViewById(rootView, id);
      if (subtotalValue == null) {
        break missingId;
      }

      id = R.id.taxValue;
      TextView taxValue = ViewBindings.findChildViewById(rootView, id);
      if (taxValue == null) {
        break missingId;
      }

      id = R.id.tipValue;
      TextView tipValue = ViewBindings.findChildViewById(rootView, id);
      if (tipValue == null) {
        break missingId;
      }

      id = R.id.totalTipRow;
      LinearLayout totalTipRow = ViewBindings.findChildViewById(rootView, id);
      if (totalTipRow == null) {
        break missingId;
      }

      id = R.id.totalValue;
      TextView totalValue = ViewBindings.findChildViewById(rootView, id);
      if (totalValue == null) {
        break missingId;
      }

      id = R.id.transactionDivider;
      View transactionDivider = ViewBindings.findChildViewById(rootView, id);
      if (transactionDivider == null) {
        break missingId;
      }

      id = R.id.transactionHeader;
      TextView transactionHeader = ViewBindings.findChildViewById(rootView, id);
      if (transactionHeader == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here, after all lookups have succeeded.
      return new ReceiptRefundPaymentRowBinding((LinearLayout) rootView, authCode, authCodeRow,
          availableBalance, availableBalanceRow, cardInfo, cardInputType, cardLastFour, cardNetwork,
          creditCardInfoLayout, binding_creditCardTransactionCodeInfo, customerName, subtotalValue,
          taxValue, tipValue, totalTipRow, totalValue, transactionDivider, transactionHeader);
    }
    // Reached only through a break. getResourceName turns the id into package:type/entry text, so
    // a missing taxValue gives a message ending in id/taxValue.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
