/*
 * Binds a cart row layout whose root is a SwipeLayout to twenty-two typed, non-null fields
 * covering name, price, quantity, discount, service fee and subtotal views. inflate parses
 * item_list_cart_row, attaches it to a parent only on request, and hands the layout root to bind.
 * bind looks up every child in a fixed sequence; any absent id aborts the whole binding with an
 * exception, so a half-filled binding never exists. Each instance is created once per inflated or
 * recycled row view and keeps direct references to that view's children.
 */
package com.jalrorex.paengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daimajia.swipe.SwipeLayout;
import com.jalrorex.paengine.R;

public final class ItemListCartRowBinding implements ViewBinding {
  /**
   * getRoot returns this with its SwipeLayout type, so callers get the swipe container without
   * casting.
   */
  @NonNull
  private final SwipeLayout rootView;

  /**
   * Only the presence of this id is checked, not its visibility, so a view hidden in the layout
   * still satisfies bind.
   */
  @NonNull
  public final FrameLayout delete;

  @NonNull
  public final ImageView discountImage;

  @NonNull
  public final TextView discountValue;

  @NonNull
  public final TextView expressDiscountName;

  @NonNull
  public final LinearLayout itemDiscountRow;

  @NonNull
  public final ImageView itemImage;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final TextView itemNameAbbrev;

  @NonNull
  public final TextView itemPrice;

  @NonNull
  public final LinearLayout itemSubtotalRow;

  @NonNull
  public final LinearLayout optionsRow;

  @NonNull
  public final TextView quantity;

  @NonNull
  public final TextView serviceFeeAmtTV;

  @NonNull
  public final LinearLayout serviceFeeLL;

  @NonNull
  public final TextView serviceFeeTV;

  @NonNull
  public final TextView singleQuantityPriceName;

  @NonNull
  public final LinearLayout singleQuantityPriceRow;

  @NonNull
  public final TextView singleQuantityPriceValue;

  /**
   * Typed as plain View, so any widget with this id satisfies its lookup. Every other lookup
   * throws ClassCastException at assignment if the view found is not of its declared type.
   */
  @NonNull
  public final View subtotalDivider;

  @NonNull
  public final TextView subtotalName;

  @NonNull
  public final TextView subtotalValue;

  @NonNull
  public final TextView taxLabel;

  /**
   * Arguments are stored in the order bind passes them. Many neighbouring parameters are
   * TextViews, so a reordering here or in the final call in bind still compiles but binds the
   * wrong views.
   */
  private ItemListCartRowBinding(@NonNull SwipeLayout rootView, @NonNull FrameLayout delete,
      @NonNull ImageView discountImage, @NonNull TextView discountValue,
      @NonNull TextView expressDiscountName, @NonNull LinearLayout itemDiscountRow,
      @NonNull ImageView itemImage, @NonNull TextView itemName, @NonNull TextView itemNameAbbrev,
      @NonNull TextView itemPrice, @NonNull LinearLayout itemSubtotalRow,
      @NonNull LinearLayout optionsRow, @NonNull TextView quantity,
      @NonNull TextView serviceFeeAmtTV, @NonNull LinearLayout serviceFeeLL,
      @NonNull TextView serviceFeeTV, @NonNull TextView singleQuantityPriceName,
      @NonNull LinearLayout singleQuantityPriceRow, @NonNull TextView singleQuantityPriceValue,
      @NonNull View subtotalDivider, @NonNull TextView subtotalName,
      @NonNull TextView subtotalValue, @NonNull TextView taxLabel) {
    this.rootView = rootView;
    this.delete = delete;
    this.discountImage = discountImage;
    this.discountValue = discountValue;
    this.expressDiscountName = expressDiscountName;
    this.itemDiscountRow = itemDiscountRow;
    this.itemImage = itemImage;
    this.itemName = itemName;
    this.itemNameAbbrev = itemNameAbbrev;
    this.itemPrice = itemPrice;
    this.itemSubtotalRow = itemSubtotalRow;
    this.optionsRow = optionsRow;
    this.quantity = quantity;
    this.serviceFeeAmtTV = serviceFeeAmtTV;
    this.serviceFeeLL = serviceFeeLL;
    this.serviceFeeTV = serviceFeeTV;
    this.singleQuantityPriceName = singleQuantityPriceName;
    this.singleQuantityPriceRow = singleQuantityPriceRow;
    this.singleQuantityPriceValue = singleQuantityPriceValue;
    this.subtotalDivider = subtotalDivider;
    this.subtotalName = subtotalName;
    this.subtotalValue = subtotalValue;
    this.taxLabel = taxLabel;
  }

