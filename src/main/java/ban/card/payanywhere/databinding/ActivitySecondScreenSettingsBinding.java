/*
 * Binds a settings layout to typed references: a background image, four card views, an included
 * test-drive banner and a toolbar. inflate inflates the layout detached, optionally attaches it,
 * and hands the root to bind. bind looks up each child by id and either builds the object or
 * throws, naming the first missing id.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

/**
 * All references are final and fixed at bind time; getRoot exposes the root as a ConstraintLayout.
 */
public final class ActivitySecondScreenSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final MaterialCardView defaultBackgroundCard;

  @NonNull
  public final MaterialCardView rebootCard;

  @NonNull
  public final MaterialCardView resetCard;

  @NonNull
  public final MaterialCardView selectBackgroundImageCard;

  /**
   * Nested binding for the included banner, not the banner's root View.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivitySecondScreenSettingsBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull ImageView backgroundImage, @NonNull MaterialCardView defaultBackgroundCard,
      @NonNull MaterialCardView rebootCard, @NonNull MaterialCardView resetCard,
      @NonNull MaterialCardView selectBackgroundImageCard,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull MaterialToolbar toolbar) {
    this.rootLayout = rootLayout;
    this.backgroundImage = backgroundImage;
    this.defaultBackgroundCard = defaultBackgroundCard;
    this.rebootCard = rebootCard;
    this.resetCard = resetCard;
    this.selectBackgroundImageCard = selectBackgroundImageCard;
    this.testDriveBanner = testDriveBanner;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ActivitySecondScreenSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySecondScreenSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached for the same reason as the receipt-options binding: attaching here would
    // make inflate return parent instead of the layout root. With attachToParent true, a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.activity_second_screen_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySecondScreenSettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Lookups run in field order. Each assigns id first, so a break reports the one that failed.
    missingId: {
      id = R.id.backgroundImage;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.defaultBackgroundCard;
      MaterialCardView defaultBackgroundCard = ViewBindings.findChildViewById(rootView, id);
      if (defaultBackgroundCard == null) {
        break missingId;
      }

      id = R.id.rebootCard;
      MaterialCardView rebootCard = ViewBindings.findChildViewById(rootView, id);
      if (rebootCard == null) {
        break missingId;
      }

      id = R.id.resetCard;
      MaterialCardView resetCard = ViewBindings.findChildViewById(rootView, id);
      if (resetCard == null) {
        break missingId;
      }

      id = R.id.selectBackgroundImageCard;
      MaterialCardView selectBackgroundImageCard = ViewBindings.findChildViewById(rootView, id);
      if (selectBackgroundImageCard == null) {
        break missingId;
      }

      id = R.id.test_drive_banner;
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      // The included banner root is wrapped in its own binding before the toolbar is checked.
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only with all seven children found. rootView must be a ConstraintLayout, or the
      // cast throws a ClassCastException.
      return new ActivitySecondScreenSettingsBinding((ConstraintLayout) rootView, backgroundImage,
          defaultBackgroundCard, rebootCard, resetCard, selectBackgroundImageCard,
          binding_testDriveBanner, toolbar);
    }
    // Resolves the id left by the break to its resource name for the message; for example, a
    // missing toolbar gives a name ending in id/toolbar. The exception replaces any partial
    // result.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
