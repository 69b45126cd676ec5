/*
 * Binds the receipt_credit_card_payment_row layout. It is a LinearLayout-rooted row holding amount
 * and tip-adjust text, decline and validation-mode rows, a signature image and a status layout,
 * plus two nested layouts with their own bindings. inflate builds the tree and passes its root to
 * bind. bind finds each child by ID in a fixed order. For the two nested layouts, it finds their
 * root view and delegates to that layout's bind, keeping the returned binding objects as fields.
 * Those nested calls sit in the middle of the sequence, so they run before the decline, signature
 * and validation lookups.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.paymentengine.R;

public final class ReceiptCreditCardPaymentRowBinding implements ViewBinding {
  /**
   * Comes from casting the bound view in bind, so the layout's top element must be a LinearLayout
   * or binding fails with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final TextView adjustTipTotalValueLabel;

  @NonNull
  public final TextView adjustTipTotalValueTV;

  @NonNull
  public final TextView adjustTipValueLabel;

  @NonNull
  public final TextView adjustTipValueTV;

  @NonNull
  public final ConstraintLayout adjustTipsLL;

  @NonNull
  public final TextView amountValueLabel;

  @NonNull
  public final TextView amountValueTV;

  /**
   * Inner card views are reached through this object, for example
   * creditCardInfoLayout.cardLastFour, rather than through fields of this class.
   */
  @NonNull
  public final ReceiptCreditCardInfoBinding creditCardInfoLayout;

  /**
   * Built from the view found under R.id.creditCardTransactionCodeInfo. Its own bind decides which
   * inner views it exposes.
   */
  @NonNull
  public final ReceiptCreditCardTxnCodeInfoBinding creditCardTransactionCodeInfo;

  @NonNull
  public final TextView declineReasonLabel;

  @NonNull
  public final Group declineReasonRow;

  @NonNull
  public final TextView declineReasonView;

  @NonNull
  public final ConstraintLayout declinedInfoRow;

  @NonNull
  public final TextView declinedLabel;

  @NonNull
  public final LinearLayout signHereLL;

  @NonNull
  public final ImageView signature;

  @NonNull
  public final LinearLayout transactionStatusLayout;

  @NonNull
  public final TextView validationModeLabel;

  @NonNull
  public final Group validationModeRow;

  @NonNull
  public final TextView validationModeView;

  /**
   * Private, so instances come only from bind, after every direct lookup and both nested binds
   * have returned.
   */
  private ReceiptCreditCardPaymentRowBinding(@NonNull LinearLayout rootLayout,
      @NonNull TextView adjustTipTotalValueLabel, @NonNull TextView adjustTipTotalValueTV,
      @NonNull TextView adjustTipValueLabel, @NonNull TextView adjustTipValueTV,
      @NonNull ConstraintLayout adjustTipsLL, @NonNull TextView amountValueLabel,
      @NonNull TextView amountValueTV, @NonNull ReceiptCreditCardInfoBinding creditCardInfoLayout,
      @NonNull ReceiptCreditCardTxnCodeInfoBinding creditCardTransactionCodeInfo,
      @NonNull TextView declineReasonLabel, @NonNull Group declineReasonRow,
      @NonNull TextView declineReasonView, @NonNull ConstraintLayout declinedInfoRow,
      @NonNull TextView declinedLabel, @NonNull LinearLayout signHereLL,
      @NonNull ImageView signature, @NonNull LinearLayout transactionStatusLayout,
      @NonNull TextView validationModeLabel, @NonNull Group validationModeRow,
      @NonNull TextView validationModeView) {
    this.rootLayout = rootLayout;
    this.adjustTipTotalValueLabel = adjustTipTotalValueLabel;
    this.adjustTipTotalValueTV = adjustTipTotalValueTV;
    this.adjustTipValueLabel = adjustTipValueLabel;
    this.adjustTipValueTV = adjustTipValueTV;
    this.adjustTipsLL = adjustTipsLL;
    this.amountValueLabel = amountValueLabel;
    this.amountValueTV = amountValueTV;
    this.creditCardInfoLayout = creditCardInfoLayout;
    this.creditCardTransactionCodeInfo = creditCardTransactionCodeInfo;
    this.declineReasonLabel = declineReasonLabel;
    this.declineReasonRow = declineReasonRow;
    this.declineReasonView = declineReasonView;
    this.declinedInfoRow = declinedInfoRow;
    this.declinedLabel = declinedLabel;
    this.signHereLL = signHereLL;
    this.signature = signature;
    this.transactionStatusLayout = transactionStatusLayout;
    this.validationModeLabel = validationModeLabel;
    this.validationModeRow = validationModeRow;
    this.validationModeView = validationModeView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ReceiptCreditCardPaymentRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attaching, so the row root comes back detached with no parent layout
    // params applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptCreditCardPaymentRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. The row root is added by hand only when attachToParent is
    // true, and that path needs a non-null parent.
    View root = inflater.inflate(R.layout.receipt_credit_card_payment_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceiptCreditCardPaymentRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // All direct lookups share this labelled block. Any null breaks to the exception code below,
    // with id still holding the failed lookup's ID.
    missingId: {
      id = R.id.adjustTipTotalValueLabel;
      TextView adjustTipTotalValueLabel = ViewBindings.findChildViewById(rootView, id);
      if (adjustTipTotalValueLabel == null) {
        break missingId;
      }

      id = R.id.adjustTipTotalValueTV;
      TextView adjustTipTotalValueTV = ViewBindings.findChildViewById(rootView, id);
      if (adjustTipTotalValueTV == null) {
        break missingId;
      }

      id = R.id.adjustTipValueLabel;
      TextView adjustTipValueLabel = ViewBindings.findChildViewById(rootView, id);
      if (adjustTipValueLabel == null) {
        break missingId;
      }

      id = R.id.adjustTipValueTV;
      TextView adjustTipValueTV = ViewBindings.findChildViewById(rootView, id);
      if (adjustTipValueTV == null) {
        break missingId;
      }

      id = R.id.adjustTipsLL;
      ConstraintLayout adjustTipsLL = ViewBindings.findChildViewById(rootView, id);
      if (adjustTipsLL == null) {
        break missingId;
      }

      id = R.id.amountValueLabel;
      TextView amountValueLabel = ViewBindings.findChildViewById(rootView, id);
      if (amountValueLabel == null) {
        break missingId;
      }

      id = R.id.amountValueTV;
      TextView amountValueTV = ViewBindings.findChildViewById(rootView, id);
      if (amountValueTV == null) {
        break missingId;
      }

      id = R.id.creditCardInfoLayout;
      // Typed as a plain View because only the nested layout's root is needed to hand to its
      // binding's bind.
      View creditCardInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (creditCardInfoLayout == null) {
        break missingId;
      }
      // ReceiptCreditCardInfoBinding.bind casts this view to ConstraintLayout and checks its
      // eighteen children. If one is missing it throws its own NullPointerException naming that
      // inner ID, and none of the lookups after this line run.
      ReceiptCreditCardInfoBinding binding_creditCardInfoLayout = ReceiptCreditCardInfoBinding.bind(creditCardInfoLayout);

      id = R.id.creditCardTransactionCodeInfo;
      View creditCardTransactionCodeInfo = ViewBindings.findChildViewById(rootView, id);
      if (creditCardTransactionCodeInfo == null) {
        break missingId;
      }
      // Whatever this nested bind does on a bad view happens before the declineReason, signature
      // and validationMode lookups below.
      ReceiptCreditCardTxnCodeInfoBinding binding_creditCardTransactionCodeInfo = ReceiptCreditCardTxnCodeInfoBinding.bind(creditCardTransactionCodeInfo);

      id = R.id.declineReasonLabel;
      TextView declineReasonLabel = ViewBindings.findChildViewById(rootView, id);
      if (declineReasonLabel == null) {
        break missingId;
      }

      id = R.id.declineReasonRow;
      Group declineReasonRow = ViewBindings.findChildViewById(rootView, id);
      if (declineReasonRow == null) {
        break missingId;
      }

      id = R.id.declineReasonView;
      TextView declineReasonView = ViewBindings.findChildViewById(rootView, id);
      if (declineReasonView == null) {
        break missingId;
      }

      id = R.id.declinedInfoRow;
      ConstraintLayout declinedInfoRow = ViewBindings.findChildViewById(rootView, id);
      if (declinedInfoRow == null) {
        break missingId;
      }

      id = R.id.declinedLabel;
      TextView declinedLabel = ViewBindings.findChildViewById(rootView, id);
      if (declinedLabel == null) {
        break missingId;
      }

      id = R.id.signHereLL;
      LinearLayout signHereLL = ViewBindings.findChildViewById(rootView, id);
      if (signHereLL == null) {
        break missingId;
      }

      id = R.id.signature;
      ImageView signature = ViewBindings.findChildViewById(rootView, id);
      if (signature == null) {
        break missingId;
      }

      id = R.id.transactionStatusLayout;
      LinearLayout transactionStatusLayout = ViewBindings.findChildViewById(rootView, id);
      if (transactionStatusLayout == null) {
        break missingId;
      }

      id = R.id.validationModeLabel;
      TextView validationModeLabel = ViewBindings.findChildViewById(rootView, id);
      if (validationModeLabel == null) {
        break missingId;
      }

      id = R.id.validationModeRow;
      Group validationModeRow = ViewBindings.findChildViewById(rootView, id);
      if (validationModeRow == null) {
        break missingId;
      }

      id = R.id.validationModeView;
      TextView validationModeView = ViewBindings.findChildViewById(rootView, id);
      if (validationModeView == null) {
        break missingId;
      }

      // Reached only when all twenty direct lookups found a view and both nested binds returned.
      // The root plus those twenty results, with the two nested views replaced by their binding
      // objects, go to the constructor.
      return new ReceiptCreditCardPaymentRowBinding((LinearLayout) rootView,
          adjustTipTotalValueLabel, adjustTipTotalValueTV, adjustTipValueLabel, adjustTipValueTV,
          adjustTipsLL, amountValueLabel, amountValueTV, binding_creditCardInfoLayout,
          binding_creditCardTransactionCodeInfo, declineReasonLabel, declineReasonRow,
          declineReasonView, declinedInfoRow, declinedLabel, signHereLL, signature,
          transactionStatusLayout, validationModeLabel, validationModeRow, validationModeView);
    }
    // Only reached through a break. For example, if signature is missing, id was set to
    // R.id.signature just before the break, so that ID's name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
