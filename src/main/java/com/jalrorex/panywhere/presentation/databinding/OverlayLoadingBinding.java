/*
 * Binds the loading overlay layout, whose root is a LinearLayout holding a loading TextView.
 * inflate creates the layout and delegates to bind. bind looks up only the TextView by ID, and the
 * root doubles as the overlayLoading field.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;

public final class OverlayLoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView loadingText;

  /**
   * Refers to the same object as rootView. bind takes it from the root directly rather than
   * searching for it.
   */
  @NonNull
  public final LinearLayout overlayLoading;

  private OverlayLoadingBinding(@NonNull LinearLayout rootView, @NonNull TextView loadingText,
      @NonNull LinearLayout overlayLoading) {
    this.rootView = rootView;
    this.loadingText = loadingText;
    this.overlayLoading = overlayLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverlayLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added by addView only when attachToParent is true, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.overlay_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverlayLoadingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.loadingText;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      // No lookup happens here, so only loadingText can trigger the missing-view error. A root
      // that is not a LinearLayout fails this cast instead.
      LinearLayout overlayLoading = (LinearLayout) rootView;

      return new OverlayLoadingBinding((LinearLayout) rootView, loadingText, overlayLoading);
    }
    // Since loadingText is the only lookup, id here is always R.id.loadingText, and the message
    // ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
