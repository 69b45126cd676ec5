/*
 * Gives the tablet home screen typed access to a view pager, a toolbar and a tab row taken from
 * the fragment_tablet_home layout. Either inflate overload produces the root view and hands it to
 * bind, which finds the three children by id and builds the instance through the private
 * constructor. bind can also be called directly on a root inflated elsewhere. The layout's top
 * element must be a LinearLayout, because bind casts the root to that type and getRoot returns it.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

public final class FragmentTabletHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewPager saleViewPager;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TabLayout viewPagerTabs;

  private FragmentTabletHomeBinding(@NonNull LinearLayout rootView,
      @NonNull ViewPager saleViewPager, @NonNull MaterialToolbar toolbar,
      @NonNull TabLayout viewPagerTabs) {
    this.rootView = rootView;
    this.saleViewPager = saleViewPager;
    this.toolbar = toolbar;
    this.viewPagerTabs = viewPagerTabs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTabletHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTabletHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; attaching is done by the explicit addView below, so bind
    // always sees the same root. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_tablet_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTabletHomeBinding bind(@NonNull View rootView) {
    // Looks up each view in turn; the first missing required one is reported by its id.
    int id;
    missingId: {
      id = R.id.saleViewPager;
      ViewPager saleViewPager = ViewBindings.findChildViewById(rootView, id);
      if (saleViewPager == null) {
        break missingId;
      }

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

      // This cast requires the root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FragmentTabletHomeBinding((LinearLayout) rootView, saleViewPager, toolbar,
          viewPagerTabs);
    }
    // id still holds the lookup that failed: if only the toolbar is absent, id is R.id.toolbar,
    // and getResourceName turns it into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
