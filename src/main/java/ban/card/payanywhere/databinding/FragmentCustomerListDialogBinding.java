/*
 * Binds the dialog variant of the customer-list layout to typed, final references for its required
 * children. This variant has no add button. Both inflate overloads inflate the dialog layout
 * resource and finish in bind, and bind also accepts an already inflated root. bind looks up nine
 * children in a fixed order and wraps the included banner in its own binding. It returns an
 * instance only if every lookup succeeds; otherwise it throws a NullPointerException naming the
 * first missing ID.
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
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

public final class FragmentCustomerListDialogBinding implements ViewBinding {
  /**
   * Top view of the dialog layout, returned by getRoot; bind casts it to ConstraintLayout, so a
   * different top element type fails at construction with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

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
   * Stores the included banner's binding, giving callers typed access to the banner's children
   * instead of a bare View.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final MaterialToolbar toolbar;

  private FragmentCustomerListDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView customerList, @NonNull TextView emptyContentDescription,
      @NonNull ImageView emptyContentImageView, @NonNull TextView emptyContentLabel,
      @NonNull LinearLayout emptyContentLayout, @NonNull TextView noInternetLabel,
      @NonNull View space, @NonNull TestDriveBannerLayoutBinding testDriveBanner,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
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
  public static FragmentCustomerListDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach, so adding getRoot() to a hierarchy is left to the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCustomerListDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always deferred here: the parent only supplies layout params during inflation,
    // so the value returned is this layout's root and not the parent.
    View root = inflater.inflate(R.layout.fragment_customer_list_dialog, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true, because addView is invoked on it
      // unguarded.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCustomerListDialogBinding bind(@NonNull View rootView) {
    // On a missing required view, id holds its ID when the block is left.
    int id;
    // id is set just before each lookup and the block is exited at the first null, so the error
    // reports only the earliest missing child in this order; with emptyContentLabel and space both
    // absent, the message names emptyContentLabel.
    missingId: {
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
      // The banner view is located generically and then bound through its own binding class, which
      // is the object kept in testDriveBanner.
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Only reached once all nine required children were found.
      return new FragmentCustomerListDialogBinding((ConstraintLayout) rootView, customerList,
          emptyContentDescription, emptyContentImageView, emptyContentLabel, emptyContentLayout,
          noInternetLabel, space, binding_testDriveBanner, toolbar);
    }
    // Converts the numeric ID still held in id into its resource name for a readable failure
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
