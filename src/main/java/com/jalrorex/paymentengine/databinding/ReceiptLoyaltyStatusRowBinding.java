/*
 * Binds the receipt_loyalty_status_row layout: a root LinearLayout with three TextViews and one
 * ImageView, held in final fields. inflate creates the tree and hands it to bind, and bind checks
 * the four ids in turn before building the binding, or throws naming the first id that is absent.
 * The fields and ids match ReceiptLoyaltyStatusRow2InchBinding exactly, and only the layout
 * resource is different.
 */
package com.jalrorex.paymentengine.databinding;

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

import com.jalrorex.paymentengine.R;

public final class ReceiptLoyaltyStatusRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView loyaltyStatusDiscountCode;

  @NonNull
  public final ImageView loyaltyStatusDiscountCodeQr;

  @NonNull
  public final TextView loyaltyStatusSubtitle;

  @NonNull
  public final TextView loyaltyStatusTitle;

  /**
   * The constructor is private, so instances come only from bind, and only after every lookup has
   * returned a view.
   */
  private ReceiptLoyaltyStatusRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView loyaltyStatusDiscountCode, @NonNull ImageView loyaltyStatusDiscountCodeQr,
      @NonNull TextView loyaltyStatusSubtitle, @NonNull TextView loyaltyStatusTitle) {
    this.rootView = rootView;
    this.loyaltyStatusDiscountCode = loyaltyStatusDiscountCode;
    this.loyaltyStatusDiscountCodeQr = loyaltyStatusDiscountCodeQr;
    this.loyaltyStatusSubtitle = loyaltyStatusSubtitle;
    this.loyaltyStatusTitle = loyaltyStatusTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceiptLoyaltyStatusRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptLoyaltyStatusRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout parameters but is not attached by the inflater. Attaching is done
    // by hand afterwards, so it needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.receipt_loyalty_status_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceiptLoyaltyStatusRowBinding bind(@NonNull View rootView) {
    // On the first missing child view, id holds its resource id for the error message.
    int id;
    missingId: {
      id = R.id.loyalty_status_discount_code;
      TextView loyaltyStatusDiscountCode = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyStatusDiscountCode == null) {
        break missingId;
      }

      // For this lookup to succeed, the view with this id must be an ImageView or a subclass of it
      // in this layout.
      id = R.id.loyalty_status_discount_code_qr;
      ImageView loyaltyStatusDiscountCodeQr = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyStatusDiscountCodeQr == null) {
        break missingId;
      }

      id = R.id.loyalty_status_subtitle;
      TextView loyaltyStatusSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyStatusSubtitle == null) {
        break missingId;
      }

      id = R.id.loyalty_status_title;
      TextView loyaltyStatusTitle = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyStatusTitle == null) {
        break missingId;
      }

      // This runs only if all four views were found. The root must be a LinearLayout, or the cast
      // throws ClassCastException.
      return new ReceiptLoyaltyStatusRowBinding((LinearLayout) rootView, loyaltyStatusDiscountCode,
          loyaltyStatusDiscountCodeQr, loyaltyStatusSubtitle, loyaltyStatusTitle);
    }
    // getResourceName turns the id of the missing view into its package:type/entry name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
