/*
 * Wraps a small constraint-layout widget with a discount description and a remove button and
 * exposes both as fields. inflate builds the widget from the layout resource and passes it to
 * bind. bind checks both children by id and constructs the instance only when both exist;
 * otherwise it throws an exception that names the missing id. Unlike the card-based bindings, this
 * root is a ConstraintLayout, so getRoot returns that type.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.jalrorex.panywhere.presentation.R;

public final class LoyaltyDiscountDescriptionWidgetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView discountDescription;

  @NonNull
  public final ImageButton removeDiscount;

  private LoyaltyDiscountDescriptionWidgetBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView discountDescription, @NonNull ImageButton removeDiscount) {
    this.rootView = rootView;
    this.discountDescription = discountDescription;
    this.removeDiscount = removeDiscount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoyaltyDiscountDescriptionWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoyaltyDiscountDescriptionWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.loyalty_discount_description_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoyaltyDiscountDescriptionWidgetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // These ids are written in camel case in the resources, so the names that appear in error
      // messages follow that form as well.
      id = R.id.discountDescription;
      MaterialTextView discountDescription = ViewBindings.findChildViewById(rootView, id);
      if (discountDescription == null) {
        break missingId;
      }

      id = R.id.removeDiscount;
      ImageButton removeDiscount = ViewBindings.findChildViewById(rootView, id);
      if (removeDiscount == null) {
        break missingId;
      }

      // The ConstraintLayout cast ties this binding to the layout's top element; a root of another
      // type throws ClassCastException here.
      return new LoyaltyDiscountDescriptionWidgetBinding((ConstraintLayout) rootView,
          discountDescription, removeDiscount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is used instead of a checked exception, so callers are not forced to
    // handle it, and a missing view surfaces as a crash at bind time rather than later on field
    // access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
