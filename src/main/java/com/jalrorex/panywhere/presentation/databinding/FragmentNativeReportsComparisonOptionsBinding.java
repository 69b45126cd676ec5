/*
 * Wraps the comparison options layout so its grid, section container and header container are
 * exposed as typed fields. inflate builds the layout and passes its root to bind. bind looks up
 * the three required views by id and returns a binding only when all are found; otherwise it
 * throws naming the first missing id.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;

/**
 * Instances come only from bind, since the constructor is private, and all three fields are final
 * and non-null.
 */
public final class FragmentNativeReportsComparisonOptionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final GridView compareOptions;

  @NonNull
  public final LinearLayout compareSectionContainer;

  @NonNull
  public final LinearLayout headerContainer;

  private FragmentNativeReportsComparisonOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull GridView compareOptions, @NonNull LinearLayout compareSectionContainer,
      @NonNull LinearLayout headerContainer) {
    this.rootView = rootView;
    this.compareOptions = compareOptions;
    this.compareSectionContainer = compareSectionContainer;
    this.headerContainer = headerContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNativeReportsComparisonOptionsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNativeReportsComparisonOptionsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly; attaching happens below, so bind always receives the
    // inflated root itself.
    View root = inflater.inflate(R.layout.fragment_native_reports_comparison_options, parent, false);
    // Requires a non-null parent whenever attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNativeReportsComparisonOptionsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Views are checked in the order grid, section container, header; if both the grid and
      // header are absent, only the grid's id is reported.
      id = R.id.compare_options;
      GridView compareOptions = ViewBindings.findChildViewById(rootView, id);
      if (compareOptions == null) {
        break missingId;
      }

      id = R.id.compare_section_container;
      LinearLayout compareSectionContainer = ViewBindings.findChildViewById(rootView, id);
      if (compareSectionContainer == null) {
        break missingId;
      }

      id = R.id.header_container;
      LinearLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      // The cast runs only after all three lookups succeed; a root of another type fails here with
      // a ClassCastException.
      return new FragmentNativeReportsComparisonOptionsBinding((ConstraintLayout) rootView,
          compareOptions, compareSectionContainer, headerContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
