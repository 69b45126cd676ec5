/*
 * Gives typed access to a receipt_item_row layout: its root LinearLayout plus ten child views,
 * seven TextViews and three LinearLayouts, each held in a final field. Callers either go through
 * inflate, which builds the tree and then delegates to bind, or call bind on a tree that is
 * already built. Either way, every field is set once by the private constructor, after bind has
 * proved that each view exists, and the fields never change afterwards. The overall flow matches
 * ReceiptItemOptionRowBinding, and only the layout and the set of ids differ.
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

public final class ReceiptItemRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemDiscountName;

  @NonNull
  public final LinearLayout itemDiscountRow;

  @NonNull
  public final TextView itemDiscountValue;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final LinearLayout itemOptionsContainer;

  @NonNull
  public final TextView itemTaxable;

  @NonNull
  public final TextView itemTotal;

  @NonNull
  public final TextView serviceFeeAmtTV;

  @NonNull
  public final LinearLayout serviceFeeLL;

  @NonNull
  public final TextView serviceFeeTV;

  /**
   * This constructor is private, so the only way to get an instance is bind, which passes it only
   * non-null views of the declared types.
   */
  private ReceiptItemRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemDiscountName, @NonNull LinearLayout itemDiscountRow,
      @NonNull TextView itemDiscountValue, @NonNull TextView itemName,
      @NonNull LinearLayout itemOptionsContainer, @NonNull TextView itemTaxable,
      @NonNull TextView itemTotal, @NonNull TextView serviceFeeAmtTV,
      @NonNull LinearLayout serviceFeeLL, @NonNull TextView serviceFeeTV) {
    this.rootView = rootView;
    this.itemDiscountName = itemDiscountName;
    this.itemDiscountRow = itemDiscountRow;
    this.itemDiscountValue = itemDiscountValue;
    this.itemName = itemName;
    this.itemOptionsContainer = itemOptionsContainer;
    this.itemTaxable = itemTaxable;
    this.itemTotal = itemTotal;
    this.serviceFeeAmtTV = serviceFeeAmtTV;
    this.serviceFeeLL = serviceFeeLL;
    this.serviceFeeTV = serviceFeeTV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceiptItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters here, and attaching is done by hand on the
    // next step. Because of that, attachToParent set to true with a null parent fails on addView.
    View root = inflater.inflate(R.layout.receipt_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceiptItemRowBinding bind(@NonNull View rootView) {
    // On the first missing child view, id holds its resource id for the error message.
    int id;
    missingId: {
      // The lookups run in this fixed order and stop at the first one that returns null. For
      // example, if both itemName and serviceFeeTV are absent from the layout, only itemName is
      // reported, because the check for serviceFeeTV is never reached.
      id = R.id.itemDiscountName;
      TextView itemDiscountName = ViewBindings.findChildViewById(rootView, id);
      if (itemDiscountName == null) {
        break missingId;
      }

      id = R.id.itemDiscountRow;
      LinearLayout itemDiscountRow = ViewBindings.findChildViewById(rootView, id);
      if (itemDiscountRow == null) {
        break missingId;
      }

      id = R.id.itemDiscountValue;
      TextView itemDiscountValue = ViewBindings.findChildViewById(rootView, id);
      if (itemDiscountValue == null) {
        break missingId;
      }

      id = R.id.itemName;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.itemOptionsContainer;
      LinearLayout itemOptionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemOptionsContainer == null) {
        break missingId;
      }

      id = R.id.itemTaxable;
      TextView itemTaxable = ViewBindings.findChildViewById(rootView, id);
      if (itemTaxable == null) {
        break missingId;
      }

      id = R.id.itemTotal;
      TextView itemTotal = ViewBindings.findChildViewById(rootView, id);
      if (itemTotal == null) {
        break missingId;
      }

      id = R.id.serviceFeeAmtTV;
      TextView serviceFeeAmtTV = ViewBindings.findChildViewById(rootView, id);
      if (serviceFeeAmtTV == null) {
        break missingId;
      }

      id = R.id.serviceFeeLL;
      LinearLayout serviceFeeLL = ViewBindings.findChildViewById(rootView, id);
      if (serviceFeeLL == null) {
        break missingId;
      }

      id = R.id.serviceFeeTV;
      TextView serviceFeeTV = ViewBindings.findChildViewById(rootView, id);
      if (serviceFeeTV == null) {
        break missingId;
      }

      // This is reached only after all ten lookups succeeded. The cast requires the layout root to
      // be a LinearLayout, and any other root type throws ClassCastException.
      return new ReceiptItemRowBinding((LinearLayout) rootView, itemDiscountName, itemDiscountRow,
          itemDiscountValue, itemName, itemOptionsContainer, itemTaxable, itemTotal, serviceFeeAmtTV,
          serviceFeeLL, serviceFeeTV);
    }
    // getResourceName turns the numeric id left in id into its package:type/entry form, so the
    // message ends in something like id/itemName rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means a caller either gets a binding whose fields
    // are all usable, or no binding at all.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
