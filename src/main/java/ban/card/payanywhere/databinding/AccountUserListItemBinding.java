/*
 * Binds the account_user_list_item layout to typed fields. inflate builds the view tree and passes
 * its root to bind, which looks up the accountAddress, accountMid, accountName and accountSelected
 * children by id and hands them, with the root, to the private constructor. A binding can
 * therefore be obtained only through inflate or bind, and every public field is final and non-null
 * once built.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class AccountUserListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView accountAddress;

  @NonNull
  public final TextView accountMid;

  @NonNull
  public final TextView accountName;

  @NonNull
  public final RadioButton accountSelected;

  private AccountUserListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView accountAddress, @NonNull TextView accountMid,
      @NonNull TextView accountName, @NonNull RadioButton accountSelected) {
    this.rootView = rootView;
    this.accountAddress = accountAddress;
    this.accountMid = accountMid;
    this.accountName = accountName;
    this.accountSelected = accountSelected;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountUserListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the inflated root gets no layout params generated from a container, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountUserListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching so that parent only supplies layout params; the view is
    // then attached by hand. When attachToParent is true, parent must be non-null, or addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.account_user_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountUserListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // Lookups run in a fixed order and stop at the first null, so only the first missing view is
    // reported.
    missingId: {
      id = R.id.accountAddress;
      TextView accountAddress = ViewBindings.findChildViewById(rootView, id);
      if (accountAddress == null) {
        break missingId;
      }

      id = R.id.accountMid;
      TextView accountMid = ViewBindings.findChildViewById(rootView, id);
      if (accountMid == null) {
        break missingId;
      }

      id = R.id.accountName;
      TextView accountName = ViewBindings.findChildViewById(rootView, id);
      if (accountName == null) {
        break missingId;
      }

      id = R.id.accountSelected;
      RadioButton accountSelected = ViewBindings.findChildViewById(rootView, id);
      if (accountSelected == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new AccountUserListItemBinding((LinearLayout) rootView, accountAddress, accountMid,
          accountName, accountSelected);
    }
    // Reached only by a break, with id left at the failed lookup. For example, if accountAddress
    // is found but accountMid is not, the message names accountMid's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
