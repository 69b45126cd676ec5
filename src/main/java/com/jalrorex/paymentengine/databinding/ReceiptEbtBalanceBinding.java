/*
 * Binds the receipt_ebt_balance layout, a LinearLayout, which holds three included sub-layouts
 * rather than plain widgets. Each sub-layout is found as a plain View by id and wrapped by its own
 * binding's bind. The resulting nested bindings are stored as this binding's fields. A sub-layout
 * root that cannot be found ends in a NullPointerException naming its id, exactly as in the
 * single-level bindings.
 */
package com.jalrorex.paymentengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.paymentengine.R;

public final class ReceiptEbtBalanceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the nested binding, not the view itself; use its getRoot for the included view.
   */
  @NonNull
  public final ReceiptCreditCardInfoBinding creditCardInfoLayout;

  @NonNull
  public final ReceiptFooterBinding receiptFooter;

  @NonNull
  public final ReceiptHeaderBinding receiptHeader;

  private ReceiptEbtBalanceBinding(@NonNull LinearLayout rootView,
      @NonNull ReceiptCreditCardInfoBinding creditCardInfoLayout,
      @NonNull ReceiptFooterBinding receiptFooter, @NonNull ReceiptHeaderBinding receiptHeader) {
    this.rootView = rootView;
    this.creditCardInfoLayout = creditCardInfoLayout;
    this.receiptFooter = receiptFooter;
    this.receiptHeader = receiptHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceiptEbtBalanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptEbtBalanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.receipt_ebt_balance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceiptEbtBalanceBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by resource name.
    int id;
    missingId: {
      id = R.id.creditCardInfoLayout;
      // Found as a plain View because it is the root of an included layout. Its own children are
      // resolved by the nested bind call below.
      View creditCardInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (creditCardInfoLayout == null) {
        break missingId;
      }
      // The nested bind runs before the footer and header lookups, so if it throws, those lookups
      // never happen.
      ReceiptCreditCardInfoBinding binding_creditCardInfoLayout = ReceiptCreditCardInfoBinding.bind(creditCardInfoLayout);

      id = R.id.receiptFooter;
      View receiptFooter = ViewBindings.findChildViewById(rootView, id);
      if (receiptFooter == null) {
        break missingId;
      }
      ReceiptFooterBinding binding_receiptFooter = ReceiptFooterBinding.bind(receiptFooter);

      id = R.id.receiptHeader;
      View receiptHeader = ViewBindings.findChildViewById(rootView, id);
      if (receiptHeader == null) {
        break missingId;
      }
      ReceiptHeaderBinding binding_receiptHeader = ReceiptHeaderBinding.bind(receiptHeader);

      // The cast requires the root to be a LinearLayout. All three nested bindings exist by this
      // point.
      return new ReceiptEbtBalanceBinding((LinearLayout) rootView, binding_creditCardInfoLayout,
          binding_receiptFooter, binding_receiptHeader);
    }
    // Reached only when one of the three included roots is absent; id is the one that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
