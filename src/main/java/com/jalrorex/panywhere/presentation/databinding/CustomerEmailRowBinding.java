/*
 * Binds the customer_email_row layout: a delete icon, a Material text input layout and its edit
 * text, all under a ConstraintLayout root. The inflate overloads create the tree and pass it to
 * bind, which takes the root itself as the container, then looks up deleteRow,
 * emailAddressEditText and emailAddressInputLayout in that order. The binding is built only when
 * all three are found; otherwise a NullPointerException names the first missing id.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalrorex.panywhere.presentation.R;

public final class CustomerEmailRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same object as rootView, since bind casts the root itself into this field.
   */
  @NonNull
  public final ConstraintLayout customerEmailRowContainer;

  @NonNull
  public final ImageView deleteRow;

  @NonNull
  public final TextInputEditText emailAddressEditText;

  @NonNull
  public final TextInputLayout emailAddressInputLayout;

  private CustomerEmailRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout customerEmailRowContainer, @NonNull ImageView deleteRow,
      @NonNull TextInputEditText emailAddressEditText,
      @NonNull TextInputLayout emailAddressInputLayout) {
    this.rootView = rootView;
    this.customerEmailRowContainer = customerEmailRowContainer;
    this.deleteRow = deleteRow;
    this.emailAddressEditText = emailAddressEditText;
    this.emailAddressInputLayout = emailAddressInputLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomerEmailRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attachment, leaving the caller to add the returned root
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomerEmailRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent must be non-null whenever attachToParent is true, because addView is then called on
    // it.
    View root = inflater.inflate(R.layout.customer_email_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomerEmailRowBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // The container is the root itself, so it needs no lookup and no null check; a root that is
      // not a ConstraintLayout throws ClassCastException here, before any child is searched.
      ConstraintLayout customerEmailRowContainer = (ConstraintLayout) rootView;

      id = R.id.deleteRow;
      ImageView deleteRow = ViewBindings.findChildViewById(rootView, id);
      if (deleteRow == null) {
        break missingId;
      }

      id = R.id.emailAddressEditText;
      TextInputEditText emailAddressEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailAddressEditText == null) {
        break missingId;
      }

      id = R.id.emailAddressInputLayout;
      TextInputLayout emailAddressInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailAddressInputLayout == null) {
        break missingId;
      }

      // rootView and customerEmailRowContainer are passed as the same object, so getRoot and the
      // container field return one view.
      return new CustomerEmailRowBinding((ConstraintLayout) rootView, customerEmailRowContainer,
          deleteRow, emailAddressEditText, emailAddressInputLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
