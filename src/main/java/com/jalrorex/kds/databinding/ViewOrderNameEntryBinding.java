/*
 * Gives typed access to the add-name button of the view_order_name_entry layout, which is inflated
 * straight into a required parent that then serves as the binding root.
 */
package com.jalrorex.kds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.kds.R;

@SuppressWarnings("nullness")
public final class ViewOrderNameEntryBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Button btnAddName;

  private ViewOrderNameEntryBinding(@NonNull View rootView, @NonNull Button btnAddName) {
    this.rootView = rootView;
    this.btnAddName = btnAddName;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewOrderNameEntryBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails early with a named exception instead of letting a null parent reach inflation and
    // bind.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the layout's content to parent, and bind then searches
    // parent itself, so getRoot returns the parent rather than a separate layout root.
    inflater.inflate(R.layout.view_order_name_entry, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewOrderNameEntryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.btn_add_name;
      Button btnAddName = ViewBindings.findChildViewById(rootView, id);
      if (btnAddName == null) {
        break missingId;
      }

      // No cast here: the root is kept as a plain View, matching the parent passed in.
      return new ViewOrderNameEntryBinding(rootView, btnAddName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
