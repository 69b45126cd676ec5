/*
 * Gives typed access to the four views of the kitchen_display_item layout: the display id and name
 * texts, the options menu button and the selected image. inflate builds the layout without
 * attaching unless asked, then bind looks the views up in that order and returns a binding,
 * throwing with the missing id's name at the first absent one. The root must be a ConstraintLayout
 * because bind casts it.
 */
package com.jalrorex.kds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.kds.R;

@SuppressWarnings("nullness")
public final class KitchenDisplayItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView displayId;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageButton optionsMenu;

  @NonNull
  public final ImageView selected;

  /**
   * Reached only from bind after every lookup succeeds, so all four fields are non-null.
   */
  private KitchenDisplayItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView displayId, @NonNull TextView name, @NonNull ImageButton optionsMenu,
      @NonNull ImageView selected) {
    this.rootView = rootView;
    this.displayId = displayId;
    this.name = name;
    this.optionsMenu = optionsMenu;
    this.selected = selected;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KitchenDisplayItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KitchenDisplayItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below, so a caller passing attachToParent true must also pass a
    // non-null parent.
    View root = inflater.inflate(R.layout.kitchen_display_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KitchenDisplayItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // If optionsMenu is missing, displayId and name are found, id becomes R.id.optionsMenu, the
    // break skips the selected lookup, and the thrown message names the optionsMenu resource.
    missingId: {
      id = R.id.displayId;
      TextView displayId = ViewBindings.findChildViewById(rootView, id);
      if (displayId == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.optionsMenu;
      ImageButton optionsMenu = ViewBindings.findChildViewById(rootView, id);
      if (optionsMenu == null) {
        break missingId;
      }

      id = R.id.selected;
      ImageView selected = ViewBindings.findChildViewById(rootView, id);
      if (selected == null) {
        break missingId;
      }

      return new KitchenDisplayItemBinding((ConstraintLayout) rootView, displayId, name,
          optionsMenu, selected);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
