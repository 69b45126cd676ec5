/*
 * Wraps the activity_transaction_search layout so callers reach its toolbar and nested search
 * layout through typed fields. Either inflate overload builds the view tree and passes it to bind.
 * bind finds each required child by id, wraps the nested container in its own binding, and throws
 * naming the first id it cannot find. The fields are final, so the references they hold never
 * change once the object is built.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;

public final class ActivityTransactionSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Held as a binding rather than a View, so the nested layout's own children are reached through
   * its fields.
   */
  @NonNull
  public final LayoutTransactionSearchBinding transactionSearchLayoutContainer;

  private ActivityTransactionSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialToolbar toolbar,
      @NonNull LayoutTransactionSearchBinding transactionSearchLayoutContainer) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.transactionSearchLayoutContainer = transactionSearchLayoutContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTransactionSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout parameters from the XML are not kept, since there is no
    // parent to generate them from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTransactionSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to supply layout parameters; attaching is done by hand below, so a
    // null parent requires attachToParent to be false.
    View root = inflater.inflate(R.layout.activity_transaction_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTransactionSearchBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block and is reported by its id below.
    int id;
    missingId: {
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Example: if the toolbar is found but this view is not, id still holds this id when the
      // break fires, so the message names transactionSearchLayoutContainer.
      id = R.id.transactionSearchLayoutContainer;
      View transactionSearchLayoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (transactionSearchLayoutContainer == null) {
        break missingId;
      }
      LayoutTransactionSearchBinding binding_transactionSearchLayoutContainer = LayoutTransactionSearchBinding.bind(transactionSearchLayoutContainer);

      return new ActivityTransactionSearchBinding((ConstraintLayout) rootView, toolbar,
          binding_transactionSearchLayoutContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