  @Override
  @NonNull
  public SwipeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemListCartRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless form: the root gets no layout parameters from a container and is not attached, so
    // the caller decides where it goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemListCartRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create fitting layout params. Attachment is
    // kept separate so bind receives the row's own SwipeLayout root and not the parent, which
    // inflate returns when attaching.
    View root = inflater.inflate(R.layout.item_list_cart_row, parent, false);
    // A null parent is fine unless attachToParent is true, in which case addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemListCartRowBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the exception can name the missing view.
    int id;
    // The lookups run in field order, and the first null jumps past the return to the throw. id
    // keeps the last id attempted, which is the one that failed. For example, if everything up to
    // subtotalValue is present but taxLabel is absent, all twenty-one earlier lookups succeed, id
    // ends as R.id.taxLabel, and that name goes into the message.
    missingId: {
      id = R.id.delete;
      // findChildViewById searches below rootView and yields null when no view carries the id. The
      // order of these blocks therefore decides which absent id is reported when several are
      // missing.
      FrameLayout delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.discountImage;
      ImageView discountImage = ViewBindings.findChildViewById(rootView, id);
      if (discountImage == null) {
        break missingId;
      }

      id = R.id.discountValue;
      TextView discountValue = ViewBindings.findChildViewById(rootView, id);
      if (discountValue == null) {
        break missingId;
      }

      id = R.id.expressDiscountName;
      TextView expressDiscountName = ViewBindings.findChildViewById(rootView, id);
      if (expressDiscountName == null) {
        break missingId;
      }

      id = R.id.itemDiscountRow;
      LinearLayout itemDiscountRow = ViewBindings.findChildViewById(rootView, id);
      if (itemDiscountRow == null) {
        break missingId;
      }

      id = R.id.itemImage;
      ImageView itemImage = ViewBindings.findChildViewById(rootView, id);
      if (itemImage == null) {
        break missingId;
      }

      id = R.id.itemName;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.itemNameAbbrev;
      TextView itemNameAbbrev = ViewBindings.findChildViewById(rootView, id);
      if (itemNameAbbrev == null) {
        break missingId;
      }

      id = R.id.itemPrice;
      TextView itemPrice = ViewBindings.findChildViewById(rootView, id);
      if (itemPrice == null) {
        break missingId;
      }

      id = R.id.itemSubtotalRow;
      LinearLayout itemSubtotalRow = ViewBindings.findChildViewById(rootView, id);
      if (itemSubtotalRow == null) {
        break missingId;
      }

      id = R.id.optionsRow;
      LinearLayout optionsRow = ViewBindings.findChildViewById(rootView, id);
      if (optionsRow == null) {
        break missingId;
      }

      id = R.id.quantity;
      TextView quantity = ViewBindings.findChildViewById(rootView, id);
      if (quantity == null) {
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

      id = R.id.singleQuantityPriceName;
      TextView singleQuantityPriceName = ViewBindings.findChildViewById(rootView, id);
      if (singleQuantityPriceName == null) {
        break missingId;
      }

      id = R.id.singleQuantityPriceRow;
      LinearLayout singleQuantityPriceRow = ViewBindings.findChildViewById(rootView, id);
      if (singleQuantityPriceRow == null) {
        break missingId;
      }

      id = R.id.singleQuantityPriceValue;
      TextView singleQuantityPriceValue = ViewBindings.findChildViewById(rootView, id);
      if (singleQuantityPriceValue == null) {
        break missingId;
      }

      id = R.id.subtotalDivider;
      View subtotalDivider = ViewBindings.findChildViewById(rootView, id);
      if (subtotalDivider == null) {
        break missingId;
      }

      id = R.id.subtotalName;
      TextView subtotalName = ViewBindings.findChildViewById(rootView, id);
      if (subtotalName == null) {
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

      // Runs only after all twenty-two views were found. The cast requires the layout root to be a
      // SwipeLayout and fails with ClassCastException otherwise.
      return new ItemListCartRowBinding((SwipeLayout) rootView, delete, discountImage,
          discountValue, expressDiscountName, itemDiscountRow, itemImage, itemName, itemNameAbbrev,
          itemPrice, itemSubtotalRow, optionsRow, quantity, serviceFeeAmtTV, serviceFeeLL,
          serviceFeeTV, singleQuantityPriceName, singleQuantityPriceRow, singleQuantityPriceValue,
          subtotalDivider, subtotalName, subtotalValue, taxLabel);
    }
    // Converts the failing id to its readable package:type/entry resource name. The error is
    // thrown as NullPointerException instead of returning a binding with null fields.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
