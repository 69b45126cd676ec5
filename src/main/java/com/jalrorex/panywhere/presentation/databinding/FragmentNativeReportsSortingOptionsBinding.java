/*
 * Binds the sorting-options layout: a header container and two option rows that reuse one included
 * layout type. inflate builds the tree and passes it to bind, which finds the three children in
 * order and throws naming the first missing ID. Callers reach each row's inner views through its
 * nested binding.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;

public final class FragmentNativeReportsSortingOptionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout headerContainer;

  /**
   * optionQuantitySold and optionVolume are two copies of the same options layout; each nested
   * bind searches only below its own included view, so identical child IDs inside the two copies
   * do not clash.
   */
  @NonNull
  public final NativeReportsOptionsLayoutBinding optionQuantitySold;

  @NonNull
  public final NativeReportsOptionsLayoutBinding optionVolume;

  private FragmentNativeReportsSortingOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout headerContainer,
      @NonNull NativeReportsOptionsLayoutBinding optionQuantitySold,
      @NonNull NativeReportsOptionsLayoutBinding optionVolume) {
    this.rootView = rootView;
    this.headerContainer = headerContainer;
    this.optionQuantitySold = optionQuantitySold;
    this.optionVolume = optionVolume;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // The root here is a ConstraintLayout, unlike the FrameLayout roots of the report bindings.
    return rootView;
  }

  @NonNull
  public static FragmentNativeReportsSortingOptionsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNativeReportsSortingOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches by hand below; parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_native_reports_sorting_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNativeReportsSortingOptionsBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it names the view that was missing;
    // headerContainer is checked first, then the two option rows.
    missingId: {
      id = R.id.header_container;
      LinearLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.option_quantity_sold;
      View optionQuantitySold = ViewBindings.findChildViewById(rootView, id);
      if (optionQuantitySold == null) {
        break missingId;
      }
      NativeReportsOptionsLayoutBinding binding_optionQuantitySold = NativeReportsOptionsLayoutBinding.bind(optionQuantitySold);

      id = R.id.option_volume;
      View optionVolume = ViewBindings.findChildViewById(rootView, id);
      if (optionVolume == null) {
        break missingId;
      }
      NativeReportsOptionsLayoutBinding binding_optionVolume = NativeReportsOptionsLayoutBinding.bind(optionVolume);

      // Casting to ConstraintLayout fails if bind was given a root of another type.
      return new FragmentNativeReportsSortingOptionsBinding((ConstraintLayout) rootView,
          headerContainer, binding_optionQuantitySold, binding_optionVolume);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
