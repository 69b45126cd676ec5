/*
 * Holds typed references to the views of the fragment_card_reader_selection layout. inflate
 * creates the view tree and passes its root to bind. bind resolves every child by id, including a
 * MaterialToolbar and two included layouts that it wraps in their own binding classes. All eleven
 * views are required, so any one that is missing makes bind throw instead of returning a partial
 * binding. getRoot exposes the ConstraintLayout root.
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

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.panywhere.presentation.R;

public final class FragmentCardReaderSelectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView connectedCard;

  /**
   * A nested binding for the included active-device layout, the same binding type used by the card
   * reader details screen.
   */
  @NonNull
  public final CardReaderActiveDeviceBinding connectedDevice;

  @NonNull
  public final CardView discoveredCard;

  @NonNull
  public final RecyclerView discoveredRecycler;

  @NonNull
  public final TextView discoveredTitle;

  @NonNull
  public final TextView selectedTitle;

  /**
   * A nested binding for the included banner layout; its views are accessed through its own
   * fields.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final CardView tutorial;

  @NonNull
  public final TextView usageHint;

  @NonNull
  public final TextView watchTutorial;

  /**
   * Private, so every instance has passed bind's null checks and each field is non-null.
   */
  private FragmentCardReaderSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView connectedCard, @NonNull CardReaderActiveDeviceBinding connectedDevice,
      @NonNull CardView discoveredCard, @NonNull RecyclerView discoveredRecycler,
      @NonNull TextView discoveredTitle, @NonNull TextView selectedTitle,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull MaterialToolbar toolbar,
      @NonNull CardView tutorial, @NonNull TextView usageHint, @NonNull TextView watchTutorial) {
    this.rootView = rootView;
    this.connectedCard = connectedCard;
    this.connectedDevice = connectedDevice;
    this.discoveredCard = discoveredCard;
    this.discoveredRecycler = discoveredRecycler;
    this.discoveredTitle = discoveredTitle;
    this.selectedTitle = selectedTitle;
    this.testDriveBanner = testDriveBanner;
    this.toolbar = toolbar;
    this.tutorial = tutorial;
    this.usageHint = usageHint;
    this.watchTutorial = watchTutorial;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCardReaderSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCardReaderSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the root's layout params, since attachToRoot is false. This makes inflate
    // return the layout root for bind instead of parent.
    View root = inflater.inflate(R.layout.fragment_card_reader_selection, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCardReaderSelectionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any null lookup breaks out of this block with id holding that lookup's id, so the error
    // after it names the first missing view in the order listed here.
    missingId: {
      id = R.id.connectedCard;
      CardView connectedCard = ViewBindings.findChildViewById(rootView, id);
      if (connectedCard == null) {
        break missingId;
      }

      id = R.id.connectedDevice;
      // The include is looked up as a plain View and null-checked first, so the nested bind below
      // never receives null.
      View connectedDevice = ViewBindings.findChildViewById(rootView, id);
      if (connectedDevice == null) {
        break missingId;
      }
      CardReaderActiveDeviceBinding binding_connectedDevice = CardReaderActiveDeviceBinding.bind(connectedDevice);

      id = R.id.discoveredCard;
      CardView discoveredCard = ViewBindings.findChildViewById(rootView, id);
      if (discoveredCard == null) {
        break missingId;
      }

      id = R.id.discoveredRecycler;
      RecyclerView discoveredRecycler = ViewBindings.findChildViewById(rootView, id);
      if (discoveredRecycler == null) {
        break missingId;
      }

      id = R.id.discoveredTitle;
      TextView discoveredTitle = ViewBindings.findChildViewById(rootView, id);
      if (discoveredTitle == null) {
        break missingId;
      }

      id = R.id.selectedTitle;
      TextView selectedTitle = ViewBindings.findChildViewById(rootView, id);
      if (selectedTitle == null) {
        break missingId;
      }

      id = R.id.testDriveBanner;
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      // Wrapping happens immediately after the null check, so a fault inside the included banner
      // layout throws from its own binding before the toolbar lookup runs.
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tutorial;
      CardView tutorial = ViewBindings.findChildViewById(rootView, id);
      if (tutorial == null) {
        break missingId;
      }

      id = R.id.usageHint;
      TextView usageHint = ViewBindings.findChildViewById(rootView, id);
      if (usageHint == null) {
        break missingId;
      }

      id = R.id.watchTutorial;
      TextView watchTutorial = ViewBindings.findChildViewById(rootView, id);
      if (watchTutorial == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless rootView is a ConstraintLayout, so bind must be
      // given this layout's root.
      return new FragmentCardReaderSelectionBinding((ConstraintLayout) rootView, connectedCard,
          binding_connectedDevice, discoveredCard, discoveredRecycler, discoveredTitle,
          selectedTitle, binding_testDriveBanner, toolbar, tutorial, usageHint, watchTutorial);
    }
    // Example: if toolbar is absent but connectedCard through testDriveBanner exist, id is
    // R.id.toolbar and the message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
