/*
 * Binds the top-sellers detail layout to typed fields: its root ConstraintLayout, a nested
 * ConstraintLayout, an ImageView inside a CardView, four TextViews and a plain View. Callers
 * either inflate the layout, which then binds the result, or bind an existing tree. bind resolves
 * all eight children by ID before building the instance, so no field is ever null once
 * construction succeeds.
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

public final class NativeReportsTopSellersDetailsLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView compare;

  @NonNull
  public final ImageView itemImage;

  @NonNull
  public final CardView itemImageContainer;

  @NonNull
  public final TextView itemNameAbbrev;

  /**
   * This is a nested ConstraintLayout located by its own ID, distinct from rootView, which is the
   * layout's root.
   */
  @NonNull
  public final ConstraintLayout nativeReportsTopSellersDetailsContainer;

  @NonNull
  public final TextView topSeller;

  /**
   * Typed as a plain View, so only View methods such as setBackgroundColor are reachable without a
   * cast.
   */
  @NonNull
  public final View topSellerColor;

  @NonNull
  public final TextView total;

  private NativeReportsTopSellersDetailsLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView compare, @NonNull ImageView itemImage,
      @NonNull CardView itemImageContainer, @NonNull TextView itemNameAbbrev,
      @NonNull ConstraintLayout nativeReportsTopSellersDetailsContainer,
      @NonNull TextView topSeller, @NonNull View topSellerColor, @NonNull TextView total) {
    this.rootView = rootView;
    this.compare = compare;
    this.itemImage = itemImage;
    this.itemImageContainer = itemImageContainer;
    this.itemNameAbbrev = itemNameAbbrev;
    this.nativeReportsTopSellersDetailsContainer = nativeReportsTopSellersDetailsContainer;
    this.topSeller = topSeller;
    this.topSellerColor = topSellerColor;
    this.total = total;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeReportsTopSellersDetailsLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeReportsTopSellersDetailsLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root itself. The parent, if any, only shapes layout
    // parameters until addView runs below, and that call requires a non-null parent.
    View root = inflater.inflate(R.layout.native_reports_top_sellers_details_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeReportsTopSellersDetailsLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Eight lookups run in the order of the fields, and id is set before each one. A break
    // therefore leaves id equal to the first ID whose view is absent.
    missingId: {
      id = R.id.compare;
      TextView compare = ViewBindings.findChildViewById(rootView, id);
      if (compare == null) {
        break missingId;
      }

      id = R.id.item_image;
      ImageView itemImage = ViewBindings.findChildViewById(rootView, id);
      if (itemImage == null) {
        break missingId;
      }

      id = R.id.item_image_container;
      // The lookup is generic, so a view of another class under item_image_container would fail on
      // assignment to CardView with a ClassCastException.
      CardView itemImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemImageContainer == null) {
        break missingId;
      }

      id = R.id.itemNameAbbrev;
      TextView itemNameAbbrev = ViewBindings.findChildViewById(rootView, id);
      if (itemNameAbbrev == null) {
        break missingId;
      }

      id = R.id.native_reports_top_sellers_details_container;
      ConstraintLayout nativeReportsTopSellersDetailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (nativeReportsTopSellersDetailsContainer == null) {
        break missingId;
      }

      id = R.id.top_seller;
      TextView topSeller = ViewBindings.findChildViewById(rootView, id);
      if (topSeller == null) {
        break missingId;
      }

      id = R.id.top_seller_color;
      View topSellerColor = ViewBindings.findChildViewById(rootView, id);
      if (topSellerColor == null) {
        break missingId;
      }

      id = R.id.total;
      TextView total = ViewBindings.findChildViewById(rootView, id);
      if (total == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ConstraintLayout.
      return new NativeReportsTopSellersDetailsLayoutBinding((ConstraintLayout) rootView, compare,
          itemImage, itemImageContainer, itemNameAbbrev, nativeReportsTopSellersDetailsContainer,
          topSeller, topSellerColor, total);
    }
    // For example, if compare, item_image and item_image_container are found but itemNameAbbrev is
    // not, the exception message ends with the full resource name for itemNameAbbrev.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
