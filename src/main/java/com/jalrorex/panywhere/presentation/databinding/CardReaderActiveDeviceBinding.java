/*
 * Binds the card_reader_active_device layout, exposing seven of its children as typed final
 * fields. inflate produces the view tree and delegates to bind, which looks the children up one at
 * a time in a fixed order and builds the binding only after all seven are found. The first absent
 * child halts the sequence and its resource name goes into the thrown NullPointerException, so
 * later children are not checked. connectTapZone is typed as plain View, so any view class with
 * that id satisfies its lookup.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;

public final class CardReaderActiveDeviceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView batteryIcon;

  @NonNull
  public final TextView batteryPercentage;

  /**
   * Declared as View rather than a subclass, so the layout may use any widget for this id without
   * breaking the binding.
   */
  @NonNull
  public final View connectTapZone;

  @NonNull
  public final ImageView connectedCheck;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final TextView deviceType;

  @NonNull
  public final TextView updateAvailable;

  /**
   * Private so that only bind builds instances, which guarantees that every argument was checked
   * non-null.
   */
  private CardReaderActiveDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView batteryIcon, @NonNull TextView batteryPercentage,
      @NonNull View connectTapZone, @NonNull ImageView connectedCheck,
      @NonNull TextView deviceName, @NonNull TextView deviceType,
      @NonNull TextView updateAvailable) {
    this.rootView = rootView;
    this.batteryIcon = batteryIcon;
    this.batteryPercentage = batteryPercentage;
    this.connectTapZone = connectTapZone;
    this.connectedCheck = connectedCheck;
    this.deviceName = deviceName;
    this.deviceType = deviceType;
    this.updateAvailable = updateAvailable;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardReaderActiveDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardReaderActiveDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.card_reader_active_device, parent, false);
    // Calling with attachToParent true and a null parent fails at addView, so callers must pass a
    // parent in that case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardReaderActiveDeviceBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // Lookups run batteryIcon, batteryPercentage, connectTapZone, connectedCheck, deviceName,
    // deviceType, updateAvailable; if both connectedCheck and deviceName were absent, the error
    // would name connectedCheck only.
    missingId: {
      id = R.id.batteryIcon;
      ImageView batteryIcon = ViewBindings.findChildViewById(rootView, id);
      if (batteryIcon == null) {
        break missingId;
      }

      id = R.id.batteryPercentage;
      TextView batteryPercentage = ViewBindings.findChildViewById(rootView, id);
      if (batteryPercentage == null) {
        break missingId;
      }

      id = R.id.connectTapZone;
      View connectTapZone = ViewBindings.findChildViewById(rootView, id);
      if (connectTapZone == null) {
        break missingId;
      }

      id = R.id.connectedCheck;
      ImageView connectedCheck = ViewBindings.findChildViewById(rootView, id);
      if (connectedCheck == null) {
        break missingId;
      }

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

      id = R.id.updateAvailable;
      TextView updateAvailable = ViewBindings.findChildViewById(rootView, id);
      if (updateAvailable == null) {
        break missingId;
      }

      return new CardReaderActiveDeviceBinding((ConstraintLayout) rootView, batteryIcon,
          batteryPercentage, connectTapZone, connectedCheck, deviceName, deviceType,
          updateAvailable);
    }
    // id was last set for the lookup that failed, for example R.id.updateAvailable when only the
    // final child is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
