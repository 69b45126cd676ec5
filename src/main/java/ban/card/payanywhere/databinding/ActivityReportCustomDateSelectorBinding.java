/*
 * Binds the activity_report_custom_date_selector layout, whose root is a LinearLayout, to typed
 * fields: a FrameLayout container, a toolbar and the binding of an included test drive banner. The
 * inflate overloads create the tree and delegate to bind. bind looks up each id beneath the root
 * and constructs the binding only when all three are present; otherwise it throws, naming the
 * missing id's resource name.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

public final class ActivityReportCustomDateSelectorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout reportFragment;

  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityReportCustomDateSelectorBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout reportFragment, @NonNull TestDriveBannerLayoutBinding testDriveBanner,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.reportFragment = reportFragment;
    this.testDriveBanner = testDriveBanner;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReportCustomDateSelectorBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReportCustomDateSelectorBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind receives the layout's own root. parent only supplies
    // layout params and is joined by the addView below, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_report_custom_date_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReportCustomDateSelectorBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      id = R.id.reportFragment;
      FrameLayout reportFragment = ViewBindings.findChildViewById(rootView, id);
      if (reportFragment == null) {
        break missingId;
      }

      id = R.id.test_drive_banner;
      // The include is fetched as a plain View and wrapped by its binding only after the null
      // check.
      View test_drive_banner = ViewBindings.findChildViewById(rootView, id);
      if (test_drive_banner == null) {
        break missingId;
      }
      TestDriveBannerLayoutBinding testDriveBanner = TestDriveBannerLayoutBinding.bind(test_drive_banner);

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout.
      return new ActivityReportCustomDateSelectorBinding((LinearLayout) rootView, reportFragment,
          testDriveBanner, toolbar);
    }
    // If only the toolbar were missing, the first two lookups would succeed, id would hold
    // R.id.toolbar, and the message would give that entry's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
