/*
 * Connects the activity_home_media_chooser_custom layout to typed references for its image-chooser
 * frame and toolbar. inflate builds the view tree and passes its root to bind. bind finds both
 * views under that root and only then constructs the binding, so a returned instance never holds a
 * missing view. Callers that already hold the root can call bind directly, as long as that root is
 * a ConstraintLayout, because bind casts it.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;

public final class ActivityHomeMediaChooserCustomBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout frameLayoutImageChooser;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so every instance comes from bind after both views have been found.
   */
  private ActivityHomeMediaChooserCustomBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout frameLayoutImageChooser, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.frameLayoutImageChooser = frameLayoutImageChooser;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeMediaChooserCustomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeMediaChooserCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. With true, inflate would return the parent instead of the
    // layout's root, and bind would search the wrong view. The parent still supplies layout
    // parameters.
    View root = inflater.inflate(R.layout.activity_home_media_chooser_custom, parent, false);
    if (attachToParent) {
      // Attaching by hand needs a non-null parent. The one-argument inflate passes null with
      // false, so it never reaches this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeMediaChooserCustomBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.frameLayoutImageChooser;
      FrameLayout frameLayoutImageChooser = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutImageChooser == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityHomeMediaChooserCustomBinding((ConstraintLayout) rootView,
          frameLayoutImageChooser, toolbar);
    }
    // Reached only through a break, while id still holds the lookup that failed. getResourceName
    // turns it into a name of the form package:id/toolbar for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
