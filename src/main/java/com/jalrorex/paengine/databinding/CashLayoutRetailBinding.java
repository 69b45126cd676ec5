/*
 * View binding for the retail cash payment layout: a ConstraintLayout root holding accept,
 * add-note, exact-amount, nearest-dollar and nearest-twenty buttons, a cash image and a tender
 * amount field. inflate inflates detached, optionally adds the root to the parent, then calls
 * bind. bind resolves each child by id in a fixed order and throws a NullPointerException naming
 * the first id it cannot find. The cashLayout field is the root itself rather than a looked-up
 * child, so it can never be the missing view.
 */
package com.jalrorex.paengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.paengine.R;
import com.jalrorex.paengine.view.PreventCursorPositionEditText;

public final class CashLayoutRetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button acceptCashPaymentButton;

  @NonNull
  public final Button addNoteButton;

  @NonNull
  public final ImageView cashImage;

  /**
   * Refers to the same object as rootView, set from the root in bind rather than found by id.
   */
  @NonNull
  public final ConstraintLayout cashLayout;

  /**
   * Uses the project's own edit text type, so the layout must declare that class for this id or
   * the lookup's assignment fails.
   */
  @NonNull
  public final PreventCursorPositionEditText editTextTenderAmount;

  @NonNull
  public final Button exactAmountButton;

  @NonNull
  public final Button nearestDollarButton;

  @NonNull
  public final Button nearestTwentyDollarButton;

  private CashLayoutRetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button acceptCashPaymentButton, @NonNull Button addNoteButton,
      @NonNull ImageView cashImage, @NonNull ConstraintLayout cashLayout,
      @NonNull PreventCursorPositionEditText editTextTenderAmount,
      @NonNull Button exactAmountButton, @NonNull Button nearestDollarButton,
      @NonNull Button nearestTwentyDollarButton) {
    this.rootView = rootView;
    this.acceptCashPaymentButton = acceptCashPaymentButton;
    this.addNoteButton = addNoteButton;
    this.cashImage = cashImage;
    this.cashLayout = cashLayout;
    this.editTextTenderAmount = editTextTenderAmount;
    this.exactAmountButton = exactAmountButton;
    this.nearestDollarButton = nearestDollarButton;
    this.nearestTwentyDollarButton = nearestTwentyDollarButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CashLayoutRetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CashLayoutRetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled separately below, so inflation itself never attaches.
    View root = inflater.inflate(R.layout.cash_layout_retail, parent, false);
    if (attachToParent) {
      // Calling with attachToParent true and a null parent throws at addView.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CashLayoutRetailBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the child currently being looked up, which is what the error path reports.
    missingId: {
      id = R.id.acceptCashPaymentButton;
      Button acceptCashPaymentButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptCashPaymentButton == null) {
        break missingId;
      }

      id = R.id.addNoteButton;
      Button addNoteButton = ViewBindings.findChildViewById(rootView, id);
      if (addNoteButton == null) {
        break missingId;
      }

      id = R.id.cashImage;
      ImageView cashImage = ViewBindings.findChildViewById(rootView, id);
      if (cashImage == null) {
        break missingId;
      }

      // No lookup or null check here: the root is reused as cashLayout, and id still holds the
      // cash image id, which is harmless since no break follows.
      ConstraintLayout cashLayout = (ConstraintLayout) rootView;

      id = R.id.editTextTenderAmount;
      PreventCursorPositionEditText editTextTenderAmount = ViewBindings.findChildViewById(rootView, id);
      if (editTextTenderAmount == null) {
        break missingId;
      }

      id = R.id.exactAmountButton;
      Button exactAmountButton = ViewBindings.findChildViewById(rootView, id);
      if (exactAmountButton == null) {
        break missingId;
      }

      id = R.id.nearestDollarButton;
      Button nearestDollarButton = ViewBindings.findChildViewById(rootView, id);
      if (nearestDollarButton == null) {
        break missingId;
      }

      id = R.id.nearestTwentyDollarButton;
      Button nearestTwentyDollarButton = ViewBindings.findChildViewById(rootView, id);
      if (nearestTwentyDollarButton == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; cashLayout and the root argument are the
      // same view.
      return new CashLayoutRetailBinding((ConstraintLayout) rootView, acceptCashPaymentButton,
          addNoteButton, cashImage, cashLayout, editTextTenderAmount, exactAmountButton,
          nearestDollarButton, nearestTwentyDollarButton);
    }
    // Reached only through a break; for example, if nearestDollarButton is absent, id holds
    // R.id.nearestDollarButton and that resource name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
