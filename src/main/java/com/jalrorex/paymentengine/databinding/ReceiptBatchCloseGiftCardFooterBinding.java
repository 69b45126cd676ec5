/*
 * Gives typed access to the fourteen text views of the receipt_batch_close_gift_card_footer
 * layout, whose root must be a RelativeLayout. Both inflate overloads build the view tree from
 * that layout and pass it to bind, which can also be called directly on a tree built elsewhere.
 * bind looks up every child by id and calls the private constructor only after all are found, so
 * no instance exists with a missing field. The fields are final, so each binding stays tied to the
 * views it was built from.
 */
package com.jalrorex.paymentengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.paymentengine.R;

public final class ReceiptBatchCloseGiftCardFooterBinding implements ViewBinding {
  /**
   * The view given to bind, kept under its layout type and returned by getRoot; every field below
   * was looked up beneath it.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field holds the view whose id has the same name as the field; all are set once by
   * the constructor and never change.
   */
  @NonNull
  public final TextView giftCardNonCashFeeTV;

  @NonNull
  public final TextView giftCardRecordsTV;

  @NonNull
  public final TextView giftCardRecordsTitle;

  @NonNull
  public final TextView giftCardTotalTV;

  @NonNull
  public final TextView giftCardTotalTipTV;

  @NonNull
  public final TextView giftCardTotalTitle;

  @NonNull
  public final TextView giftCardTotalWithoutFeeTipTV;

  @NonNull
  public final TextView giftCardTotalWithoutNonCashTV;

  @NonNull
  public final TextView giftCardTotalWithoutTipTV;

  @NonNull
  public final TextView nonCashFeeTitleTV;

  @NonNull
  public final TextView totalTipTitleTV;

  @NonNull
  public final TextView totalWithoutFeeTipTitleTV;

  @NonNull
  public final TextView totalWithoutNonCashTitleTV;

