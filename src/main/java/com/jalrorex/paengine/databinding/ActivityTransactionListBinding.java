/*
 * View binding for the transaction list screen: it inflates the layout and resolves a toolbar, a
 * tab row, a view pager and an included test-drive banner into final fields. inflate always
 * inflates detached, optionally adds the root to the parent, then hands the root to bind. bind
 * looks up each child by id in a fixed order, and the first one missing aborts with a
 * NullPointerException naming that id's resource. The root must be a LinearLayout or the final
 * cast fails.
 */
package com.jalrorex.paengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.jalrorex.paengine.R;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

public final class ActivityTransactionListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the included banner layout's own binding rather than a plain view.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ViewPager2 transactionsViewPager;

  @NonNull
  public final TabLayout viewPagerTabs;

  private ActivityTransactionListBinding(@NonNull LinearLayout rootView,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull MaterialToolbar toolbar,
      @NonNull ViewPager2 transactionsViewPager, @NonNull TabLayout viewPagerTabs) {
    this.rootView = rootView;
    this.testDriveBanner = testDriveBanner;
    this.toolbar = toolbar;
    this.transactionsViewPager = transactionsViewPager;
    this.viewPagerTabs = viewPagerTabs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTransactionListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTransactionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets the parent supply layout params without attaching; attaching, when asked,
    // is done by addView below.
    View root = inflater.inflate(R.layout.activity_transaction_list, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTransactionListBinding bind(@NonNull View rootView) {
    // Tracks the id under test so the code after the block can name whichever lookup failed.
    int id;
    missingId: {
      id = R.id.test_drive_banner;
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      // Builds the nested binding from the found banner view before moving to the next id.
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.transactionsViewPager;
      ViewPager2 transactionsViewPager = ViewBindings.findChildViewById(rootView, id);
      if (transactionsViewPager == null) {
        break missingId;
      }

      id = R.id.viewPagerTabs;
      TabLayout viewPagerTabs = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerTabs == null) {
        break missingId;
      }

      return new ActivityTransactionListBinding((LinearLayout) rootView, binding_testDriveBanner,
          toolbar, transactionsViewPager, viewPagerTabs);
    }
    // Reached only by a break; for example, if the toolbar is absent, id still holds R.id.toolbar
    // and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
