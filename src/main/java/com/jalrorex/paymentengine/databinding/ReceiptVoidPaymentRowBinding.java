/*
 * Binds the receipt_void_payment_row layout, whose root is a LinearLayout, to typed references for
 * its text fields, rows, divider and one included section, so code filling the row reaches each
 * view directly. Either inflate overload builds the view tree and hands its root to bind, and bind
 * also works on a tree inflated elsewhere. bind resolves every required child by id in
 * alphabetical order of field name and only then calls the private constructor, so a finished
 * binding never holds a missing view. All references are final and tied to that one tree.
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

/**
 * Implements ViewBinding so generic code can reach the root through getRoot. Instances come only
 * from bind, because the constructor is private.
 */
public final class ReceiptVoidPaymentRowBinding implements ViewBinding {
  /**
   * The layout root itself, kept private and exposed through getRoot, whose narrowed return type
   * gives callers a LinearLayout without a cast.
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
  public final LinearLayout cardInfo;

  @NonNull
  public final TextView cardInputType;

  @NonNull
  public final TextView cardLastFour;

  @NonNull
  public final TextView cardNetwork;

  /**
   * Not a view but the binding of an included sub-layout: its root is the child with this id, and
   * its own fields hold that sub-layout's views.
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
  public final TextView totalValue;

  /**
   * Declared as a plain View, so the lookup in bind accepts any view class for this id.
   */
  @NonNull
  public final View transactionDivider;

  @NonNull
  public final TextView transactionHeader;

  @NonNull
  public final LinearLayout transactionInfo;

  @NonNull
  public final LinearLayout transactionTotalsContainer;

  /**
   * Stores references only and does no lookup or check, relying on bind to pass non-null views.
   */
  private ReceiptVoidPaymentRowBinding(@NonNull LinearLayout rootView, @NonNull TextView authCode,
      @NonNull LinearLayout authCodeRow, @NonNull TextView availableBalance,
      @NonNull LinearLayout availableBalanceRow, @NonNull LinearLayout cardInfo,
      @NonNull TextView cardInputType, @NonNull TextView cardLastFour, @NonNull TextView cardNetwork,
      @NonNull ReceiptCreditCardTxnCodeInfoBinding creditCardTransactionCodeInfo,
      @NonNull TextView customerName, @NonNull TextView subtotalValue, @NonNull TextView taxValue,
      @NonNull TextView tipValue, @NonNull TextView totalValue, @NonNull View transactionDivider,
      @NonNull TextView transactionHeader, @NonNull LinearLayout transactionInfo,
      @NonNull LinearLayout transactionTotalsContainer) {
    this.rootView = rootView;
    this.authCode = authCode;
    this.authCodeRow = authCodeRow;
    this.availableBalance = availableBalance;
    this.availableBalanceRow = availableBalanceRow;
    this.cardInfo = cardInfo;
    this.cardInputType = cardInputType;
    this.cardLastFour = cardLastFour;
    this.cardNetwork = cardNetwork;
    this.creditCardTransactionCodeInfo = creditCardTransactionCodeInfo;
    this.customerName = customerName;
    this.subtotalValue = subtotalValue;
    this.taxValue = taxValue;
    this.tipValue = tipValue;
    this.totalValue = totalValue;
    this.transactionDivider = transactionDivider;
    this.transactionHeader = transactionHeader;
    this.transactionInfo = transactionInfo;
    this.transactionTotalsContainer = transactionTotalsContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no LayoutParams from a container and the caller must
   * add it somewhere itself.
   */
  @NonNull
  public static ReceiptVoidPaymentRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is passed as false so the parent only supplies LayoutParams, and the root is
   * added explicitly when attachToParent is true. Either way the same root goes to bind. Passing
   * true requires a non-null parent.
   */
  @NonNull
  public static ReceiptVoidPaymentRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.receipt_void_payment_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Children are searched below rootView, not rootView itself. The root must be a LinearLayout, or
   * the cast before the constructor throws ClassCastException.
   */
  @NonNull
  public static ReceiptVoidPaymentRowBinding bind(@NonNull View rootView) {
    // On the first missing child view, breaks out with its id left in "id".
    int id;
    // Lookups run in the fixed order below and stop at the first null, so if authCode and
    // cardNetwork were both absent, only authCode would be reported.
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
      LinearLayout cardInfo = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.creditCardTransactionCodeInfo;
      View creditCardTransactionCodeInfo = ViewBindings.findChildViewById(rootView, id);
      if (creditCardTransactionCodeInfo == null) {
        break missingId;
      }
      // The include's root is found as a bare View and handed to the nested binding's bind, which
      // resolves that sub-layout's children before customerName and the later ids are checked
      // here.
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

      id = R.id.transactionInfo;
      LinearLayout transactionInfo = ViewBindings.findChildViewById(rootView, id);
      if (transactionInfo == null) {
        break missingId;
      }

      id = R.id.transactionTotalsContainer;
      LinearLayout transactionTotalsContainer = ViewBindings.findChildViewById(rootView, id);
      if (transactionTotalsContainer == null) {
        break missingId;
      }

      // Reached only when every lookup found its view.
      return new ReceiptVoidPaymentRowBinding((LinearLayout) rootView, authCode, authCodeRow,
          availableBalance, availableBalanceRow, cardInfo, cardInputType, cardLastFour, cardNetwork,
          binding_creditCardTransactionCodeInfo, customerName, subtotalValue, taxValue, tipValue,
          totalValue, transactionDivider, transactionHeader, transactionInfo,
          transactionTotalsContainer);
    }
    // Reached only through break, so id still holds the failed lookup's id. getResourceName turns
    // it into a package:type/entry string ending in, for example, id/authCode for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
