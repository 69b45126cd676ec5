/*
 * Binds a receipt_kitchen layout: a root LinearLayout, ten TextViews, an itemsContainer
 * LinearLayout and one plain View, all in final fields. The inflate overloads create the view tree
 * from that resource and delegate to bind, and bind can also be called on its own for a tree built
 * elsewhere. bind looks up the twelve children one after another and only constructs the binding
 * once every lookup has returned a view. If any lookup fails, it throws a NullPointerException
 * that names the failing resource id.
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

public final class ReceiptKitchenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView alternateOrderTypeAndName;

  @NonNull
  public final TextView identifierName;

  @NonNull
  public final TextView invoiceNumber;

  @NonNull
  public final LinearLayout itemsContainer;

  @NonNull
  public final TextView merchantDbName;

  @NonNull
  public final TextView optionalNote;

  @NonNull
  public final TextView orderTypeAndName;

  /**
   * This field is typed as plain View, so any kind of view carrying the receipt_cutter_line id
   * satisfies bind. Unlike the other fields, no subtype is required here.
   */
  @NonNull
  public final View receiptCutterLine;

  @NonNull
  public final TextView server;

  @NonNull
  public final TextView serverOverride;

  @NonNull
  public final TextView ticketName;

  @NonNull
  public final TextView timestamp;

  /**
   * The constructor is private, so bind is the only caller, and it supplies only views it has
   * already checked for null.
   */
  private ReceiptKitchenBinding(@NonNull LinearLayout rootView,
      @NonNull TextView alternateOrderTypeAndName, @NonNull TextView identifierName,
      @NonNull TextView invoiceNumber, @NonNull LinearLayout itemsContainer,
      @NonNull TextView merchantDbName, @NonNull TextView optionalNote,
      @NonNull TextView orderTypeAndName, @NonNull View receiptCutterLine,
      @NonNull TextView server, @NonNull TextView serverOverride, @NonNull TextView ticketName,
      @NonNull TextView timestamp) {
    this.rootView = rootView;
    this.alternateOrderTypeAndName = alternateOrderTypeAndName;
    this.identifierName = identifierName;
    this.invoiceNumber = invoiceNumber;
    this.itemsContainer = itemsContainer;
    this.merchantDbName = merchantDbName;
    this.optionalNote = optionalNote;
    this.orderTypeAndName = orderTypeAndName;
    this.receiptCutterLine = receiptCutterLine;
    this.server = server;
    this.serverOverride = serverOverride;
    this.ticketName = ticketName;
    this.timestamp = timestamp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceiptKitchenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptKitchenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only, and adding to it happens separately below. A
    // null parent is therefore fine unless attachToParent is true, in which case addView throws.
    View root = inflater.inflate(R.layout.receipt_kitchen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceiptKitchenBinding bind(@NonNull View rootView) {
    // On the first missing child view, id holds its resource id for the error message.
    int id;
    missingId: {
      // The checks go in this order and stop at the first null. For example, if both invoiceNumber
      // and timestamp are missing, the exception names only invoiceNumber, since the timestamp
      // lookup never runs.
      id = R.id.alternateOrderTypeAndName;
      TextView alternateOrderTypeAndName = ViewBindings.findChildViewById(rootView, id);
      if (alternateOrderTypeAndName == null) {
        break missingId;
      }

      id = R.id.identifierName;
      TextView identifierName = ViewBindings.findChildViewById(rootView, id);
      if (identifierName == null) {
        break missingId;
      }

      id = R.id.invoiceNumber;
      TextView invoiceNumber = ViewBindings.findChildViewById(rootView, id);
      if (invoiceNumber == null) {
        break missingId;
      }

      id = R.id.itemsContainer;
      LinearLayout itemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemsContainer == null) {
        break missingId;
      }

      id = R.id.merchantDbName;
      TextView merchantDbName = ViewBindings.findChildViewById(rootView, id);
      if (merchantDbName == null) {
        break missingId;
      }

      id = R.id.optionalNote;
      TextView optionalNote = ViewBindings.findChildViewById(rootView, id);
      if (optionalNote == null) {
        break missingId;
      }

      id = R.id.orderTypeAndName;
      TextView orderTypeAndName = ViewBindings.findChildViewById(rootView, id);
      if (orderTypeAndName == null) {
        break missingId;
      }

      // The resource id is spelled receipt_cutter_line while the field is receiptCutterLine, so an
      // error at this step reports the underscored resource name.
      id = R.id.receipt_cutter_line;
      View receiptCutterLine = ViewBindings.findChildViewById(rootView, id);
      if (receiptCutterLine == null) {
        break missingId;
      }

      id = R.id.server;
      TextView server = ViewBindings.findChildViewById(rootView, id);
      if (server == null) {
        break missingId;
      }

      id = R.id.serverOverride;
      TextView serverOverride = ViewBindings.findChildViewById(rootView, id);
      if (serverOverride == null) {
        break missingId;
      }

      id = R.id.ticketName;
      TextView ticketName = ViewBindings.findChildViewById(rootView, id);
      if (ticketName == null) {
        break missingId;
      }

      id = R.id.timestamp;
      TextView timestamp = ViewBindings.findChildViewById(rootView, id);
      if (timestamp == null) {
        break missingId;
      }

      // Reached only after all twelve lookups return a view. The cast requires the layout's root
      // to be a LinearLayout; otherwise it throws ClassCastException.
      return new ReceiptKitchenBinding((LinearLayout) rootView, alternateOrderTypeAndName,
          identifierName, invoiceNumber, itemsContainer, merchantDbName, optionalNote,
          orderTypeAndName, receiptCutterLine, server, serverOverride, ticketName, timestamp);
    }
    // getResourceName converts the numeric id into its package:type/entry name, so the message
    // names the view instead of showing a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
