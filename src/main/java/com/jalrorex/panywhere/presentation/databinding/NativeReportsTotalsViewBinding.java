/*
 * Binds the totals layout, exposing its root ConstraintLayout and the single TextView that shows
 * the total value. inflate creates the view from the layout and delegates to bind. bind requires
 * that one child to be present.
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

public final class NativeReportsTotalsViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView nativeReportsTotalValue;

  private NativeReportsTotalsViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView nativeReportsTotalValue) {
    this.rootView = rootView;
    this.nativeReportsTotalValue = nativeReportsTotalValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeReportsTotalsViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NativeReportsTotalsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached. If attachToParent is true, it is then added with addView,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.native_reports_totals_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeReportsTotalsViewBinding bind(@NonNull View rootView) {
    int id;
    // With one lookup, a break can only mean native_reports_total_value was not found.
    missingId: {
      id = R.id.native_reports_total_value;
      TextView nativeReportsTotalValue = ViewBindings.findChildViewById(rootView, id);
      if (nativeReportsTotalValue == null) {
        break missingId;
      }

      return new NativeReportsTotalsViewBinding((ConstraintLayout) rootView,
          nativeReportsTotalValue);
    }
    // The message ends with that ID's full resource name, and the exception is a
    // NullPointerException rather than a resource error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
