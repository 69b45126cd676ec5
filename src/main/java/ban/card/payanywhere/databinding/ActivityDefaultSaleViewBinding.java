/*
 * Wraps the default sale view layout in a typed object holding its root LinearLayout, the express
 * category switch, two radio buttons, the express item category row, the toolbar and a nested
 * banner binding. Callers either use inflate, which builds the view tree and passes it to bind, or
 * call bind on a tree they already have. bind looks up each required child by resource id and
 * stops at the first one that is absent, throwing with that resource's name. So any binding it
 * returns has every field set.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

public final class ActivityDefaultSaleViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchCompat expressCategorySwitch;

  @NonNull
  public final RadioButton expressItemRadioButton;

  @NonNull
  public final RadioButton itemLibraryRadioButton;

  @NonNull
  public final LinearLayout setExpressItemCategory;

  /**
   * Holds a child binding rather than a plain view, so the banner's own views are reached through
   * it.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so instances come only from bind, after every lookup has succeeded.
   */
  private ActivityDefaultSaleViewBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat expressCategorySwitch,
      @NonNull RadioButton expressItemRadioButton, @NonNull RadioButton itemLibraryRadioButton,
      @NonNull LinearLayout setExpressItemCategory,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.expressCategorySwitch = expressCategorySwitch;
    this.expressItemRadioButton = expressItemRadioButton;
    this.itemLibraryRadioButton = itemLibraryRadioButton;
    this.setExpressItemCategory = setExpressItemCategory;
    this.testDriveBanner = testDriveBanner;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDefaultSaleViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDefaultSaleViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater use the parent's layout params
    // while leaving the attach to the step below. If attachToParent is true, parent must be
    // non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.activity_default_sale_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDefaultSaleViewBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource that was not found.
    int id;
    // Any break jumps past the return to the exception below, so the lookups run in field order
    // and the first missing id wins. For example, if both radio buttons are absent, id still holds
    // R.id.expressItemRadioButton when the break fires, and only that name appears in the message.
    missingId: {
      id = R.id.expressCategorySwitch;
      SwitchCompat expressCategorySwitch = ViewBindings.findChildViewById(rootView, id);
      if (expressCategorySwitch == null) {
        break missingId;
      }

      id = R.id.expressItemRadioButton;
      RadioButton expressItemRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (expressItemRadioButton == null) {
        break missingId;
      }

      id = R.id.itemLibraryRadioButton;
      RadioButton itemLibraryRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (itemLibraryRadioButton == null) {
        break missingId;
      }

      id = R.id.setExpressItemCategory;
      LinearLayout setExpressItemCategory = ViewBindings.findChildViewById(rootView, id);
      if (setExpressItemCategory == null) {
        break missingId;
      }

      id = R.id.test_drive_banner;
      // The banner is fetched as a plain View and then handed to its own binding's bind, which
      // resolves the views inside that subtree.
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ActivityDefaultSaleViewBinding((LinearLayout) rootView, expressCategorySwitch,
          expressItemRadioButton, itemLibraryRadioButton, setExpressItemCategory,
          binding_testDriveBanner, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
