/*
 * Wraps the activity_security layout, whose LinearLayout root is its only exposed view, in a
 * binding made by inflate or bind.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ban.card.payanywhere.R;

public final class ActivitySecurityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout root;

  private ActivitySecurityBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout root) {
    this.rootView = rootView;
    this.root = root;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySecurityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySecurityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that bind gets the layout root rather than the parent. A true
    // attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_security, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySecurityBinding bind(@NonNull View rootView) {
    // This check is needed because nothing else dereferences rootView, and casting null succeeds,
    // so without it a null root would be stored silently.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookups happen here: root and getRoot both return the same view.
    return new ActivitySecurityBinding((LinearLayout) rootView, (LinearLayout) rootView);
  }
}
