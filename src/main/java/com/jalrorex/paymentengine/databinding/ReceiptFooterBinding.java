/*
 * Binds the views of the receipt_footer layout to typed fields: ten child views plus the
 * ConstraintLayout root. inflate inflates that layout and passes the root to bind, and bind can
 * also be called directly on a tree that is already inflated. bind finds each child by id in a
 * fixed order and returns a binding only when every one is present. Otherwise it throws with the
 * resource name of the first id that was absent.
 */
package com.jalrorex.paymentengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.paymentengine.R;

public final class ReceiptFooterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView addressTV;

  /**
   * blackSolidLine, giftCardBottomSpacing and giftCardNoCutterBottomSpacing are typed as plain
   * View, so only View methods such as setVisibility are available on them without a cast.
   */
  @NonNull
  public final View blackSolidLine;

  @NonNull
  public final TextView customerCopy;

  @NonNull
  public final TextView dbaNameTV;

  @NonNull
  public final TextView footer;

  @NonNull
  public final View giftCardBottomSpacing;

  @NonNull
  public final View giftCardNoCutterBottomSpacing;

  /**
   * nameAndAddressLL is a ConstraintLayout Group, not a container. Its visibility applies to every
   * view it references in the layout.
   */
  @NonNull
  public final Group nameAndAddressLL;

  @NonNull
  public final ImageView receiptCutterLine;

  @NonNull
  public final TextView testDriveBannerFooter;

  /**
   * Only bind calls this, after it has checked that each view is present.
   */
  private ReceiptFooterBinding(@NonNull ConstraintLayout rootView, @NonNull TextView addressTV,
      @NonNull View blackSolidLine, @NonNull TextView customerCopy, @NonNull TextView dbaNameTV,
      @NonNull TextView footer, @NonNull View giftCardBottomSpacing,
      @NonNull View giftCardNoCutterBottomSpacing, @NonNull Group nameAndAddressLL,
      @NonNull ImageView receiptCutterLine, @NonNull TextView testDriveBannerFooter) {
    this.rootView = rootView;
    this.addressTV = addressTV;
    this.blackSolidLine = blackSolidLine;
    this.customerCopy = customerCopy;
    this.dbaNameTV = dbaNameTV;
    this.footer = footer;
    this.giftCardBottomSpacing = giftCardBottomSpacing;
    this.giftCardNoCutterBottomSpacing = giftCardNoCutterBottomSpacing;
    this.nameAndAddressLL = nameAndAddressLL;
    this.receiptCutterLine = receiptCutterLine;
    this.testDriveBannerFooter = testDriveBannerFooter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceiptFooterBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attachment, so the root receives
    // no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params suited to it. Attachment is left to
    // addView below, because inflating with attachToRoot true would return parent rather than the
    // footer root and bind would then be given the wrong view.
    View root = inflater.inflate(R.layout.receipt_footer, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceiptFooterBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of the block when a required view is missing.
    int id;
    // Ids are checked in the order below, so when several views are absent the exception names
    // only the first. The ids customer_copy and receipt_cutter_line feed the fields customerCopy
    // and receiptCutterLine.
    missingId: {
      id = R.id.addressTV;
      TextView addressTV = ViewBindings.findChildViewById(rootView, id);
      if (addressTV == null) {
        break missingId;
      }

      id = R.id.blackSolidLine;
      View blackSolidLine = ViewBindings.findChildViewById(rootView, id);
      if (blackSolidLine == null) {
        break missingId;
      }

      id = R.id.customer_copy;
      TextView customerCopy = ViewBindings.findChildViewById(rootView, id);
      if (customerCopy == null) {
        break missingId;
      }

      id = R.id.dbaNameTV;
      TextView dbaNameTV = ViewBindings.findChildViewById(rootView, id);
      if (dbaNameTV == null) {
        break missingId;
      }

      id = R.id.footer;
      TextView footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.giftCardBottomSpacing;
      View giftCardBottomSpacing = ViewBindings.findChildViewById(rootView, id);
      if (giftCardBottomSpacing == null) {
        break missingId;
      }

      id = R.id.giftCardNoCutterBottomSpacing;
      View giftCardNoCutterBottomSpacing = ViewBindings.findChildViewById(rootView, id);
      if (giftCardNoCutterBottomSpacing == null) {
        break missingId;
      }

      id = R.id.nameAndAddressLL;
      Group nameAndAddressLL = ViewBindings.findChildViewById(rootView, id);
      if (nameAndAddressLL == null) {
        break missingId;
      }

      id = R.id.receipt_cutter_line;
      ImageView receiptCutterLine = ViewBindings.findChildViewById(rootView, id);
      if (receiptCutterLine == null) {
        break missingId;
      }

      id = R.id.testDriveBannerFooter;
      TextView testDriveBannerFooter = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBannerFooter == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeed. The root cast requires the layout's top element
      // to be a ConstraintLayout.
      return new ReceiptFooterBinding((ConstraintLayout) rootView, addressTV, blackSolidLine,
          customerCopy, dbaNameTV, footer, giftCardBottomSpacing, giftCardNoCutterBottomSpacing,
          nameAndAddressLL, receiptCutterLine, testDriveBannerFooter);
    }
    // id still holds the last id assigned before the break, which is the one whose lookup returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
