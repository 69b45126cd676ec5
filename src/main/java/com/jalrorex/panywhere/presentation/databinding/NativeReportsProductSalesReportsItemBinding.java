/*
 * Gives typed access to one product-sales row: its root ConstraintLayout, four TextViews and a
 * HorizontalScrollView. inflate creates the row from its layout and passes it to bind. bind finds
 * each child by ID and builds the instance only when all five exist, otherwise it throws with the
 * name of the first missing ID.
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

public final class NativeReportsProductSalesReportsItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView flashReportsAvgPrice;

  @NonNull
  public final TextView flashReportsName;

  @NonNull
  public final TextView flashReportsSales;

  @NonNull
  public final TextView flashReportsSold;

  /**
   * bind assigns whatever view sits under totals_scroll_view to this HorizontalScrollView type. A
   * view of another type under that ID fails with a ClassCastException.
   */
  @NonNull
  public final HorizontalScrollView totalsScrollView;

  private NativeReportsProductSalesReportsItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView flashReportsAvgPrice, @NonNull TextView flashReportsName,
      @NonNull TextView flashReportsSales, @NonNull TextView flashReportsSold,
      @NonNull HorizontalScrollView totalsScrollView) {
    this.rootView = rootView;
    this.flashReportsAvgPrice = flashReportsAvgPrice;
    this.flashReportsName = flashReportsName;
    this.flashReportsSales = flashReportsSales;
    this.flashReportsSold = flashReportsSold;
    this.totalsScrollView = totalsScrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeReportsProductSalesReportsItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeReportsProductSalesReportsItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters. Attaching happens through addView below,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.native_reports_product_sales_reports_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeReportsProductSalesReportsItemBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so after a break it identifies the view that was not
    // found. Checks run from the average-price label to the scroll view and stop at the first gap.
    missingId: {
      id = R.id.flash_reports_avg_price;
      TextView flashReportsAvgPrice = ViewBindings.findChildViewById(rootView, id);
      if (flashReportsAvgPrice == null) {
        break missingId;
      }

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

      // The root must itself be a ConstraintLayout for this cast to succeed.
      return new NativeReportsProductSalesReportsItemBinding((ConstraintLayout) rootView,
          flashReportsAvgPrice, flashReportsName, flashReportsSales, flashReportsSold,
          totalsScrollView);
    }
    // For example, a layout lacking flash_reports_sold fails after three successful lookups, and
    // the message names flash_reports_sold's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
