/*
 * Binds a divider row of the right navigation drawer whose layout is a single view with no
 * children. inflate builds that view and bind wraps it, with divider and root being the same
 * object. Because no child is looked up, the missing-id path found in the other bindings does not
 * exist here.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ban.card.payanywhere.R;

/**
 * Uses plain View for both fields, so the layout's single element may be of any view class.
 */
public final class RightNavigationDividerRowBinding implements ViewBinding {
  @NonNull
  private final View root;

  @NonNull
  public final View divider;

  private RightNavigationDividerRowBinding(@NonNull View root, @NonNull View divider) {
    this.root = root;
    this.divider = divider;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static RightNavigationDividerRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RightNavigationDividerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams during inflation; whether the view is added depends on
    // attachToParent.
    View root = inflater.inflate(R.layout.right_navigation_divider_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RightNavigationDividerRowBinding bind(@NonNull View rootView) {
    // Fails at once with the message "rootView" when null is passed, since no lookup follows that
    // would otherwise catch it.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The row has no children, so the root view is the divider and no search is made.
    View divider = rootView;

    return new RightNavigationDividerRowBinding(rootView, divider);
  }
}
