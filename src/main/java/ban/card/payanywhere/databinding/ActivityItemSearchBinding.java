/*
 * Connects the activity_item_search layout, whose root FrameLayout is itself the search container.
 * bind therefore does no child lookups, and both references point at the same view.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ban.card.payanywhere.R;

public final class ActivityItemSearchBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as rootView; bind passes the root for both arguments.
   */
  @NonNull
  public final FrameLayout searchContainer;

  private ActivityItemSearchBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout searchContainer) {
    this.rootView = rootView;
    this.searchContainer = searchContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityItemSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityItemSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the layout's root, which bind then treats as the container.
    View root = inflater.inflate(R.layout.activity_item_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityItemSearchBinding bind(@NonNull View rootView) {
    // With no id lookups there is no missing-view path, so a null root is rejected here with the
    // message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException at this cast.
    FrameLayout searchContainer = (FrameLayout) rootView;

    return new ActivityItemSearchBinding((FrameLayout) rootView, searchContainer);
  }
}
