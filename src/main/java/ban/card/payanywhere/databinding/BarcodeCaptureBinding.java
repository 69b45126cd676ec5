/*
 * Binds the barcode_capture layout, a ConstraintLayout root holding a CameraX PreviewView and a
 * MaterialToolbar, to typed fields. Inflate builds the tree and passes it to bind. Bind finds the
 * preview and the toolbar by id and throws a NullPointerException naming the first one missing.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;

public final class BarcodeCaptureBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PreviewView preview;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * This is the same object as the root: bind assigns the root view itself here rather than
   * looking up a child.
   */
  @NonNull
  public final ConstraintLayout topLayout;

  private BarcodeCaptureBinding(@NonNull ConstraintLayout rootView, @NonNull PreviewView preview,
      @NonNull MaterialToolbar toolbar, @NonNull ConstraintLayout topLayout) {
    this.rootView = rootView;
    this.preview = preview;
    this.toolbar = toolbar;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BarcodeCaptureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BarcodeCaptureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout root itself, so the view added to
    // parent below is the one that bind receives.
    View root = inflater.inflate(R.layout.barcode_capture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BarcodeCaptureBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.preview;
      PreviewView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // No lookup is made for topLayout, so it can never trigger the missing-id error. The cast
      // still requires the root to be a ConstraintLayout.
      ConstraintLayout topLayout = (ConstraintLayout) rootView;

      return new BarcodeCaptureBinding((ConstraintLayout) rootView, preview, toolbar, topLayout);
    }
    // If the preview is found but the toolbar is not, id still holds R.id.toolbar, and its full
    // resource name ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
