/*
 * Binds the receipt_loyalty_status_row_2_inch layout: a root LinearLayout holding three TextViews
 * and one ImageView, each kept in a final field. inflate builds the tree and calls bind, and bind
 * resolves the four children by id, throwing on the first one it cannot find. The field names,
 * field types and looked-up ids are the same as in ReceiptLoyaltyStatusRowBinding; only the
 * inflated layout differs. The two classes share no type other than ViewBinding.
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

public final class ReceiptLoyaltyStatusRow2InchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView loyaltyStatusDiscountCode;

  /**
   * This view is declared as an ImageView, so in this layout the element with this id must be an
   * ImageView or one of its subclasses.
   */
  @NonNull
  public final ImageView loyaltyStatusDiscountCodeQr;

  @NonNull
  public final TextView loyaltyStatusSubtitle;

  @NonNull
  public final TextView loyaltyStatusTitle;

  private ReceiptLoyaltyStatusRow2InchBinding(@NonNull LinearLayout rootView,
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
  public static ReceiptLoyaltyStatusRow2InchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptLoyaltyStatusRow2InchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching it still applies the parent's layout parameters.
    // A non-null parent is required only when attachToParent is true, because the add is done by
    // hand below.
    View root = inflater.inflate(R.layout.receipt_loyalty_status_row_2_inch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceiptLoyaltyStatusRow2InchBinding bind(@NonNull View rootView) {
    // On the first missing child view, id holds its resource id for the error message.
    int id;
    missingId: {
      // These lookups run in a fixed order and stop at the first miss. For example, if both the
      // discount code and the title are absent, only loyalty_status_discount_code is reported.
      id = R.id.loyalty_status_discount_code;
      TextView loyaltyStatusDiscountCode = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyStatusDiscountCode == null) {
        break missingId;
      }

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

      // The cast requires this layout's root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new ReceiptLoyaltyStatusRow2InchBinding((LinearLayout) rootView,
          loyaltyStatusDiscountCode, loyaltyStatusDiscountCodeQr, loyaltyStatusSubtitle,
          loyaltyStatusTitle);
    }
    // The message uses the full resource name from getResourceName rather than the numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
