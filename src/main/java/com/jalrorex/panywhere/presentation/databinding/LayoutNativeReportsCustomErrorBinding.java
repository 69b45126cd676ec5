/*
 * Wraps the error card layout and gives typed access to its colored line, message text and info
 * icon. The inflate overloads create the card from the layout resource and delegate to bind. bind
 * checks the three children in a fixed order and builds the instance only when all three are
 * present. The root is typed as CardView, so code that adjusts the card itself can use getRoot
 * without a cast.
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

public final class LayoutNativeReportsCustomErrorBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final View coloredLine;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final ImageView infoIcon;

  private LayoutNativeReportsCustomErrorBinding(@NonNull CardView rootView,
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
  public static LayoutNativeReportsCustomErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNativeReportsCustomErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_native_reports_custom_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs even when the root was just added to parent, so a layout that lacks a required id
    // fails here after the view is already attached.
    return bind(root);
  }

  @NonNull
  public static LayoutNativeReportsCustomErrorBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in declaration order, and the first missing child decides the message. If
    // both error_message and info_icon are absent, the exception names error_message, because the
    // block exits before info_icon is searched.
    missingId: {
      id = R.id.colored_line;
      // Kept as a plain View because the binding needs only its identity, for example for
      // visibility or background changes, and not a widget type.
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

      return new LayoutNativeReportsCustomErrorBinding((CardView) rootView, coloredLine,
          errorMessage, infoIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
