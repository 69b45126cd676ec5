/*
 * Binds the views of the receipt_ebt_row layout to typed fields, so callers can fill in and show
 * or hide its rows without their own id lookups. Callers either call inflate, which inflates the
 * layout and hands the root to bind, or call bind on a view tree that is already inflated. bind
 * looks up each of the fifteen child views in a fixed order. It either returns a binding that
 * holds all of them or throws with the name of the first id it could not find. The binding keeps
 * nothing but these final references, and each call to bind creates a new instance.
 */
package com.jalrorex.paymentengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.paymentengine.R;

public final class ReceiptEbtRowBinding implements ViewBinding {
  /**
   * Root of the inflated layout. bind casts the view it is given to ConstraintLayout, so the
   * layout's top element must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView ebtAvailableBalance;

  /**
   * Each field ending in Row is a ConstraintLayout Group. Changing a group's visibility changes
   * that of every view the group references in the layout, so one call shows or hides them
   * together.
   */
  @NonNull
  public final Group ebtAvailableBalanceRow;

  @NonNull
  public final TextView ebtAvailableBalanceValue;

  @NonNull
  public final TextView ebtCashBalance;

  @NonNull
  public final Group ebtCashBalanceRow;

  @NonNull
  public final TextView ebtCashBalanceValue;

  @NonNull
  public final TextView ebtFoodBalance;

  @NonNull
  public final Group ebtFoodBalanceRow;

  @NonNull
  public final TextView ebtFoodBalanceValue;

  @NonNull
  public final TextView ebtItemLabel;

  @NonNull
  public final Group ebtItemRow;

  @NonNull
  public final TextView ebtItemValue;

  @NonNull
  public final TextView ebtTotalLabel;

  @NonNull
  public final Group ebtTotalRow;

