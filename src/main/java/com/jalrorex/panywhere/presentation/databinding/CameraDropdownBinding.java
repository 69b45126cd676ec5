/*
 * Binds the camera_dropdown layout, which needs just one child, a Spinner with id toolbar_spinner.
 * The inflate overloads build the view tree and delegate to bind, which checks that the spinner
 * exists and casts the root to LinearLayout before wrapping both.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;

public final class CameraDropdownBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found under id toolbar_spinner, so the field name differs from the resource name; it is
   * non-null once bind returns.
   */
  @NonNull
  public final Spinner toolbarSpinner;

  private CameraDropdownBinding(@NonNull LinearLayout rootView, @NonNull Spinner toolbarSpinner) {
    this.rootView = rootView;
    this.toolbarSpinner = toolbarSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraDropdownBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraDropdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.camera_dropdown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraDropdownBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.toolbar_spinner;
      Spinner toolbarSpinner = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSpinner == null) {
        break missingId;
      }

      // Reached only when the spinner was found; the cast throws ClassCastException if the root is
      // not a LinearLayout.
      return new CameraDropdownBinding((LinearLayout) rootView, toolbarSpinner);
    }
    // Only one lookup precedes this point, so the message always names toolbar_spinner.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
