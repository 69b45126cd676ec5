/*
 * Binds the views of the cash_layout_terminal layout: a root LinearLayout holding a
 * PreventCursorPositionEditText amount field and four buttons. Both inflate methods inflate the
 * layout, optionally add it to a parent, and hand the root to bind. Callers that already have the
 * inflated root can call bind directly. bind looks up each child by id and builds the binding only
 * when all of them are found; otherwise it throws a NullPointerException naming the first missing
 * id. All fields are final and set once in the private constructor, so a binding always refers to
 * the views under a single root.
 */
package com.jalrorex.paengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.paengine.R;
import com.jalrorex.paengine.view.PreventCursorPositionEditText;

public final class CashLayoutTerminalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button acceptCashButton;

  @NonNull
  public final PreventCursorPositionEditText cashAmountET;

  /**
   * Refers to the same LinearLayout object as rootView, not to a child of it; see bind.
   */
  @NonNull
  public final LinearLayout cashLayout;

  @NonNull
  public final Button exactAmountButton;

  @NonNull
  public final Button nearestDollarButton;

  @NonNull
  public final Button nearestTwentyDollarButton;

  private CashLayoutTerminalBinding(@NonNull LinearLayout rootView, @NonNull Button acceptCashButton,
      @NonNull PreventCursorPositionEditText cashAmountET, @NonNull LinearLayout cashLayout,
      @NonNull Button exactAmountButton, @NonNull Button nearestDollarButton,
      @NonNull Button nearestTwentyDollarButton) {
    this.rootView = rootView;
    this.acceptCashButton = acceptCashButton;
    this.cashAmountET = cashAmountET;
    this.cashLayout = cashLayout;
    this.exactAmountButton = exactAmountButton;
    this.nearestDollarButton = nearestDollarButton;
    this.nearestTwentyDollarButton = nearestTwentyDollarButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CashLayoutTerminalBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and false for attaching, so the returned root gets no layout params from a
    // parent and is not in any view hierarchy until the caller adds getRoot() somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CashLayoutTerminalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent always false, so parent only supplies layout params here.
    // Attaching is done by addView below, so the root returned by inflate is the layout's own root
    // and not the parent.
    View root = inflater.inflate(R.layout.cash_layout_terminal, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CashLayoutTerminalBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.acceptCashButton;
      Button acceptCashButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptCashButton == null) {
        break missingId;
      }

      id = R.id.cashAmountET;
      PreventCursorPositionEditText cashAmountET = ViewBindings.findChildViewById(rootView, id);
      if (cashAmountET == null) {
        break missingId;
      }

      // The root itself serves as cashLayout, so no lookup can fail for it. A root that is not a
      // LinearLayout throws a ClassCastException here instead of the missing-view exception.
      LinearLayout cashLayout = (LinearLayout) rootView;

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

      return new CashLayoutTerminalBinding((LinearLayout) rootView, acceptCashButton, cashAmountET,
          cashLayout, exactAmountButton, nearestDollarButton, nearestTwentyDollarButton);
    }
    // Turns the numeric id into its resource name so the exception names the view, for example
    // "com.jalrorex.paengine:id/exactAmountButton".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means every caller of bind or inflate either gets a
    // binding with every view field set or gets an exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
