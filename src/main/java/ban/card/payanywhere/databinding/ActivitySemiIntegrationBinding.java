/*
 * Binds the activity_semi_integration layout, a ConstraintLayout with a toolbar and an included
 * manual card layout. Both inflate paths end in bind, which finds the two children by id and
 * throws naming the first one that is missing.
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
import com.jalrorex.panywhere.presentation.databinding.ManualKeyCardLayoutBinding;

public final class ActivitySemiIntegrationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ManualKeyCardLayoutBinding manualCardLayout;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivitySemiIntegrationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ManualKeyCardLayoutBinding manualCardLayout, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.manualCardLayout = manualCardLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySemiIntegrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySemiIntegrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params. Attachment is done below, so bind receives
    // the layout root.
    View root = inflater.inflate(R.layout.activity_semi_integration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySemiIntegrationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.manual_card_layout;
      // The included layout is found as a plain View and wrapped by its own binding class. Its
      // inner views are therefore reached through manualCardLayout rather than as fields of this
      // class.
      View manualCardLayout = ViewBindings.findChildViewById(rootView, id);
      if (manualCardLayout == null) {
        break missingId;
      }
      // This nested bind runs before the toolbar lookup, so anything it throws surfaces before a
      // missing toolbar could be reported.
      ManualKeyCardLayoutBinding binding_manualCardLayout = ManualKeyCardLayoutBinding.bind(manualCardLayout);

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ActivitySemiIntegrationBinding((ConstraintLayout) rootView, binding_manualCardLayout, toolbar);
    }
    // id still holds the failed lookup, so the message names either manual_card_layout or toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
