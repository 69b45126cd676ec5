/*
 * Wraps a layout whose root is itself the only view of interest, a RecyclerView. bind therefore
 * makes no child lookups and stores the same object twice, once as the root and once as
 * recyclerView. inflate builds the tree and passes it to bind.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ban.card.payanywhere.R;

@SuppressWarnings("all")
public final class FragmentRightNavigationDrawerBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentRightNavigationDrawerBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  /**
   * Narrows the View type declared by ViewBinding to RecyclerView, so callers need no cast.
   */
  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRightNavigationDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRightNavigationDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only to get layout params. addView below attaches the view only when
    // attachToParent is true, and that case needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_right_navigation_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRightNavigationDrawerBinding bind(@NonNull View rootView) {
    // The explicit check turns a null argument into a named NullPointerException despite the
    // annotation.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the root view is not a RecyclerView.
    RecyclerView recyclerView = (RecyclerView) rootView;
    return new FragmentRightNavigationDrawerBinding((RecyclerView) rootView, recyclerView);
  }
}
