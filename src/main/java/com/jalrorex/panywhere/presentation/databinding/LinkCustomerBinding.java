/*
 * Wraps the link-customer card and exposes the name text, prompt label, link button, two
 * constraint groups and the remove button. The groups let callers switch between a prompt state
 * and a linked-customer state by toggling one group's visibility instead of each view in it.
 * inflate creates the card from the layout resource and passes it to bind. bind resolves all six
 * children in a fixed order and throws on the first one it cannot find, so a created instance
 * never holds a null field. The fields are set only in the private constructor.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.jalrorex.panywhere.presentation.R;

public final class LinkCustomerBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialTextView customerName;

  @NonNull
  public final TextView labelLinkCustomer;

  @NonNull
  public final ImageView linkCustomerButton;

  /**
   * A ConstraintLayout Group applies its visibility to the views it references, so showing or
   * hiding this field moves those views together.
   */
  @NonNull
  public final Group linkedCustomerInfoGroup;

  @NonNull
  public final Group promptLinkCustomerGroup;

  @NonNull
  public final MaterialButton removeLinkedCustomerButton;

  private LinkCustomerBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialTextView customerName, @NonNull TextView labelLinkCustomer,
      @NonNull ImageView linkCustomerButton, @NonNull Group linkedCustomerInfoGroup,
      @NonNull Group promptLinkCustomerGroup,
      @NonNull MaterialButton removeLinkedCustomerButton) {
    this.rootView = rootView;
    this.customerName = customerName;
    this.labelLinkCustomer = labelLinkCustomer;
    this.linkCustomerButton = linkCustomerButton;
    this.linkedCustomerInfoGroup = linkedCustomerInfoGroup;
    this.promptLinkCustomerGroup = promptLinkCustomerGroup;
    this.removeLinkedCustomerButton = removeLinkedCustomerButton;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LinkCustomerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent serves two purposes: it supplies layout params during inflation, and, when
   * attachToParent is true, it receives the root through addView. It must not be null in the
   * second case.
   */
  @NonNull
  public static LinkCustomerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.link_customer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinkCustomerBinding bind(@NonNull View rootView) {
    int id;
    // Six lookups share one exit path: whichever fails first leaves id set to its own id, and the
    // code after the block reports only that one. If the layout lacks both groups, only
    // linked_customer_info_group is reported, since prompt_link_customer_group comes later in the
    // order and is never searched.
    missingId: {
      id = R.id.customer_name;
      MaterialTextView customerName = ViewBindings.findChildViewById(rootView, id);
      if (customerName == null) {
        break missingId;
      }

      id = R.id.label_link_customer;
      TextView labelLinkCustomer = ViewBindings.findChildViewById(rootView, id);
      if (labelLinkCustomer == null) {
        break missingId;
      }

      id = R.id.link_customer_button;
      ImageView linkCustomerButton = ViewBindings.findChildViewById(rootView, id);
      if (linkCustomerButton == null) {
        break missingId;
      }

      id = R.id.linked_customer_info_group;
      // Groups are found like ordinary children because a Group is itself a view in the
      // ConstraintLayout hierarchy.
      Group linkedCustomerInfoGroup = ViewBindings.findChildViewById(rootView, id);
      if (linkedCustomerInfoGroup == null) {
        break missingId;
      }

      id = R.id.prompt_link_customer_group;
      Group promptLinkCustomerGroup = ViewBindings.findChildViewById(rootView, id);
      if (promptLinkCustomerGroup == null) {
        break missingId;
      }

      id = R.id.remove_linked_customer_button;
      MaterialButton removeLinkedCustomerButton = ViewBindings.findChildViewById(rootView, id);
      if (removeLinkedCustomerButton == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a MaterialCardView; the field types in the
      // constructor rest on the same layout contract.
      return new LinkCustomerBinding((MaterialCardView) rootView, customerName, labelLinkCustomer,
          linkCustomerButton, linkedCustomerInfoGroup, promptLinkCustomerGroup,
          removeLinkedCustomerButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
