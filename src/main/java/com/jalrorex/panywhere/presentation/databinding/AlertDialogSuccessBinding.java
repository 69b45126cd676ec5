/*
 * Wraps the views of the alert_dialog_success layout so callers reach its message text and image
 * through typed fields instead of repeated id lookups. Either inflate overload creates the layout
 * and hands the root to bind, which finds both children, checks that they exist and builds the
 * instance. bind can also be called directly on a view inflated elsewhere.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;

public final class AlertDialogSuccessBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the child with id alertMessageTV; bind throws before construction if it is absent, so
   * this is never null.
   */
  @NonNull
  public final TextView alertMessageTV;

  @NonNull
  public final ImageView successIV;

  private AlertDialogSuccessBinding(@NonNull LinearLayout rootView,
      @NonNull TextView alertMessageTV, @NonNull ImageView successIV) {
    this.rootView = rootView;
    this.alertMessageTV = alertMessageTV;
    this.successIV = successIV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertDialogSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflated root gets no layout parameters from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertDialogSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding the view afterwards lets the parent supply layout
    // parameters while attachment stays under this method's control; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.alert_dialog_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertDialogSuccessBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.alertMessageTV;
      TextView alertMessageTV = ViewBindings.findChildViewById(rootView, id);
      if (alertMessageTV == null) {
        break missingId;
      }

      id = R.id.successIV;
      ImageView successIV = ViewBindings.findChildViewById(rootView, id);
      if (successIV == null) {
        break missingId;
      }

      // This cast assumes the layout's root is a LinearLayout; any other root type fails here with
      // a ClassCastException.
      return new AlertDialogSuccessBinding((LinearLayout) rootView, alertMessageTV, successIV);
    }
    // id still holds the id whose lookup returned null, because each check assigns id just before
    // its search.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
