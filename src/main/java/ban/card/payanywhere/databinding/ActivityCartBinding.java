/*
 * Binds the activity_cart layout to two typed fields: a LinearLayout fragment container and a
 * MaterialToolbar. inflate creates the view tree and passes its root to bind, which looks up both
 * children by id. bind then returns the binding, or throws NullPointerException naming the first
 * child it could not find.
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

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;

public final class ActivityCartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout fragmentContainer;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityCartBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout fragmentContainer, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCartBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload that inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; attachment happens only below, through parent.addView, which requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_cart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCartBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // fragmentContainer is checked before toolbar, so if both are missing, the error names
    // fragmentContainer.
    missingId: {
      id = R.id.fragmentContainer;
      LinearLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Casting the root assumes the layout's top element is a LinearLayout.
      return new ActivityCartBinding((LinearLayout) rootView, fragmentContainer, toolbar);
    }
    // Only the break path gets here, with id still set to the child whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
