/*
 * Gives typed access to the receipt_batch_close_no_trans layout: nine text views and two
 * LinearLayout groups under a LinearLayout root. inflate builds the tree, and bind looks up all
 * eleven children by id in a fixed order and builds the binding only when every one is present.
 * Because each lookup searches the whole tree under the root, a text view nested inside one of the
 * two LinearLayout fields is found as well as a direct child.
 */
package com.jalrorex.paymentengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.paymentengine.R;

public final class ReceiptBatchCloseNoTransBinding implements ViewBinding {
  /**
   * Root view handed to bind and returned from getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addressTV;

  @NonNull
  public final TextView dbTV;

  @NonNull
  public final TextView dbaNameTV;

  @NonNull
  public final TextView merchantIdTV;

  /**
   * Typed as LinearLayout rather than TextView, so the view with this id must be a LinearLayout in
   * the layout; the same holds for terminalInfoLL.
   */
  @NonNull
  public final LinearLayout nameAddressPhoneLL;

  @NonNull
  public final TextView noRecords;

  @NonNull
  public final TextView phoneTV;

  @NonNull
  public final TextView reportEndTV;

  @NonNull
  public final LinearLayout terminalInfoLL;

  @NonNull
  public final TextView terminalNumTV;

  @NonNull
  public final TextView timestampTV;

  /**
   * Private; bind supplies all eleven views after checking each one for null.
   */
  private ReceiptBatchCloseNoTransBinding(@NonNull LinearLayout rootView,
      @NonNull TextView addressTV, @NonNull TextView dbTV, @NonNull TextView dbaNameTV,
      @NonNull TextView merchantIdTV, @NonNull LinearLayout nameAddressPhoneLL,
      @NonNull TextView noRecords, @NonNull TextView phoneTV, @NonNull TextView reportEndTV,
      @NonNull LinearLayout terminalInfoLL, @NonNull TextView terminalNumTV,
      @NonNull TextView timestampTV) {
    this.rootView = rootView;
    this.addressTV = addressTV;
    this.dbTV = dbTV;
    this.dbaNameTV = dbaNameTV;
    this.merchantIdTV = merchantIdTV;
    this.nameAddressPhoneLL = nameAddressPhoneLL;
    this.noRecords = noRecords;
    this.phoneTV = phoneTV;
    this.reportEndTV = reportEndTV;
    this.terminalInfoLL = terminalInfoLL;
    this.terminalNumTV = terminalNumTV;
    this.timestampTV = timestampTV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceiptBatchCloseNoTransBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root has no parent to take layout params from, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptBatchCloseNoTransBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return this layout's root and not the parent; the parent still
    // shapes the layout params, and attaching is done below.
    View root = inflater.inflate(R.layout.receipt_batch_close_no_trans, parent, false);
    // attachToParent true with a null parent throws a NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so a missing child throws even though the root has already
    // been added.
    return bind(root);
  }

  @NonNull
  public static ReceiptBatchCloseNoTransBinding bind(@NonNull View rootView) {
    // The first missing child breaks out with its id so the error can name it.
    int id;
    missingId: {
      // The order of these lookups decides which id is reported when more than one is missing;
      // addressTV is checked first.
      id = R.id.addressTV;
      TextView addressTV = ViewBindings.findChildViewById(rootView, id);
      if (addressTV == null) {
        break missingId;
      }

      id = R.id.dbTV;
      TextView dbTV = ViewBindings.findChildViewById(rootView, id);
      if (dbTV == null) {
        break missingId;
      }

      id = R.id.dbaNameTV;
      TextView dbaNameTV = ViewBindings.findChildViewById(rootView, id);
      if (dbaNameTV == null) {
        break missingId;
      }

      id = R.id.merchantIdTV;
      TextView merchantIdTV = ViewBindings.findChildViewById(rootView, id);
      if (merchantIdTV == null) {
        break missingId;
      }

      id = R.id.nameAddressPhoneLL;
      // The lookup is typed by the variable it is assigned to, so a view with this id of another
      // type fails with a ClassCastException rather than the missing-view error.
      LinearLayout nameAddressPhoneLL = ViewBindings.findChildViewById(rootView, id);
      if (nameAddressPhoneLL == null) {
        break missingId;
      }

      id = R.id.noRecords;
      TextView noRecords = ViewBindings.findChildViewById(rootView, id);
      if (noRecords == null) {
        break missingId;
      }

      id = R.id.phoneTV;
      TextView phoneTV = ViewBindings.findChildViewById(rootView, id);
      if (phoneTV == null) {
        break missingId;
      }

      id = R.id.reportEndTV;
      TextView reportEndTV = ViewBindings.findChildViewById(rootView, id);
      if (reportEndTV == null) {
        break missingId;
      }

      id = R.id.terminalInfoLL;
      LinearLayout terminalInfoLL = ViewBindings.findChildViewById(rootView, id);
      if (terminalInfoLL == null) {
        break missingId;
      }

      id = R.id.terminalNumTV;
      TextView terminalNumTV = ViewBindings.findChildViewById(rootView, id);
      if (terminalNumTV == null) {
        break missingId;
      }

      id = R.id.timestampTV;
      TextView timestampTV = ViewBindings.findChildViewById(rootView, id);
      if (timestampTV == null) {
        break missingId;
      }

      // The root is cast only after every child is found; a root that is not a LinearLayout fails
      // here.
      return new ReceiptBatchCloseNoTransBinding((LinearLayout) rootView, addressTV, dbTV, dbaNameTV,
          merchantIdTV, nameAddressPhoneLL, noRecords, phoneTV, reportEndTV, terminalInfoLL,
          terminalNumTV, timestampTV);
    }
    // id holds the failing lookup's value; getResourceName turns it into the package:id/name form
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
