/*
 * Wraps the custom date range layout so the apply button, the start and end date fields, their
 * input layouts and the header are exposed as typed fields. inflate builds the layout and hands
 * the root to bind. bind looks up the six required views in a fixed order and throws on the first
 * one absent. A returned binding therefore has every field set, and none of them changes
 * afterwards.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalrorex.panywhere.presentation.R;

public final class FragmentNativeReportsCustomDatesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button applyButton;

  /**
   * The edit field and its surrounding input layout are found by separate ids and kept as separate
   * fields; neither is derived from the other.
   */
  @NonNull
  public final TextInputEditText endDate;

  @NonNull
  public final TextInputLayout endDateInputLayout;

  @NonNull
  public final LinearLayout headerContainer;

  @NonNull
  public final TextInputEditText startDate;

  @NonNull
  public final TextInputLayout startDateInputLayout;

  private FragmentNativeReportsCustomDatesBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button applyButton, @NonNull TextInputEditText endDate,
      @NonNull TextInputLayout endDateInputLayout, @NonNull LinearLayout headerContainer,
      @NonNull TextInputEditText startDate, @NonNull TextInputLayout startDateInputLayout) {
    this.rootView = rootView;
    this.applyButton = applyButton;
    this.endDate = endDate;
    this.endDateInputLayout = endDateInputLayout;
    this.headerContainer = headerContainer;
    this.startDate = startDate;
    this.startDateInputLayout = startDateInputLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNativeReportsCustomDatesBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes a null parent with no attaching, so the caller is responsible for placing the
    // returned root in a view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNativeReportsCustomDatesBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent only for layout params; the optional addView below does the
    // attaching.
    View root = inflater.inflate(R.layout.fragment_native_reports_custom_dates, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNativeReportsCustomDatesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is reassigned before every lookup, so a break leaves the failing view's id in it. If
      // only startDate is absent, the message names R.id.startDate even though four views were
      // already found.
      id = R.id.apply_button;
      Button applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      id = R.id.endDate;
      TextInputEditText endDate = ViewBindings.findChildViewById(rootView, id);
      if (endDate == null) {
        break missingId;
      }

      // A layout that keeps the end date field but drops its input layout still fails here,
      // because each one is required on its own.
      id = R.id.endDateInputLayout;
      TextInputLayout endDateInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (endDateInputLayout == null) {
        break missingId;
      }

      id = R.id.header_container;
      LinearLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.startDate;
      TextInputEditText startDate = ViewBindings.findChildViewById(rootView, id);
      if (startDate == null) {
        break missingId;
      }

      id = R.id.startDateInputLayout;
      TextInputLayout startDateInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (startDateInputLayout == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only once all six views are present.
      return new FragmentNativeReportsCustomDatesBinding((ConstraintLayout) rootView, applyButton,
          endDate, endDateInputLayout, headerContainer, startDate, startDateInputLayout);
    }
    // The failing id is resolved to its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
