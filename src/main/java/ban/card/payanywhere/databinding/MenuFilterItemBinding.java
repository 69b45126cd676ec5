/*
 * Wraps a layout whose root is a single Spinner with no child lookups, so bind only checks for
 * null and casts. The inflate overloads build R.layout.menu_filter_item and pass the root to bind.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ban.card.payanywhere.R;

public final class MenuFilterItemBinding implements ViewBinding {
  @NonNull
  private final Spinner rootView;

  private MenuFilterItemBinding(@NonNull Spinner rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Spinner getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuFilterItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuFilterItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach false keeps the Spinner as the returned view; attaching it to a parent afterwards
    // needs parent to be non-null.
    View root = inflater.inflate(R.layout.menu_filter_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuFilterItemBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at run time, so a null root is rejected here with a message naming
    // the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view is not a Spinner.
    return new MenuFilterItemBinding((Spinner) rootView);
  }
}
