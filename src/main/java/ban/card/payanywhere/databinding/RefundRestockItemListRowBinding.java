/*
 * Holds direct references to the views of the refund and restock row layout, so callers can read
 * and set them without repeated lookups. An instance comes from one of the inflate methods, which
 * build the view tree, or from bind when the tree already exists, for example a recycled list row.
 * Both routes end in bind. bind looks up 24 child ids in a fixed order and either returns a
 * binding with every field filled or throws, naming the first id it could not find. The binding
 * holds only references to those views and keeps no other state.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

/**
 * Final with a private constructor, so the only way to get an instance is through bind, directly
 * or via inflate, and every field is therefore non-null once construction succeeds.
 */
public final class RefundRestockItemListRowBinding implements ViewBinding {
  /**
   * The top view of the row, kept private and handed out through getRoot so the ViewBinding
   * contract is met.
   */
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final LinearLayout amountAndTaxRow;

  @NonNull
  public final TextView amountHeader;

  @NonNull
  public final TextView decreaseRefundQuantity;

  @NonNull
  public final TextView decreaseRestockQuantity;

  @NonNull
  public final TextView discountValue;

  @NonNull
  public final TextView expressDiscountName;

  @NonNull
  public final TextView increaseRefundQuantity;

  @NonNull
  public final TextView increaseRestockQuantity;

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
  public final LinearLayout itemPriceRow;

  @NonNull
  public final LinearLayout optionsRow;

  @NonNull
  public final TextView quantity;

  @NonNull
  public final LinearLayout refundControllers;

  @NonNull
  public final TextView refundLabel;

  @NonNull
  public final TextView refundQuantity;

  /**
   * Declared as plain View, so bind accepts a view of any class under this id, unlike the TextView
   * and LinearLayout fields.
   */
  @NonNull
  public final View refundRestockDivider;

  @NonNull
  public final LinearLayout restockControllers;

  @NonNull
  public final TextView restockLabel;

  @NonNull
  public final TextView restockQuantity;

  @NonNull
  public final TextView taxableLabel;

  /**
   * Only stores references; bind, its sole caller, has already found each argument non-null.
   */
  private RefundRestockItemListRowBinding(@NonNull LinearLayout root,
      @NonNull LinearLayout amountAndTaxRow, @NonNull TextView amountHeader,
      @NonNull TextView decreaseRefundQuantity, @NonNull TextView decreaseRestockQuantity,
      @NonNull TextView discountValue, @NonNull TextView expressDiscountName,
      @NonNull TextView increaseRefundQuantity, @NonNull TextView increaseRestockQuantity,
      @NonNull LinearLayout itemDiscountRow, @NonNull ImageView itemImage,
      @NonNull TextView itemName, @NonNull TextView itemNameAbbrev, @NonNull TextView itemPrice,
      @NonNull LinearLayout itemPriceRow, @NonNull LinearLayout optionsRow,
      @NonNull TextView quantity, @NonNull LinearLayout refundControllers,
      @NonNull TextView refundLabel, @NonNull TextView refundQuantity,
      @NonNull View refundRestockDivider, @NonNull LinearLayout restockControllers,
      @NonNull TextView restockLabel, @NonNull TextView restockQuantity,
      @NonNull TextView taxableLabel) {
    this.root = root;
    this.amountAndTaxRow = amountAndTaxRow;
    this.amountHeader = amountHeader;
    this.decreaseRefundQuantity = decreaseRefundQuantity;
    this.decreaseRestockQuantity = decreaseRestockQuantity;
    this.discountValue = discountValue;
    this.expressDiscountName = expressDiscountName;
    this.increaseRefundQuantity = increaseRefundQuantity;
    this.increaseRestockQuantity = increaseRestockQuantity;
    this.itemDiscountRow = itemDiscountRow;
    this.itemImage = itemImage;
    this.itemName = itemName;
    this.itemNameAbbrev = itemNameAbbrev;
    this.itemPrice = itemPrice;
    this.itemPriceRow = itemPriceRow;
    this.optionsRow = optionsRow;
    this.quantity = quantity;
    this.refundControllers = refundControllers;
    this.refundLabel = refundLabel;
    this.refundQuantity = refundQuantity;
    this.refundRestockDivider = refundRestockDivider;
    this.restockControllers = restockControllers;
    this.restockLabel = restockLabel;
    this.restockQuantity = restockQuantity;
    this.taxableLabel = taxableLabel;
  }

