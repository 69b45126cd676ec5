/*
 * Binds the top-sellers report layout to typed fields: chart area, details list and its container,
 * error and banner sub-layouts, sorting controls, tabs and a totals view. The inflate overloads
 * build the tree and pass it to bind, which can also be called on an existing tree. bind looks up
 * eighteen children in a fixed order and wraps the six included layouts in their own bindings. It
 * builds the object only when all are found; the first missing view aborts with an exception
 * naming its ID.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.jalrorex.panywhere.presentation.R;

public final class FragmentNativeReportsTopSellersBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Field names follow the layout IDs: snake_case IDs such as charts_error become camelCase
   * fields, while camelCase IDs such as chartLayout keep their name.
   */
  @NonNull
  public final ConstraintLayout chartLayout;

  @NonNull
  public final FrameLayout charts;

  @NonNull
  public final LayoutNativeReportsCustomErrorBinding chartsError;

  /**
   * details is a RecyclerView here, so callers must give it an adapter and layout manager before
   * it shows rows; the payment-types binding exposes a LinearLayout under the same name.
   */
  @NonNull
  public final RecyclerView details;

  @NonNull
  public final LinearLayout detailsContainer;

  @NonNull
  public final LayoutNativeReportsCustomErrorBinding detailsError;

  @NonNull
  public final CardView nativeReportTopSellerChartsContainer;

  @NonNull
  public final LayoutNativeReportsCommonBannerBinding nativeReportsCommonBanner;

  @NonNull
  public final LayoutNativeReportsCustomBannerBinding nativeReportsCustomBanner;

  @NonNull
  public final NativeReportsFrequenciesTabLayoutBinding nativeReportsLayoutContainer;

  @NonNull
  public final CardView nativeReportsTopSellerDetailsContainer;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final ConstraintLayout optionsBannerContainer;

  /**
   * sortByFilter and sortByLabel are plain views with no handlers set here; any click behaviour
   * comes from the code that holds this binding.
   */
  @NonNull
  public final ImageButton sortByFilter;

  @NonNull
  public final TextView sortByLabel;

  @NonNull
  public final TabLayout tabsTopSellers;

  @NonNull
  public final FrameLayout topSellersTabsContainer;

  /**
   * Wraps the included totals layout; its inner views are reached through this nested binding.
   */
  @NonNull
  public final NativeReportsTotalsViewBinding totalsView;

  /**
   * Private, so only bind supplies arguments, in the same order as the fields. Several arguments
   * share a type, such as the two error bindings or the two CardViews, so swapping them would
   * still compile but would mix up the views.
   */
  private FragmentNativeReportsTopSellersBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout chartLayout, @NonNull FrameLayout charts,
      @NonNull LayoutNativeReportsCustomErrorBinding chartsError, @NonNull RecyclerView details,
      @NonNull LinearLayout detailsContainer,
      @NonNull LayoutNativeReportsCustomErrorBinding detailsError,
      @NonNull CardView nativeReportTopSellerChartsContainer,
      @NonNull LayoutNativeReportsCommonBannerBinding nativeReportsCommonBanner,
      @NonNull LayoutNativeReportsCustomBannerBinding nativeReportsCustomBanner,
      @NonNull NativeReportsFrequenciesTabLayoutBinding nativeReportsLayoutContainer,
      @NonNull CardView nativeReportsTopSellerDetailsContainer,
      @NonNull NestedScrollView nestedScrollView, @NonNull ConstraintLayout optionsBannerContainer,
      @NonNull ImageButton sortByFilter, @NonNull TextView sortByLabel,
      @NonNull TabLayout tabsTopSellers, @NonNull FrameLayout topSellersTabsContainer,
      @NonNull NativeReportsTotalsViewBinding totalsView) {
    this.rootView = rootView;
    this.chartLayout = chartLayout;
    this.charts = charts;
    this.chartsError = chartsError;
    this.details = details;
    this.detailsContainer = detailsContainer;
    this.detailsError = detailsError;
    this.nativeReportTopSellerChartsContainer = nativeReportTopSellerChartsContainer;
    this.nativeReportsCommonBanner = nativeReportsCommonBanner;
    this.nativeReportsCustomBanner = nativeReportsCustomBanner;
    this.nativeReportsLayoutContainer = nativeReportsLayoutContainer;
    this.nativeReportsTopSellerDetailsContainer = nativeReportsTopSellerDetailsContainer;
    this.nestedScrollView = nestedScrollView;
    this.optionsBannerContainer = optionsBannerContainer;
    this.sortByFilter = sortByFilter;
    this.sortByLabel = sortByLabel;
    this.tabsTopSellers = tabsTopSellers;
    this.topSellersTabsContainer = topSellersTabsContainer;
    this.totalsView = totalsView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same FrameLayout root on every call.
    return rootView;
  }

  @NonNull
  public static FragmentNativeReportsTopSellersBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNativeReportsTopSellersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached so that the layout's own root comes back; it is attached by hand
    // below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_native_reports_top_sellers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNativeReportsTopSellersBinding bind(@NonNull View rootView) {
    // Holds the ID of the current lookup, so after a break it is the ID that was missing.
    int id;
    missingId: {
      // Lookups run in alphabetical order of the IDs, from chartLayout to totals_view, matching
      // field order. When several views are missing, only the first in this order is reported.
      id = R.id.chartLayout;
      ConstraintLayout chartLayout = ViewBindings.findChildViewById(rootView, id);
      if (chartLayout == null) {
        break missingId;
      }

      id = R.id.charts;
      FrameLayout charts = ViewBindings.findChildViewById(rootView, id);
      if (charts == null) {
        break missingId;
      }

      id = R.id.charts_error;
      View chartsError = ViewBindings.findChildViewById(rootView, id);
      if (chartsError == null) {
        break missingId;
      }
      // The nested bind checks the error layout's own children and may throw before the later
      // lookups here run.
      LayoutNativeReportsCustomErrorBinding binding_chartsError = LayoutNativeReportsCustomErrorBinding.bind(chartsError);

      id = R.id.details;
      // A found view of another class than the declared type would fail with ClassCastException,
      // not with the missing-view error.
      RecyclerView details = ViewBindings.findChildViewById(rootView, id);
      if (details == null) {
        break missingId;
      }

      id = R.id.details_container;
      LinearLayout detailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (detailsContainer == null) {
        break missingId;
      }

      id = R.id.details_error;
      View detailsError = ViewBindings.findChildViewById(rootView, id);
      if (detailsError == null) {
        break missingId;
      }
      LayoutNativeReportsCustomErrorBinding binding_detailsError = LayoutNativeReportsCustomErrorBinding.bind(detailsError);

      id = R.id.native_report_top_seller_charts_container;
      CardView nativeReportTopSellerChartsContainer = ViewBindings.findChildViewById(rootView, id);
      if (nativeReportTopSellerChartsContainer == null) {
        break missingId;
      }

      id = R.id.native_reports_common_banner;
      View nativeReportsCommonBanner = ViewBindings.findChildViewById(rootView, id);
      if (nativeReportsCommonBanner == null) {
        break missingId;
      }
      LayoutNativeReportsCommonBannerBinding binding_nativeReportsCommonBanner = LayoutNativeReportsCommonBannerBinding.bind(nativeReportsCommonBanner);

      id = R.id.native_reports_custom_banner;
      View nativeReportsCustomBanner = ViewBindings.findChildViewById(rootView, id);
      if (nativeReportsCustomBanner == null) {
        break missingId;
      }
      LayoutNativeReportsCustomBannerBinding binding_nativeReportsCustomBanner = LayoutNativeReportsCustomBannerBinding.bind(nativeReportsCustomBanner);

      id = R.id.native_reports_layout_container;
      View nativeReportsLayoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (nativeReportsLayoutContainer == null) {
        break missingId;
      }
      // Each included layout, such as this frequencies tab layout, gets its own binding object
      // built from the view found by ID.
      NativeReportsFrequenciesTabLayoutBinding binding_nativeReportsLayoutContainer = NativeReportsFrequenciesTabLayoutBinding.bind(nativeReportsLayoutContainer);

      id = R.id.native_reports_top_seller_details_container;
      CardView nativeReportsTopSellerDetailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (nativeReportsTopSellerDetailsContainer == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.options_banner_container;
      ConstraintLayout optionsBannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (optionsBannerContainer == null) {
        break missingId;
      }

      id = R.id.sort_by_filter;
      ImageButton sortByFilter = ViewBindings.findChildViewById(rootView, id);
      if (sortByFilter == null) {
        break missingId;
      }

      id = R.id.sort_by_label;
      TextView sortByLabel = ViewBindings.findChildViewById(rootView, id);
      if (sortByLabel == null) {
        break missingId;
      }

      id = R.id.tabs_top_sellers;
      TabLayout tabsTopSellers = ViewBindings.findChildViewById(rootView, id);
      if (tabsTopSellers == null) {
        break missingId;
      }

      id = R.id.top_sellers_tabs_container;
      FrameLayout topSellersTabsContainer = ViewBindings.findChildViewById(rootView, id);
      if (topSellersTabsContainer == null) {
        break missingId;
      }

      id = R.id.totals_view;
      View totalsView = ViewBindings.findChildViewById(rootView, id);
      if (totalsView == null) {
        break missingId;
      }
      // Last lookup; the totals layout's own bind may still throw for its inner views.
      NativeReportsTotalsViewBinding binding_totalsView = NativeReportsTotalsViewBinding.bind(totalsView);

      // rootView is cast to FrameLayout only after all eighteen lookups pass; a root of another
      // type fails here.
      return new FragmentNativeReportsTopSellersBinding((FrameLayout) rootView, chartLayout, charts,
          binding_chartsError, details, detailsContainer, binding_detailsError,
          nativeReportTopSellerChartsContainer, binding_nativeReportsCommonBanner,
          binding_nativeReportsCustomBanner, binding_nativeReportsLayoutContainer,
          nativeReportsTopSellerDetailsContainer, nestedScrollView, optionsBannerContainer,
          sortByFilter, sortByLabel, tabsTopSellers, topSellersTabsContainer, binding_totalsView);
    }
    // Turns the numeric ID into its resource name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so a layout that lacks any required ID fails at bind time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
