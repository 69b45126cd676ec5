/*
 * Wraps the loyalty discount code card and exposes the code input, summary text, remove button and
 * QR scan icon. The code input is a custom edit text type defined in another presentation package,
 * and it is looked up like any other child. inflate creates the card from the layout resource, and
 * bind resolves the four children in a fixed order. The first child it fails to find stops binding
 * with an exception that names that id, so a built instance has all four fields set.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.jalrorex.panywhere.presentation.R;
import com.jalrorex.presentation.views.CustomTextInputEditText;

public final class LoyaltyDiscountCodeWidgetBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Declared with the custom edit text type, so the view under this id must be that class or a
   * subclass; a plain edit text would fail the assignment at lookup.
   */
  @NonNull
  public final CustomTextInputEditText loyaltyDiscountCode;

  @NonNull
  public final MaterialTextView loyaltyDiscountSummary;

  @NonNull
  public final MaterialButton removeLoyaltyDiscount;

  @NonNull
  public final ImageView scanLoyaltyQrCode;

  private LoyaltyDiscountCodeWidgetBinding(@NonNull MaterialCardView rootView,
      @NonNull CustomTextInputEditText loyaltyDiscountCode,
      @NonNull MaterialTextView loyaltyDiscountSummary,
      @NonNull MaterialButton removeLoyaltyDiscount, @NonNull ImageView scanLoyaltyQrCode) {
    this.rootView = rootView;
    this.loyaltyDiscountCode = loyaltyDiscountCode;
    this.loyaltyDiscountSummary = loyaltyDiscountSummary;
    this.removeLoyaltyDiscount = removeLoyaltyDiscount;
    this.scanLoyaltyQrCode = scanLoyaltyQrCode;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LoyaltyDiscountCodeWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is nullable only for the non-attaching case; if attachToParent is true while parent is
   * null, addView is called on null.
   */
  @NonNull
  public static LoyaltyDiscountCodeWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.loyalty_discount_code_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoyaltyDiscountCodeWidgetBinding bind(@NonNull View rootView) {
    int id;
    // Order of lookup: code, summary, remove, scan. For example, if only scan_loyalty_qr_code is
    // absent, the first three lookups succeed, the fourth returns null, and the exception names
    // scan_loyalty_qr_code.
    missingId: {
      id = R.id.loyalty_discount_code;
      CustomTextInputEditText loyaltyDiscountCode = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyDiscountCode == null) {
        break missingId;
      }

      id = R.id.loyalty_discount_summary;
      MaterialTextView loyaltyDiscountSummary = ViewBindings.findChildViewById(rootView, id);
      if (loyaltyDiscountSummary == null) {
        break missingId;
      }

      id = R.id.remove_loyalty_discount;
      MaterialButton removeLoyaltyDiscount = ViewBindings.findChildViewById(rootView, id);
      if (removeLoyaltyDiscount == null) {
        break missingId;
      }

      id = R.id.scan_loyalty_qr_code;
      ImageView scanLoyaltyQrCode = ViewBindings.findChildViewById(rootView, id);
      if (scanLoyaltyQrCode == null) {
        break missingId;
      }

      // Construction happens only inside the labelled block after every null check, which is why
      // the constructor can mark all four arguments non-null.
      return new LoyaltyDiscountCodeWidgetBinding((MaterialCardView) rootView, loyaltyDiscountCode,
          loyaltyDiscountSummary, removeLoyaltyDiscount, scanLoyaltyQrCode);
    }
    // getResources comes from the root view's context, so the name resolves through the same
    // resources that inflated the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
