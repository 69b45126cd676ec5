/*
 * Binds the cart_amount_layout ConstraintLayout, a set of labelled amount rows for cash price,
 * loyalty discount, retail price, subtotal, tax and total, to sixteen typed fields. Each row pairs
 * a title TextView with an amount TextView. Four rows also have a Group, so the row can be shown
 * or hidden as a unit. Inflate builds the tree and bind looks up each child by id in order,
 * throwing a NullPointerException that names the first id not found.
 */
package ban.card.payanywhere.databinding;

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

import ban.card.payanywhere.R;

public final class CartAmountLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cashPriceAmount;

  /**
   * Bound to the snake_case id cash_price_amount_title_tv. The other title fields follow the same
   * pattern, while the amount views and Groups use camelCase ids.
   */
  @NonNull
  public final TextView cashPriceAmountTitleTv;

  /**
   * A ConstraintLayout Group: setting its visibility applies to each view it references, so the
   * cash price row appears or disappears in one step.
   */
  @NonNull
  public final Group cashPriceRow;

  @NonNull
  public final TextView loyaltyDiscountAmount;

  /**
   * Plays the row-group role for the loyalty discount, although its name ends in Item rather than
   * Row.
   */
  @NonNull
  public final Group loyaltyDiscountAmountItem;

  @NonNull
  public final TextView loyaltyDiscountAmountTitleTv;

  @NonNull
  public final TextView retailPriceAmount;

  @NonNull
  public final TextView retailPriceAmountTitleTv;

  @NonNull
  public final Group retailPriceRow;

  /**
   * Subtotal and tax have no Group, so hiding them means changing the visibility of the title and
   * amount views one by one.
   */
  @NonNull
  public final TextView subtotalTextView;

  @NonNull
  public final TextView subtotalTitleTv;

  @NonNull
  public final TextView taxTextView;

  @NonNull
  public final TextView taxTitleTv;

  /**
   * Controls the visibility of the total row the same way the other Group fields control their
   * rows.
   */
  @NonNull
  public final Group totalAmountDueRow;

  @NonNull
  public final TextView totalTextView;

  @NonNull
  public final TextView totalTitleTv;

  /**
   * Private, so a binding can only be built by bind after all sixteen views have been found.
   */
  private CartAmountLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cashPriceAmount, @NonNull TextView cashPriceAmountTitleTv,
      @NonNull Group cashPriceRow, @NonNull TextView loyaltyDiscountAmount,
      @NonNull Group loyaltyDiscountAmountItem, @NonNull TextView loyaltyDiscountAmountTitleTv,
      @NonNull TextView retailPriceAmount, @NonNull TextView retailPriceAmountTitleTv,
      @NonNull Group retailPriceRow, @NonNull TextView subtotalTextView,
      @NonNull TextView subtotalTitleTv, @NonNull TextView taxTextView,
      @NonNull TextView taxTitleTv, @NonNull Group totalAmountDueRow,
      @NonNull TextView totalTextView, @NonNull TextView totalTitleTv) {
    this.rootView = rootView;
    this.cashPriceAmount = cashPriceAmount;
    this.cashPriceAmountTitleTv = cashPriceAmountTitleTv;
    this.cashPriceRow = cashPriceRow;
    this.loyaltyDiscountAmount = loyaltyDiscountAmount;
    this.loyaltyDiscountAmountItem = loyaltyDiscountAmountItem;
    this.loyaltyDiscountAmountTitleTv = loyaltyDiscountAmountTitleTv;
    this.retailPriceAmount = retailPriceAmount;
    this.retailPriceAmountTitleTv = retailPriceAmountTitleTv;
    this.retailPriceRow = retailPriceRow;
    this.subtotalTextView = subtotalTextView;
    this.subtotalTitleTv = subtotalTitleTv;
    this.taxTextView = taxTextView;
    this.taxTitleTv = taxTitleTv;
    this.totalAmountDueRow = totalAmountDueRow;
    this.totalTextView = totalTextView;
    this.totalTitleTv = totalTitleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CartAmountLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CartAmountLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false so the inflater returns the layout root itself; attaching by addView
    // keeps the added view and the bound view the same.
    View root = inflater.inflate(R.layout.cart_amount_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CartAmountLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id in id, then breaks out on null, so the error path below
    // always knows which id was missing.
    missingId: {
      id = R.id.cashPriceAmount;
      TextView cashPriceAmount = ViewBindings.findChildViewById(rootView, id);
      if (cashPriceAmount == null) {
        break missingId;
      }

      // A snake_case id resolved into the camelCase local; a rename in the layout must be matched
      // here.
      id = R.id.cash_price_amount_title_tv;
      TextView cashPriceAmountTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (cashPriceAmountTitleTv == null) {
        break missingId;
      }

      id = R.id.cashPriceRow;
      Group cashPriceRow = ViewBindings.findChildViewById(rootView, id);
      if (cashPriceRow == null) {
        break missingId;
      }

      id = R.id.loyaltyDiscountAmount;
      TextView loyaltyDiscountAmount = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyDiscountAmount == null) {
        break missingId;
      }

      id = R.id.loyaltyDiscountAmountItem;
      Group loyaltyDiscountAmountItem = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyDiscountAmountItem == null) {
        break missingId;
      }

      id = R.id.loyalty_discount_amount_title_tv;
      TextView loyaltyDiscountAmountTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyDiscountAmountTitleTv == null) {
        break missingId;
      }

      id = R.id.retailPriceAmount;
      TextView retailPriceAmount = ViewBindings.findChildViewById(rootView, id);
      if (retailPriceAmount == null) {
        break missingId;
      }

      id = R.id.retail_price_amount_title_tv;
      TextView retailPriceAmountTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (retailPriceAmountTitleTv == null) {
        break missingId;
      }

      id = R.id.retailPriceRow;
      Group retailPriceRow = ViewBindings.findChildViewById(rootView, id);
      if (retailPriceRow == null) {
        break missingId;
      }

      id = R.id.subtotalTextView;
      TextView subtotalTextView = ViewBindings.findChildViewById(rootView, id);
      if (subtotalTextView == null) {
        break missingId;
      }

      id = R.id.subtotal_title_tv;
      TextView subtotalTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (subtotalTitleTv == null) {
        break missingId;
      }

      id = R.id.taxTextView;
      TextView taxTextView = ViewBindings.findChildViewById(rootView, id);
      if (taxTextView == null) {
        break missingId;
      }

      id = R.id.tax_title_tv;
      TextView taxTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (taxTitleTv == null) {
        break missingId;
      }

      // Lookups follow alphabetical order of field name, so the total row's views are checked
      // last.
      id = R.id.totalAmountDueRow;
      Group totalAmountDueRow = ViewBindings.findChildViewById(rootView, id);
      if (totalAmountDueRow == null) {
        break missingId;
      }

      id = R.id.totalTextView;
      TextView totalTextView = ViewBindings.findChildViewById(rootView, id);
      if (totalTextView == null) {
        break missingId;
      }

      id = R.id.total_title_tv;
      TextView totalTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (totalTitleTv == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout; another root type throws ClassCastException here.
      return new CartAmountLayoutBinding((ConstraintLayout) rootView, cashPriceAmount,
          cashPriceAmountTitleTv, cashPriceRow, loyaltyDiscountAmount, loyaltyDiscountAmountItem,
          loyaltyDiscountAmountTitleTv, retailPriceAmount, retailPriceAmountTitleTv, retailPriceRow,
          subtotalTextView, subtotalTitleTv, taxTextView, taxTitleTv, totalAmountDueRow,
          totalTextView, totalTitleTv);
    }
    // Only the first missing view is reported. For example, with taxTitleTv absent, the message
    // ends with the resource name of R.id.tax_title_tv, even if total views are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
