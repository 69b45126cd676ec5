/*
 * Gives typed access to the four text views of the flash-reports header, whose root is a
 * ConstraintLayout. Both inflate overloads lead into bind, which resolves each child by id in a
 * fixed order. bind either returns a fully populated binding or throws, naming the first view it
 * could not find.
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

public final class NativeReportsFlashReportsHeaderBinding implements ViewBinding {
  /**
   * Filled by casting the view given to bind, so a root that is not a ConstraintLayout fails with
   * ClassCastException once all four children are found.
   */
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final TextView flashReportTitle;

  @NonNull
  public final TextView flashReportsQuantityLabel;

  @NonNull
  public final TextView flashReportsSoldLabel;

  @NonNull
  public final TextView flashReportsSubtitle;

  private NativeReportsFlashReportsHeaderBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull TextView flashReportTitle, @NonNull TextView flashReportsQuantityLabel,
      @NonNull TextView flashReportsSoldLabel, @NonNull TextView flashReportsSubtitle) {
    this.rootLayout = rootLayout;
    this.flashReportTitle = flashReportTitle;
    this.flashReportsQuantityLabel = flashReportsQuantityLabel;
    this.flashReportsSoldLabel = flashReportsSoldLabel;
    this.flashReportsSubtitle = flashReportsSubtitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static NativeReportsFlashReportsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent goes to the inflater only for layout params and never attaches the view there;
   * attachment is done by hand afterwards, which requires a non-null parent when attachToParent is
   * true.
   */
  @NonNull
  public static NativeReportsFlashReportsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.native_reports_flash_reports_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks title, quantity label, sold label and subtitle in that order. If both the sold label
   * and the subtitle are missing, only flash_reports_sold_label is reported, because the block
   * exits at the first null.
   */
  @NonNull
  public static NativeReportsFlashReportsHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first child view that is missing.
    int id;
    missingId: {
      // id is set before each lookup so it still holds the failing id after the break.
      id = R.id.flash_report_title;
      TextView flashReportTitle = ViewBindings.findChildViewById(rootView, id);
      if (flashReportTitle == null) {
        break missingId;
      }

      id = R.id.flash_reports_quantity_label;
      TextView flashReportsQuantityLabel = ViewBindings.findChildViewById(rootView, id);
      if (flashReportsQuantityLabel == null) {
        break missingId;
      }

      id = R.id.flash_reports_sold_label;
      TextView flashReportsSoldLabel = ViewBindings.findChildViewById(rootView, id);
      if (flashReportsSoldLabel == null) {
        break missingId;
      }

      id = R.id.flash_reports_subtitle;
      TextView flashReportsSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (flashReportsSubtitle == null) {
        break missingId;
      }

      return new NativeReportsFlashReportsHeaderBinding((ConstraintLayout) rootView, flashReportTitle,
          flashReportsQuantityLabel, flashReportsSoldLabel, flashReportsSubtitle);
    }
    // Reached only through a break; the id is resolved to its resource name so the message shows
    // the layout's id rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
