/*
 * Wraps the receipt_credit_card_txn_code_info layout, whose root is a ConstraintLayout, in an
 * object holding a typed reference to each required child view. Callers either inflate the layout
 * through one of the two inflate overloads or pass an already inflated root to bind. Both paths
 * end in bind, which finds every child by id and hands them to the private constructor. Seven rows
 * each come as a value TextView, a label TextView and a Group, while pinVerifiedTextView and
 * transactionResult stand alone. The instance only stores the references, so reading and writing
 * the views is left to the caller.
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

public final class ReceiptCreditCardTxnCodeInfoBinding implements ViewBinding {
  /**
   * Root returned by getRoot; typed as ConstraintLayout because bind casts the view it was given
   * to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView BRICLabel;

  /**
   * A ConstraintLayout Group, as are the other fields ending in Row: visibility set on a Group is
   * applied to the views it references, so one call can show or hide a whole row.
   */
  @NonNull
  public final Group BRICRow;

  @NonNull
  public final TextView BRICValue;

  @NonNull
  public final TextView applicationId;

  @NonNull
  public final TextView applicationIdLabel;

  @NonNull
  public final Group applicationIdRow;

  @NonNull
  public final TextView applicationLabel;

  @NonNull
  public final TextView applicationLabelLabel;

  @NonNull
  public final Group applicationLabelRow;

  @NonNull
  public final TextView cryptogram;

  @NonNull
  public final TextView cryptogramLabel;

  @NonNull
  public final Group cryptogramRow;

  @NonNull
  public final TextView merchantId;

  @NonNull
  public final TextView merchantIdLabel;

  @NonNull
  public final Group merchantIdRow;

  /**
   * Has no label or Group field of its own in this binding, unlike the rows above.
   */
  @NonNull
  public final TextView pinVerifiedTextView;

  @NonNull
  public final TextView responseCode;

  @NonNull
  public final TextView responseCodeLabel;

  @NonNull
  public final Group responseCodeRow;

  @NonNull
  public final TextView terminalID;

  @NonNull
  public final TextView terminalIDLabel;

  @NonNull
  public final Group terminalIDRow;

  @NonNull
  public final TextView transactionResult;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null
   * before calling.
   */
  private ReceiptCreditCardTxnCodeInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView BRICLabel, @NonNull Group BRICRow, @NonNull TextView BRICValue,
      @NonNull TextView applicationId, @NonNull TextView applicationIdLabel,
      @NonNull Group applicationIdRow, @NonNull TextView applicationLabel,
      @NonNull TextView applicationLabelLabel, @NonNull Group applicationLabelRow,
      @NonNull TextView cryptogram, @NonNull TextView cryptogramLabel, @NonNull Group cryptogramRow,
      @NonNull TextView merchantId, @NonNull TextView merchantIdLabel, @NonNull Group merchantIdRow,
      @NonNull TextView pinVerifiedTextView, @NonNull TextView responseCode,
      @NonNull TextView responseCodeLabel, @NonNull Group responseCodeRow,
      @NonNull TextView terminalID, @NonNull TextView terminalIDLabel, @NonNull Group terminalIDRow,
      @NonNull TextView transactionResult) {
    this.rootView = rootView;
    this.BRICLabel = BRICLabel;
    this.BRICRow = BRICRow;
    this.BRICValue = BRICValue;
    this.applicationId = applicationId;
    this.applicationIdLabel = applicationIdLabel;
    this.applicationIdRow = applicationIdRow;
    this.applicationLabel = applicationLabel;
    this.applicationLabelLabel = applicationLabelLabel;
    this.applicationLabelRow = applicationLabelRow;
    this.cryptogram = cryptogram;
    this.cryptogramLabel = cryptogramLabel;
    this.cryptogramRow = cryptogramRow;
    this.merchantId = merchantId;
    this.merchantIdLabel = merchantIdLabel;
    this.merchantIdRow = merchantIdRow;
    this.pinVerifiedTextView = pinVerifiedTextView;
    this.responseCode = responseCode;
    this.responseCodeLabel = responseCodeLabel;
    this.responseCodeRow = responseCodeRow;
    this.terminalID = terminalID;
    this.terminalIDLabel = terminalIDLabel;
    this.terminalIDRow = terminalIDRow;
    this.transactionResult = transactionResult;
  }

  /**
   * Returns the view that was passed to bind, which is the same view inflate creates; add it to a
   * container yourself when inflate was called with attachToParent false.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has nothing to build the root's LayoutParams from, and the result
   * is not attached anywhere.
   */
  @NonNull
  public static ReceiptCreditCardTxnCodeInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, because attaching calls parent.addView.
   */
  @NonNull
  public static ReceiptCreditCardTxnCodeInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and attaching is done by hand afterwards. Passing
    // the parent still lets the inflater build the root's LayoutParams from it, and the false
    // makes the call return the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.receipt_credit_card_txn_code_info, parent, false);
    if (attachToParent) {
      // Attaching happens before bind, so if bind then throws for a missing view, the root stays
      // added to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required child in a fixed order and throws on the first one that is absent; a
   * layout missing both BRICValue and cryptogram reports only BRICValue. findChildViewById
   * searches the children of rootView, not rootView itself.
   */
  @NonNull
  public static ReceiptCreditCardTxnCodeInfoBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by resource name.
    int id;
    // Labelled block: every break jumps past the return to the error code after the block, so the
    // constructor is never reached with a null field.
    missingId: {
      id = R.id.BRICLabel;
      TextView BRICLabel = ViewBindings.findChildViewById(rootView, id);
      if (BRICLabel == null) {
        break missingId;
      }

      id = R.id.BRICRow;
      // The generic lookup takes its return type from the variable, so a view with this id that is
      // not a Group fails here with ClassCastException instead of yielding null.
      Group BRICRow = ViewBindings.findChildViewById(rootView, id);
      if (BRICRow == null) {
        break missingId;
      }

      id = R.id.BRICValue;
      TextView BRICValue = ViewBindings.findChildViewById(rootView, id);
      if (BRICValue == null) {
        break missingId;
      }

      id = R.id.applicationId;
      TextView applicationId = ViewBindings.findChildViewById(rootView, id);
      if (applicationId == null) {
        break missingId;
      }

      id = R.id.applicationIdLabel;
      TextView applicationIdLabel = ViewBindings.findChildViewById(rootView, id);
      if (applicationIdLabel == null) {
        break missingId;
      }

      id = R.id.applicationIdRow;
      Group applicationIdRow = ViewBindings.findChildViewById(rootView, id);
      if (applicationIdRow == null) {
        break missingId;
      }

      id = R.id.applicationLabel;
      TextView applicationLabel = ViewBindings.findChildViewById(rootView, id);
      if (applicationLabel == null) {
        break missingId;
      }

      id = R.id.applicationLabelLabel;
      TextView applicationLabelLabel = ViewBindings.findChildViewById(rootView, id);
      if (applicationLabelLabel == null) {
        break missingId;
      }

      id = R.id.applicationLabelRow;
      Group applicationLabelRow = ViewBindings.findChildViewById(rootView, id);
      if (applicationLabelRow == null) {
        break missingId;
      }

      id = R.id.cryptogram;
      TextView cryptogram = ViewBindings.findChildViewById(rootView, id);
      if (cryptogram == null) {
        break missingId;
      }

      id = R.id.cryptogramLabel;
      TextView cryptogramLabel = ViewBindings.findChildViewById(rootView, id);
      if (cryptogramLabel == null) {
        break missingId;
      }

      id = R.id.cryptogramRow;
      Group cryptogramRow = ViewBindings.findChildViewById(rootView, id);
      if (cryptogramRow == null) {
        break missingId;
      }

      id = R.id.merchantId;
      TextView merchantId = ViewBindings.findChildViewById(rootView, id);
      if (merchantId == null) {
        break missingId;
      }

      id = R.id.merchantIdLabel;
      TextView merchantIdLabel = ViewBindings.findChildViewById(rootView, id);
      if (merchantIdLabel == null) {
        break missingId;
      }

      id = R.id.merchantIdRow;
      Group merchantIdRow = ViewBindings.findChildViewById(rootView, id);
      if (merchantIdRow == null) {
        break missingId;
      }

      id = R.id.pinVerifiedTextView;
      TextView pinVerifiedTextView = ViewBindings.findChildViewById(rootView, id);
      if (pinVerifiedTextView == null) {
        break missingId;
      }

      id = R.id.responseCode;
      TextView responseCode = ViewBindings.findChildViewById(rootView, id);
      if (responseCode == null) {
        break missingId;
      }

      id = R.id.responseCodeLabel;
      TextView responseCodeLabel = ViewBindings.findChildViewById(rootView, id);
      if (responseCodeLabel == null) {
        break missingId;
      }

      id = R.id.responseCodeRow;
      Group responseCodeRow = ViewBindings.findChildViewById(rootView, id);
      if (responseCodeRow == null) {
        break missingId;
      }

      id = R.id.terminalID;
      TextView terminalID = ViewBindings.findChildViewById(rootView, id);
      if (terminalID == null) {
        break missingId;
      }

      id = R.id.terminalIDLabel;
      TextView terminalIDLabel = ViewBindings.findChildViewById(rootView, id);
      if (terminalIDLabel == null) {
        break missingId;
      }

      id = R.id.terminalIDRow;
      Group terminalIDRow = ViewBindings.findChildViewById(rootView, id);
      if (terminalIDRow == null) {
        break missingId;
      }

      id = R.id.transactionResult;
      TextView transactionResult = ViewBindings.findChildViewById(rootView, id);
      if (transactionResult == null) {
        break missingId;
      }

      // The cast requires the bound root to be a ConstraintLayout; any other root type throws
      // ClassCastException even when every child was found.
      return new ReceiptCreditCardTxnCodeInfoBinding((ConstraintLayout) rootView, BRICLabel,
          BRICRow, BRICValue, applicationId, applicationIdLabel, applicationIdRow,
          applicationLabel, applicationLabelLabel, applicationLabelRow, cryptogram, cryptogramLabel,
          cryptogramRow, merchantId, merchantIdLabel, merchantIdRow, pinVerifiedTextView,
          responseCode, responseCodeLabel, responseCodeRow, terminalID, terminalIDLabel,
          terminalIDRow, transactionResult);
    }
    // Reached only through a break. id is the last value assigned, which is the lookup that
    // returned null, and getResourceName turns it into a package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers get either a fully filled binding or an
    // exception, never a partly filled one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
