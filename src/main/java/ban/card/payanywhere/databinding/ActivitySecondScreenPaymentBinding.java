/*
 * Binds the activity_second_screen_payment layout, rooted in a ConstraintLayout, to typed fields.
 * These are an amount label, a title, a fragment container, a toolbar, the included test drive
 * banner's binding and a plain View kept under the title_constraint_view id. Instances come from
 * bind, either called directly on an existing tree or reached through the inflate overloads. bind
 * builds an instance only after all six lookups succeed, so no field is ever null.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

public final class ActivitySecondScreenPaymentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView amountTextView;

  @NonNull
  public final FrameLayout customerPaymentFragmentContainer;

  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final TextView title;

  /**
   * Typed as a plain View, so the layout may place any view class under this id; bind's assignment
   * performs no narrower cast.
   */
  @NonNull
  public final View titleConstraintView;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivitySecondScreenPaymentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView amountTextView, @NonNull FrameLayout customerPaymentFragmentContainer,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull TextView title,
      @NonNull View titleConstraintView, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.amountTextView = amountTextView;
    this.customerPaymentFragmentContainer = customerPaymentFragmentContainer;
    this.testDriveBanner = testDriveBanner;
    this.title = title;
    this.titleConstraintView = titleConstraintView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySecondScreenPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySecondScreenPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind sees the layout root rather than parent. Passing true for
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_second_screen_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySecondScreenPaymentBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Lookups run in field order. The first absent id ends the block and is the only one reported,
    // even if later views are missing too.
    missingId: {
      id = R.id.amountTextView;
      TextView amountTextView = ViewBindings.findChildViewById(rootView, id);
      if (amountTextView == null) {
        break missingId;
      }

      id = R.id.customerPaymentFragmentContainer;
      FrameLayout customerPaymentFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (customerPaymentFragmentContainer == null) {
        break missingId;
      }

      id = R.id.test_drive_banner;
      View test_drive_banner = ViewBindings.findChildViewById(rootView, id);
      if (test_drive_banner == null) {
        break missingId;
      }
      // The banner binding is created only after its include view has been found.
      TestDriveBannerLayoutBinding testDriveBanner = TestDriveBannerLayoutBinding.bind(test_drive_banner);

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_constraint_view;
      View titleConstraintView = ViewBindings.findChildViewById(rootView, id);
      if (titleConstraintView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Success path; the cast requires the layout root to be a ConstraintLayout.
      return new ActivitySecondScreenPaymentBinding((ConstraintLayout) rootView, amountTextView,
          customerPaymentFragmentContainer, testDriveBanner, title, titleConstraintView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, with amountTextView absent, the very first check breaks out and the message
    // names that id, with nothing else looked up.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
