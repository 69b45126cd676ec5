/*
 * Wraps the empty-chart banner layout and exposes the same trio of children as the error card:
 * colored line, message text and info icon, under the same view ids. Only the inflated layout
 * resource differs, so the two bindings are not interchangeable even though their fields match.
 * The flow is the same: inflate creates the tree, bind resolves the children in order, and
 * construction happens only when every lookup succeeds.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;

public final class LayoutNativeReportsEmptyChartBannerBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final View coloredLine;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final ImageView infoIcon;

  private LayoutNativeReportsEmptyChartBannerBinding(@NonNull CardView rootView,
      @NonNull View coloredLine, @NonNull TextView errorMessage, @NonNull ImageView infoIcon) {
    this.rootView = rootView;
    this.coloredLine = coloredLine;
    this.errorMessage = errorMessage;
    this.infoIcon = infoIcon;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNativeReportsEmptyChartBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNativeReportsEmptyChartBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and then calling addView separately gives the same end
    // state as attaching during inflation, but here the returned root is always the banner's own
    // CardView and never the parent.
    View root = inflater.inflate(R.layout.layout_native_reports_empty_chart_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNativeReportsEmptyChartBannerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.colored_line;
      // findChildViewById searches only below rootView, so a required id placed on the root
      // element itself would not be found here.
      View coloredLine = ViewBindings.findChildViewById(rootView, id);
      if (coloredLine == null) {
        break missingId;
      }

      id = R.id.error_message;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.info_icon;
      ImageView infoIcon = ViewBindings.findChildViewById(rootView, id);
      if (infoIcon == null) {
        break missingId;
      }

      // The CardView cast depends on the layout's top element. The three children are only ever
      // null-checked, so a child with the right id but a different view type fails on the generic
      // assignment at lookup instead.
      return new LayoutNativeReportsEmptyChartBannerBinding((CardView) rootView, coloredLine,
          errorMessage, infoIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
