/*
 * Gives typed access to seven views of the fragment_kitchen_display_select layout: the intro card,
 * the enable label and switch, the display list, the loading indicator, the scan container and the
 * toolbar. inflate builds the layout and passes its root to bind, which looks up each view in turn
 * and either wraps them all with the root or throws as soon as one is absent. The root is cast to
 * ConstraintLayout, so the layout's top view must be that type.
 */
package com.jalrorex.kds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.jalrorex.kds.R;

@SuppressWarnings("nullness")
public final class FragmentKitchenDisplaySelectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView buttonKdsIntro;

  @NonNull
  public final TextView enableKitchenDisplay;

  @NonNull
  public final SwitchCompat enableKitchenDisplaySwitch;

  @NonNull
  public final RecyclerView kitchenDisplayList;

  @NonNull
  public final LinearProgressIndicator loading;

  @NonNull
  public final ConstraintLayout scanForDevicesContainer;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private and reached only from bind once all seven lookups succeed, so no field of a binding is
   * ever null.
   */
  private FragmentKitchenDisplaySelectBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView buttonKdsIntro, @NonNull TextView enableKitchenDisplay,
      @NonNull SwitchCompat enableKitchenDisplaySwitch,
      @NonNull RecyclerView kitchenDisplayList, @NonNull LinearProgressIndicator loading,
      @NonNull ConstraintLayout scanForDevicesContainer, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.buttonKdsIntro = buttonKdsIntro;
    this.enableKitchenDisplay = enableKitchenDisplay;
    this.enableKitchenDisplaySwitch = enableKitchenDisplaySwitch;
    this.kitchenDisplayList = kitchenDisplayList;
    this.loading = loading;
    this.scanForDevicesContainer = scanForDevicesContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentKitchenDisplaySelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentKitchenDisplaySelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false only supplies layout params; attaching happens below and requires
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_kitchen_display_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentKitchenDisplaySelectBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its id before searching, so breaking out of this labeled block leaves id
    // on the failing view. For example, if the loading indicator is absent, the first four lookups
    // pass, id becomes R.id.loading, the null check breaks, and the exception names that resource;
    // the scan container and toolbar are never searched.
    missingId: {
      id = R.id.button_kds_intro;
      MaterialCardView buttonKdsIntro = ViewBindings.findChildViewById(rootView, id);
      if (buttonKdsIntro == null) {
        break missingId;
      }

      id = R.id.enable_kitchen_display;
      TextView enableKitchenDisplay = ViewBindings.findChildViewById(rootView, id);
      if (enableKitchenDisplay == null) {
        break missingId;
      }

      id = R.id.enable_kitchen_display_switch;
      SwitchCompat enableKitchenDisplaySwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableKitchenDisplaySwitch == null) {
        break missingId;
      }

      id = R.id.kitchenDisplayList;
      RecyclerView kitchenDisplayList = ViewBindings.findChildViewById(rootView, id);
      if (kitchenDisplayList == null) {
        break missingId;
      }

      id = R.id.loading;
      LinearProgressIndicator loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.scan_for_devices_container;
      ConstraintLayout scanForDevicesContainer = ViewBindings.findChildViewById(rootView, id);
      if (scanForDevicesContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast comes after all lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException here rather than the missing-view exception.
      return new FragmentKitchenDisplaySelectBinding((ConstraintLayout) rootView, buttonKdsIntro,
          enableKitchenDisplay, enableKitchenDisplaySwitch, kitchenDisplayList, loading,
          scanForDevicesContainer, toolbar);
    }
    // getResourceName returns the full package:type/entry name, so the message identifies the
    // failing id exactly.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
