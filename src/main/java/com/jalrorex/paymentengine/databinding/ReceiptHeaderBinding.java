/*
 * Binds the receipt_header layout to typed fields, including two nested bindings for the gift card
 * row and the EBT row inside it. inflate creates the tree and passes its root to bind. bind walks
 * the header's ids in a fixed order and, for the two nested containers, hands the found view to
 * ReceiptGiftCardRowBinding.bind or ReceiptEbtRowBinding.bind. A header view that is not found
 * ends in this class's NullPointerException naming that id. A view absent inside a nested row is
 * reported by the nested bind's own exception, so the whole binding either succeeds as one or
 * fails.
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

public final class ReceiptHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested binding whose root is the view with id giftCardLayout in this layout. It gives typed
   * access to that row's fields, such as giftCardTransactionType, without a separate inflation.
   */
  @NonNull
  public final ReceiptGiftCardRowBinding giftCardLayout;

  @NonNull
  public final TextView header;

  @NonNull
  public final TextView invoiceLabel;

  /**
   * invoiceRow is a ConstraintLayout Group, so its visibility applies to every view it references.
   */
  @NonNull
  public final Group invoiceRow;

  @NonNull
  public final TextView invoiceValue;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView merchantDbName;

  @NonNull
  public final TextView optionalNote;

  @NonNull
  public final TextView optionalTicketIdentifier;

  /**
   * Nested binding rooted at the view with id receiptEbtRowLayout, giving typed access to the EBT
   * row's fifteen views and groups.
   */
  @NonNull
  public final ReceiptEbtRowBinding receiptEbtRowLayout;

  @NonNull
  public final TextView receiptHighlight;

  @NonNull
  public final TextView soldByOverride;

  @NonNull
  public final TextView testDriveBannerHeader;

  @NonNull
  public final TextView ticketName;

  @NonNull
  public final TextView timestamp;

  /**
   * Private, so instances come only from bind after every view, including both nested bindings,
   * has been resolved.
   */
  private ReceiptHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ReceiptGiftCardRowBinding giftCardLayout, @NonNull TextView header,
      @NonNull TextView invoiceLabel, @NonNull Group invoiceRow, @NonNull TextView invoiceValue,
      @NonNull ImageView logo, @NonNull TextView merchantDbName, @NonNull TextView optionalNote,
      @NonNull TextView optionalTicketIdentifier,
      @NonNull ReceiptEbtRowBinding receiptEbtRowLayout, @NonNull TextView receiptHighlight,
      @NonNull TextView soldByOverride, @NonNull TextView testDriveBannerHeader,
      @NonNull TextView ticketName, @NonNull TextView timestamp) {
    this.rootView = rootView;
    this.giftCardLayout = giftCardLayout;
    this.header = header;
    this.invoiceLabel = invoiceLabel;
    this.invoiceRow = invoiceRow;
    this.invoiceValue = invoiceValue;
    this.logo = logo;
    this.merchantDbName = merchantDbName;
    this.optionalNote = optionalNote;
    this.optionalTicketIdentifier = optionalTicketIdentifier;
    this.receiptEbtRowLayout = receiptEbtRowLayout;
    this.receiptHighlight = receiptHighlight;
    this.soldByOverride = soldByOverride;
    this.testDriveBannerHeader = testDriveBannerHeader;
    this.ticketName = ticketName;
    this.timestamp = timestamp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceiptHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the header root, not parent, for bind. The
    // parent is passed only for layout params.
    View root = inflater.inflate(R.layout.receipt_header, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceiptHeaderBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of the block when a required view is missing.
    int id;
    missingId: {
      id = R.id.giftCardLayout;
      // Looked up as a plain View, because only its nested binding is kept as a field, not the
      // view itself.
      View giftCardLayout = ViewBindings.findChildViewById(rootView, id);
      if (giftCardLayout == null) {
        break missingId;
      }
      // The nested bind throws on its own if any gift card row child is absent, so control leaves
      // this method before header and the later ids are checked. Its root must be a
      // ConstraintLayout, because the nested bind casts it.
      ReceiptGiftCardRowBinding binding_giftCardLayout = ReceiptGiftCardRowBinding.bind(giftCardLayout);

      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.invoiceLabel;
      TextView invoiceLabel = ViewBindings.findChildViewById(rootView, id);
      if (invoiceLabel == null) {
        break missingId;
      }

      id = R.id.invoiceRow;
      Group invoiceRow = ViewBindings.findChildViewById(rootView, id);
      if (invoiceRow == null) {
        break missingId;
      }

      id = R.id.invoiceValue;
      TextView invoiceValue = ViewBindings.findChildViewById(rootView, id);
      if (invoiceValue == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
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

      id = R.id.optionalTicketIdentifier;
      TextView optionalTicketIdentifier = ViewBindings.findChildViewById(rootView, id);
      if (optionalTicketIdentifier == null) {
        break missingId;
      }

      id = R.id.receiptEbtRowLayout;
      View receiptEbtRowLayout = ViewBindings.findChildViewById(rootView, id);
      if (receiptEbtRowLayout == null) {
        break missingId;
      }
      // Same pattern for the EBT row: the found view is bound as a whole. Any of its fifteen
      // required children being absent throws from ReceiptEbtRowBinding.bind, not from this
      // method's code below.
      ReceiptEbtRowBinding binding_receiptEbtRowLayout = ReceiptEbtRowBinding.bind(receiptEbtRowLayout);

      id = R.id.receiptHighlight;
      TextView receiptHighlight = ViewBindings.findChildViewById(rootView, id);
      if (receiptHighlight == null) {
        break missingId;
      }

      // The id sold_by_override feeds the field soldByOverride.
      id = R.id.sold_by_override;
      TextView soldByOverride = ViewBindings.findChildViewById(rootView, id);
      if (soldByOverride == null) {
        break missingId;
      }

      id = R.id.testDriveBannerHeader;
      TextView testDriveBannerHeader = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBannerHeader == null) {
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

      // Reached only when every header lookup and both nested binds have succeeded. The root cast
      // requires a ConstraintLayout.
      return new ReceiptHeaderBinding((ConstraintLayout) rootView, binding_giftCardLayout, header,
          invoiceLabel, invoiceRow, invoiceValue, logo, merchantDbName, optionalNote,
          optionalTicketIdentifier, binding_receiptEbtRowLayout, receiptHighlight, soldByOverride,
          testDriveBannerHeader, ticketName, timestamp);
    }
    // Only lookups made directly in this method reach here, with id holding the one that returned
    // null. For example, if timestamp alone is absent, id is R.id.timestamp.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
