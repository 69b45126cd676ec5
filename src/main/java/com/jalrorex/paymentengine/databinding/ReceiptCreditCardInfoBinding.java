/*
 * Wraps a view tree built from the receipt_credit_card_info layout so callers reach its card,
 * authorisation, balance, tip and total views through typed fields instead of repeated lookups.
 * Both inflate overloads build the tree and pass its root to bind. bind looks up each child by
 * resource ID in a fixed order and hands the root plus every child it found to the private
 * constructor. The fields are final and set once, so an instance stays tied to the one tree it was
 * bound to; a new tree needs a new bind call. If any child is absent, binding stops with a
 * NullPointerException naming the first ID that could not be found.
 */
package com.jalrorex.paymentengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.paymentengine.R;

/**
 * authCodeRow, availableBalanceRow, cardInfo and splitTenderAmountsContainer are ConstraintLayout
 * Group helpers, so setting one Group's visibility shows or hides all the views it references at
 * once.
 */
public final class ReceiptCreditCardInfoBinding implements ViewBinding {
  /**
   * Returned by getRoot. It comes from casting the bound view in bind, so a layout whose top
   * element is not a ConstraintLayout fails with a ClassCastException there.
   */
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final TextView authCode;

  @NonNull
  public final TextView authCodeLabel;

  @NonNull
  public final Group authCodeRow;

  @NonNull
  public final TextView availableBalance;

  @NonNull
  public final TextView availableBalanceLabel;

  @NonNull
  public final Group availableBalanceRow;

  @NonNull
  public final Group cardInfo;

  @NonNull
  public final TextView cardInputType;

  @NonNull
  public final TextView cardLastFour;

  @NonNull
  public final TextView cardNetwork;

  @NonNull
  public final TextView customerName;

  @NonNull
  public final TextView saleTypeTV;

  /**
   * A ConstraintLayout Barrier takes its position from the edge of the views it references. It
   * draws nothing itself.
   */
  @NonNull
  public final Barrier splitTenderAmountsBarrier;

  @NonNull
  public final Group splitTenderAmountsContainer;

  @NonNull
  public final TextView tipValue;

  @NonNull
  public final TextView totalValue;

  @NonNull
  public final ImageView totalWithTipDivider;

  @NonNull
  public final TextView totalWithTipValue;

  /**
   * Private, so bind is the only way in. A caller therefore cannot get an instance until all
   * eighteen child lookups have succeeded.
   */
  private ReceiptCreditCardInfoBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull TextView authCode, @NonNull TextView authCodeLabel, @NonNull Group authCodeRow,
      @NonNull TextView availableBalance, @NonNull TextView availableBalanceLabel,
      @NonNull Group availableBalanceRow, @NonNull Group cardInfo, @NonNull TextView cardInputType,
      @NonNull TextView cardLastFour, @NonNull TextView cardNetwork,
      @NonNull TextView customerName, @NonNull TextView saleTypeTV,
      @NonNull Barrier splitTenderAmountsBarrier, @NonNull Group splitTenderAmountsContainer,
      @NonNull TextView tipValue, @NonNull TextView totalValue,
      @NonNull ImageView totalWithTipDivider, @NonNull TextView totalWithTipValue) {
    this.rootLayout = rootLayout;
    this.authCode = authCode;
    this.authCodeLabel = authCodeLabel;
    this.authCodeRow = authCodeRow;
    this.availableBalance = availableBalance;
    this.availableBalanceLabel = availableBalanceLabel;
    this.availableBalanceRow = availableBalanceRow;
    this.cardInfo = cardInfo;
    this.cardInputType = cardInputType;
    this.cardLastFour = cardLastFour;
    this.cardNetwork = cardNetwork;
    this.customerName = customerName;
    this.saleTypeTV = saleTypeTV;
    this.splitTenderAmountsBarrier = splitTenderAmountsBarrier;
    this.splitTenderAmountsContainer = splitTenderAmountsContainer;
    this.tipValue = tipValue;
    this.totalValue = totalValue;
    this.totalWithTipDivider = totalWithTipDivider;
    this.totalWithTipValue = totalWithTipValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ReceiptCreditCardInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attaching. The root is returned detached, and layout params from
    // its XML are not resolved against any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptCreditCardInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and adds the root by hand only when asked. The binding's
    // root is then always the inflated layout, never the parent. attachToParent true needs a
    // non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.receipt_credit_card_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceiptCreditCardInfoBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that after a break it still holds the ID of the
    // lookup that failed. For example, if cardNetwork is absent, id equals R.id.cardNetwork when
    // the message is built.
    int id;
    // Each lookup is checked straight away and breaks out on null. When several views are missing,
    // only the first one in this order is reported.
    missingId: {
      id = R.id.authCode;
      // The search covers the views under rootView, so an ID carried only by rootView itself does
      // not count as found.
      TextView authCode = ViewBindings.findChildViewById(rootView, id);
      if (authCode == null) {
        break missingId;
      }

      id = R.id.authCodeLabel;
      TextView authCodeLabel = ViewBindings.findChildViewById(rootView, id);
      if (authCodeLabel == null) {
        break missingId;
      }

      id = R.id.authCodeRow;
      Group authCodeRow = ViewBindings.findChildViewById(rootView, id);
      if (authCodeRow == null) {
        break missingId;
      }

      id = R.id.availableBalance;
      TextView availableBalance = ViewBindings.findChildViewById(rootView, id);
      if (availableBalance == null) {
        break missingId;
      }

      id = R.id.availableBalanceLabel;
      TextView availableBalanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (availableBalanceLabel == null) {
        break missingId;
      }

      id = R.id.availableBalanceRow;
      Group availableBalanceRow = ViewBindings.findChildViewById(rootView, id);
      if (availableBalanceRow == null) {
        break missingId;
      }

      id = R.id.cardInfo;
      Group cardInfo = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.customerName;
      TextView customerName = ViewBindings.findChildViewById(rootView, id);
      if (customerName == null) {
        break missingId;
      }

      id = R.id.saleTypeTV;
      TextView saleTypeTV = ViewBindings.findChildViewById(rootView, id);
      if (saleTypeTV == null) {
        break missingId;
      }

      id = R.id.splitTenderAmountsBarrier;
      Barrier splitTenderAmountsBarrier = ViewBindings.findChildViewById(rootView, id);
      if (splitTenderAmountsBarrier == null) {
        break missingId;
      }

      id = R.id.splitTenderAmountsContainer;
      Group splitTenderAmountsContainer = ViewBindings.findChildViewById(rootView, id);
      if (splitTenderAmountsContainer == null) {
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

      id = R.id.totalWithTipDivider;
      ImageView totalWithTipDivider = ViewBindings.findChildViewById(rootView, id);
      if (totalWithTipDivider == null) {
        break missingId;
      }

      id = R.id.totalWithTipValue;
      TextView totalWithTipValue = ViewBindings.findChildViewById(rootView, id);
      if (totalWithTipValue == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups returned a view. The cast assumes the bound root is
      // a ConstraintLayout.
      return new ReceiptCreditCardInfoBinding((ConstraintLayout) rootView, authCode, authCodeLabel,
          authCodeRow, availableBalance, availableBalanceLabel, availableBalanceRow, cardInfo,
          cardInputType, cardLastFour, cardNetwork, customerName, saleTypeTV,
          splitTenderAmountsBarrier, splitTenderAmountsContainer, tipValue, totalValue,
          totalWithTipDivider, totalWithTipValue);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its readable
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