  @NonNull
  public final TextView totalWithoutTipTitleTV;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null.
   */
  private ReceiptBatchCloseGiftCardFooterBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView giftCardNonCashFeeTV, @NonNull TextView giftCardRecordsTV,
      @NonNull TextView giftCardRecordsTitle, @NonNull TextView giftCardTotalTV,
      @NonNull TextView giftCardTotalTipTV, @NonNull TextView giftCardTotalTitle,
      @NonNull TextView giftCardTotalWithoutFeeTipTV,
      @NonNull TextView giftCardTotalWithoutNonCashTV, @NonNull TextView giftCardTotalWithoutTipTV,
      @NonNull TextView nonCashFeeTitleTV, @NonNull TextView totalTipTitleTV,
      @NonNull TextView totalWithoutFeeTipTitleTV, @NonNull TextView totalWithoutNonCashTitleTV,
      @NonNull TextView totalWithoutTipTitleTV) {
    this.rootView = rootView;
    this.giftCardNonCashFeeTV = giftCardNonCashFeeTV;
    this.giftCardRecordsTV = giftCardRecordsTV;
    this.giftCardRecordsTitle = giftCardRecordsTitle;
    this.giftCardTotalTV = giftCardTotalTV;
    this.giftCardTotalTipTV = giftCardTotalTipTV;
    this.giftCardTotalTitle = giftCardTotalTitle;
    this.giftCardTotalWithoutFeeTipTV = giftCardTotalWithoutFeeTipTV;
    this.giftCardTotalWithoutNonCashTV = giftCardTotalWithoutNonCashTV;
    this.giftCardTotalWithoutTipTV = giftCardTotalWithoutTipTV;
    this.nonCashFeeTitleTV = nonCashFeeTitleTV;
    this.totalTipTitleTV = totalTipTitleTV;
    this.totalWithoutFeeTipTitleTV = totalWithoutFeeTipTitleTV;
    this.totalWithoutNonCashTitleTV = totalWithoutNonCashTitleTV;
    this.totalWithoutTipTitleTV = totalWithoutTipTitleTV;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceiptBatchCloseGiftCardFooterBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build the root's layout params from, and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptBatchCloseGiftCardFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always passed as false here so that inflate returns the new root rather
    // than the parent; the parent is still passed so the root gets layout params suited to it, and
    // attaching is done by hand below.
    View root = inflater.inflate(R.layout.receipt_batch_close_gift_card_footer, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is attached before binding, so if a child is missing, bind throws while the root is
    // already inside parent.
    return bind(root);
  }

  @NonNull
  public static ReceiptBatchCloseGiftCardFooterBinding bind(@NonNull View rootView) {
    // The first missing child breaks out with its id so the error can name it.
    int id;
    missingId: {
      // Lookups run in this fixed order, so when several ids are missing the error names the first
      // one listed, for example giftCardNonCashFeeTV before giftCardRecordsTV.
      id = R.id.giftCardNonCashFeeTV;
      // findChildViewById searches the tree beneath rootView and returns null for an id it cannot
      // find; the null leads to the break below instead of ending up in a field.
      TextView giftCardNonCashFeeTV = ViewBindings.findChildViewById(rootView, id);
      if (giftCardNonCashFeeTV == null) {
        break missingId;
      }

      id = R.id.giftCardRecordsTV;
      TextView giftCardRecordsTV = ViewBindings.findChildViewById(rootView, id);
      if (giftCardRecordsTV == null) {
        break missingId;
      }

      id = R.id.giftCardRecordsTitle;
      TextView giftCardRecordsTitle = ViewBindings.findChildViewById(rootView, id);
      if (giftCardRecordsTitle == null) {
        break missingId;
      }

      id = R.id.giftCardTotalTV;
      TextView giftCardTotalTV = ViewBindings.findChildViewById(rootView, id);
      if (giftCardTotalTV == null) {
        break missingId;
      }

      id = R.id.giftCardTotalTipTV;
      TextView giftCardTotalTipTV = ViewBindings.findChildViewById(rootView, id);
      if (giftCardTotalTipTV == null) {
        break missingId;
      }

      id = R.id.giftCardTotalTitle;
      TextView giftCardTotalTitle = ViewBindings.findChildViewById(rootView, id);
      if (giftCardTotalTitle == null) {
        break missingId;
      }

      id = R.id.giftCardTotalWithoutFeeTipTV;
      TextView giftCardTotalWithoutFeeTipTV = ViewBindings.findChildViewById(rootView, id);
      if (giftCardTotalWithoutFeeTipTV == null) {
        break missingId;
      }

      id = R.id.giftCardTotalWithoutNonCashTV;
      TextView giftCardTotalWithoutNonCashTV = ViewBindings.findChildViewById(rootView, id);
      if (giftCardTotalWithoutNonCashTV == null) {
        break missingId;
      }

      id = R.id.giftCardTotalWithoutTipTV;
      TextView giftCardTotalWithoutTipTV = ViewBindings.findChildViewById(rootView, id);
      if (giftCardTotalWithoutTipTV == null) {
        break missingId;
      }

      id = R.id.nonCashFeeTitleTV;
      TextView nonCashFeeTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (nonCashFeeTitleTV == null) {
        break missingId;
      }

      id = R.id.totalTipTitleTV;
      TextView totalTipTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (totalTipTitleTV == null) {
        break missingId;
      }

      id = R.id.totalWithoutFeeTipTitleTV;
      TextView totalWithoutFeeTipTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (totalWithoutFeeTipTitleTV == null) {
        break missingId;
      }

      id = R.id.totalWithoutNonCashTitleTV;
      TextView totalWithoutNonCashTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (totalWithoutNonCashTitleTV == null) {
        break missingId;
      }

      id = R.id.totalWithoutTipTitleTV;
      TextView totalWithoutTipTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (totalWithoutTipTitleTV == null) {
        break missingId;
      }

      // The cast runs only once every child is found, so a root of another type fails here with a
      // ClassCastException rather than the missing-view error.
      return new ReceiptBatchCloseGiftCardFooterBinding((RelativeLayout) rootView,
          giftCardNonCashFeeTV, giftCardRecordsTV, giftCardRecordsTitle, giftCardTotalTV,
          giftCardTotalTipTV, giftCardTotalTitle, giftCardTotalWithoutFeeTipTV,
          giftCardTotalWithoutNonCashTV, giftCardTotalWithoutTipTV, nonCashFeeTitleTV,
          totalTipTitleTV, totalWithoutFeeTipTitleTV, totalWithoutNonCashTitleTV,
          totalWithoutTipTitleTV);
    }
    // id still holds the value set just before the failed lookup; getResourceName turns it into
    // the full package:id/name form, so the message names the layout entry instead of a bare
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
