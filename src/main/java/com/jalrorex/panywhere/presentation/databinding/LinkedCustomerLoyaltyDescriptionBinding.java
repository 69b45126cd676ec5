/*
 * Wraps the loyalty-discount description card and exposes its description text and its on/off
 * switch. Inflation produces the card from the layout resource, and bind then resolves both
 * children by id before it creates the instance. If either child is missing, binding throws before
 * construction, so holders of an instance can use both fields without null checks. Callers that
 * inflate the card some other way can skip inflate and call bind on the existing view.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;
import com.jalrorex.panywhere.presentation.R;

public final class LinkedCustomerLoyaltyDescriptionBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialTextView linkedCustomerLoyaltyDiscountDescription;

  @NonNull
  public final SwitchMaterial linkedCustomerLoyaltyDiscountSwitch;

  private LinkedCustomerLoyaltyDescriptionBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialTextView linkedCustomerLoyaltyDiscountDescription,
      @NonNull SwitchMaterial linkedCustomerLoyaltyDiscountSwitch) {
    this.rootView = rootView;
    this.linkedCustomerLoyaltyDiscountDescription = linkedCustomerLoyaltyDiscountDescription;
    this.linkedCustomerLoyaltyDiscountSwitch = linkedCustomerLoyaltyDiscountSwitch;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LinkedCustomerLoyaltyDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent and without attaching; the caller then decides
    // where the returned root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LinkedCustomerLoyaltyDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here so that the inflater returns the card itself; attaching
    // happens only through the explicit addView call below.
    View root = inflater.inflate(R.layout.linked_customer_loyalty_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinkedCustomerLoyaltyDescriptionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The description is checked first, so when both views are missing the error names the
      // description id and not the switch.
      id = R.id.linked_customer_loyalty_discount_description;
      MaterialTextView linkedCustomerLoyaltyDiscountDescription = ViewBindings.findChildViewById(rootView, id);
      if (linkedCustomerLoyaltyDiscountDescription == null) {
        break missingId;
      }

      id = R.id.linked_customer_loyalty_discount_switch;
      SwitchMaterial linkedCustomerLoyaltyDiscountSwitch = ViewBindings.findChildViewById(rootView, id);
      if (linkedCustomerLoyaltyDiscountSwitch == null) {
        break missingId;
      }

      // The binding builds no listeners or state of its own; the switch's checked state lives only
      // in the view and must be read from the field.
      return new LinkedCustomerLoyaltyDescriptionBinding((MaterialCardView) rootView,
          linkedCustomerLoyaltyDiscountDescription, linkedCustomerLoyaltyDiscountSwitch);
    }
    // Reached only through a break, so id always holds the one lookup that returned null, never a
    // successful one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
