/*
 * Holds typed references to the views of the fragment_card_reader_details layout. inflate builds
 * the tree from that layout and passes its root to bind. bind looks up every child by id and wraps
 * the two included layouts, connectedDevice and testDriveBanner, in their own binding classes.
 * Every view bind looks up is required, so a constructed instance has no null fields. Any absent
 * view instead aborts binding with a NullPointerException naming the first missing id.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.panywhere.presentation.R;

public final class FragmentCardReaderDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView configurationCard;

  @NonNull
  public final TextView configurationHint;

  @NonNull
  public final RecyclerView configurationRecycler;

  @NonNull
  public final TextView configurationTitle;

  /**
   * A nested binding for the included active-device layout; its own views are reached through its
   * fields, not through this class.
   */
  @NonNull
  public final CardReaderActiveDeviceBinding connectedDevice;

  @NonNull
  public final CardView deviceInfoCard;

  @NonNull
  public final TextView deviceInfoTitle;

  @NonNull
  public final TextView disconnect;

  @NonNull
  public final CardView disconnectCard;

  /**
   * A nested binding for the included banner layout, built the same way as connectedDevice.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final CardView updateCard;

  @NonNull
  public final TextView updateReader;

  @NonNull
  public final TextView updateTitle;

  /**
   * Private, so instances come only from bind after all thirteen lookups have succeeded.
   */
  private FragmentCardReaderDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView configurationCard, @NonNull TextView configurationHint,
      @NonNull RecyclerView configurationRecycler, @NonNull TextView configurationTitle,
      @NonNull CardReaderActiveDeviceBinding connectedDevice, @NonNull CardView deviceInfoCard,
      @NonNull TextView deviceInfoTitle, @NonNull TextView disconnect,
      @NonNull CardView disconnectCard, @NonNull TestDriveBannerLayoutBinding testDriveBanner,
      @NonNull CardView updateCard, @NonNull TextView updateReader, @NonNull TextView updateTitle) {
    this.rootView = rootView;
    this.configurationCard = configurationCard;
    this.configurationHint = configurationHint;
    this.configurationRecycler = configurationRecycler;
    this.configurationTitle = configurationTitle;
    this.connectedDevice = connectedDevice;
    this.deviceInfoCard = deviceInfoCard;
    this.deviceInfoTitle = deviceInfoTitle;
    this.disconnect = disconnect;
    this.disconnectCard = disconnectCard;
    this.testDriveBanner = testDriveBanner;
    this.updateCard = updateCard;
    this.updateReader = updateReader;
    this.updateTitle = updateTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCardReaderDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCardReaderDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; attachToRoot is false so the call returns the layout
    // root, which bind needs, rather than parent.
    View root = inflater.inflate(R.layout.fragment_card_reader_details, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCardReaderDetailsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block gives a single exit for missing views. Each break leaves id set to the
    // failed lookup, so the message after the block names that view, and lookup order decides
    // which one is reported when several are absent.
    missingId: {
      id = R.id.configurationCard;
      CardView configurationCard = ViewBindings.findChildViewById(rootView, id);
      if (configurationCard == null) {
        break missingId;
      }

      id = R.id.configurationHint;
      TextView configurationHint = ViewBindings.findChildViewById(rootView, id);
      if (configurationHint == null) {
        break missingId;
      }

      id = R.id.configurationRecycler;
      RecyclerView configurationRecycler = ViewBindings.findChildViewById(rootView, id);
      if (configurationRecycler == null) {
        break missingId;
      }

      id = R.id.configurationTitle;
      TextView configurationTitle = ViewBindings.findChildViewById(rootView, id);
      if (configurationTitle == null) {
        break missingId;
      }

      id = R.id.connectedDevice;
      // The include is fetched as a plain View and null-checked before
      // CardReaderActiveDeviceBinding.bind is called on it.
      View connectedDevice = ViewBindings.findChildViewById(rootView, id);
      if (connectedDevice == null) {
        break missingId;
      }
      // This nested bind may throw itself if the included layout lacks one of its own required
      // views, before any later lookup here runs.
      CardReaderActiveDeviceBinding binding_connectedDevice = CardReaderActiveDeviceBinding.bind(connectedDevice);

      id = R.id.deviceInfoCard;
      CardView deviceInfoCard = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoCard == null) {
        break missingId;
      }

      id = R.id.deviceInfoTitle;
      TextView deviceInfoTitle = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoTitle == null) {
        break missingId;
      }

      id = R.id.disconnect;
      TextView disconnect = ViewBindings.findChildViewById(rootView, id);
      if (disconnect == null) {
        break missingId;
      }

      id = R.id.disconnectCard;
      CardView disconnectCard = ViewBindings.findChildViewById(rootView, id);
      if (disconnectCard == null) {
        break missingId;
      }

      id = R.id.testDriveBanner;
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      // Same wrapping as connectedDevice. A failure inside the nested bind surfaces from that
      // class, not from the labeled block here.
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      id = R.id.updateCard;
      CardView updateCard = ViewBindings.findChildViewById(rootView, id);
      if (updateCard == null) {
        break missingId;
      }

      id = R.id.updateReader;
      TextView updateReader = ViewBindings.findChildViewById(rootView, id);
      if (updateReader == null) {
        break missingId;
      }

      id = R.id.updateTitle;
      TextView updateTitle = ViewBindings.findChildViewById(rootView, id);
      if (updateTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout, for example when
      // bind is called with a view from another layout.
      return new FragmentCardReaderDetailsBinding((ConstraintLayout) rootView, configurationCard,
          configurationHint, configurationRecycler, configurationTitle, binding_connectedDevice,
          deviceInfoCard, deviceInfoTitle, disconnect, disconnectCard, binding_testDriveBanner,
          updateCard, updateReader, updateTitle);
    }
    // Example: if updateCard is missing but every earlier view exists, id is R.id.updateCard here
    // and the message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
