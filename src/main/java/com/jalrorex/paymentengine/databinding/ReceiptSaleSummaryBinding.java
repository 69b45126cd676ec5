/*
 * Holds typed references to the views of the receipt_sale_summary layout, whose root is a
 * ConstraintLayout, so callers can fill in subtotal, tax, tip, total and unpaid amounts on a sale
 * receipt. inflate builds the layout and hands it to bind, and bind can also be called on a view
 * that already holds the layout. bind finds each child by id in field order and throws at the
 * first absent one; otherwise it passes every view to the private constructor. The root is exposed
 * twice, through getRoot and through the saleSummary field, and both refer to the same object.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.paymentengine.R;

/**
 * A view binding class for the layout receipt_sale_summary.xml.
 *
 * <p>The root view of the binding is: {@code rootView}
 */
public final class ReceiptSaleSummaryBinding implements ViewBinding {
  /**
   * Cast from the view passed to bind; this is the same object as saleSummary.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  /**
   * Guidelines are invisible layout anchors, but both are still required, so removing either from
   * the layout makes bind throw.
   */
  @NonNull
  public final Guideline endGuide;

  @NonNull
  public final TextView payWithCashTotalText;

  @NonNull
  public final TextView payWithCashTotalValue;

  @NonNull
  public final TextView retailPriceTotalText;

  @NonNull
  public final TextView retailPriceTotalValue;

  /**
   * Not looked up by id: bind fills it with the root itself, so it is present even when no child
   * carries that id.
   */
  @NonNull
  public final ConstraintLayout saleSummary;

  @NonNull
  public final Guideline startGuide;

  @NonNull
  public final TextView subtotalLabel;

  @NonNull
  public final TextView subtotalValue;

  @NonNull
  public final TextView taxLabel;

  /**
   * A ConstraintLayout Group applies its visibility to all the views it references, so changing
   * taxRow's visibility changes that whole set at once without touching each view.
   */
  @NonNull
  public final Group taxRow;

  @NonNull
  public final TextView taxValue;

  @NonNull
  public final Group totalRow;

  @NonNull
  public final TextView totalTextView;

  @NonNull
  public final TextView totalTipLabel;

  @NonNull
  public final Group totalTipRow;

  @NonNull
  public final TextView totalTipValue;

  @NonNull
  public final TextView totalValue;

  @NonNull
  public final TextView unpaidAmountLabel;

  @NonNull
  public final Group unpaidAmountRow;

  @NonNull
  public final TextView unpaidAmountValue;

