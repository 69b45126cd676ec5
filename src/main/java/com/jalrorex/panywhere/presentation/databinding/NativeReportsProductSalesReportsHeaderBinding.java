/*
 * Holds typed references to the root ConstraintLayout and five TextViews of the product-sales
 * header layout, so callers can set their text without repeated lookups. An instance comes from
 * inflate, which builds the view tree from the layout resource and hands it to bind, or from bind
 * called directly on an existing tree. bind returns an instance only when all five children are
 * found, so every public field is non-null afterwards.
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

public final class NativeReportsProductSalesReportsHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView productSalesReportTitle;

  @NonNull
  public final TextView productSalesReportsAvgPriceLabel;

  @NonNull
  public final TextView productSalesReportsSoldLabel;

  @NonNull
  public final TextView productSalesReportsSubtitle;

  @NonNull
  public final TextView productSalesReportsTotalLabel;

  private NativeReportsProductSalesReportsHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView productSalesReportTitle, @NonNull TextView productSalesReportsAvgPriceLabel,
      @NonNull TextView productSalesReportsSoldLabel, @NonNull TextView productSalesReportsSubtitle,
      @NonNull TextView productSalesReportsTotalLabel) {
    this.rootView = rootView;
    this.productSalesReportTitle = productSalesReportTitle;
    this.productSalesReportsAvgPriceLabel = productSalesReportsAvgPriceLabel;
    this.productSalesReportsSoldLabel = productSalesReportsSoldLabel;
    this.productSalesReportsSubtitle = productSalesReportsSubtitle;
    this.productSalesReportsTotalLabel = productSalesReportsTotalLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeReportsProductSalesReportsHeaderBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes get no container to resolve against until
    // the view is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeReportsProductSalesReportsHeaderBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than the parent. The parent
    // only supplies layout parameters here, and attaching is done separately below.
    View root = inflater.inflate(R.layout.native_reports_product_sales_reports_header, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeReportsProductSalesReportsHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the ID in id before the lookup, so breaking out of this labeled block
    // leaves id naming the first absent view. Lookups run from the title to the total label.
    missingId: {
      id = R.id.product_sales_report_title;
      TextView productSalesReportTitle = ViewBindings.findChildViewById(rootView, id);
      if (productSalesReportTitle == null) {
        break missingId;
      }

      id = R.id.product_sales_reports_avg_price_label;
      TextView productSalesReportsAvgPriceLabel = ViewBindings.findChildViewById(rootView, id);
      if (productSalesReportsAvgPriceLabel == null) {
        break missingId;
      }

      id = R.id.product_sales_reports_sold_label;
      TextView productSalesReportsSoldLabel = ViewBindings.findChildViewById(rootView, id);
      if (productSalesReportsSoldLabel == null) {
        break missingId;
      }

      id = R.id.product_sales_reports_subtitle;
      TextView productSalesReportsSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (productSalesReportsSubtitle == null) {
        break missingId;
      }

      id = R.id.product_sales_reports_total_label;
      TextView productSalesReportsTotalLabel = ViewBindings.findChildViewById(rootView, id);
      if (productSalesReportsTotalLabel == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout. A different root type fails here
      // with a ClassCastException instead of the missing-view error.
      return new NativeReportsProductSalesReportsHeaderBinding((ConstraintLayout) rootView,
          productSalesReportTitle, productSalesReportsAvgPriceLabel, productSalesReportsSoldLabel,
          productSalesReportsSubtitle, productSalesReportsTotalLabel);
    }
    // Suppose the title, average-price and sold labels resolve but the subtitle does not. Then id
    // still holds R.id.product_sales_reports_subtitle, and the exception message ends with that
    // ID's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
