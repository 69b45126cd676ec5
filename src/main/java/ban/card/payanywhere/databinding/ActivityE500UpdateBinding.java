/*
 * Wraps the update screen layout, which has a RelativeLayout root, two text views for the current
 * config and firmware versions, a toolbar and an update button. inflate creates the tree from the
 * layout resource and defers to bind, which checks the four children one by one. bind returns a
 * binding only if all four exist; otherwise it throws, naming the first absent id.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;

public final class ActivityE500UpdateBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView currentConfigVersion;

  @NonNull
  public final TextView currentFirmwareVersion;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final Button updateButton;

  private ActivityE500UpdateBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView currentConfigVersion, @NonNull TextView currentFirmwareVersion,
      @NonNull MaterialToolbar toolbar, @NonNull Button updateButton) {
    this.rootView = rootView;
    this.currentConfigVersion = currentConfigVersion;
    this.currentFirmwareVersion = currentFirmwareVersion;
    this.toolbar = toolbar;
    this.updateButton = updateButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityE500UpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityE500UpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only shapes the layout params here; the attach happens in the step
    // below, which fails on a null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_e500_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityE500UpdateBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the resource that was not found.
    int id;
    // The lookup order is currentConfigVersion, currentFirmwareVersion, toolbar, then
    // updateButton. If only the button is absent, three lookups succeed and id ends at
    // R.id.updateButton.
    missingId: {
      id = R.id.currentConfigVersion;
      TextView currentConfigVersion = ViewBindings.findChildViewById(rootView, id);
      if (currentConfigVersion == null) {
        break missingId;
      }

      id = R.id.currentFirmwareVersion;
      TextView currentFirmwareVersion = ViewBindings.findChildViewById(rootView, id);
      if (currentFirmwareVersion == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.updateButton;
      Button updateButton = ViewBindings.findChildViewById(rootView, id);
      if (updateButton == null) {
        break missingId;
      }

      // Casting to RelativeLayout ties this binding to a layout whose root is that type.
      return new ActivityE500UpdateBinding((RelativeLayout) rootView, currentConfigVersion,
          currentFirmwareVersion, toolbar, updateButton);
    }
    // Turns the numeric id into its resource name so the exception text is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
