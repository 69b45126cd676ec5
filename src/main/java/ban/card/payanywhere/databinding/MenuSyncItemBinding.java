/*
 * Wraps a layout made of one ImageView and nothing else, so bind only checks for null and casts
 * the root. The inflate overloads build R.layout.menu_sync_item and route the root through bind.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ban.card.payanywhere.R;

public final class MenuSyncItemBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  private MenuSyncItemBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuSyncItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuSyncItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. The ImageView itself is returned, and it is
    // added to parent only when attachToParent is true, which then requires parent to be non-null.
    View root = inflater.inflate(R.layout.menu_sync_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuSyncItemBinding bind(@NonNull View rootView) {
    // The annotation does not stop a null argument at run time, hence the explicit check.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException.
    return new MenuSyncItemBinding((ImageView) rootView);
  }
}
