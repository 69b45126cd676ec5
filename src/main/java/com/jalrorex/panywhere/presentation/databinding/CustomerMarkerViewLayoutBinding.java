/*
 * Wraps the inflated marker card layout so callers reach its colored strip and its two text values
 * through typed fields instead of repeated ID lookups. Both inflate overloads end in bind, which
 * resolves every child once before anything is built. The constructor is private and is only
 * called from bind, so any instance holds three non-null child references plus the CardView root.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;

public final class CustomerMarkerViewLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final View coloredLine;

  @NonNull
  public final TextView xValue;

  @NonNull
  public final TextView yValue;

  /**
   * Only bind reaches this, after each child has been found, so every field is assigned once here
   * and never changes afterwards.
   */
  private CustomerMarkerViewLayoutBinding(@NonNull CardView rootView, @NonNull View coloredLine,
      @NonNull TextView xValue, @NonNull TextView yValue) {
    this.rootView = rootView;
    this.coloredLine = coloredLine;
    this.xValue = xValue;
    this.yValue = yValue;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomerMarkerViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomerMarkerViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets parent supply layout parameters without attaching the view; attaching
    // happens on the next lines, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.customer_marker_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomerMarkerViewLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the ID before searching, so a break leaves id holding the first missing
    // view's ID, which the code after the block turns into a readable name for the exception.
    missingId: {
      id = R.id.colored_line;
      View coloredLine = ViewBindings.findChildViewById(rootView, id);
      if (coloredLine == null) {
        break missingId;
      }

      id = R.id.xValue;
      TextView xValue = ViewBindings.findChildViewById(rootView, id);
      if (xValue == null) {
        break missingId;
      }

      id = R.id.yValue;
      TextView yValue = ViewBindings.findChildViewById(rootView, id);
      if (yValue == null) {
        break missingId;
      }

      // The root cast comes last, so a root that is not a CardView fails here with a
      // ClassCastException even after all children were found.
      return new CustomerMarkerViewLayoutBinding((CardView) rootView, coloredLine, xValue, yValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
