/*
 * Binds the fragment_native_reports_volume layout to typed fields, so callers reach its views
 * without repeated id lookups. Either inflate overload builds the view tree and passes its root to
 * bind, while bind alone can wrap a tree that already exists. bind looks up each required id in
 * turn and wraps five of the found views in their own nested binding objects. Only when every
 * lookup succeeds does it call the private constructor, whose result holds final references that
 * never change. A missing id ends the lookups with a NullPointerException that names that id.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;

/**
 * Instances come only from bind, because the constructor is private; every field is final and all
 * but root are public, so callers read the views directly.
 */
public final class FragmentNativeReportsVolumeBinding implements ViewBinding {
  /**
   * Kept private and typed as ConstraintLayout; getRoot exposes it, and the cast in bind requires
   * the layout's outermost element to be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ProgressBar chartsLoader;

  @NonNull
  public final ProgressBar detailsLoader;

  @NonNull
  public final CardView nativeReportsChartContainer;

  @NonNull
  public final TextView nativeReportsChartScrollIndicator;

  @NonNull
  public final FrameLayout nativeReportsCharts;

  /**
   * This field and the others typed as bindings hold a nested binding object for a section of the
   * layout rather than a plain View; the views inside that section are reached through it.
   */
  @NonNull
  public final LayoutNativeReportsCommonBannerBinding nativeReportsCommonBanner;

  @NonNull
  public final LayoutNativeReportsCustomBannerBinding nativeReportsCustomBanner;

  @NonNull
  public final CardView nativeReportsDetailsContainer;

  /**
   * Uses the same binding class as nativeReportsNoChartAvailableMessage but wraps a different
   * view, native_reports_details_error_message, so the two error areas are separate instances.
   */
  @NonNull
  public final LayoutNativeReportsCustomErrorBinding nativeReportsDetailsErrorMessage;

  @NonNull
  public final LinearLayout nativeReportsDetailsList;

  @NonNull
  public final NativeReportsFrequenciesTabLayoutBinding nativeReportsLayoutContainer;

  @NonNull
  public final LayoutNativeReportsCustomErrorBinding nativeReportsNoChartAvailableMessage;

  @NonNull
  public final ConstraintLayout optionsBannerContainer;

  @NonNull
  public final NativeReportsTotalsViewBinding totalsView;

