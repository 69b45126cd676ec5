/*
 * Binds the overlay actions layout, exposing its root ConstraintLayout and two Buttons. inflate
 * creates the layout and passes it to bind. bind requires both buttons to be found by ID before
 * building the instance.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;

public final class OverlayActionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button overlayAction1;

  @NonNull
  public final Button overlayAction2;

  private OverlayActionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button overlayAction1, @NonNull Button overlayAction2) {
    this.rootView = rootView;
    this.overlayAction1 = overlayAction1;
    this.overlayAction2 = overlayAction2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayActionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverlayActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached, and addView below attaches it only when asked. That call
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.overlay_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverlayActionsBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it as the ID of the button that was not
    // found.
    missingId: {
      id = R.id.overlayAction1;
      Button overlayAction1 = ViewBindings.findChildViewById(rootView, id);
      if (overlayAction1 == null) {
        break missingId;
      }

      id = R.id.overlayAction2;
      Button overlayAction2 = ViewBindings.findChildViewById(rootView, id);
      if (overlayAction2 == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout.
      return new OverlayActionsBinding((ConstraintLayout) rootView, overlayAction1, overlayAction2);
    }
    // If overlayAction1 is found but overlayAction2 is not, id is R.id.overlayAction2 and the
    // message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
