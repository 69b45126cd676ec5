/*
 * Binds the views of the payment-types report layout to typed fields, so callers read them without
 * repeated lookups. Callers either use an inflate overload, which builds the view tree and then
 * calls bind, or pass an existing tree to bind directly. bind finds each required child in a fixed
 * order and wraps included sub-layouts in their own binding objects. It builds the instance only
 * when every lookup succeeds; the first missing view aborts with an exception naming its ID. The
 * finished object holds final references to the one tree it was bound to.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.jalrorex.panywhere.presentation.R;

public final class FragmentNativeReportsPaymentTypesBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it is the FrameLayout at the top of the layout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout charts;

  /**
   * chartsError and detailsError share a binding type: each wraps a separate copy of the same
   * included error layout, told apart by the IDs charts_error and details_error.
   */
  @NonNull
  public final LayoutNativeReportsCustomErrorBinding chartsError;

  @NonNull
  public final LinearLayout details;

  @NonNull
  public final LayoutNativeReportsCustomErrorBinding detailsError;

  @NonNull
  public final CardView nativeReportPaymentTypesChartsContainer;

  @NonNull
  public final LayoutNativeReportsCommonBannerBinding nativeReportsCommonBanner;

  @NonNull
  public final LayoutNativeReportsCustomBannerBinding nativeReportsCustomBanner;

  @NonNull
  public final NativeReportsFrequenciesTabLayoutBinding nativeReportsLayoutContainer;

  @NonNull
  public final CardView nativeReportsPaymentTypesDetailsContainer;

  @NonNull
  public final ConstraintLayout optionsBannerContainer;

  @NonNull
  public final FrameLayout paymentTypesTabsContainer;

  @NonNull
  public final TabLayout tabsPaymentTypes;

  private FragmentNativeReportsPaymentTypesBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout charts, @NonNull LayoutNativeReportsCustomErrorBinding chartsError,
      @NonNull LinearLayout details, @NonNull LayoutNativeReportsCustomErrorBinding detailsError,
      @NonNull CardView nativeReportPaymentTypesChartsContainer,
      @NonNull LayoutNativeReportsCommonBannerBinding nativeReportsCommonBanner,
      @NonNull LayoutNativeReportsCustomBannerBinding nativeReportsCustomBanner,
      @NonNull NativeReportsFrequenciesTabLayoutBinding nativeReportsLayoutContainer,
      @NonNull CardView nativeReportsPaymentTypesDetailsContainer,
      @NonNull ConstraintLayout optionsBannerContainer,
      @NonNull FrameLayout paymentTypesTabsContainer, @NonNull TabLayout tabsPaymentTypes) {
    this.rootView = rootView;
    this.charts = charts;
    this.chartsError = chartsError;
    this.details = details;
    this.detailsError = detailsError;
    this.nativeReportPaymentTypesChartsContainer = nativeReportPaymentTypesChartsContainer;
    this.nativeReportsCommonBanner = nativeReportsCommonBanner;
    this.nativeReportsCustomBanner = nativeReportsCustomBanner;
    this.nativeReportsLayoutContainer = nativeReportsLayoutContainer;
    this.nativeReportsPaymentTypesDetailsContainer = nativeReportsPaymentTypesDetailsContainer;
    this.optionsBannerContainer = optionsBannerContainer;
    this.paymentTypesTabsContainer = paymentTypesTabsContainer;
    this.tabsPaymentTypes = tabsPaymentTypes;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same root on every call; a fragment would hand this view back as its content.
    return rootView;
  }

  @NonNull
  public static FragmentNativeReportsPaymentTypesBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attaching, so the inflater has no parent to build layout
    // params for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNativeReportsPaymentTypesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached, even when the caller asked to attach, so the returned view is the
    // layout's own root rather than the parent; passing parent still lets the inflater build
    // matching layout params.
    View root = inflater.inflate(R.layout.fragment_native_reports_payment_types, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNativeReportsPaymentTypesBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID of the
    // lookup that failed.
    int id;
    // Each step sets id and then searches below rootView; the first null result jumps to the error
    // path, so later views are never looked up. For example, if charts is found but charts_error
    // is not, id equals R.id.charts_error at the break.
    missingId: {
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
      // The included layout's own bind checks that layout's children and may throw on its own,
      // before any later lookup here runs.
      LayoutNativeReportsCustomErrorBinding binding_chartsError = LayoutNativeReportsCustomErrorBinding.bind(chartsError);

      id = R.id.details;
      LinearLayout details = ViewBindings.findChildViewById(rootView, id);
      if (details == null) {
        break missingId;
      }

      id = R.id.details_error;
      View detailsError = ViewBindings.findChildViewById(rootView, id);
      if (detailsError == null) {
        break missingId;
      }
      LayoutNativeReportsCustomErrorBinding binding_detailsError = LayoutNativeReportsCustomErrorBinding.bind(detailsError);

      id = R.id.native_report_payment_types_charts_container;
      CardView nativeReportPaymentTypesChartsContainer = ViewBindings.findChildViewById(rootView, id);
      if (nativeReportPaymentTypesChartsContainer == null) {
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
      NativeReportsFrequenciesTabLayoutBinding binding_nativeReportsLayoutContainer = NativeReportsFrequenciesTabLayoutBinding.bind(nativeReportsLayoutContainer);

      id = R.id.native_reports_payment_types_details_container;
      CardView nativeReportsPaymentTypesDetailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (nativeReportsPaymentTypesDetailsContainer == null) {
        break missingId;
      }

      id = R.id.options_banner_container;
      ConstraintLayout optionsBannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (optionsBannerContainer == null) {
        break missingId;
      }

      id = R.id.payment_types_tabs_container;
      FrameLayout paymentTypesTabsContainer = ViewBindings.findChildViewById(rootView, id);
      if (paymentTypesTabsContainer == null) {
        break missingId;
      }

      id = R.id.tabs_payment_types;
      TabLayout tabsPaymentTypes = ViewBindings.findChildViewById(rootView, id);
      if (tabsPaymentTypes == null) {
        break missingId;
      }

      // rootView is cast to FrameLayout only after all lookups pass; a root of another type fails
      // here with ClassCastException.
      return new FragmentNativeReportsPaymentTypesBinding((FrameLayout) rootView, charts,
          binding_chartsError, details, binding_detailsError,
          nativeReportPaymentTypesChartsContainer, binding_nativeReportsCommonBanner,
          binding_nativeReportsCustomBanner, binding_nativeReportsLayoutContainer,
          nativeReportsPaymentTypesDetailsContainer, optionsBannerContainer,
          paymentTypesTabsContainer, tabsPaymentTypes);
    }
    // Turns the numeric ID into its resource name, so the message names the missing view, e.g. one
    // ending in charts_error in the case above.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing at bind time surfaces a layout mismatch at once, instead of as a null field used
    // later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
