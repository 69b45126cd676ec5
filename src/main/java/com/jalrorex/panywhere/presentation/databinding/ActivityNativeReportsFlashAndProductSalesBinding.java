/*
 * Gives the reports screen typed references to its list, toolbar, toolbar extension texts and
 * nested banner binding. Both inflate overloads end in bind, and bind can also be called on a root
 * that is already inflated. It finds each required view once and hands them to the private
 * constructor, which stores them in final fields. A view that cannot be found stops binding with
 * an exception naming its resource.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.panywhere.presentation.R;

/**
 * Typed binding for activity_native_reports_flash_and_product_sales.xml (Flash and Product Sales reports).
 */
public final class ActivityNativeReportsFlashAndProductSalesBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. bind casts the inflated root to this type, so the layout's top
   * element must be a ConstraintLayout or a ClassCastException is thrown.
   */
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final RecyclerView itemsList;

  /**
   * A nested binding rather than a raw view, so the banner's own children are reached through it.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ConstraintLayout toolbarExtension;

  @NonNull
  public final TextView toolbarExtensionDates;

  @NonNull
  public final TextView toolbarExtensionMid;

  private ActivityNativeReportsFlashAndProductSalesBinding(
      @NonNull ConstraintLayout rootLayout,
      @NonNull RecyclerView itemsList,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner,
      @NonNull MaterialToolbar toolbar,
      @NonNull ConstraintLayout toolbarExtension,
      @NonNull TextView toolbarExtensionDates,
      @NonNull TextView toolbarExtensionMid) {
    this.rootLayout = rootLayout;
    this.itemsList = itemsList;
    this.testDriveBanner = testDriveBanner;
    this.toolbar = toolbar;
    this.toolbarExtension = toolbarExtension;
    this.toolbarExtensionDates = toolbarExtensionDates;
    this.toolbarExtensionMid = toolbarExtensionMid;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  /**
   * Inflates with no parent and without attaching, so the caller places getRoot() itself.
   */
  @NonNull
  public static ActivityNativeReportsFlashAndProductSalesBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNativeReportsFlashAndProductSalesBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passes false even when attaching, because with true LayoutInflater.inflate returns the
    // parent rather than the layout root, and bind would then search the wrong view. A parent that
    // is given still supplies the root's layout params. Passing attachToParent as true needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_native_reports_flash_and_product_sales, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNativeReportsFlashAndProductSalesBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so breaking out of this labeled block leaves id on the
    // first view not found, and later views are not searched.
    missingId: {
      id = R.id.items_list;
      RecyclerView itemsList = ViewBindings.findChildViewById(rootView, id);
      if (itemsList == null) {
        break missingId;
      }

      id = R.id.testDriveBanner;
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      TestDriveBannerLayoutBinding testDriveBannerBinding = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_extension;
      ConstraintLayout toolbarExtension = ViewBindings.findChildViewById(rootView, id);
      if (toolbarExtension == null) {
        break missingId;
      }

      id = R.id.toolbar_extension_dates;
      TextView toolbarExtensionDates = ViewBindings.findChildViewById(rootView, id);
      if (toolbarExtensionDates == null) {
        break missingId;
      }

      id = R.id.toolbar_extension_mid;
      TextView toolbarExtensionMid = ViewBindings.findChildViewById(rootView, id);
      if (toolbarExtensionMid == null) {
        break missingId;
      }

      return new ActivityNativeReportsFlashAndProductSalesBinding((ConstraintLayout) rootView, itemsList,
          testDriveBannerBinding, toolbar, toolbarExtension, toolbarExtensionDates, toolbarExtensionMid);
    }
    // Example: with no toolbar in the layout, id is R.id.toolbar here and the message ends with a
    // name of the form package:id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
