/*
 * Binds the activity_native_reports layout to typed fields; its ConstraintLayout root holds a
 * bottom navigation menu, a fragment container, an included test-drive banner and a toolbar.
 * inflate creates the layout and delegates to bind, which checks the four ids in order. bind wraps
 * the banner's root in its own binding and builds the holder only when none is absent.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalrorex.panywhere.presentation.R;

public final class ActivityNativeReportsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Its layout id is bottom_nav_menu. The field name is the camel-case form, so searches of the
   * layout use the underscore name.
   */
  @NonNull
  public final BottomNavigationView bottomNavMenu;

  @NonNull
  public final FragmentContainerView fragmentContainerBottomNavItem;

  /**
   * A binding of an included layout rather than a View; its views are reached through it.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityNativeReportsBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bottomNavMenu,
      @NonNull FragmentContainerView fragmentContainerBottomNavItem,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.bottomNavMenu = bottomNavMenu;
    this.fragmentContainerBottomNavItem = fragmentContainerBottomNavItem;
    this.testDriveBanner = testDriveBanner;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNativeReportsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNativeReportsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the new root as the return value for bind. The addView below needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.activity_native_reports, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNativeReportsBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.bottom_nav_menu;
      BottomNavigationView bottomNavMenu = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavMenu == null) {
        break missingId;
      }

      id = R.id.fragment_container_bottom_nav_item;
      FragmentContainerView fragmentContainerBottomNavItem = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainerBottomNavItem == null) {
        break missingId;
      }

      id = R.id.testDriveBanner;
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      // Only the banner's root is checked here; its inner views are left to
      // TestDriveBannerLayoutBinding.bind.
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityNativeReportsBinding((ConstraintLayout) rootView, bottomNavMenu,
          fragmentContainerBottomNavItem, binding_testDriveBanner, toolbar);
    }
    // id names the first absent view in lookup order. For example, a missing fragment container
    // gives a message ending with its resource name, such as
    // id/fragment_container_bottom_nav_item.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
