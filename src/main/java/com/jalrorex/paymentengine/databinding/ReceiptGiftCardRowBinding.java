/*
 * Binds the seven child views of the receipt_gift_card_row layout, two of them ConstraintLayout
 * Groups, to typed fields. inflate creates the view tree from that layout and passes its root to
 * bind, which finds each child by id in a fixed order. The result is either a binding that holds
 * every view or a NullPointerException naming the first id not found. ReceiptHeaderBinding also
 * calls bind directly on the view it finds under R.id.giftCardLayout, so this layout is also used
 * nested inside the header.
 */
package com.jalrorex.paymentengine.databinding;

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

import com.jalrorex.paymentengine.R;

public final class ReceiptGiftCardRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView giftCardAvailableBalance;

  /**
   * giftCardAvailableBalanceRow and giftCardPurchaseRow are ConstraintLayout Groups. Setting a
   * group's visibility applies it to every view the group references.
   */
  @NonNull
  public final Group giftCardAvailableBalanceRow;

  @NonNull
  public final TextView giftCardAvailableBalanceValue;

  @NonNull
  public final TextView giftCardPurchaseAmount;

  @NonNull
  public final TextView giftCardPurchaseAmountValue;

  @NonNull
  public final Group giftCardPurchaseRow;

  @NonNull
  public final TextView giftCardTransactionType;

  /**
   * Private, so the only way to get an instance is through bind, which has already checked each
   * argument.
   */
  private ReceiptGiftCardRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView giftCardAvailableBalance, @NonNull Group giftCardAvailableBalanceRow,
      @NonNull TextView giftCardAvailableBalanceValue, @NonNull TextView giftCardPurchaseAmount,
      @NonNull TextView giftCardPurchaseAmountValue, @NonNull Group giftCardPurchaseRow,
      @NonNull TextView giftCardTransactionType) {
    this.rootView = rootView;
    this.giftCardAvailableBalance = giftCardAvailableBalance;
    this.giftCardAvailableBalanceRow = giftCardAvailableBalanceRow;
    this.giftCardAvailableBalanceValue = giftCardAvailableBalanceValue;
    this.giftCardPurchaseAmount = giftCardPurchaseAmount;
    this.giftCardPurchaseAmountValue = giftCardPurchaseAmountValue;
    this.giftCardPurchaseRow = giftCardPurchaseRow;
    this.giftCardTransactionType = giftCardTransactionType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceiptGiftCardRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the root's layout params from the XML are
    // not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptGiftCardRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, because inflate with true would return parent
    // instead of the row's root. The parent still supplies layout params of the right type.
    View root = inflater.inflate(R.layout.receipt_gift_card_row, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind is also the entry point when the row's views come from an enclosing layout rather than
    // from this inflate.
    return bind(root);
  }

  @NonNull
  public static ReceiptGiftCardRowBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of the block when a required view is missing.
    int id;
    // On the first null lookup, control leaves the block with id set to that lookup's id. For
    // example, if only giftCardPurchaseRow is absent, the first four lookups succeed and id is
    // R.id.giftCardPurchaseRow at the throw.
    missingId: {
      id = R.id.giftCardAvailableBalance;
      TextView giftCardAvailableBalance = ViewBindings.findChildViewById(rootView, id);
      if (giftCardAvailableBalance == null) {
        break missingId;
      }

      id = R.id.giftCardAvailableBalanceRow;
      Group giftCardAvailableBalanceRow = ViewBindings.findChildViewById(rootView, id);
      if (giftCardAvailableBalanceRow == null) {
        break missingId;
      }

      id = R.id.giftCardAvailableBalanceValue;
      TextView giftCardAvailableBalanceValue = ViewBindings.findChildViewById(rootView, id);
      if (giftCardAvailableBalanceValue == null) {
        break missingId;
      }

      id = R.id.giftCardPurchaseAmount;
      TextView giftCardPurchaseAmount = ViewBindings.findChildViewById(rootView, id);
      if (giftCardPurchaseAmount == null) {
        break missingId;
      }

      id = R.id.giftCardPurchaseAmountValue;
      TextView giftCardPurchaseAmountValue = ViewBindings.findChildViewById(rootView, id);
      if (giftCardPurchaseAmountValue == null) {
        break missingId;
      }

      id = R.id.giftCardPurchaseRow;
      Group giftCardPurchaseRow = ViewBindings.findChildViewById(rootView, id);
      if (giftCardPurchaseRow == null) {
        break missingId;
      }

      id = R.id.giftCardTransactionType;
      TextView giftCardTransactionType = ViewBindings.findChildViewById(rootView, id);
      if (giftCardTransactionType == null) {
        break missingId;
      }

      // Reached only when all seven views were found. The cast requires rootView to be a
      // ConstraintLayout.
      return new ReceiptGiftCardRowBinding((ConstraintLayout) rootView, giftCardAvailableBalance,
          giftCardAvailableBalanceRow, giftCardAvailableBalanceValue, giftCardPurchaseAmount,
          giftCardPurchaseAmountValue, giftCardPurchaseRow, giftCardTransactionType);
    }
    // The numeric id is turned into its resource name for the message. Throwing keeps the rule
    // that every field is non-null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
