/*
 * Wraps one flash-reports row: a ConstraintLayout root holding name, sales and sold text views and
 * a horizontal scroll view for totals. Instances are built only by bind, either on an existing
 * view or after one of the inflate overloads creates the row. bind requires all four children and
 * throws otherwise.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;

public final class NativeReportsFlashReportsItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final TextView flashReportsName;

  @NonNull
  public final TextView flashReportsSales;

  @NonNull
  public final TextView flashReportsSold;

  /**
   * The scroll container is bound as a whole; this class holds no separate reference to anything
   * placed inside it.
   */
  @NonNull
  public final HorizontalScrollView totalsScrollView;

  private NativeReportsFlashReportsItemBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull TextView flashReportsName, @NonNull TextView flashReportsSales,
      @NonNull TextView flashReportsSold, @NonNull HorizontalScrollView totalsScrollView) {
    this.rootLayout = rootLayout;
    this.flashReportsName = flashReportsName;
    this.flashReportsSales = flashReportsSales;
    this.flashReportsSold = flashReportsSold;
    this.totalsScrollView = totalsScrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static NativeReportsFlashReportsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent false, the caller receives a detached root and decides where to add it;
   * with true, parent must be non-null because the code calls addView on it.
   */
  @NonNull
  public static NativeReportsFlashReportsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.native_reports_flash_reports_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the children in declared order and stops at the first null. For example, if
   * flash_reports_sales is absent, the exception names that id, and flash_reports_sold and
   * totals_scroll_view are never looked up.
   */
  @NonNull
  public static NativeReportsFlashReportsItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first child view that is missing.
    int id;
    missingId: {
      id = R.id.flash_reports_name;
      TextView flashReportsName = ViewBindings.findChildViewById(rootView, id);
      if (flashReportsName == null) {
        break missingId;
      }

      id = R.id.flash_reports_sales;
      TextView flashReportsSales = ViewBindings.findChildViewById(rootView, id);
      if (flashReportsSales == null) {
        break missingId;
      }

      id = R.id.flash_reports_sold;
      TextView flashReportsSold = ViewBindings.findChildViewById(rootView, id);
      if (flashReportsSold == null) {
        break missingId;
      }

      id = R.id.totals_scroll_view;
      HorizontalScrollView totalsScrollView = ViewBindings.findChildViewById(rootView, id);
      if (totalsScrollView == null) {
        break missingId;
      }

      // The cast to ConstraintLayout happens only here, after all children were found, so a root
      // of the wrong type throws ClassCastException rather than the missing-view exception.
      return new NativeReportsFlashReportsItemBinding((ConstraintLayout) rootView,
          flashReportsName, flashReportsSales, flashReportsSold, totalsScrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
