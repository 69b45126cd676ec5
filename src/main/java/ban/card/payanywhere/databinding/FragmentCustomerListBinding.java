/*
 * Binds the customer-list fragment layout to typed, final references for its required children, so
 * callers never search for them again. Both inflate overloads inflate the layout resource and end
 * in bind; bind can also be called directly with a root that is already inflated. bind resolves
 * ten children in a fixed order, wraps the included banner in that banner's own binding, and
 * builds an instance only when every lookup succeeds. If any lookup fails, it throws instead,
 * naming the first missing ID.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

public final class FragmentCustomerListBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and exposed through getRoot; bind casts the root to
   * ConstraintLayout, so a layout whose top element has another type fails with ClassCastException
   * at construction.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton addButton;

  @NonNull
  public final RecyclerView customerList;

  @NonNull
  public final TextView emptyContentDescription;

  @NonNull
  public final ImageView emptyContentImageView;

  @NonNull
  public final TextView emptyContentLabel;

  @NonNull
  public final LinearLayout emptyContentLayout;

  @NonNull
  public final TextView noInternetLabel;

  @NonNull
  public final View space;

  /**
   * Holds the binding of the included banner layout rather than its raw View, so callers reach the
   * banner's own children through this object.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final MaterialToolbar toolbar;

  private FragmentCustomerListBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton addButton, @NonNull RecyclerView customerList,
      @NonNull TextView emptyContentDescription, @NonNull ImageView emptyContentImageView,
      @NonNull TextView emptyContentLabel, @NonNull LinearLayout emptyContentLayout,
      @NonNull TextView noInternetLabel, @NonNull View space,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.customerList = customerList;
    this.emptyContentDescription = emptyContentDescription;
    this.emptyContentImageView = emptyContentImageView;
    this.emptyContentLabel = emptyContentLabel;
    this.emptyContentLayout = emptyContentLayout;
    this.noInternetLabel = noInternetLabel;
    this.space = space;
    this.testDriveBanner = testDriveBanner;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCustomerListBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attaching, so the caller must add getRoot() to a view hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCustomerListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here: parent is passed only so the inflater can build matching
    // layout params, because inflating with attachToRoot true would return the parent instead of
    // this layout's own top view.
    View root = inflater.inflate(R.layout.fragment_customer_list, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true, since addView is called on
      // it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCustomerListBinding bind(@NonNull View rootView) {
    // On a missing required view, id holds its ID when the block is left.
    int id;
    // Each step assigns id before its lookup and leaves the block on the first null, so only the
    // earliest missing view in this order is reported; if both customerList and toolbar are
    // absent, the message names customerList.
    missingId: {
      id = R.id.addButton;
      FloatingActionButton addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.customerList;
      RecyclerView customerList = ViewBindings.findChildViewById(rootView, id);
      if (customerList == null) {
        break missingId;
      }

      id = R.id.emptyContentDescription;
      TextView emptyContentDescription = ViewBindings.findChildViewById(rootView, id);
      if (emptyContentDescription == null) {
        break missingId;
      }

      id = R.id.emptyContentImageView;
      ImageView emptyContentImageView = ViewBindings.findChildViewById(rootView, id);
      if (emptyContentImageView == null) {
        break missingId;
      }

      id = R.id.emptyContentLabel;
      TextView emptyContentLabel = ViewBindings.findChildViewById(rootView, id);
      if (emptyContentLabel == null) {
        break missingId;
      }

      id = R.id.emptyContentLayout;
      LinearLayout emptyContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyContentLayout == null) {
        break missingId;
      }

      id = R.id.noInternetLabel;
      TextView noInternetLabel = ViewBindings.findChildViewById(rootView, id);
      if (noInternetLabel == null) {
        break missingId;
      }

      id = R.id.space;
      View space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = R.id.test_drive_banner;
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      // The banner is found as a plain View and then wrapped by its own binding class, and that
      // binding, not the View, is what gets stored.
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all ten lookups returned non-null views.
      return new FragmentCustomerListBinding((ConstraintLayout) rootView, addButton, customerList,
          emptyContentDescription, emptyContentImageView, emptyContentLabel, emptyContentLayout,
          noInternetLabel, space, binding_testDriveBanner, toolbar);
    }
    // getResourceName turns the numeric ID left in id into its full resource name, so the
    // exception message identifies the absent view readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
