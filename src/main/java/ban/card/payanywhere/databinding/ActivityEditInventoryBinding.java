/*
 * Wraps the edit inventory layout, which has a root LinearLayout, an add button, a ViewPager2, a
 * tab strip, a toolbar and a nested banner binding. inflate creates the tree and passes it to
 * bind. bind resolves the five children in a fixed order and returns a binding only when every one
 * is found. A missing child ends the lookups with an exception naming that child's resource id.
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
import androidx.viewpager2.widget.ViewPager2;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

public final class ActivityEditInventoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The add button is typed as a FrameLayout, so click listeners attach to that container view.
   */
  @NonNull
  public final FrameLayout addButton;

  @NonNull
  public final ViewPager2 inventoryViewPager;

  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TabLayout viewPagerTabs;

  private ActivityEditInventoryBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout addButton, @NonNull ViewPager2 inventoryViewPager,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull MaterialToolbar toolbar,
      @NonNull TabLayout viewPagerTabs) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.inventoryViewPager = inventoryViewPager;
    this.testDriveBanner = testDriveBanner;
    this.toolbar = toolbar;
    this.viewPagerTabs = viewPagerTabs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditInventoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditInventoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with the parent used only for layout params; addView below attaches it
    // when requested, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_edit_inventory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditInventoryBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource that was not found.
    int id;
    // The lookup order is addButton, inventoryViewPager, the banner, toolbar, then viewPagerTabs.
    // With the tabs absent, four lookups succeed, including the banner's own bind, before id is
    // left at R.id.viewPagerTabs for the message.
    missingId: {
      id = R.id.addButton;
      FrameLayout addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.inventoryViewPager;
      ViewPager2 inventoryViewPager = ViewBindings.findChildViewById(rootView, id);
      if (inventoryViewPager == null) {
        break missingId;
      }

      id = R.id.test_drive_banner;
      // Found as a plain View and wrapped by the banner's own binding, which resolves the views
      // inside it.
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

      id = R.id.viewPagerTabs;
      TabLayout viewPagerTabs = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerTabs == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new ActivityEditInventoryBinding((LinearLayout) rootView, addButton,
          inventoryViewPager, binding_testDriveBanner, toolbar, viewPagerTabs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
