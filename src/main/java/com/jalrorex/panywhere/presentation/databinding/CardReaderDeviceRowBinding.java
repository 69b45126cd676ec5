/*
 * Binds the card_reader_device_row layout, offering typed access to three text views and the
 * ConstraintLayout root. Creation runs through inflate, which builds the tree and calls bind; bind
 * looks up deviceName, deviceType and notConnected in that order and constructs the binding only
 * when all three exist. A failed lookup ends the sequence with a NullPointerException that names
 * the missing id's resource.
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

public final class CardReaderDeviceRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final TextView deviceType;

  @NonNull
  public final TextView notConnected;

  /**
   * Reached only from bind, after each argument has passed its null check.
   */
  private CardReaderDeviceRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView deviceName, @NonNull TextView deviceType,
      @NonNull TextView notConnected) {
    this.rootView = rootView;
    this.deviceName = deviceName;
    this.deviceType = deviceType;
    this.notConnected = notConnected;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardReaderDeviceRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardReaderDeviceRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters; attaching is left to addView so that root
    // stays the inflated row rather than the parent.
    View root = inflater.inflate(R.layout.card_reader_device_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardReaderDeviceRowBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.deviceName;
      TextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.deviceType;
      TextView deviceType = ViewBindings.findChildViewById(rootView, id);
      if (deviceType == null) {
        break missingId;
      }

      id = R.id.notConnected;
      TextView notConnected = ViewBindings.findChildViewById(rootView, id);
      if (notConnected == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the row's root is not a ConstraintLayout.
      return new CardReaderDeviceRowBinding((ConstraintLayout) rootView, deviceName, deviceType,
          notConnected);
    }
    // For instance, when only notConnected is absent, id is R.id.notConnected at this point.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