  @NonNull
  public final TextView ebtTotalValue;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private ReceiptEbtRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView ebtAvailableBalance, @NonNull Group ebtAvailableBalanceRow,
      @NonNull TextView ebtAvailableBalanceValue, @NonNull TextView ebtCashBalance,
      @NonNull Group ebtCashBalanceRow, @NonNull TextView ebtCashBalanceValue,
      @NonNull TextView ebtFoodBalance, @NonNull Group ebtFoodBalanceRow,
      @NonNull TextView ebtFoodBalanceValue, @NonNull TextView ebtItemLabel,
      @NonNull Group ebtItemRow, @NonNull TextView ebtItemValue, @NonNull TextView ebtTotalLabel,
      @NonNull Group ebtTotalRow, @NonNull TextView ebtTotalValue) {
    this.rootView = rootView;
    this.ebtAvailableBalance = ebtAvailableBalance;
    this.ebtAvailableBalanceRow = ebtAvailableBalanceRow;
    this.ebtAvailableBalanceValue = ebtAvailableBalanceValue;
    this.ebtCashBalance = ebtCashBalance;
    this.ebtCashBalanceRow = ebtCashBalanceRow;
    this.ebtCashBalanceValue = ebtCashBalanceValue;
    this.ebtFoodBalance = ebtFoodBalance;
    this.ebtFoodBalanceRow = ebtFoodBalanceRow;
    this.ebtFoodBalanceValue = ebtFoodBalanceValue;
    this.ebtItemLabel = ebtItemLabel;
    this.ebtItemRow = ebtItemRow;
    this.ebtItemValue = ebtItemValue;
    this.ebtTotalLabel = ebtTotalLabel;
    this.ebtTotalRow = ebtTotalRow;
    this.ebtTotalValue = ebtTotalValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceiptEbtRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container. Use the
    // three-argument form when the row goes into a known parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptEbtRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for the root
    // that suit the parent's type. Attachment is left to addView below, because inflating with
    // attachToRoot true would return the parent and bind would receive the wrong view.
    View root = inflater.inflate(R.layout.receipt_ebt_row, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root has been added, so a layout that lacks a required view throws only
    // once the root is already in parent.
    return bind(root);
  }

  @NonNull
  public static ReceiptEbtRowBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of the block when a required view is missing.
    int id;
    // The label lets any failed lookup jump past the return to the code below, with id still
    // holding the id that failed. For example, if ebtCashBalance is found but ebtCashBalanceRow is
    // not, id is R.id.ebtCashBalanceRow when the block is left, and the later ids are never
    // checked.
    missingId: {
      id = R.id.ebtAvailableBalance;
      TextView ebtAvailableBalance = ViewBindings.findChildViewById(rootView, id);
      if (ebtAvailableBalance == null) {
        break missingId;
      }

      id = R.id.ebtAvailableBalanceRow;
      Group ebtAvailableBalanceRow = ViewBindings.findChildViewById(rootView, id);
      if (ebtAvailableBalanceRow == null) {
        break missingId;
      }

      id = R.id.ebtAvailableBalanceValue;
      TextView ebtAvailableBalanceValue = ViewBindings.findChildViewById(rootView, id);
      if (ebtAvailableBalanceValue == null) {
        break missingId;
      }

      id = R.id.ebtCashBalance;
      TextView ebtCashBalance = ViewBindings.findChildViewById(rootView, id);
      if (ebtCashBalance == null) {
        break missingId;
      }

      id = R.id.ebtCashBalanceRow;
      Group ebtCashBalanceRow = ViewBindings.findChildViewById(rootView, id);
      if (ebtCashBalanceRow == null) {
        break missingId;
      }

      id = R.id.ebtCashBalanceValue;
      TextView ebtCashBalanceValue = ViewBindings.findChildViewById(rootView, id);
      if (ebtCashBalanceValue == null) {
        break missingId;
      }

      id = R.id.ebtFoodBalance;
      TextView ebtFoodBalance = ViewBindings.findChildViewById(rootView, id);
      if (ebtFoodBalance == null) {
        break missingId;
      }

      id = R.id.ebtFoodBalanceRow;
      Group ebtFoodBalanceRow = ViewBindings.findChildViewById(rootView, id);
      if (ebtFoodBalanceRow == null) {
        break missingId;
      }

      id = R.id.ebtFoodBalanceValue;
      TextView ebtFoodBalanceValue = ViewBindings.findChildViewById(rootView, id);
      if (ebtFoodBalanceValue == null) {
        break missingId;
      }

      id = R.id.ebtItemLabel;
      TextView ebtItemLabel = ViewBindings.findChildViewById(rootView, id);
      if (ebtItemLabel == null) {
        break missingId;
      }

      id = R.id.ebtItemRow;
      Group ebtItemRow = ViewBindings.findChildViewById(rootView, id);
      if (ebtItemRow == null) {
        break missingId;
      }

      id = R.id.ebtItemValue;
      TextView ebtItemValue = ViewBindings.findChildViewById(rootView, id);
      if (ebtItemValue == null) {
        break missingId;
      }

      id = R.id.ebtTotalLabel;
      TextView ebtTotalLabel = ViewBindings.findChildViewById(rootView, id);
      if (ebtTotalLabel == null) {
        break missingId;
      }

      id = R.id.ebtTotalRow;
      Group ebtTotalRow = ViewBindings.findChildViewById(rootView, id);
      if (ebtTotalRow == null) {
        break missingId;
      }

      id = R.id.ebtTotalValue;
      TextView ebtTotalValue = ViewBindings.findChildViewById(rootView, id);
      if (ebtTotalValue == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeed. The cast throws ClassCastException if the
      // given root is not a ConstraintLayout.
      return new ReceiptEbtRowBinding((ConstraintLayout) rootView, ebtAvailableBalance,
          ebtAvailableBalanceRow, ebtAvailableBalanceValue, ebtCashBalance, ebtCashBalanceRow,
          ebtCashBalanceValue, ebtFoodBalance, ebtFoodBalanceRow, ebtFoodBalanceValue, ebtItemLabel,
          ebtItemRow, ebtItemValue, ebtTotalLabel, ebtTotalRow, ebtTotalValue);
    }
    // getResourceName turns the failing numeric id into its full resource name, so the message
    // names the view absent from the layout. The exception is thrown rather than returning a
    // partial binding, because every field is declared non-null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
