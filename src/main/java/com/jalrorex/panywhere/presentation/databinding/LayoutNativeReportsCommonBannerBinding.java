/*
 * Wraps the inflated banner layout so callers can reach its two text views through fields instead
 * of repeated lookups. Both inflate overloads build the view tree from the layout resource and
 * pass it to bind. Callers that already hold an inflated view call bind directly. bind finds each
 * required child by id, throws as soon as one is absent, and otherwise creates the instance
 * through the private constructor. The fields are assigned once, so an instance stays tied to the
 * one view tree it was bound to.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;

public final class LayoutNativeReportsCommonBannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView clearFilters;

  @NonNull
  public final TextView currentSelection;

  private LayoutNativeReportsCommonBannerBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView clearFilters, @NonNull TextView currentSelection) {
    this.rootView = rootView;
    this.clearFilters = clearFilters;
    this.currentSelection = currentSelection;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNativeReportsCommonBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNativeReportsCommonBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build the root's layout params from the parent, while false
    // keeps attaching under the control of attachToParent alone. parent must therefore be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.layout_native_reports_common_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNativeReportsCommonBannerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.clear_filters;
      TextView clearFilters = ViewBindings.findChildViewById(rootView, id);
      if (clearFilters == null) {
        break missingId;
      }

      id = R.id.current_selection;
      TextView currentSelection = ViewBindings.findChildViewById(rootView, id);
      if (currentSelection == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a ConstraintLayout; any other root type makes
      // it throw ClassCastException.
      return new LayoutNativeReportsCommonBannerBinding((ConstraintLayout) rootView, clearFilters,
          currentSelection);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