  /**
   * Private, so instances come only from bind after every lookup has succeeded.
   */
  private ReceiptSaleSummaryBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull Guideline endGuide, @NonNull TextView payWithCashTotalText,
      @NonNull TextView payWithCashTotalValue, @NonNull TextView retailPriceTotalText,
      @NonNull TextView retailPriceTotalValue, @NonNull ConstraintLayout saleSummary,
      @NonNull Guideline startGuide, @NonNull TextView subtotalLabel,
      @NonNull TextView subtotalValue, @NonNull TextView taxLabel, @NonNull Group taxRow,
      @NonNull TextView taxValue, @NonNull Group totalRow, @NonNull TextView totalTextView,
      @NonNull TextView totalTipLabel, @NonNull Group totalTipRow, @NonNull TextView totalTipValue,
      @NonNull TextView totalValue, @NonNull TextView unpaidAmountLabel,
      @NonNull Group unpaidAmountRow, @NonNull TextView unpaidAmountValue) {
    this.rootView = rootView;
    this.divider = divider;
    this.endGuide = endGuide;
    this.payWithCashTotalText = payWithCashTotalText;
    this.payWithCashTotalValue = payWithCashTotalValue;
    this.retailPriceTotalText = retailPriceTotalText;
    this.retailPriceTotalValue = retailPriceTotalValue;
    this.saleSummary = saleSummary;
    this.startGuide = startGuide;
    this.subtotalLabel = subtotalLabel;
    this.subtotalValue = subtotalValue;
    this.taxLabel = taxLabel;
    this.taxRow = taxRow;
    this.taxValue = taxValue;
    this.totalRow = totalRow;
    this.totalTextView = totalTextView;
    this.totalTipLabel = totalTipLabel;
    this.totalTipRow = totalTipRow;
    this.totalTipValue = totalTipValue;
    this.totalValue = totalValue;
    this.unpaidAmountLabel = unpaidAmountLabel;
    this.unpaidAmountRow = unpaidAmountRow;
    this.unpaidAmountValue = unpaidAmountValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceiptSaleSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root receives no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptSaleSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given for layout params only. Attaching is left false so that the returned
    // view is this layout's root, which bind needs, rather than the parent.
    View root = inflater.inflate(R.layout.receipt_sale_summary, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceiptSaleSummaryBinding bind(@NonNull View rootView) {
    // Holds the last id tried, so after a break it names the missing view.
    int id;
    // Any null lookup breaks to the throw below, so the error names only the first missing view in
    // the order written. For example, a layout lacking both taxRow and totalRow reports taxRow.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.endGuide;
      Guideline endGuide = ViewBindings.findChildViewById(rootView, id);
      if (endGuide == null) {
        break missingId;
      }

      id = R.id.payWithCashTotalText;
      TextView payWithCashTotalText = ViewBindings.findChildViewById(rootView, id);
      if (payWithCashTotalText == null) {
        break missingId;
      }

      id = R.id.payWithCashTotalValue;
      TextView payWithCashTotalValue = ViewBindings.findChildViewById(rootView, id);
      if (payWithCashTotalValue == null) {
        break missingId;
      }

      id = R.id.retailPriceTotalText;
      TextView retailPriceTotalText = ViewBindings.findChildViewById(rootView, id);
      if (retailPriceTotalText == null) {
        break missingId;
      }

      id = R.id.retailPriceTotalValue;
      TextView retailPriceTotalValue = ViewBindings.findChildViewById(rootView, id);
      if (retailPriceTotalValue == null) {
        break missingId;
      }

      // The root view itself is the saleSummary layout.
      ConstraintLayout saleSummary_ = (ConstraintLayout) rootView;

      // Lookups continue after the root cast just above. A root that is not a ConstraintLayout has
      // already thrown ClassCastException there, before any of the remaining ids are checked.
      id = R.id.startGuide;
      Guideline startGuide = ViewBindings.findChildViewById(rootView, id);
      if (startGuide == null) {
        break missingId;
      }

      id = R.id.subtotalLabel;
      TextView subtotalLabel = ViewBindings.findChildViewById(rootView, id);
      if (subtotalLabel == null) {
        break missingId;
      }

      id = R.id.subtotalValue;
      TextView subtotalValue = ViewBindings.findChildViewById(rootView, id);
      if (subtotalValue == null) {
        break missingId;
      }

      id = R.id.taxLabel;
      TextView taxLabel = ViewBindings.findChildViewById(rootView, id);
      if (taxLabel == null) {
        break missingId;
      }

      id = R.id.taxRow;
      // A Group is a View in the hierarchy, so findChildViewById finds it by id like any other
      // child.
      Group taxRow = ViewBindings.findChildViewById(rootView, id);
      if (taxRow == null) {
        break missingId;
      }

      id = R.id.taxValue;
      TextView taxValue = ViewBindings.findChildViewById(rootView, id);
      if (taxValue == null) {
        break missingId;
      }

      id = R.id.totalRow;
      Group totalRow = ViewBindings.findChildViewById(rootView, id);
      if (totalRow == null) {
        break missingId;
      }

      id = R.id.totalTextView;
      TextView totalTextView = ViewBindings.findChildViewById(rootView, id);
      if (totalTextView == null) {
        break missingId;
      }

      id = R.id.totalTipLabel;
      TextView totalTipLabel = ViewBindings.findChildViewById(rootView, id);
      if (totalTipLabel == null) {
        break missingId;
      }

      id = R.id.totalTipRow;
      Group totalTipRow = ViewBindings.findChildViewById(rootView, id);
      if (totalTipRow == null) {
        break missingId;
      }

      id = R.id.totalTipValue;
      TextView totalTipValue = ViewBindings.findChildViewById(rootView, id);
      if (totalTipValue == null) {
        break missingId;
      }

      id = R.id.totalValue;
      TextView totalValue = ViewBindings.findChildViewById(rootView, id);
      if (totalValue == null) {
        break missingId;
      }

      id = R.id.unpaidAmountLabel;
      TextView unpaidAmountLabel = ViewBindings.findChildViewById(rootView, id);
      if (unpaidAmountLabel == null) {
        break missingId;
      }

      id = R.id.unpaidAmountRow;
      Group unpaidAmountRow = ViewBindings.findChildViewById(rootView, id);
      if (unpaidAmountRow == null) {
        break missingId;
      }

      id = R.id.unpaidAmountValue;
      TextView unpaidAmountValue = ViewBindings.findChildViewById(rootView, id);
      if (unpaidAmountValue == null) {
        break missingId;
      }

      // rootView is cast again for the root field; saleSummary_ is that same object, so both
      // fields point to one layout.
      return new ReceiptSaleSummaryBinding((ConstraintLayout) rootView, divider, endGuide,
          payWithCashTotalText, payWithCashTotalValue, retailPriceTotalText,
          retailPriceTotalValue, saleSummary_, startGuide, subtotalLabel, subtotalValue, taxLabel,
          taxRow, taxValue, totalRow, totalTextView, totalTipLabel, totalTipRow, totalTipValue,
          totalValue, unpaidAmountLabel, unpaidAmountRow, unpaidAmountValue);
    }
    // Reached only through a break. getResourceName yields package:type/entry text, so a missing
    // unpaidAmountValue gives a message ending in id/unpaidAmountValue.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
