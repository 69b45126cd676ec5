/*
 * Binds the available_printer_row layout, exposing its check box and name text as final fields.
 * inflate creates the view tree and delegates to bind, which resolves printerCheckBox and then
 * printerName and constructs the binding only when both are found. A missing child stops the
 * lookup at that point and produces a NullPointerException naming its resource.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;

public final class AvailablePrinterRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found by R.id.printerCheckBox; it is non-null by construction, since the private constructor
   * is reached only after both lookups succeed.
   */
  @NonNull
  public final CheckBox printerCheckBox;

  @NonNull
  public final TextView printerName;

  private AvailablePrinterRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox printerCheckBox, @NonNull TextView printerName) {
    this.rootView = rootView;
    this.printerCheckBox = printerCheckBox;
    this.printerName = printerName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AvailablePrinterRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AvailablePrinterRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the root take the parent's layout parameters without
    // being added; the addView below does the attaching, and only when asked.
    View root = inflater.inflate(R.layout.available_printer_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AvailablePrinterRowBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.printerCheckBox;
      CheckBox printerCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (printerCheckBox == null) {
        break missingId;
      }

      id = R.id.printerName;
      TextView printerName = ViewBindings.findChildViewById(rootView, id);
      if (printerName == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout makes this cast throw ClassCastException.
      return new AvailablePrinterRowBinding((ConstraintLayout) rootView, printerCheckBox,
          printerName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