  /**
   * Returns LinearLayout rather than View, narrowing the ViewBinding return type so callers need
   * no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  /**
   * Inflates with no parent and does not attach, so the caller must add getRoot to a container
   * itself; with a null parent the inflater does not turn the root's layout attributes into
   * LayoutParams.
   */
  @NonNull
  public static RefundRestockItemListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RefundRestockItemListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build LayoutParams that suit parent
    // without adding the view, so attaching is decided by the flag below instead.
    View root = inflater.inflate(R.layout.refund_restock_item_list_row, parent, false);
    // When attachToParent is true parent must be a real ViewGroup; the one-argument inflate always
    // passes null with false, so it never reaches addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose tree holds these ids, so it serves both fresh inflation and rebinding
   * an existing row; each id costs one search of the tree.
   */
  @NonNull
  public static RefundRestockItemListRowBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Each failed lookup breaks out of this block to the throw below with id still set to the view
    // just searched, so the message names the first missing view; reaching the return means all 24
    // were found.
    missingId: {
      id = R.id.amountAndTaxRow;
      // findChildViewById searches the descendants of rootView and casts to the variable's type,
      // so a view of another class under this id throws ClassCastException instead of breaking
      // out.
      LinearLayout amountAndTaxRow = ViewBindings.findChildViewById(rootView, id);
      if (amountAndTaxRow == null) {
        break missingId;
      }

      id = R.id.amountHeader;
      TextView amountHeader = ViewBindings.findChildViewById(rootView, id);
      if (amountHeader == null) {
        break missingId;
      }

      id = R.id.decreaseRefundQuantity;
      TextView decreaseRefundQuantity = ViewBindings.findChildViewById(rootView, id);
      if (decreaseRefundQuantity == null) {
        break missingId;
      }

      id = R.id.decreaseRestockQuantity;
      TextView decreaseRestockQuantity = ViewBindings.findChildViewById(rootView, id);
      if (decreaseRestockQuantity == null) {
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

      id = R.id.increaseRefundQuantity;
      TextView increaseRefundQuantity = ViewBindings.findChildViewById(rootView, id);
      if (increaseRefundQuantity == null) {
        break missingId;
      }

      id = R.id.increaseRestockQuantity;
      TextView increaseRestockQuantity = ViewBindings.findChildViewById(rootView, id);
      if (increaseRestockQuantity == null) {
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

      id = R.id.itemPriceRow;
      LinearLayout itemPriceRow = ViewBindings.findChildViewById(rootView, id);
      if (itemPriceRow == null) {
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

      id = R.id.refundControllers;
      LinearLayout refundControllers = ViewBindings.findChildViewById(rootView, id);
      if (refundControllers == null) {
        break missingId;
      }

      id = R.id.refundLabel;
      TextView refundLabel = ViewBindings.findChildViewById(rootView, id);
      if (refundLabel == null) {
        break missingId;
      }

      id = R.id.refundQuantity;
      TextView refundQuantity = ViewBindings.findChildViewById(rootView, id);
      if (refundQuantity == null) {
        break missingId;
      }

      id = R.id.refundRestockDivider;
      View refundRestockDivider = ViewBindings.findChildViewById(rootView, id);
      if (refundRestockDivider == null) {
        break missingId;
      }

      id = R.id.restockControllers;
      LinearLayout restockControllers = ViewBindings.findChildViewById(rootView, id);
      if (restockControllers == null) {
        break missingId;
      }

      id = R.id.restockLabel;
      TextView restockLabel = ViewBindings.findChildViewById(rootView, id);
      if (restockLabel == null) {
        break missingId;
      }

      id = R.id.restockQuantity;
      TextView restockQuantity = ViewBindings.findChildViewById(rootView, id);
      if (restockQuantity == null) {
        break missingId;
      }

      id = R.id.taxableLabel;
      TextView taxableLabel = ViewBindings.findChildViewById(rootView, id);
      if (taxableLabel == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a LinearLayout; a root of any other class
      // throws ClassCastException here.
      return new RefundRestockItemListRowBinding((LinearLayout) rootView, amountAndTaxRow,
          amountHeader, decreaseRefundQuantity, decreaseRestockQuantity, discountValue,
          expressDiscountName, increaseRefundQuantity, increaseRestockQuantity, itemDiscountRow,
          itemImage, itemName, itemNameAbbrev, itemPrice, itemPriceRow, optionsRow, quantity,
          refundControllers, refundLabel, refundQuantity, refundRestockDivider, restockControllers,
          restockLabel, restockQuantity, taxableLabel);
    }
    // getResourceName turns the int id into its package:type/entry name so the message is
    // readable; it is reached only from a break, so id always holds the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means a caller never receives a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
