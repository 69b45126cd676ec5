/*
 * Binds a CardView-rooted option row made of a selection image and a text label. bind treats the
 * root itself as the option root and looks up only the two children. As a result, the same
 * CardView is exposed twice, once through getRoot and once through nativeReportsOptionRoot.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;

public final class NativeReportsOptionsLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootLayout;

  /**
   * Same object as rootLayout; bind sets both from rootView.
   */
  @NonNull
  public final CardView nativeReportsOptionRoot;

  @NonNull
  public final ImageView optionSelected;

  @NonNull
  public final TextView optionText;

  private NativeReportsOptionsLayoutBinding(@NonNull CardView rootLayout,
      @NonNull CardView nativeReportsOptionRoot, @NonNull ImageView optionSelected,
      @NonNull TextView optionText) {
    this.rootLayout = rootLayout;
    this.nativeReportsOptionRoot = nativeReportsOptionRoot;
    this.optionSelected = optionSelected;
    this.optionText = optionText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootLayout;
  }

  @NonNull
  public static NativeReportsOptionsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeReportsOptionsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.native_reports_options_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeReportsOptionsLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first child view that is missing.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a CardView throws
      // ClassCastException even when both children exist. No id lookup is needed because the
      // option root is the root view itself.
      CardView nativeReportsOptionRoot = (CardView) rootView;

      // id is first assigned here, and every break comes after this line; that is what keeps id
      // definitely assigned at the throw below.
      id = R.id.option_selected;
      ImageView optionSelected = ViewBindings.findChildViewById(rootView, id);
      if (optionSelected == null) {
        break missingId;
      }

      id = R.id.option_text;
      TextView optionText = ViewBindings.findChildViewById(rootView, id);
      if (optionText == null) {
        break missingId;
      }

      return new NativeReportsOptionsLayoutBinding((CardView) rootView, nativeReportsOptionRoot,
          optionSelected, optionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
