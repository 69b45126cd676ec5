/*
 * Binds the customer search layout to typed references: a result list, a no-internet label, a
 * toolbar, and an optional included banner. Both inflate overloads inflate the layout resource and
 * finish in bind, which also accepts an already inflated root. bind requires the list, label and
 * toolbar and throws a NullPointerException naming the first one missing. The banner may be
 * absent, in which case its field is left null.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

public final class FragmentCustomerSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView customerSearchList;

  @NonNull
  public final TextView noInternetLabel;

  /**
   * Unlike the other fields, this may be null, namely when the inflated layout has no view with
   * the banner ID, so callers must check it before use.
   */
  @Nullable
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final MaterialToolbar toolbar;

  private FragmentCustomerSearchBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView customerSearchList, @NonNull TextView noInternetLabel,
      @Nullable TestDriveBannerLayoutBinding testDriveBanner, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.customerSearchList = customerSearchList;
    this.noInternetLabel = noInternetLabel;
    this.testDriveBanner = testDriveBanner;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCustomerSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the caller adds getRoot() to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCustomerSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred so the returned root is this layout's top view; parent only informs
    // layout params.
    View root = inflater.inflate(R.layout.fragment_customer_search, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCustomerSearchBinding bind(@NonNull View rootView) {
    // On a missing required view, id holds its ID when the block is left.
    int id;
    missingId: {
      id = R.id.customerSearchList;
      RecyclerView customerSearchList = ViewBindings.findChildViewById(rootView, id);
      if (customerSearchList == null) {
        break missingId;
      }

      id = R.id.noInternetLabel;
      TextView noInternetLabel = ViewBindings.findChildViewById(rootView, id);
      if (noInternetLabel == null) {
        break missingId;
      }

      // The banner is optional, so a null result does not leave the block; id is overwritten by
      // the toolbar step next, so a later failure still reports the correct ID.
      id = R.id.test_drive_banner;
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      TestDriveBannerLayoutBinding binding_testDriveBanner;
      if (testDriveBanner != null) {
        binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);
      } else {
        binding_testDriveBanner = null;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a LinearLayout; the banner binding passed
      // here may be null.
      return new FragmentCustomerSearchBinding((LinearLayout) rootView, customerSearchList,
          noInternetLabel, binding_testDriveBanner, toolbar);
    }
    // Resolves the failing numeric ID, which is always one of the three required views, into its
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
