/*
 * Wraps the custom-dates banner layout and exposes its label and edit text views as fields.
 * Inflation and binding form one path: inflate creates the views from the layout resource, and
 * bind looks up both children by id before it constructs the wrapper. A missing child stops
 * binding with an exception that names the resource, so a created instance always has both fields
 * set.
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

public final class LayoutNativeReportsCustomBannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView customTextViewLabel;

  @NonNull
  public final TextView editCustomDates;

  private LayoutNativeReportsCustomBannerBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView customTextViewLabel, @NonNull TextView editCustomDates) {
    this.rootView = rootView;
    this.customTextViewLabel = customTextViewLabel;
    this.editCustomDates = editCustomDates;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNativeReportsCustomBannerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build layout params from, so the root's layout
    // attributes take effect only once a later container supplies them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNativeReportsCustomBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_native_reports_custom_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNativeReportsCustomBannerBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block works as an early exit: each failed lookup breaks out while id still
    // holds the id that was not found, and only the code after the block reads it. For example, if
    // edit_custom_dates is absent, the exit happens after the second lookup and the exception
    // names that id.
    missingId: {
      id = R.id.custom_text_view_label;
      TextView customTextViewLabel = ViewBindings.findChildViewById(rootView, id);
      if (customTextViewLabel == null) {
        break missingId;
      }

      id = R.id.edit_custom_dates;
      TextView editCustomDates = ViewBindings.findChildViewById(rootView, id);
      if (editCustomDates == null) {
        break missingId;
      }

      return new LayoutNativeReportsCustomBannerBinding((ConstraintLayout) rootView,
          customTextViewLabel, editCustomDates);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so the message names
    // the view instead of showing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
