/*
 * Binds the volume details layout, giving typed access to its root ConstraintLayout, five
 * TextViews and one plain View. inflate builds the tree from the layout resource and hands it to
 * bind. bind looks up each child by ID and constructs the binding only after all six are found. If
 * any is missing, it throws an exception naming the first one it could not find.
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

public final class NativeReportsVolumeDetailsLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as a plain View, so only View-level properties such as visibility or background can
   * be changed without casting.
   */
  @NonNull
  public final View nativeReportsBottomLine;

  @NonNull
  public final TextView nativeReportsDetailsAmount;

  @NonNull
  public final TextView nativeReportsDetailsCompareAmount;

  @NonNull
  public final TextView nativeReportsDetailsComparePercent;

  @NonNull
  public final TextView nativeReportsDetailsTotal;

  @NonNull
  public final TextView nativeReportsDetailsType;

  private NativeReportsVolumeDetailsLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull View nativeReportsBottomLine, @NonNull TextView nativeReportsDetailsAmount,
      @NonNull TextView nativeReportsDetailsCompareAmount,
      @NonNull TextView nativeReportsDetailsComparePercent,
      @NonNull TextView nativeReportsDetailsTotal, @NonNull TextView nativeReportsDetailsType) {
    this.rootView = rootView;
    this.nativeReportsBottomLine = nativeReportsBottomLine;
    this.nativeReportsDetailsAmount = nativeReportsDetailsAmount;
    this.nativeReportsDetailsCompareAmount = nativeReportsDetailsCompareAmount;
    this.nativeReportsDetailsComparePercent = nativeReportsDetailsComparePercent;
    this.nativeReportsDetailsTotal = nativeReportsDetailsTotal;
    this.nativeReportsDetailsType = nativeReportsDetailsType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeReportsVolumeDetailsLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeReportsVolumeDetailsLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflated root detached and makes inflate return it. The optional addView
    // below does the attaching and requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.native_reports_volume_details_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeReportsVolumeDetailsLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first writes its ID into id, so on a break id holds the missing view's ID.
    // Lookups run from the bottom line to the type label, and the first absent one ends the block.
    missingId: {
      id = R.id.native_reports_bottom_line;
      View nativeReportsBottomLine = ViewBindings.findChildViewById(rootView, id);
      if (nativeReportsBottomLine == null) {
        break missingId;
      }

      id = R.id.native_reports_details_amount;
      TextView nativeReportsDetailsAmount = ViewBindings.findChildViewById(rootView, id);
      if (nativeReportsDetailsAmount == null) {
        break missingId;
      }

      id = R.id.native_reports_details_compare_amount;
      // findChildViewById is generic, so the target type comes from this declaration. A
      // non-TextView under this ID fails with a ClassCastException.
      TextView nativeReportsDetailsCompareAmount = ViewBindings.findChildViewById(rootView, id);
      if (nativeReportsDetailsCompareAmount == null) {
        break missingId;
      }

      id = R.id.native_reports_details_compare_percent;
      TextView nativeReportsDetailsComparePercent = ViewBindings.findChildViewById(rootView, id);
      if (nativeReportsDetailsComparePercent == null) {
        break missingId;
      }

      id = R.id.native_reports_details_total;
      TextView nativeReportsDetailsTotal = ViewBindings.findChildViewById(rootView, id);
      if (nativeReportsDetailsTotal == null) {
        break missingId;
      }

      id = R.id.native_reports_details_type;
      TextView nativeReportsDetailsType = ViewBindings.findChildViewById(rootView, id);
      if (nativeReportsDetailsType == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded. The root must be a ConstraintLayout for the
      // cast to hold.
      return new NativeReportsVolumeDetailsLayoutBinding((ConstraintLayout) rootView,
          nativeReportsBottomLine, nativeReportsDetailsAmount, nativeReportsDetailsCompareAmount,
          nativeReportsDetailsComparePercent, nativeReportsDetailsTotal, nativeReportsDetailsType);
    }
    // For example, if native_reports_details_compare_percent is absent, the first three lookups
    // pass, and the thrown message ends with that ID's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