  /**
   * Only stores its arguments; bind has already rejected every null before this is reached.
   */
  private FragmentNativeReportsVolumeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar chartsLoader, @NonNull ProgressBar detailsLoader,
      @NonNull CardView nativeReportsChartContainer,
      @NonNull TextView nativeReportsChartScrollIndicator,
      @NonNull FrameLayout nativeReportsCharts,
      @NonNull LayoutNativeReportsCommonBannerBinding nativeReportsCommonBanner,
      @NonNull LayoutNativeReportsCustomBannerBinding nativeReportsCustomBanner,
      @NonNull CardView nativeReportsDetailsContainer,
      @NonNull LayoutNativeReportsCustomErrorBinding nativeReportsDetailsErrorMessage,
      @NonNull LinearLayout nativeReportsDetailsList,
      @NonNull NativeReportsFrequenciesTabLayoutBinding nativeReportsLayoutContainer,
      @NonNull LayoutNativeReportsCustomErrorBinding nativeReportsNoChartAvailableMessage,
      @NonNull ConstraintLayout optionsBannerContainer,
      @NonNull NativeReportsTotalsViewBinding totalsView) {
    this.root = rootView;
    this.chartsLoader = chartsLoader;
    this.detailsLoader = detailsLoader;
    this.nativeReportsChartContainer = nativeReportsChartContainer;
    this.nativeReportsChartScrollIndicator = nativeReportsChartScrollIndicator;
    this.nativeReportsCharts = nativeReportsCharts;
    this.nativeReportsCommonBanner = nativeReportsCommonBanner;
    this.nativeReportsCustomBanner = nativeReportsCustomBanner;
    this.nativeReportsDetailsContainer = nativeReportsDetailsContainer;
    this.nativeReportsDetailsErrorMessage = nativeReportsDetailsErrorMessage;
    this.nativeReportsDetailsList = nativeReportsDetailsList;
    this.nativeReportsLayoutContainer = nativeReportsLayoutContainer;
    this.nativeReportsNoChartAvailableMessage = nativeReportsNoChartAvailableMessage;
    this.optionsBannerContainer = optionsBannerContainer;
    this.totalsView = totalsView;
  }

  /**
   * Narrows the ViewBinding return type to ConstraintLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * With a null parent, LayoutInflater has nothing to build layout params from, so the root's
   * layout_ attributes are ignored until the view is added to some parent.
   */
  @NonNull
  public static FragmentNativeReportsVolumeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNativeReportsVolumeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes attachToRoot false, so parent only supplies layout params; attaching by hand
    // below keeps the returned view the new root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_native_reports_volume, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // A freshly inflated tree that lacks a required id fails in bind exactly as a tree passed in
    // by a caller would.
    return bind(root);
  }

  @NonNull
  public static FragmentNativeReportsVolumeBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // id always holds the last id tried, so after a break it names the absent view; for example,
    // if charts_loader is found but details_loader is not, id equals R.id.details_loader when
    // control leaves the block.
    missingId: {
      id = R.id.charts_loader;
      // Yields null when no view under rootView carries this id; the generic result is cast to
      // ProgressBar on assignment, so a view of another type with this id throws
      // ClassCastException instead.
      ProgressBar chartsLoader = ViewBindings.findChildViewById(rootView, id);
      if (chartsLoader == null) {
        break missingId;
      }

      id = R.id.details_loader;
      ProgressBar detailsLoader = ViewBindings.findChildViewById(rootView, id);
      if (detailsLoader == null) {
        break missingId;
      }

      id = R.id.native_reports_chart_container;
      CardView nativeReportsChartContainer = ViewBindings.findChildViewById(rootView, id);
      if (nativeReportsChartContainer == null) {
        break missingId;
      }

      id = R.id.native_reports_chart_scroll_indicator;
      TextView nativeReportsChartScrollIndicator = ViewBindings.findChildViewById(rootView, id);
      if (nativeReportsChartScrollIndicator == null) {
        break missingId;
      }

      id = R.id.native_reports_charts;
      FrameLayout nativeReportsCharts = ViewBindings.findChildViewById(rootView, id);
      if (nativeReportsCharts == null) {
        break missingId;
      }

      id = R.id.native_reports_common_banner;
      // Sections are first fetched as plain View, so the null check runs before a nested binding
      // is built from them.
      View nativeReportsCommonBanner = ViewBindings.findChildViewById(rootView, id);
      if (nativeReportsCommonBanner == null) {
        break missingId;
      }
      // Delegates the lookups inside the banner to the nested binding's bind; anything that call
      // throws propagates out of this method.
      LayoutNativeReportsCommonBannerBinding binding_nativeReportsCommonBanner = LayoutNativeReportsCommonBannerBinding.bind(nativeReportsCommonBanner);

      id = R.id.native_reports_custom_banner;
      View nativeReportsCustomBanner = ViewBindings.findChildViewById(rootView, id);
      if (nativeReportsCustomBanner == null) {
        break missingId;
      }
      LayoutNativeReportsCustomBannerBinding binding_nativeReportsCustomBanner = LayoutNativeReportsCustomBannerBinding.bind(nativeReportsCustomBanner);

      id = R.id.native_reports_details_container;
      CardView nativeReportsDetailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (nativeReportsDetailsContainer == null) {
        break missingId;
      }

      id = R.id.native_reports_details_error_message;
      View nativeReportsDetailsErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (nativeReportsDetailsErrorMessage == null) {
        break missingId;
      }
      // Gets its own instance of the custom-error binding, separate from the one built for the
      // no-chart message.
      LayoutNativeReportsCustomErrorBinding binding_nativeReportsDetailsErrorMessage = LayoutNativeReportsCustomErrorBinding.bind(nativeReportsDetailsErrorMessage);

      id = R.id.native_reports_details_list;
      LinearLayout nativeReportsDetailsList = ViewBindings.findChildViewById(rootView, id);
      if (nativeReportsDetailsList == null) {
        break missingId;
      }

      id = R.id.native_reports_layout_container;
      View nativeReportsLayoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (nativeReportsLayoutContainer == null) {
        break missingId;
      }
      NativeReportsFrequenciesTabLayoutBinding binding_nativeReportsLayoutContainer = NativeReportsFrequenciesTabLayoutBinding.bind(nativeReportsLayoutContainer);

      id = R.id.native_reports_no_chart_available_message;
      View nativeReportsNoChartAvailableMessage = ViewBindings.findChildViewById(rootView, id);
      if (nativeReportsNoChartAvailableMessage == null) {
        break missingId;
      }
      LayoutNativeReportsCustomErrorBinding binding_nativeReportsNoChartAvailableMessage = LayoutNativeReportsCustomErrorBinding.bind(nativeReportsNoChartAvailableMessage);

      id = R.id.options_banner_container;
      ConstraintLayout optionsBannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (optionsBannerContainer == null) {
        break missingId;
      }

      id = R.id.totals_view;
      View totalsView = ViewBindings.findChildViewById(rootView, id);
      if (totalsView == null) {
        break missingId;
      }
      NativeReportsTotalsViewBinding binding_totalsView = NativeReportsTotalsViewBinding.bind(totalsView);

      // Reached only when every lookup succeeded; the cast assumes rootView itself is a
      // ConstraintLayout and throws ClassCastException otherwise, after all child lookups have
      // run.
      return new FragmentNativeReportsVolumeBinding((ConstraintLayout) rootView, chartsLoader,
          detailsLoader, nativeReportsChartContainer, nativeReportsChartScrollIndicator,
          nativeReportsCharts, binding_nativeReportsCommonBanner, binding_nativeReportsCustomBanner,
          nativeReportsDetailsContainer, binding_nativeReportsDetailsErrorMessage,
          nativeReportsDetailsList, binding_nativeReportsLayoutContainer,
          binding_nativeReportsNoChartAvailableMessage, optionsBannerContainer,
          binding_totalsView);
    }
    // getResourceName returns the full name in the form package:id/entry, for example one ending
    // in id/totals_view, and that name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
