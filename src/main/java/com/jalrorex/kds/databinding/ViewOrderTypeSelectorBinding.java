/*
 * Gives typed access to the chip group of the view_order_type_selector layout, which is inflated
 * straight into a required parent that becomes the binding root.
 */
package com.jalrorex.kds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.ChipGroup;
import com.jalrorex.kds.R;

@SuppressWarnings("nullness")
public final class ViewOrderTypeSelectorBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ChipGroup chipGroup;

  private ViewOrderTypeSelectorBinding(@NonNull View rootView, @NonNull ChipGroup chipGroup) {
    this.rootView = rootView;
    this.chipGroup = chipGroup;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewOrderTypeSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with the message parent, before any inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root, the two-argument inflate attaches the layout to parent, so bind
    // searches parent and the binding's root is that parent.
    inflater.inflate(R.layout.view_order_type_selector, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewOrderTypeSelectorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.chipGroup;
      // If no chip group is found, the break leaves id on R.id.chipGroup and the exception names
      // it.
      ChipGroup chipGroup = ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      return new ViewOrderTypeSelectorBinding(rootView, chipGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
