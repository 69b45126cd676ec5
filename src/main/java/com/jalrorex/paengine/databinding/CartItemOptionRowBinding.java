/*
 * View binding for one cart option row: a LinearLayout root holding a name text and a value text.
 * inflate inflates without attaching, adds the root to the parent only when asked, and passes it
 * to bind, which looks up both texts by id and fails with a NullPointerException naming the first
 * one missing.
 */
package com.jalrorex.paengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.paengine.R;

public final class CartItemOptionRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView optionName;

  @NonNull
  public final TextView optionValue;

  private CartItemOptionRowBinding(@NonNull LinearLayout rootView, @NonNull TextView optionName,
      @NonNull TextView optionValue) {
    this.rootView = rootView;
    this.optionName = optionName;
    this.optionValue = optionValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CartItemOptionRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CartItemOptionRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so layout params come from the parent while adding stays under
    // the flag below.
    View root = inflater.inflate(R.layout.cart_item_option_row, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CartItemOptionRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Name is checked before value, so if both are missing the error names optionName.
      id = R.id.optionName;
      TextView optionName = ViewBindings.findChildViewById(rootView, id);
      if (optionName == null) {
        break missingId;
      }

      id = R.id.optionValue;
      TextView optionValue = ViewBindings.findChildViewById(rootView, id);
      if (optionValue == null) {
        break missingId;
      }

      // The cast assumes the row layout's root is a LinearLayout.
      return new CartItemOptionRowBinding((LinearLayout) rootView, optionName, optionValue);
    }
    // The message uses the full resource name of the id held when the break ran.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
