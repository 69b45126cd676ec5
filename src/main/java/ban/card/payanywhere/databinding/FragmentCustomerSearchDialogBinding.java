/*
 * Wraps the views of the fragment_customer_search_dialog layout in one object, so callers read
 * them as typed fields instead of looking each one up. Either inflate method builds the view tree
 * and passes its root to bind. bind finds the RecyclerView, the TextView and the MaterialToolbar
 * under that root and builds the instance, or it throws if one of them is absent. Once built, the
 * instance only holds references and changes none of the views.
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

public final class FragmentCustomerSearchDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView customerSearchList;

  @NonNull
  public final TextView noInternetLabel;

  @NonNull
  public final MaterialToolbar toolbar;

  private FragmentCustomerSearchDialogBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView customerSearchList, @NonNull TextView noInternetLabel,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.customerSearchList = customerSearchList;
    this.noInternetLabel = noInternetLabel;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCustomerSearchDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCustomerSearchDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets a non-null parent supply layout params for the root
    // without adding the root to it. The add happens only in the branch below, so a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_customer_search_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCustomerSearchDialogBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id still in `id`.
    int id;
    missingId: {
      id = R.id.customerSearchList;
      // findChildViewById looks among rootView's descendants, so the root itself never counts as a
      // match for one of these ids.
      RecyclerView customerSearchList = ViewBindings.findChildViewById(rootView, id);
      if (customerSearchList == null) {
        break missingId;
      }

      id = R.id.noInternetLabel;
      TextView noInternetLabel = ViewBindings.findChildViewById(rootView, id);
      if (noInternetLabel == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout. Any other root type throws
      // ClassCastException here, after all three views were found.
      return new FragmentCustomerSearchDialogBinding((LinearLayout) rootView, customerSearchList,
          noInternetLabel, toolbar);
    }
    // Example: if only the toolbar is absent, id still holds R.id.toolbar, and the message ends
    // with its resource name in package:type/entry form, ending in id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
