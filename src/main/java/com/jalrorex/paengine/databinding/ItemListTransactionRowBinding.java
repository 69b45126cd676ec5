/*
 * Binds a transaction list row, rooted at a LinearLayout, to twelve typed, non-null fields
 * covering type, value, timestamp, employee name, status image, response code and a selection
 * checkbox. inflate parses item_list_transaction_row, attaches it only on request, and passes the
 * row's root to bind. bind checks each required id in a fixed order and throws naming the first
 * absent one. Otherwise it returns an immutable binding whose fields point straight at the row's
 * children.
 */
package com.jalrorex.paengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.paengine.R;

public final class ItemListTransactionRowBinding implements ViewBinding {
  /**
   * Returned by getRoot with its LinearLayout type; bind's final cast enforces that type.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Its name matches R.id.OfflineTransResponseCodeLayout, the id bind looks up for it, and it is
   * required like every other field.
   */
  @NonNull
  public final LinearLayout OfflineTransResponseCodeLayout;

  @NonNull
  public final TextView employeeName;

  @NonNull
  public final LinearLayout transactionContentLayout;

  @NonNull
  public final LinearLayout transactionLayout;

  @NonNull
  public final TextView transactionResponseCodeLabel;

  @NonNull
  public final TextView transactionResponseCodeValue;

  /**
   * The lookup for this field throws ClassCastException if the view carrying its id is not a
   * CheckBox.
   */
  @NonNull
  public final CheckBox transactionSelectionCB;

  @NonNull
  public final LinearLayout transactionSelectionLayout;

  @NonNull
  public final TextView transactionTimeStamp;

  @NonNull
  public final TextView transactionType;

  @NonNull
  public final TextView transactionValue;

  @NonNull
  public final ImageView txnStatusImageView;

  /**
   * Stores views exactly in the order bind supplies them; several neighbouring parameters share
   * the same type, so a reordering would compile yet mix up fields.
   */
  private ItemListTransactionRowBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout OfflineTransResponseCodeLayout, @NonNull TextView employeeName,
      @NonNull LinearLayout transactionContentLayout, @NonNull LinearLayout transactionLayout,
      @NonNull TextView transactionResponseCodeLabel,
      @NonNull TextView transactionResponseCodeValue, @NonNull CheckBox transactionSelectionCB,
      @NonNull LinearLayout transactionSelectionLayout, @NonNull TextView transactionTimeStamp,
      @NonNull TextView transactionType, @NonNull TextView transactionValue,
      @NonNull ImageView txnStatusImageView) {
    this.rootView = rootView;
    this.OfflineTransResponseCodeLayout = OfflineTransResponseCodeLayout;
    this.employeeName = employeeName;
    this.transactionContentLayout = transactionContentLayout;
    this.transactionLayout = transactionLayout;
    this.transactionResponseCodeLabel = transactionResponseCodeLabel;
    this.transactionResponseCodeValue = transactionResponseCodeValue;
    this.transactionSelectionCB = transactionSelectionCB;
    this.transactionSelectionLayout = transactionSelectionLayout;
    this.transactionTimeStamp = transactionTimeStamp;
    this.transactionType = transactionType;
    this.transactionValue = transactionValue;
    this.txnStatusImageView = txnStatusImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemListTransactionRowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment: the row root keeps no container-derived layout params until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemListTransactionRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives correct layout params while still returning
    // the row root. That root is what bind expects; attaching inside inflate would return parent
    // instead.
    View root = inflater.inflate(R.layout.item_list_transaction_row, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemListTransactionRowBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the exception can name the missing view.
    int id;
    // Any failed lookup breaks to the throw, and the remaining lookups are skipped. For example,
    // if OfflineTransResponseCodeLayout is absent, id stays R.id.OfflineTransResponseCodeLayout
    // and none of the other eleven ids is checked.
    missingId: {
      id = R.id.OfflineTransResponseCodeLayout;
      LinearLayout OfflineTransResponseCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (OfflineTransResponseCodeLayout == null) {
        break missingId;
      }

      id = R.id.employeeName;
      TextView employeeName = ViewBindings.findChildViewById(rootView, id);
      if (employeeName == null) {
        break missingId;
      }

      id = R.id.transactionContentLayout;
      LinearLayout transactionContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (transactionContentLayout == null) {
        break missingId;
      }

      id = R.id.transactionLayout;
      LinearLayout transactionLayout = ViewBindings.findChildViewById(rootView, id);
      if (transactionLayout == null) {
        break missingId;
      }

      id = R.id.transactionResponseCodeLabel;
      TextView transactionResponseCodeLabel = ViewBindings.findChildViewById(rootView, id);
      if (transactionResponseCodeLabel == null) {
        break missingId;
      }

      id = R.id.transactionResponseCodeValue;
      TextView transactionResponseCodeValue = ViewBindings.findChildViewById(rootView, id);
      if (transactionResponseCodeValue == null) {
        break missingId;
      }

      id = R.id.transactionSelectionCB;
      CheckBox transactionSelectionCB = ViewBindings.findChildViewById(rootView, id);
      if (transactionSelectionCB == null) {
        break missingId;
      }

      id = R.id.transactionSelectionLayout;
      LinearLayout transactionSelectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (transactionSelectionLayout == null) {
        break missingId;
      }

      id = R.id.transactionTimeStamp;
      TextView transactionTimeStamp = ViewBindings.findChildViewById(rootView, id);
      if (transactionTimeStamp == null) {
        break missingId;
      }

      id = R.id.transactionType;
      TextView transactionType = ViewBindings.findChildViewById(rootView, id);
      if (transactionType == null) {
        break missingId;
      }

      id = R.id.transactionValue;
      TextView transactionValue = ViewBindings.findChildViewById(rootView, id);
      if (transactionValue == null) {
        break missingId;
      }

      id = R.id.txnStatusImageView;
      ImageView txnStatusImageView = ViewBindings.findChildViewById(rootView, id);
      if (txnStatusImageView == null) {
        break missingId;
      }

      // Reached only when all twelve views exist; a root that is not a LinearLayout fails with
      // ClassCastException.
      return new ItemListTransactionRowBinding((LinearLayout) rootView,
          OfflineTransResponseCodeLayout, employeeName, transactionContentLayout, transactionLayout,
          transactionResponseCodeLabel, transactionResponseCodeValue, transactionSelectionCB,
          transactionSelectionLayout, transactionTimeStamp, transactionType, transactionValue,
          txnStatusImageView);
    }
    // getResourceName gives the failing id's package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
