/*
 * Wraps the reports options layout and exposes its titles, arrows, two cards, a container and
 * three included sections as fields. inflate builds the layout and hands the root to bind. bind
 * looks up every required view by id in a fixed order. For each included section it wraps the
 * found view in that section's own binding before going on, and it throws naming the first id that
 * is absent. A returned binding has every field non-null, and the fields are final.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;

public final class FragmentNativeReportsMoreBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView chartSubtitle;

  @NonNull
  public final TextView flashReportTitle;

  @NonNull
  public final ImageView flashSalesArrow;

  /**
   * Three fields hold nested binding objects rather than views: this banner, the custom banner and
   * the frequencies container, each built from its included view inside bind.
   */
  @NonNull
  public final LayoutNativeReportsCommonBannerBinding nativeReportsCommonBanner;

  @NonNull
  public final LayoutNativeReportsCustomBannerBinding nativeReportsCustomBanner;

  @NonNull
  public final CardView nativeReportsFlashCard;

  @NonNull
  public final NativeReportsFrequenciesTabLayoutBinding nativeReportsLayoutContainer;

  @NonNull
  public final CardView nativeReportsProductSalesCard;

  /**
   * Typed as ConstraintLayout because the view found under this id is assigned with that type in
   * bind.
   */
  @NonNull
  public final ConstraintLayout optionsBannerContainer;

  @NonNull
  public final ImageView productSalesArrow;

  @NonNull
  public final TextView productSalesReportSubtitle;

  @NonNull
  public final TextView productSalesReportTitle;

  private FragmentNativeReportsMoreBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView chartSubtitle, @NonNull TextView flashReportTitle,
      @NonNull ImageView flashSalesArrow,
      @NonNull LayoutNativeReportsCommonBannerBinding nativeReportsCommonBanner,
      @NonNull LayoutNativeReportsCustomBannerBinding nativeReportsCustomBanner,
      @NonNull CardView nativeReportsFlashCard,
      @NonNull NativeReportsFrequenciesTabLayoutBinding nativeReportsLayoutContainer,
      @NonNull CardView nativeReportsProductSalesCard,
      @NonNull ConstraintLayout optionsBannerContainer, @NonNull ImageView productSalesArrow,
      @NonNull TextView productSalesReportSubtitle, @NonNull TextView productSalesReportTitle) {
    this.rootView = rootView;
    this.chartSubtitle = chartSubtitle;
    this.flashReportTitle = flashReportTitle;
    this.flashSalesArrow = flashSalesArrow;
    this.nativeReportsCommonBanner = nativeReportsCommonBanner;
    this.nativeReportsCustomBanner = nativeReportsCustomBanner;
    this.nativeReportsFlashCard = nativeReportsFlashCard;
    this.nativeReportsLayoutContainer = nativeReportsLayoutContainer;
    this.nativeReportsProductSalesCard = nativeReportsProductSalesCard;
    this.optionsBannerContainer = optionsBannerContainer;
    this.productSalesArrow = productSalesArrow;
    this.productSalesReportSubtitle = productSalesReportSubtitle;
    this.productSalesReportTitle = productSalesReportTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNativeReportsMoreBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching; the returned root has no container layout
    // params until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNativeReportsMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to resolve layout params; attaching is a separate step below.
    View root = inflater.inflate(R.layout.fragment_native_reports_more, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it
    // unconditionally.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNativeReportsMoreBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each lookup sets id first, so a break reports the view that failed. If the flash card is
      // absent but every earlier view exists, id holds R.id.native_reports_flash_card.
      id = R.id.chart_subtitle;
      TextView chartSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (chartSubtitle == null) {
        break missingId;
      }

      id = R.id.flash_report_title;
      TextView flashReportTitle = ViewBindings.findChildViewById(rootView, id);
      if (flashReportTitle == null) {
        break missingId;
      }

      id = R.id.flash_sales_arrow;
      ImageView flashSalesArrow = ViewBindings.findChildViewById(rootView, id);
      if (flashSalesArrow == null) {
        break missingId;
      }

      id = R.id.native_reports_common_banner;
      View nativeReportsCommonBanner = ViewBindings.findChildViewById(rootView, id);
      if (nativeReportsCommonBanner == null) {
        break missingId;
      }
      // Reached only after the banner view is found; the nested binding is built before any later
      // lookup, so it exists before the remaining views are checked.
      LayoutNativeReportsCommonBannerBinding binding_nativeReportsCommonBanner = LayoutNativeReportsCommonBannerBinding.bind(nativeReportsCommonBanner);

      id = R.id.native_reports_custom_banner;
      View nativeReportsCustomBanner = ViewBindings.findChildViewById(rootView, id);
      if (nativeReportsCustomBanner == null) {
        break missingId;
      }
      // Same pattern as the common banner: find the included view, then wrap it with its section's
      // bind.
      LayoutNativeReportsCustomBannerBinding binding_nativeReportsCustomBanner = LayoutNativeReportsCustomBannerBinding.bind(nativeReportsCustomBanner);

      id = R.id.native_reports_flash_card;
      CardView nativeReportsFlashCard = ViewBindings.findChildViewById(rootView, id);
      if (nativeReportsFlashCard == null) {
        break missingId;
      }

      id = R.id.native_reports_layout_container;
      View nativeReportsLayoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (nativeReportsLayoutContainer == null) {
        break missingId;
      }
      // The container found under this id is wrapped in the frequencies tab binding, so callers
      // reach its children through that object.
      NativeReportsFrequenciesTabLayoutBinding binding_nativeReportsLayoutContainer = NativeReportsFrequenciesTabLayoutBinding.bind(nativeReportsLayoutContainer);

      id = R.id.native_reports_product_sales_card;
      CardView nativeReportsProductSalesCard = ViewBindings.findChildViewById(rootView, id);
      if (nativeReportsProductSalesCard == null) {
        break missingId;
      }

      id = R.id.options_banner_container;
      // findChildViewById infers the target type, so a view under this id that is not a
      // ConstraintLayout causes a ClassCastException here.
      ConstraintLayout optionsBannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (optionsBannerContainer == null) {
        break missingId;
      }

      id = R.id.product_sales_arrow;
      ImageView productSalesArrow = ViewBindings.findChildViewById(rootView, id);
      if (productSalesArrow == null) {
        break missingId;
      }

      id = R.id.product_sales_report_subtitle;
      TextView productSalesReportSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (productSalesReportSubtitle == null) {
        break missingId;
      }

      id = R.id.product_sales_report_title;
      TextView productSalesReportTitle = ViewBindings.findChildViewById(rootView, id);
      if (productSalesReportTitle == null) {
        break missingId;
      }

      // Casting the root happens only after all twelve lookups succeed; a non-ConstraintLayout
      // root then fails with a ClassCastException, not a missing-view message.
      return new FragmentNativeReportsMoreBinding((ConstraintLayout) rootView, chartSubtitle,
          flashReportTitle, flashSalesArrow, binding_nativeReportsCommonBanner,
          binding_nativeReportsCustomBanner, nativeReportsFlashCard,
          binding_nativeReportsLayoutContainer, nativeReportsProductSalesCard,
          optionsBannerContainer, productSalesArrow, productSalesReportSubtitle,
          productSalesReportTitle);
    }
    // Converts the failing numeric id into its resource name so the NullPointerException message
    // identifies which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
