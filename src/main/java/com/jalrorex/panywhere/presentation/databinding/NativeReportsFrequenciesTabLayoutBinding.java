/*
 * Binds a layout whose FrameLayout root holds a single Material TabLayout. bind looks up that one
 * child and either wraps it together with the root or throws a NullPointerException naming the
 * missing id. Both inflate overloads end in bind.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.jalrorex.panywhere.presentation.R;

public final class NativeReportsFrequenciesTabLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootLayout;

  /**
   * The only bound child. This class adds no tabs and sets no listeners; it only hands out the
   * reference.
   */
  @NonNull
  public final TabLayout frequenciesTabs;

  private NativeReportsFrequenciesTabLayoutBinding(@NonNull FrameLayout rootLayout,
      @NonNull TabLayout frequenciesTabs) {
    this.rootLayout = rootLayout;
    this.frequenciesTabs = frequenciesTabs;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static NativeReportsFrequenciesTabLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater uses parent only for layout params. The root is added to parent afterwards when
   * attachToParent is true, which then requires parent to be non-null.
   */
  @NonNull
  public static NativeReportsFrequenciesTabLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.native_reports_frequencies_tab_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeReportsFrequenciesTabLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first child view that is missing.
    int id;
    missingId: {
      id = R.id.frequencies_tabs;
      TabLayout frequenciesTabs = ViewBindings.findChildViewById(rootView, id);
      if (frequenciesTabs == null) {
        break missingId;
      }

      return new NativeReportsFrequenciesTabLayoutBinding((FrameLayout) rootView, frequenciesTabs);
    }
    // With a single lookup, the only id that can reach this line is R.id.frequencies_tabs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
